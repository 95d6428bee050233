package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.base.IBaseViewOpe;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageItemData;

import java.util.List;

/**
 * 控制类接口
 */
public interface IMessageShareFragmentOpe extends IBaseViewOpe {
    void refreshView(List<BaseMessageItemData> messageList);

    void showMoreMessage(List<BaseMessageItemData> messageList);

    void notifyPreRefreshPageData();

    void notifyPageMsgStatus2Readed();

    void notifyPageMsgReplyStatus(ShareMessageItemData item);

    void notifyPageDataCompleteLoaded();
}
