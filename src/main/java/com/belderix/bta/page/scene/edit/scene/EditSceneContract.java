/*
 * Pairs the scene-edit screen with its presenter. Each presenter request (scene info, device TSL,
 * delete) has a matching success and failure callback on the view.
 */
package com.belderix.bta.page.scene.edit.scene;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.create.scene.CreateSceneContract;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;

public interface EditSceneContract {

    interface View extends BaseCreateView<Presenter> {
        void getSceneInfoFail();
        void getSceneInfoSuccess();
        void getDeviceTslSuccess(ThingAbilityWithTsl thingAbilityWithTsl);
        void getDeviceTslFail();
        void sceneInvalid();
        void delSceneFail(String msg);
        void delSceneSuccess();
        void upDataSceneFail(String msg);
        void upDataSceneSuccess();
        void allActionInvalid();
    }

    /**
     * Extends the create-scene presenter, which supplies the saveScene, getTcaList and
     * upDataSceneName calls the fragment uses.
     */
    interface Presenter extends CreateSceneContract.Presenter {
        void getSceneInfo(String sceneId, boolean isOldScene);
        void getDeviceTsl(String iotId);
        void delScene();
        void setScene(Scene scene);
    }
}
