/*
 * Pairs the edit-automation screen's View callbacks with a Presenter that extends the
 * create-automation presenter with loading an existing automation, fetching a device's TSL and
 * deleting the automation. Each request the presenter runs is answered through a matching success
 * or fail method on the View, and the view gives the presenter the Scene through setScene before
 * it loads anything.
 */
package com.belderix.bta.page.scene.edit.automation;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.create.automation.CreateAutomationContract;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;

public interface EditAutomationContract {
    interface View extends BaseCreateView<Presenter> {
        void getAutomationInfoFail();


        void getAutomationInfoSuccess();


        void getDeviceTslSuccess(ThingAbilityWithTsl thingAbilityWithTsl, int tcaType);


        void getDeviceTslFail();


        void automationInvalid();


        void delAutomationFail(String reason);

        void delAutomationSuccess();


        void upDataAutomationSuccess();


        void upDataAutomationFail(String reason);


        void allActionInvalid();

        void showSunAndTimeExclusion();
    }

    interface Presenter extends CreateAutomationContract.Presenter {


        /**
         * The oldScene flag is passed through from the Scene being edited, together with its id.
         */
        void getAutomationInfo(String autoId,boolean oldScene);

        void getDeviceTsl(String deviceId, int flowType);


        void delAutomation();

        void setScene(Scene scene);
    }
}
