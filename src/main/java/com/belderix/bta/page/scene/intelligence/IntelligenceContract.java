/*
 * Declares the two halves of the intelligence scene page: a presenter that loads, pages, runs,
 * reorders and caches scenes, and a view it drives with data, loading state, toasts, dialogs and
 * tab selection.
 */
package com.belderix.bta.page.scene.intelligence;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneAllWrapper;
import com.belderix.bta.data.model.SceneWrapper;
import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;

import java.util.List;

public interface IntelligenceContract {
    interface Presenter extends BasePresenter {
        void start();

        /**
         * The list fragment calls this after removing a row, passing its group id, the adapter's
         * full row list and isNeedUpload false.
         */
        void updateCachedata(String groupId, List listData, boolean isNeedUpload);

        void showUpgrade();

        void autoSceneSwitch(Scene scene);

        void fireTask(String sceneId);

        void checkSceneOffOnine(String sceneId);

        /**
         * The list fragment passes its own group id here when the list asks for another page.
         */
        void loadMore(String prodId);

        void refreshAllScenes();

        /**
         * The list fragment calls this after a drag ends, passing its adapter, the selected home
         * id, its group id, the dragged scene and the drop position minus one for the leading
         * spacer row.
         */
        void reorderListData(RecycleListAdapter recycleListAdapter, String homeId, String prodId, Scene scene, int newIndex);
    }

    interface View extends BaseView<Presenter> {
        void updateDataFromCache(SceneAllWrapper sceneAllWrapper, boolean isEdit);

        void updateSceneData(SceneWrapper sceneWrapper, String prodId);

        void showMoreSceneData(SceneWrapper sceneWrapper, String prodId);

        void showToast(String string);

        void showLoading();

        void setCheckedTab(int position);

        int getCheckedTab();

        void executionSceneExecutionView(String scene);

        void stopSceneExecutionView(String scene, String group);

        void updateData(SceneAllWrapper sceneAllWrapper);

        void sceneExecutionSuccess(String scene);

        void showToast(int errorMessage);

        void hideRefresh();

        void hideLoading();

        void allLoaded(String prodId);

        void showAlertDialog(int resid);

        void showSceneOffOnineView(String id);
    }
}
