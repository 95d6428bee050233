package com.belderix.bta.page.message.pagecontrol;

import com.belderix.bta.page.message.MessageActivity;
import com.belderix.bta.page.message.base.IBaseViewOpe;
import com.belderix.bta.page.message.data.MessageCountData;

public interface IMessageActivityOpe extends IBaseViewOpe {
    MessageActivity getActivity();

    void refreshIndicator(MessageCountData data);

    void refreshIndicatorTab(int position);

    void refreshClearBtnStatus(int messageCategory, boolean show);

    void requestMessageTabState();

    void onClearCurrentPageMessageSucess();

    int getContainerLayoutId();
}
