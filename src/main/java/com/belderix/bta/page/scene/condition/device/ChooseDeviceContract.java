/*
 * Pairs the device-choosing screen's view and presenter. The presenter declares requests for
 * lists, paging, TSL and notice lists, and the view declares callbacks for replacing or appending
 * device lists, signalling the end of paging, reporting errors and showing one device's ability
 * data.
 */
package com.belderix.bta.page.scene.condition.device;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;

import java.util.List;

/**
 * 选择设备
 *
 */
public class ChooseDeviceContract {
    public interface View extends BaseView {
        void updateDeviceList(List<DeviceSimple> list);

        void appendDeviceList(List<DeviceSimple> list);

        void allLoaded();

        void getDataError(Exception e);

        void showDeviceProperty(String iotId, ThingAbilityWithTsl thing);
    }

    public interface Presenter extends BasePresenter {

        void getSupportDeviceList(int type);

        /**
         * An overload that takes a page argument alongside the type.
         */
        void getSupportDeviceList(int type, int page);

        void loadMore();

        /**
         * 获取设备属性
         *
         * @param iotId 设备ID
         */
        void getDeviceTsl(String iotId, int flowType);

        void getSceneNoticeThingList();
    }
}
