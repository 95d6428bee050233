/*
 * Loads scene and device widget lists from the IoT API for the widget collection screen and hands
 * the results to the view usecases. Each load raises the view's loading state for page 1, then
 * sends its request from the default thread pool. The API callback parses the response and posts
 * either the list or an error text to the main thread. Views are held through weak references, and
 * onCleared empties them so a response that arrives later is dropped instead of delivered to a
 * finished screen.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.bean.JSONConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppWidgetPresenter implements AppWidgetContract.Presenter {
    public static final String TAG = "AppWidgetEntryPresenter";
    /**
     * One API client per presenter, obtained from the factory when the presenter is built and
     * shared by both requests.
     */
    private final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
    private final IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();

    /**
     * Weak references let the activity be collected while a request is pending; every posted
     * callback checks get() for null before using it.
     */
    private final WeakReference<AppWidgetContract.SceneWidgetCollectionUsecase> sceneCollectionRef;
    private final WeakReference<AppWidgetContract.DeviceWidgetCollectionUsecase> deviceCollectionRef;

    AppWidgetPresenter(AppWidgetContract.SceneWidgetCollectionUsecase sceneCollectionRef,
                       AppWidgetContract.DeviceWidgetCollectionUsecase deviceCollectionRef) {
        this.sceneCollectionRef = new WeakReference<AppWidgetContract.SceneWidgetCollectionUsecase>(sceneCollectionRef);
        this.deviceCollectionRef = new WeakReference<AppWidgetContract.DeviceWidgetCollectionUsecase>(deviceCollectionRef);
    }

    @Override
    public void loadSceneWidgets(int pageIndex, final int pageSize) {
        if (sceneCollectionRef.get() != null) {
            // Only the first page raises the loading state, so a request for a later page would
            // not show the progress view.
            if (pageIndex == 1) {
                sceneCollectionRef.get().loadingSceneWidgets(true);
            }
        }
        final Map<String, Object> params = new LinkedHashMap<>();

        // The request is sent from a pool thread instead of the caller's thread, which is the main
        // thread when the activity calls this method.
        ThreadPool.DefaultThreadPool
                .getInstance()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        requestLivingWidgetList(params);
                    }
                });
    }

    private void requestLivingWidgetList(Map<String, Object> params) {
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/living/appwidget/list")
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // Logs the exception, then reports its localized message on the main thread, or
                // null when no exception object is given.
                ILog.e(TAG, "requestLivingWidgetList()", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneCollectionRef.get() != null) {
                            String message = null;
                            if (e != null) {
                                message = e.getLocalizedMessage();
                            }
                            sceneCollectionRef.get().showSceneWidgetsLoadingResult(message);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                // Any code other than 200 counts as an error; the response's localized message is
                // shown and the data is not parsed.
                if (200 != ioTResponse.getCode()) {// not success
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (sceneCollectionRef.get() != null) {
                                sceneCollectionRef.get().showSceneWidgetsLoadingResult(ioTResponse.getLocalizedMsg());
                            }
                        }
                    });
                } else {
                    // Parsing happens on the callback's thread before posting, so the main thread
                    // only receives the finished list; a null data field gives an empty list,
                    // which the view shows as an empty card.
                    final ArrayList<AppWidgetScene> result = new ArrayList<>();
                    if (ioTResponse.getData() != null) {
                        result.addAll(JSONConverter.getAppWidgetScene(ioTResponse.getData().toString()));
                    }
                    // Posted to the main thread because the view methods update adapters and
                    // views.
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (sceneCollectionRef.get() != null) {
                                sceneCollectionRef.get().showSceneWidgets(result);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadDeviceWidgets(int pageIndex, final int pageSize) {
        if (deviceCollectionRef.get() != null) {
            if (pageIndex == 1) {
                deviceCollectionRef.get().loadingDeviceWidgets(true);
            }
        }
        final Map<String, Object> params = new LinkedHashMap<>();
        // For the activity's call loadDeviceWidgets(1, 8) the parameters are pageNo=1 and
        // pageSize=8, kept in insertion order by the LinkedHashMap.
        params.put("pageNo", pageIndex);
        params.put("pageSize", pageSize);

        ThreadPool.DefaultThreadPool
                .getInstance()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        queryComponentProduct(params);
                    }
                });
    }

    private void queryComponentProduct(Map<String, Object> params) {
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/queryComponentProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        // Handled like the scene request: an error text on failure or on a code other than 200,
        // otherwise the parsed device list; each is posted to the main thread and dropped if the
        // view is gone.
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceCollectionRef.get() != null) {
                            String message = null;
                            if (e != null) {
                                message = e.getLocalizedMessage();
                            }
                            deviceCollectionRef.get().showDeviceWidgetsLoadingResult(message);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {// not success
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceCollectionRef.get() != null) {
                                deviceCollectionRef.get().showDeviceWidgetsLoadingResult(ioTResponse.getLocalizedMsg());
                            }
                        }
                    });
                } else {
                    final ArrayList<AppWidgetDevice> result = new ArrayList<>();
                    if (ioTResponse.getData() != null) {
                        result.addAll(JSONConverter.getAppWidgetDevice(ioTResponse.getData().toString()));
                    }
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceCollectionRef.get() != null) {
                                deviceCollectionRef.get().showDeviceWidgets(result);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCleared() {
        // Once cleared, any response still in flight finds get() null and does nothing; requests
        // already sent are not cancelled here.
        sceneCollectionRef.clear();
        deviceCollectionRef.clear();
    }
}
