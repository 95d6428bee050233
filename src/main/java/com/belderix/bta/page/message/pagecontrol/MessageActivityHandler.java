package com.belderix.bta.page.message.pagecontrol;

import android.os.Message;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.utils.MToast;
import com.belderix.bta.page.message.utils.ResourceUtil;
import com.belderix.bta.utils.BadgeManager;

public class MessageActivityHandler extends AHandler<IMessageActivityOpe> {
    public static final int api_code_request_message_count = 0x1001;
    public static final int api_code_delete_message = 0x1002;

    public MessageActivityHandler(IMessageActivityOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    public void handlePreStartRequest() {
        getIViewOpe().showLoadingView("");
    }

    @Override
    public void handleRequestSucess(int requestCode, Message msg) {
        getIViewOpe().hideLoading();
        if (requestCode == api_code_request_message_count) {
            if (msg.obj != null && msg.obj instanceof MessageCountData) {
                MessageCountData data = (MessageCountData) msg.obj;
                if (data.device > -1) {
                    BadgeManager.setUnreadNum(
                            data.device,
                            -1,
                            -1,
                            -1);
                } else {
                    BadgeManager.setUnreadNum(-1,
                            data.share,
                            data.announcement,
                            data.push);
                }
                getIViewOpe().refreshIndicator(data);
            }
        } else if (requestCode == api_code_delete_message) {
            getIViewOpe().onClearCurrentPageMessageSucess();
        }
    }

    @Override
    public void handleRequestFail(int requestCode, Message msg) {
        getIViewOpe().hideLoading();
        if (requestCode == api_code_request_message_count) {
            if (msg.obj != null && msg.obj instanceof MessageCountData) {
                MessageCountData data = (MessageCountData) msg.obj;
                getIViewOpe().refreshIndicator(data);
            }
            getIViewOpe().hideLoading();
        } else if (requestCode == api_code_delete_message) {
            MToast.showToast(ResourceUtil.getString(R.string.message_delete_fail));
        }
    }

    @Override
    public void handleCustomMessage(int what, Message msg) {

    }
}
