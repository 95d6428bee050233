/*
 * Routes push-page messages to IMessagePushFragmentOpe on behalf of MessagePushFragmentBusiness.
 * The business class sends message codes through the AHandler base, and this handler maps each
 * code to a view call: loading shown or hidden, prerefresh, empty page, complete, first page, more
 * data, read status, or an error tip.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.utils.ResourceUtil;

import java.util.List;

public class MessagePushFragmentHandler extends AHandler<IMessagePushFragmentOpe> {

    public MessagePushFragmentHandler(IMessagePushFragmentOpe IMessagePushFragmentOpe) {
        super(IMessagePushFragmentOpe);
    }


    /**
     * These are the "what" codes of the messages sent by MessagePushFragmentBusiness. Some values
     * match MessageShareFragmentHandler, but each handler only receives messages from its own
     * business class.
     */
    public static final int apicode_request_pushmessage_firstpage = 4097;
    public static final int apicode_request_pushmessage_loadmore = 4098;
    public static final int customcode_pagedatalist_prerefresh = 4099;//即将刷新页面
    public static final int customcode_pagedatalist_complete_load = 4100;//完成加载
    public static final int apicode_modify_devicemessage_status = 4101;//更新设备消息状态
    public static final int customcode_paged_nodata = 4102;


    @Override
    public void handlePreStartRequest() {
        // Shows the loading view with empty text.
        getIViewOpe().showLoadingView("");
    }

    @Override
    public void handleCustomMessage(int what, Message msg) {
        switch (what) {
            case customcode_pagedatalist_prerefresh:
                getIViewOpe().notifyPreRefreshPageData();//重置刷新页面
                break;
            case customcode_paged_nodata:
                getIViewOpe().onPageDataIsEmpty();
                break;
            case customcode_pagedatalist_complete_load:
                getIViewOpe().notifyPageDataCompleteLoaded();//已加载完全部消息
                break;
        }
    }

    @Override
    public void handleRequestSucess(int what, Message msg) {
        // Every success hides loading before the switch, and that includes the read-status code.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_pushmessage_loadmore:
                // An unchecked cast of msg.obj. For an empty load-more page the value is null.
                List<BaseMessageItemData> splitData = (List<BaseMessageItemData>)msg.obj;
                getIViewOpe().showMoreMessage(splitData);
                break;
            case apicode_request_pushmessage_firstpage:
                List<BaseMessageItemData> splitData2 = (List<BaseMessageItemData>)msg.obj;
                getIViewOpe().refreshView(splitData2);
                break;
            case apicode_modify_devicemessage_status:
                getIViewOpe().notifyPageMsgStatus2Readed();//异步修改为已读状态，获取不到返回结果；
                break;
        }

    }

    @Override
    public void handleRequestFail(int what, Message msg) {
        // Failures hide loading. Only the two list codes show an error tip, each with its own
        // string resource.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_pushmessage_loadmore:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
                break;

            case apicode_request_pushmessage_firstpage:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_load_error));
                break;
        }
    }

}
