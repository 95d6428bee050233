/*
 * Receives the numbered messages sent by MessageDeviceFragmentBusiness and turns each one into a
 * call on the device page's view interface. The constants are the shared vocabulary between the
 * two classes. Codes 4097, 4098 and 4101 arrive as request success or failure, 4099, 4100 and 4102
 * arrive as custom messages, and a start message shows the loading view.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageDeviceFragmentHandler extends AHandler<IMessageDeviceFragmentOpe> {
    /**
     * The business class picks first page or load-more, and this handler maps them to refreshView
     * or showMoreMessage.
     */
    public static final int apicode_request_devicemessage_firstpage = 4097;
    public static final int apicode_request_devicemessage_loadmore = 4098;
    public static final int apicode_modify_devicemessage_status = 4101;
    public static final int customcode_pagedatalist_prerefresh = 4099;
    public static final int customcode_pagedatalist_complete_load = 4100;
    public static final int customcode_paged_nodata = 4102;

    public MessageDeviceFragmentHandler(IMessageDeviceFragmentOpe messageDeviceFragmentOpe) {
        super(messageDeviceFragmentOpe);
    }

    @Override
    public void handlePreStartRequest() {
        // Shows the loading view with empty text.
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
            case customcode_paged_nodata:
                getIViewOpe().onPageDataIsEmpty();
                break;
        }
    }

    @Override
    public void handleRequestSucess(int what, Message msg) {
        // Loading is hidden before the switch, for every success code including unlisted ones.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_devicemessage_firstpage:
                // The payload is the row list built by handleData; on the load-more path it can be
                // null for an empty page.
                List<BaseMessageItemData> dataList = (List<BaseMessageItemData>) msg.obj;
                getIViewOpe().refreshView(dataList);
                break;
            case apicode_request_devicemessage_loadmore:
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
        // Only the two query codes show error text; a failed modify only hides the loading view.
        getIViewOpe().hideLoading();
        switch (what) {
            case apicode_request_devicemessage_firstpage:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_load_error));
                break;
            case apicode_request_devicemessage_loadmore:
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
                break;
        }
    }

}
