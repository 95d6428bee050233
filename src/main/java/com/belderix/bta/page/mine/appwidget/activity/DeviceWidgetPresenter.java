/*
 * Presenter for the device widget screen that talks to the IoT API over HTTPS with iotAuth. Each
 * public call moves its request onto the default thread pool, and the IoT callback posts its
 * outcome back to the main thread. There the view is fetched again through a weak reference and
 * skipped if it has gone. Property queries are handed to a RequestHelper, whose boolean result
 * decides whether the updating indicator appears, and their results are written to the shared
 * PropertyResponseCache. A successful widget upload empties that cache.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.ComponentProductDTO;
import com.belderix.bta.page.mine.appwidget.bean.JSONConverter;
import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;
import com.belderix.bta.page.mine.appwidget.bean.PropertyQueryDTO;
import com.belderix.bta.page.mine.appwidget.business.PropertyResponseCache;
import com.belderix.bta.page.mine.appwidget.business.RequestHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceWidgetPresenter implements DeviceWidgetContract.Presenter {
    public static final String TAG = "DeviceWidgetPresenter";

    private final WeakReference<DeviceWidgetContract.View> viewRef;
    private final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
    /**
     * Initialised from the factory field above. Java runs field initialisers in declaration order,
     * so moving this line above the factory would dereference null.
     */
    private final IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();

    private final RequestHelper helper = new RequestHelper();

    DeviceWidgetPresenter(DeviceWidgetContract.View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void loadData(final int page, final int pageSize) {
        if (null != viewRef.get() && 1 == page) {
            viewRef.get().setLoadingIndicator(true);
        }
        final Map<String, Object> params = new LinkedHashMap<>();
        // offset is the number of devices already paged past: page 3 with pageSize 10 gives offset
        // 20 and limit 10. Only BOOL-typed products are requested.
        params.put("offset", (page - 1) * pageSize);
        params.put("limit", pageSize);
        params.put("dataType", "BOOL");
        // The network call runs off the main thread; the view is touched again only from runnables
        // posted back to the main handler.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                queryBindingProduct(params);
            }
        });
    }

    /**
     * Called on a pool thread from loadData; outcomes reach the view only through posts to the
     * main handler.
     */
    private void queryBindingProduct(Map<String, Object> params) {
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/queryBindingProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest request, final Exception e) {
                Log.e(TAG, "queryBindingProduct()", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewRef.get()) {
                            // A null exception is reported to the view as an empty message.
                            String error = (null != e) ? e.getLocalizedMessage() : "";
                            viewRef.get().showLoadingError(error);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A null response or null data yields an empty list, so the view still receives
                // showData rather than an error.
                final ArrayList<AppWidgetDevice> data = new ArrayList<>();

                if (null != response && null != response.getData()) {
                    data.addAll(JSONConverter.getDeviceList(response.getData().toString()));
                }

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewRef.get()) {
                            viewRef.get().showData(data);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getProperty(final String productKey, final String iotId) {
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Both the request and its callback are built before the helper decides. The
                // boolean it returns is captured so the main-thread runnable shows the updating
                // indicator only when it is true.
                final boolean notRunning = helper.runIfNotRunning(queryComponentProperty(productKey, iotId), getDevicePropertyCallback(productKey, iotId));
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (notRunning && null != viewRef.get()) {
                            viewRef.get().propertiesUpdating(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds, but does not send, the property request; sending is left to the RequestHelper in
     * getProperty.
     */
    private IoTRequest queryComponentProperty(String productKey, String iotId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productKey", productKey);
        params.put("iotId", iotId);
        PropertyQueryDTO query = new PropertyQueryDTO();
        query.setDataType("BOOL");
        // Round-tripping the DTO through fastjson turns it into a JSONObject, so the query
        // parameter holds the DTO's serialized fields as a map rather than the DTO object itself.
        params.put("query", JSON.parseObject(JSON.toJSONString(query)));
        return new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/queryComponentProperty")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
    }

    private IoTCallback getDevicePropertyCallback(final String productKey, final String iotId) {
        return new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest request, final Exception e) {
                Log.e(TAG, "getDeviceProperty()", e);
                // A failed query evicts any cached entry for this productKey/iotId pair before the
                // error reaches the view.
                PropertyResponseCache.getsInstance().remove(productKey, iotId);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewRef.get()) {
                            String error = (null != e) ? e.getLocalizedMessage() : "";
                            viewRef.get().propertiesUpdateError(error);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final IoTRequest request, final IoTResponse response) {
                // Only code 200 counts as success; any other code leaves the cache untouched and
                // shows the response's localized message.
                if (200 == response.getCode()) {
                    final ArrayList<PropertyBean> data = new ArrayList<>();
                    if (null != response.getData()) {
                        data.addAll(JSONConverter.getPropertyBeans(response.getData().toString()));
                    }
                    // The list is cached even when it is empty, and the same list instance is then
                    // passed to the view.
                    PropertyResponseCache.getsInstance().put(productKey, iotId, data);
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != viewRef.get()) {
                                viewRef.get().propertiesUpdated(productKey, iotId, data);
                            }
                        }
                    });
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != viewRef.get()) {
                                String localizedMsg = response.getLocalizedMsg();
                                viewRef.get().propertiesUpdateError(localizedMsg);
                            }
                        }
                    });
                }
            }
        };
    }


    @Override
    public void uploadDeviceWidgets(final List<AppWidgetDevice> snapshot) {
        if (null != viewRef.get()) {
            // The indicator is set on the caller's thread before the upload is queued. In
            // getProperty, by contrast, the indicator waits for the helper's answer.
            viewRef.get().setDeviceUploadingIndicator(true);
        }
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                updateComponentProperty(snapshot);
            }
        });
    }

    private void updateComponentProperty(List<AppWidgetDevice> devices) {
        Map<String, Object> params = new LinkedHashMap<>();
        List<ComponentProductDTO> dtos = new ArrayList<>();
        // An empty snapshot still sends an update, with an empty componentProductList.
        for (int i = 0; i < devices.size(); i++) {
            dtos.add(new ComponentProductDTO(devices.get(i)));
        }
        // Each device is wrapped in a ComponentProductDTO, and the list is converted to a
        // JSONArray in the same way as the property query, so the request carries plain JSON
        // structures.
        params.put("componentProductList", JSON.parseArray(JSON.toJSONString(dtos)));

        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/updateComponentProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest request, final Exception e) {
                Log.e(TAG, "updateComponentProperty()", e);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewRef.get()) {
                            String error = (null != e) ? e.getLocalizedMessage() : "";
                            viewRef.get().devicesUploadError(error);
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                if (response.getCode() == 200) {
                    // After a successful upload every cached property response is dropped, not
                    // only those of the uploaded devices.
                    PropertyResponseCache.getsInstance().clear();
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != viewRef.get()) {
                                viewRef.get().devicesUploaded();
                            }
                        }
                    });
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != viewRef.get()) {
                                viewRef.get().devicesUploadError(response.getLocalizedMsg());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCleared() {
        // Clearing the weak reference makes every pending callback skip its view update; requests
        // already sent are not cancelled here.
        viewRef.clear();
    }

}
