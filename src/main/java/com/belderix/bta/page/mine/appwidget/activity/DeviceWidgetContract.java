/*
 * Defines the view/presenter pair for the device widget screen: the view receives loading,
 * property and upload results, and the presenter issues those three requests and is released
 * through onCleared. A mock presenter answers each request after a fixed delay on the main thread
 * with a randomly chosen success or failure, so the view can be exercised without a network. Each
 * presenter holds its view only weakly, so results that arrive after the view is gone or after
 * onCleared are dropped.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.page.mine.appwidget.MockUtils;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;
import com.belderix.bta.page.mine.base.BasePresenter;
import com.belderix.bta.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public interface DeviceWidgetContract {
    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean enable);

        void showData(List<AppWidgetDevice> devices);

        void showLoadingError(String message);

        /**
         * Called when a property refresh starts; the real presenter calls it, with true, only when
         * its request helper reports true.
         */
        void propertiesUpdating(boolean isUpdatingImmediately);

        void propertiesUpdated(String productKey, String iotId, List<PropertyBean> properties);

        void propertiesUpdateError(String message);

        void setDeviceUploadingIndicator(boolean enable);

        void devicesUploaded();

        void devicesUploadError(String message);

        @Deprecated
        void showNoData();
    }

    interface Presenter extends BasePresenter {
        /**
         * page is 1-based: only page 1 turns on the loading indicator, and the real presenter
         * derives the request offset as (page - 1) * pageSize.
         */
        void loadData(int page, int pageSize);

        void getProperty(String productKey, String iotId);

        void uploadDeviceWidgets(List<AppWidgetDevice> snapshot);
    }

    // mock
    class PresenterMock implements Presenter {
        /**
         * Weak so the delayed runnables do not keep the view alive; each runnable re-reads the
         * reference and returns when it is null.
         */
        private final WeakReference<View> viewRef;

        PresenterMock(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void loadData(final int page, final int pageSize) {
            if (null != viewRef.get() && 1 == page) {
                viewRef.get().setLoadingIndicator(true);
            }
            // Delivery is delayed by 3000 ms on the main thread to imitate a slow network call.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null == viewRef.get()) {
                        return;
                    }
                    // The roll is split by thresholds: below 50 shows devices, 50 to 74 shows the
                    // empty state, and anything higher shows an error; for example, a roll of 60
                    // calls showNoData.
                    int why = MockUtils.roll(100);
                    int actual = pageSize;
                    if (3 == page) {
                        actual = 1; // page 3 returns a single device
                    }
                    if (why < 50) {
                        viewRef.get().showData(MockUtils.mockDevices(actual));
                    } else if (why < 75) {
                        viewRef.get().showNoData();
                    } else {
                        viewRef.get().showLoadingError("Our closest thought for booda-hood is to follow others gently.");
                    }
                }
            }, 3000L);
        }

        @Override
        public void getProperty(final String productKey, final String iotId) {
            viewRef.get().propertiesUpdating(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null == viewRef.get()) {
                        return;
                    }
                    // A roll below 50 yields three mock properties for the device, otherwise an
                    // error, each after a 500 ms delay.
                    int why = MockUtils.roll(100);
                    if (why < 50) {
                        viewRef.get().propertiesUpdated(productKey, iotId, MockUtils.mockProperties(productKey, iotId, 3));
                    } else {
                        viewRef.get().propertiesUpdateError("For a roasted ground curry, add some ice water and anise.");
                    }
                }
            }, 500L);
        }

        @Override
        public void uploadDeviceWidgets(List<AppWidgetDevice> snapshot) {
            viewRef.get().setDeviceUploadingIndicator(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null == viewRef.get()) {
                        return;
                    }
                    int why = MockUtils.roll(100);
                    if (why < 50) {
                        viewRef.get().devicesUploaded();
                    } else {
                        viewRef.get().devicesUploadError("Our secret hypnosis for milk is to fear others esoterically.");
                    }
                }
            }, 3000L);
        }

        @Override
        public void onCleared() {
            // Clearing the reference makes every runnable still queued on the main handler return
            // without touching the view.
            viewRef.clear();
        }
    }
}
