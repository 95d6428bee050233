/*
 * Pairs a presenter call that fetches a device's TSL by iotId and type with the view callback
 * showDeviceProperty, which receives the result.
 */
package com.belderix.bta.page.scene.condition.device;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;

public class SelectDevicePropertyContract {

    interface SelectDevicePropertyPresenter extends BasePresenter {
        void getDeviceTsl(String iotId, int type);
    }

    interface SelectDevicePropertyView extends BaseView {
        void showDeviceProperty(ThingAbilityWithTsl thingAbilityWithTsl);
    }
}
