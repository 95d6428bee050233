/*
 * Defines the link between the widget collection screen and its data source: a presenter that
 * loads scene and device widget pages, and two view usecases that receive a loading flag, a result
 * list or an error text. PresenterMock meets the same contract with generated lists after a fixed
 * delay, holds its views weakly and drops results once cleared.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.page.mine.appwidget.MockUtils;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.base.BasePresenter;
import com.belderix.bta.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public interface AppWidgetContract {
    interface Presenter extends BasePresenter {
        void loadSceneWidgets(int pageIndex, int pageSize);

        void loadDeviceWidgets(int pageIndex, int pageSize);
    }


    /**
     * Delivers generated lists on the main thread 3000 ms after each load call; the page index is
     * not used, and the requested size is passed as the count to MockUtils.
     */
    class PresenterMock implements Presenter {

        private final WeakReference<SceneWidgetCollectionUsecase> sceneCollectionRef;
        private final WeakReference<DeviceWidgetCollectionUsecase> deviceCollectionRef;

        PresenterMock(SceneWidgetCollectionUsecase sceneCollectionRef,
                      DeviceWidgetCollectionUsecase deviceCollectionRef) {

            this.sceneCollectionRef = new WeakReference<SceneWidgetCollectionUsecase>(sceneCollectionRef);
            this.deviceCollectionRef = new WeakReference<DeviceWidgetCollectionUsecase>(deviceCollectionRef);
        }

        @Override
        public void loadSceneWidgets(final int pageIndex, final int size) {
            sceneCollectionRef.get().loadingSceneWidgets(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone when the delayed task runs, either collected or cleared
                    // by onCleared; the result is then dropped.
                    if (sceneCollectionRef.get() == null) {
                        return;
                    }
                    sceneCollectionRef.get()
                            .showSceneWidgets(MockUtils.mockScenes(size));
                }
            }, 3000L);
        }

        @Override
        public void loadDeviceWidgets(final int pageIndex, final int size) {
            deviceCollectionRef.get().loadingDeviceWidgets(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (deviceCollectionRef.get() == null) {
                        return;
                    }
                    deviceCollectionRef.get()
                            .showDeviceWidgets(MockUtils.mockDevices(size));
                }
            }, 3000L);
        }

        @Override
        public void onCleared() {
            deviceCollectionRef.clear();
            sceneCollectionRef.clear();
        }
    }

    /**
     * The presenters shown deliver results through the main-thread handler;
     * loadingSceneWidgets(true) marks the start of a load, and showSceneWidgets or
     * showSceneWidgetsLoadingResult ends it.
     */
    interface SceneWidgetCollectionUsecase extends BaseView<Presenter> {

        void loadingSceneWidgets(boolean isLoading);

        void showSceneWidgets(List<AppWidgetScene> data);

        /**
         * 加载失败时回调
         *
         * @param responseCode 错误描述
         */
        void showSceneWidgetsLoadingResult(String responseCode);
    }

    /**
     * Device counterpart of the scene usecase, with the same call order.
     */
    interface DeviceWidgetCollectionUsecase extends BaseView<Presenter> {
        void loadingDeviceWidgets(boolean isLoading);

        void showDeviceWidgets(List<AppWidgetDevice> data);

        /**
         * 加载失败时回调
         *
         * @param responseCode 错误描述
         */
        void showDeviceWidgetsLoadingResult(String responseCode);
    }
}
