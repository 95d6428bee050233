/*
 * Pairs the view and presenter interfaces for the device message screen: the presenter fetches a
 * device's messages by iotId and the view shows the resulting list.
 */
package com.belderix.bta.page.scene.action.device;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;
import com.belderix.bta.page.scene.data.DeviceMessage;

import java.util.List;

public class DeviceMessageContract {

    public interface View extends BaseView {

        /***
         * 设置消息列表
         * @param deviceMessageList
         */
        void showMessageList(List<DeviceMessage> deviceMessageList);

    }

    public interface Presenter extends BasePresenter {

        /***
         * 获取消息列表
         */
        void getSceneNoticeThingAbility(String iotId);
    }
}
