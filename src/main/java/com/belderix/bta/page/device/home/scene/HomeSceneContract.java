/*
 * Pairs a view and a presenter for the home scene list. The presenter loads, resets, fires and
 * checks scenes, and reports each result back through the view callbacks.
 */
package com.belderix.bta.page.device.home.scene;

import com.belderix.bta.data.model.Scene;

import java.util.List;

public interface HomeSceneContract {

    interface View{
        void upDataUserHomeScene(List<Scene> homeScenes);
        void executeScene(String sceneId, int pos);
        /**
         * HomeScenePresenter passes the server result code here, or -1 when no response came back.
         */
        void sceneExecuteFail(int code,int pos);
        void sceneExecuteSuccess(int pos);

        void showSceneOffOnineView(String sceneId, int pos);

        void showToast(String message);
    }

    interface Presenter{
        void detachView();
        void homeSceneQuery(String homeId);

        void executeScene(String sceneId, int pos);

        void homeSceneReset();
        void checkSceneOffOnine(String sceneId, int pos);
    }
}
