/*
 * Pairs the scene editor's view callbacks for the TSL fetch, scene loading and save results with
 * the presenter operations that build, edit and save the scene's action list, where actions are
 * addressed by list position.
 */
package com.belderix.bta.page.scene.create.scene;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;

import java.util.List;

public interface CreateSceneContract {

    interface View extends BaseCreateView<Presenter> {
        void getDeviceTslSuccess(ThingAbilityWithTsl thingAbilityWithTsl);

        void getDeviceTslFail();

        void getSceneInfoSuccess();

        void saveSceneSuccess();

        void saveSceneFail(String message);
    }

    interface Presenter extends BasePresenter {

        void saveScene();

        /**
         * The implementation shown returns null after showing a toast when the list is empty or
         * holds an action with status "2" or "0".
         */
        Scene saveAndcheck();

        List<TCA> getTcaList();

        void addDeviceAction(TCA deviceAction);

        /**
         * Returns null when the entry at index is not a property action.
         */
        DevicePropertyAction getDeviceActionInTcaList(int index);

        void editAction(TCA action, int position);

        void upDataSceneName(String sceneName);
    }
}
