/*
 * Routes share-page messages from MessageShareFragmentBusiness to IMessageShareFragmentOpe.
 * Loading, prerefresh, empty, complete, first-page and load-more data, and read status are handled
 * as on the push page. There is one more success code, which updates the row of a replied share,
 * and a matching failure code that shows the server error in a toast.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.utils.MToast;
import com.belderix.bta.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageShareFragmentHandler extends AHandler<IMessageShareFragmentOpe> {

    public MessageShareFragmentHandler(IMessageShareFragmentOpe IMessageShareFragmentOpe) {
        super(IMessageShareFragmentOpe);
    }


    /**
     * These are the "what" codes sent by MessageShareFragmentBusiness. The values up to 4102 match
     * the push handler, and 4103 exists only here.
     */
    public static final int apicode_request_sharemessage_firstpage = 4097;
    public static final int apicode_request_sharemessage_loadmore = 4098;
    public static final int customcode_pagedatalist_prerefresh = 4099;//即将刷新页面
    public static final int customcode_pagedatalist_complete_load = 4100;//完成加载
    public static final int apicode_modify_devicemessage_status = 4101;//更新设备消息状态
    public static final int customcode_paged_nodata = 4102;//页面数据为空时
    public static final int apicode_reply_share_device_msg = 4103;//回复设备共享消息

    @Override
    public void handlePreStartRequest() {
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
        // Loading is hidden first for every success code, including the reply and read-status
        // codes.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_sharemessage_loadmore:
                List<BaseMessageItemData> splitData2 = (List<BaseMessageItemData>)msg.obj;
                getIViewOpe().showMoreMessage(splitData2);
                break;
            case apicode_request_sharemessage_firstpage:
                List<BaseMessageItemData> splitData = (List<BaseMessageItemData>)msg.obj;
                getIViewOpe().refreshView(splitData);
                break;

            case apicode_modify_devicemessage_status:
                getIViewOpe().notifyPageMsgStatus2Readed();//异步修改为已读状态，获取不到返回结果；
                break;
            case apicode_reply_share_device_msg:
                // The replied item from the confirm response. It may be null when that response
                // had no data.
                ShareMessageItemData messageItemData = (ShareMessageItemData) msg.obj;
                getIViewOpe().notifyPageMsgReplyStatus(messageItemData);//更新当前回复的条目状态
                break;
        }

    }

    @Override
    public void handleRequestFail(int what, Message msg) {
        // Loading is hidden on every failure. The read-status code has no case here, so its
        // failure changes nothing else.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_sharemessage_loadmore:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
                break;
            case apicode_request_sharemessage_firstpage:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_load_error));
                break;
            case apicode_reply_share_device_msg:
                // The server's error text is shown as it is, in a toast instead of the list error
                // tip.
                String errorMsg = (String) msg.obj;
                MToast.showToast(errorMsg);
                break;
        }
    }

}
