/*
 * Defines the view and presenter roles for editing the scene widget, plus a mock presenter that
 * fakes both operations on the main thread after fixed delays. The presenter loads pages of scenes
 * not yet added, given the snapshot of those already added, and uploads the chosen list. The view
 * shows those pages and reports the upload. The mock holds its view weakly, and onCleared drops
 * that reference so tasks still pending return without effect.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.page.mine.appwidget.MockUtils;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.base.BasePresenter;
import com.belderix.bta.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

interface SceneWidgetContract {
    interface View extends BaseView<SceneWidgetContract.Presenter> {
        void setLoadingIndicator(boolean active);

        void showData(List<AppWidgetScene> mL);

        @Deprecated
        void showNoData();

        void showLoadingError(String errorMsg);

        void setSceneUploadingIndicator(boolean active);

        void scenesUploaded();

        void scenesUploadError(String mxCloudError);
    }

    interface Presenter extends BasePresenter {
        /**
         * The third argument is the snapshot of scenes already added, whatever the parameter is
         * named; the mock drops any loaded scene equal to one in it.
         */
        void loadData(int curPage, int pageSize, List<AppWidgetScene> addedAdapter);

        void uploadSceneWidgets(List<AppWidgetScene> widgets);
    }


    class PresenterMock implements Presenter {
        /**
         * A weak reference lets the view be collected; each posted task checks it for null before
         * calling back.
         */
        private final WeakReference<View> viewRef;

        PresenterMock(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void loadData(int curPage, int pageSize, List<AppWidgetScene> snapshot) {
            ILog.d("Mock", "loadData();");

            // Only a first-page request shows the progress indicator.
            if (viewRef.get() != null && 1 == curPage) {
                viewRef.get().setLoadingIndicator(true);
            }
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }
                    // Each call, whatever the page, mocks eight scenes and removes those equal to
                    // a snapshot entry. With three matches, showData gets five, fewer than a full
                    // page, so the activity treats it as the last page.
                    List<AppWidgetScene> models = MockUtils.mockScenes(8);
                    for (Iterator<AppWidgetScene> iterator = models.iterator(); iterator.hasNext(); ) {
                        AppWidgetScene m = iterator.next();
                        for (AppWidgetScene t : snapshot) {
                            if (m.equals(t)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    viewRef.get().showData(models);
                }
            }, 500);
        }

        @Override
        public void uploadSceneWidgets(List<AppWidgetScene> widgets) {
            viewRef.get().setSceneUploadingIndicator(true);

            // After one second it reports success with no upload at all.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }
                    viewRef.get().scenesUploaded();
                }
            }, 1000);
        }

        @Override
        public void onCleared() {
            this.viewRef.clear();
        }
    }

}
