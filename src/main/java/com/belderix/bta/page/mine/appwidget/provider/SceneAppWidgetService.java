/*
 * Backs a scene home-screen widget by calling the IoT cloud API and reporting results to
 * SceneAppWidgetProvider through broadcasts. Each start intent either fires one scene, when its
 * action is the FIRING action with an "id" extra, or refreshes the widget's scene list. Both paths
 * share the isProcessing flag, so only one API call runs at a time and a request that arrives
 * while one is in flight is dropped. Every callback clears the flag when it finishes, so the next
 * start command can proceed.
 */
package com.belderix.bta.page.mine.appwidget.provider;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.HackyUtils;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.bean.JSONConverter;
import com.belderix.bta.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneAppWidgetService extends Service {

    public static final String TAG = "UpdateService";

    /**
     * Response codes compared against IoTResponse.getCode(); 10360 is handled in fire() by
     * refreshing the list.
     */
    private static final int CODE_TOO_MANY_REQUESTS =  429;
    private static final int CODE_OK = 200;
    private static final int CODE_AUTOMATION_RULE_NOT_EXIST = 10360;

    /**
     * Overwritten on every start command and read again by the async callbacks, so a later start
     * can change which widget a pending result is addressed to.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String mCurrentScene = null;
    /**
     * Set with getAndSet(true) at the start of a call and cleared on every exit path, so two
     * overlapping start commands result in only one API request.
     */
    private AtomicBoolean isProcessing = new AtomicBoolean(false);

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action or widget id, so nothing is requested.
        if (null == intent) {
            return super.onStartCommand(null, flags, startId);
        }
        ILog.d(TAG, "onStartCommand#" + intent.getAction());
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if ("com.aliyun.iot.ilop.appwidget.scene.action.FIRING".equals(intent.getAction())) {
            mCurrentScene = intent.getStringExtra("id");
            fire();
        } else {
            update();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the list-update broadcast; an empty list is sent on failure so the provider still
     * receives a reply.
     */
    private void sendBroadcast(ArrayList<AppWidgetScene> results) {
        Intent i = new Intent(getApplicationContext(), com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetProvider.class);
        i.setAction(getApplicationContext().getString(R.string.ACTION_SCENE_WIDGET_UPDATE));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        i.putParcelableArrayListExtra(getApplicationContext().getString(R.string.ARGS_SCENE_COLLECTION), results);
        sendBroadcast(i);
    }

    private void update() {
        // getAndSet claims the flag atomically: the first caller sees false and proceeds, and any
        // caller arriving before the callback clears it sees true and returns.
        if (!isProcessing.getAndSet(true)) {
            ILog.d(SceneAppWidgetService.TAG, "update()");
        } else {
           ILog.d(SceneAppWidgetService.TAG, "last API query is processing, skip");
            return;
        }
        //list sceneId
        final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        // The flag must be cleared here, or every later update and fire would be skipped.
        if (HackyUtils.checkNull(ioTAPIClientFactory.getClient())) {
            isProcessing.set(false);
            return;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/appwidget/list")
                .setApiVersion("1.0.0")
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();

        ioTAPIClientFactory.getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                sendBroadcast(new ArrayList<AppWidgetScene>());
                isProcessing.set(false);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ArrayList<AppWidgetScene> scenes = new ArrayList<>();
                // Only a 200 response with non-null data fills the list; any other code broadcasts
                // an empty list.
                if (CODE_OK == ioTResponse.getCode()) {
                    if (null != ioTResponse.getData()) {
                        scenes.addAll(JSONConverter.getAppWidgetScene(ioTResponse.getData().toString()));
                    }
                }
                sendBroadcast(scenes);
                isProcessing.set(false);
            }
        });
    }

    private void fire() {
        // The intent is built before the network check so the offline branch and both callbacks
        // can fill and send the same object.
        final Intent i = new Intent(getApplicationContext(), com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetProvider.class);
        i.setAction(getApplicationContext().getString(R.string.ACTION_SCENE_WIDGET_FIRED));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        if (NetworkUtils.isNetworkConnected(AApplication.getInstance())) {
            if (!isProcessing.getAndSet(true)) {
                ILog.d(SceneAppWidgetService.TAG, "fire()");
            } else {
                ILog.d(SceneAppWidgetService.TAG, "last API query is processing, skip");
                return;
            }

            final IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
            if (HackyUtils.checkNull(ioTAPIClientFactory.getClient())) {
                isProcessing.set(false);
                return;
            }
            IoTCredentialManageImpl ioTCredentialManage = IoTCredentialManageImpl.getInstance(getApplication());
            if (null == ioTCredentialManage) {
                ILog.d(SceneAppWidgetService.TAG, "IoTCredentialManageImpl return null");
                isProcessing.set(false);
                return;
            }
            if (null == mCurrentScene) {
                isProcessing.set(false);
                return;
            }
            // Copied into a final local so the success broadcast reports the scene that was
            // actually sent, even if a later start command replaces mCurrentScene before the
            // response arrives.
            final String firedScene = mCurrentScene;
            // LinkedHashMap keeps the parameters in insertion order.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("sceneId", mCurrentScene);
            params.put("identityId", ioTCredentialManage.getIoTIdentity());
            params.put("type", "ilop");
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/scene/fire")
                    .setApiVersion("1.0.2")
                    .setAuthType("iotAuth")
                    .setParams(params)
                    .setScheme(Scheme.HTTPS)
                    .build();

            ioTAPIClientFactory.getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                        i.putExtra("msg", e.getLocalizedMessage());
                    }
                    // Failure is reported with code 100, plus "msg" only when an exception object
                    // was passed.
                    i.putExtra("code", 100);
                    sendBroadcast(i);
                    mCurrentScene = null;
                    isProcessing.set(false);
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    // Cleared before the switch so the update() call in the 10360 case can claim
                    // the flag; if it were still set, that refresh would be skipped.
                    isProcessing.set(false);
                    // For example, a server reply of 429 sends the broadcast with code 200 and
                    // neither "id" nor "msg", while 10360 adds the server message and starts a
                    // list refresh.
                    switch (ioTResponse.getCode()) {
                        case CODE_OK:
                            i.putExtra("id", firedScene);
                            break;
                        case CODE_TOO_MANY_REQUESTS:

                            break;
                        case CODE_AUTOMATION_RULE_NOT_EXIST:
                            i.putExtra("msg", ioTResponse.getLocalizedMsg());
                            update();
                            break;

                        default:
                            i.putExtra("msg", ioTResponse.getLocalizedMsg());
                    }
                    // The broadcast code is 200 for any server reply; the provider tells outcomes
                    // apart by whether "id" or "msg" is present.
                    i.putExtra("code", CODE_OK);
                    sendBroadcast(i);
                    mCurrentScene = null;
                }
            });
        } else {
            isProcessing.set(false);
            // Code 101 marks the offline case; no API call is made.
            i.putExtra("code", 101);
            i.putExtra("msg", AApplication.getInstance().getString(R.string.component_network_exception));
            sendBroadcast(i);
        }
    }
}
