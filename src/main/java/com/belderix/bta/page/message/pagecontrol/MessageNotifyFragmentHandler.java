/*
 * Turns the codes sent by MessageNotifyFragmentBusiness into calls on the announcement view
 * interface. Its code values match MessageDeviceFragmentHandler's. Codes 4097, 4098 and 4101
 * arrive as request results, 4099, 4100 and 4102 arrive as custom messages, and a start message
 * shows the loading view.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageNotifyFragmentHandler extends AHandler<IMessageNotifyFragmentOpe> {
    public static final int apicode_request_notifymessage_firstpage = 4097;
    public static final int apicode_request_notifymessage_loadmore = 4098;
    /**
     * Shared by both outcomes of the modify request; on success the view shows its messages as
     * read.
     */
    public static final int apicode_modify_devicemessage_status = 4101;
    public static final int customcode_pagedatalist_prerefresh = 4099;
    public static final int customcode_pagedatalist_complete_load = 4100;
    public static final int customcode_paged_nodata = 4102;

    public MessageNotifyFragmentHandler(IMessageNotifyFragmentOpe messageNotifyFragmentOpe) {
        super(messageNotifyFragmentOpe);
    }

    @Override
    public void handlePreStartRequest() {
        getIViewOpe().showLoadingView("");
    }

    @Override
    public void handleCustomMessage(int what, Message msg) {
        switch (what) {
            case customcode_pagedatalist_prerefresh://刷新数据之前
                getIViewOpe().notifyPreRefreshPageData();
                break;
            case customcode_pagedatalist_complete_load://全部数据加载完成-停止上滑加载监听
                getIViewOpe().notifyPageDataCompleteLoaded();
                break;
            // Sent when the first page returns no rows.
            case customcode_paged_nodata:
                getIViewOpe().onPageDataIsEmpty();
                break;

        }
    }

    @Override
    public void handleRequestSucess(int what, Message msg) {
        // Loading is hidden for every success before the switch.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_notifymessage_firstpage:
                List<BaseMessageItemData> dataList = (List<BaseMessageItemData>) msg.obj;
                getIViewOpe().refreshView(dataList);
                break;
            case apicode_request_notifymessage_loadmore:
                // May be null when a later page came back empty.
                List<BaseMessageItemData> moreDataList = (List<BaseMessageItemData>) msg.obj;
                getIViewOpe().showMoreMessage(moreDataList);
                break;
            case apicode_modify_devicemessage_status:
                getIViewOpe().notifyPageMsgStatus2Readed();
                break;
        }
    }

    @Override
    public void handleRequestFail(int what, Message msg) {
        // A failed modify only hides the loading view; the two query codes also show an error
        // string.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_notifymessage_firstpage:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_load_error));
                break;
            case apicode_request_notifymessage_loadmore:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
                break;
        }
    }

}
