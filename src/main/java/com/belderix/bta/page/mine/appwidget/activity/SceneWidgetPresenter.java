/*
 * Loads one page of the selected home's scenes for a scene widget picker and saves the chosen
 * scene IDs back through a custom cloud API. loadData asks IntelligenceRepository for the page,
 * keeps only valid scenes, drops any whose id is already in the caller's cached list, and hands
 * the result to the view. uploadSceneWidgets turns on an uploading indicator, then builds and
 * sends the ID list from a background pool thread through an IoTAPIClient. Each view callback is
 * posted to the main thread and reaches the view through a weak reference, so it is skipped once
 * the view is collected or onCleared has run.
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
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.bean.JSONConverter;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneWidgetPresenter implements SceneWidgetContract.Presenter {

    public static final String TAG = "SceneWidgetPresenter";
    /**
     * Held weakly so pending network callbacks do not keep the view alive; every use reads get()
     * again and does nothing when it returns null.
     */
    private final WeakReference<SceneWidgetContract.View> viewRef;

    /**
     * Used only to produce the client field below, and field initializers run in declaration
     * order, so this one must stay declared first.
     */
    private final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();

    /**
     * ioTAPIClient，用于请求自定义 openAPI
     */
    private final IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();

    SceneWidgetPresenter(SceneWidgetContract.View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void loadData(int current, int size, List<AppWidgetScene> cacheDataList) {
        Log.d(TAG, "loadData: ");
        // Asks for page current with size items; the "0" argument and the empty extra-parameter
        // map go through as given, and the home ID is read from the cached user selection at call
        // time.
        IntelligenceRepository.getInstance().getSceneList(current, size, "0", UserHomeCachHelper.userSelectHomeId(), new HashMap<String, Object>(), new IIntelligenceCallback() {

            @Override
            public void onSuccess(final ResponseModel response) {
                Log.d(TAG, "onSuccess: ");
                // Only code 200 counts as success; a null response or any other code goes to
                // showLoadingError in the else branch.
                if (response != null && 200 == response.code) {
                    final List<AppWidgetScene> data = new ArrayList<>();
                    // A null payload becomes an empty list, which leads to the early return below;
                    // otherwise the payload's string form is parsed by JSONConverter.
                    List<AppWidgetScene> sceneList = response.data == null
                            ? new ArrayList<AppWidgetScene>()
                            : JSONConverter.getSceneList(response.data.toString());
                    //过滤失效场景
                    if (response.data != null) {
                        for (int i = 0; i < sceneList.size(); i++) {
                            // Keeps only scenes whose valid flag is true; invalid ones are never
                            // shown.
                            if (sceneList.get(i).valid) {
                                Log.d(TAG, "过滤有效场景: " + JSON.toJSONString(sceneList.get(i)));
                                data.add(sceneList.get(i));
                            }
                        }
                    }

                    // With no valid scene there is nothing to compare with the cache, so the empty
                    // list is shown at once and the method returns.
                    if (data.isEmpty()) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewRef.get() != null) {
                                    viewRef.get().showData(data);
                                }
                            }
                        });
                        return;
                    }

                    //过滤已添加场景
                    for (AppWidgetScene appWidgetScene : cacheDataList) {
                        for (int j = 0; j < data.size(); j++) {
                            // Matches on the id string, so each scene's id must be non-null and
                            // cacheDataList must be non-null. Example: cache holds A and the page
                            // holds A and B, so only B reaches showData.
                            if (data.get(j).id.equals(appWidgetScene.id)) {
                                Log.d(TAG, "过滤已添加场景: " + JSON.toJSONString(data.get(j)));
                                data.remove(data.get(j));
                            }
                        }
                    }

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef.get() != null) {
                                viewRef.get().showData(data);
                            }
                        }
                    });
                } else {
                    // The error text is the response's localized message, or an empty string when
                    // the response itself is null.
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef.get() != null) {
                                viewRef.get().showLoadingError(response == null ? "" : response.localizedMsg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(final Exception e) {
                // A transport failure reports the exception's localized message, or an empty
                // string for a null exception.
                Log.d(TAG, "onFail: ");
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            String tip = e != null ? e.getLocalizedMessage() : "";
                            viewRef.get().showLoadingError(tip);
                        }
                    }
                });

            }
        });

    }

    @Override
    public void uploadSceneWidgets(final List<AppWidgetScene> snapshot) {
        // This class never sets the indicator back to false; the only later view calls for this
        // upload are scenesUploaded or scenesUploadError.
        if (viewRef.get() != null) {
            viewRef.get().setSceneUploadingIndicator(true);
        }
        // The request is built and sent off the calling thread, and snapshot is read there later,
        // so callers should not change that list after this call.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                livingWidgetSaving(snapshot);
            }
        });
    }

    /**
     * 微件保存接口
     */
    private void livingWidgetSaving(List<AppWidgetScene> snapshot) {
        //1.创建请求 IoTRequest
        Map<String, Object> params = new LinkedHashMap<>();
        // The IDs keep snapshot order; an empty snapshot sends an empty list.
        ArrayList<String> sceneIds = new ArrayList<>();
        for (int i = 0; i < snapshot.size(); i++) {
            sceneIds.add(snapshot.get(i).id);
        }
        params.put("sceneIds", sceneIds);
        // Targets version 1.0.0 of the widget-create path over HTTPS with iotAuth, carrying
        // sceneIds as its only parameter.
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/living/appwidget/create")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        //2.调用 ioTAPIClient.send 进行异步请求
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                //处理失败逻辑
                Log.e(TAG, "livingWidgetSaving()", e);
                // Logs the failure, then reports the exception's localized message, or an empty
                // string, to the view on the main thread.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            String tip = e != null ? e.getLocalizedMessage() : "";
                            viewRef.get().scenesUploadError(tip);
                        }
                    }
                });
            }

            // Called for any response that arrives. Code 200 tells the view the upload finished;
            // any other code reports the localized message as an upload error.
            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef.get() != null) {
                            if (ioTResponse != null && 200 == ioTResponse.getCode()) {
                                viewRef.get().scenesUploaded();
                            } else {
                                viewRef.get().scenesUploadError(ioTResponse == null ? "" : ioTResponse.getLocalizedMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCleared() {
        // After clear() every pending callback sees null and does nothing, so requests still in
        // flight end without touching the view.
        if (viewRef.get() != null) {
            viewRef.clear();
        }
    }
}
