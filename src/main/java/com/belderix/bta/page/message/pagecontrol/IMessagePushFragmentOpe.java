package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IBaseViewOpe;
import com.belderix.bta.page.message.data.BaseMessageItemData;

import java.util.List;

public interface IMessagePushFragmentOpe extends IBaseViewOpe {
    void refreshView(List<BaseMessageItemData> messageList);

    void showMoreMessage(List<BaseMessageItemData> messageList);

    void notifyPreRefreshPageData();

    void notifyPageMsgStatus2Readed();

    void notifyPageDataCompleteLoaded();
}
