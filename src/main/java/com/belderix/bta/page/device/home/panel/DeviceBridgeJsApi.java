/*
 * Connects an H5 device control panel, reached through dsbridge JavascriptInterface methods, to
 * one device over either the Aliyun PanelDevice cloud channel or the mesh SDK. Reads and writes
 * take the mesh path only when the device has a stored uuid, owner is nonzero, the device center
 * reports it online, a proxy is connected and the node is provisioned; otherwise they go to the
 * cloud. registThing stores the handler that streams property, status and event pushes back to the
 * page, fed by EventBus subscribers, PanelDevice events and a one-second flush timer. After a
 * write, the mesh and cloud channels hold back pushes for 3 s and 10 s, queuing only the latest
 * message per channel. setPropertiesPre drives a microphone-based rhythm mode, and onDestroy must
 * run to unregister, stop audio and end the timer.
 */
package com.belderix.bta.page.device.home.panel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.event.AliDevicePropertiesEvent;
import com.belderix.bta.event.MeshMessageEvent;
import com.belderix.bta.lib.rhythe.RhythmByAudioRecord;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.ColorArr;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;
import com.belderix.bta.page.device.bean.RhythmData;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.utils.JsonUtil;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.callback.BooleanCallback;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
import qk.sdk.mesh.meshsdk.util.ByteUtil;

import wendu.dsbridge.CompletionHandler;

/**
 * The raw types in use are the HashMap held in mCurrentState, the Map built by Gson and fastjson,
 * and the dsbridge CompletionHandler.
 */
@SuppressWarnings("rawtypes")
public class DeviceBridgeJsApi {

    public static final String TAG = "DeviceBridgeJsApi";
    /**
     * Stays null until registThing runs; the EventBus subscribers and renderH5Rhythm drop their
     * messages while it is null.
     */
    private CompletionHandler subscribeHandler;
    /**
     * Set from the "hex" option in registThing. It picks hex or property framing for incoming mesh
     * reports, and the hex or property sender for mesh writes.
     */
    private boolean isHexTextMsg;
    /**
     * With the default of 1, cloud property reports are held back for 10 s after a cloud write;
     * any other value sends them at once.
     */
    private int messageControl = 1;
    //时间控制
    private long handlerTime;
    /**
     * Time of the last mesh write or rhythm step that asked for a hold-off, as handlerTime is for
     * cloud writes. Mesh pushes within 3 s of it go into subscribeMessageQueue under "mesh", and
     * cloud pushes within 10 s of handlerTime go under "ali". The flush timer sends them later,
     * and a newer message replaces an older one under the same key.
     */
    private long handlerTimeMesh;
    //消息队列
    private Map<String, JSONObject> subscribeMessageQueue = new ConcurrentHashMap<>();
    //上下文
    private Context mContext;
    //定时器
    private Disposable disposable;
    //设备iotId
    private String iotId;
    /**
     * Set only by the first constructor; checkDelayMessage and setMeshPropertiesHex look up the
     * product's category by it.
     */
    private String productKey;
    //自定义面板控制
    PanelDevice panelDevice;
    /**
     * Mesh identity cached at construction. Mesh report filtering, light restore and actionLinkage
     * use this copy, while getPropertiesFull, setProperties and setPropertiesPre look the uuid up
     * again on each call.
     */
    private String uuid;
    /**
     * Status passed in at construction; getStatus always answers from it, not from later status
     * events.
     */
    private DeviceStatusForPanelBean defaultStatusForPanelBean;
    private Activity mActivity;
    /**
     * Snapshot filled by getMeshProperties with the "LightMode" and "HSVColor" values.
     * endRhytheResetLightStatus reads it to restore the light when rhythm mode stops.
     */
    private HashMap mCurrentState = new HashMap();
    private boolean hasGroupId = false;
    /**
     * Stays -1 until getGroup succeeds for a group id; realSetRhythm passes it to every rhythm
     * message.
     */
    private int meshGroupAddress = -1;
    /**
     * view and presenter are set only by the second constructor.
     */
    IBelderixPanelView view;
    BelderixPanelPresenter presenter;
    /**
     * A value of 0 sends every read and write through the cloud path, even when a mesh node is
     * available.
     */
    private int owner;

    /**
     * Resolves uuid once here and registers with EventBus, so onDestroy must be called to
     * unregister. A failed PanelDevice init is logged from its callback.
     */
    public DeviceBridgeJsApi(Context context, Activity activity, String productKey, String iotId, int owner, DeviceStatusForPanelBean deviceStatusForPanelBean) {
        Log.d(TAG, "DeviceBridgeJsApi()");
        this.mContext = context;
        this.productKey = productKey;
        this.iotId = iotId;
        this.owner = owner;
        this.defaultStatusForPanelBean = deviceStatusForPanelBean;
        // Resolved once here, so a mapping stored later is seen only by the methods that look the
        // uuid up again.
        uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
        mActivity = activity;
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(context, (isSuccess, map) -> {
            if (!isSuccess) {
                Log.e(TAG, "panelDevice " + mContext.getString(R.string.page_device_initialization_failed));
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * Sets only the view, context, panel device and presenter. It does not register with EventBus
     * and leaves iotId, uuid, productKey, owner, activity and the default status unset.
     */
    public DeviceBridgeJsApi(Context context, IBelderixPanelView view, String iotId) {
        this.view = view;
        this.mContext = context;
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(context, (isSuccess, map) -> {
            if (!isSuccess) {
                Log.e(TAG, "panelDevice " + mContext.getString(R.string.page_device_initialization_failed));
            }
        });
        presenter = new BelderixPanelPresenter();
    }

    /**
     * Clearing mActivity makes later timerSearch calls return early. Disposing the timer stops the
     * queued-message flushes.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        RhythmByAudioRecord.INSTANCE.release();
        mActivity = null;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * A null or empty id clears hasGroupId but leaves meshGroupAddress at whatever value it
     * already had.
     */
    public void setGroupId(String groupId) {
        hasGroupId = groupId != null && !groupId.isEmpty();
        if (hasGroupId) {
            getMeshAddress(groupId);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric id. A failed lookup leaves
     * meshGroupAddress unchanged, which is -1 if no lookup has succeeded.
     */
    private void getMeshAddress(String groupId) {
        MXIlopHelper.INSTANCE.getGroup(Integer.parseInt(groupId), new ApiDataCallBack<MxDeviceGroup>() {
            @Override
            public void onSuccess(MxDeviceGroup group) {
                meshGroupAddress = group.getMesh_address();
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    /**
     * Asks for a status refresh by writing GetDeviceStatus=1 through the cloud path, whatever the
     * mesh state. The handler gets setAliProperties' reply, and it is never completed when the
     * activity is already cleared.
     */
    @JavascriptInterface
    public void timerSearch(Object object, CompletionHandler handler) {
        Log.d(TAG, "timerSearch()");
        if (mActivity == null) {
            Log.d(TAG, "timerSearch: activity is is null");
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject();
            JSONObject jdata = new JSONObject();
            jdata.put("GetDeviceStatus", 1);
            data.put("data", jdata);
            setAliProperties(data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getStatus(Object object, CompletionHandler handler) {
        Log.d(TAG, "getStatus()");
        JSONObject object1 = new JSONObject();
        try {
            // For example, a remote status of 1 and a local status of "Offline" give remoteStatus
            // 1, localStatus 0 and status 1 (1 | 0). A null remote status counts as 0.
            int remoteStatus = defaultStatusForPanelBean.getRemoteStatus() != null && defaultStatusForPanelBean.getRemoteStatus() == 1 ? 1 : 0;
            int localStatus = defaultStatusForPanelBean.getLocalStatus() != null && "Online".equals(defaultStatusForPanelBean.getLocalStatus()) ? 1 : 0;
            object1.put("remoteStatus", remoteStatus);
            object1.put("localStatus", localStatus);
            object1.put("status", remoteStatus | localStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, object1.toString());
        handler.complete(object1);
    }

    @JavascriptInterface
    public void getToken(Object object, CompletionHandler handler) {
        Log.d(TAG, "getToken()");
    }

    @JavascriptInterface
    public void registThing(Object object, CompletionHandler handler) {
        String msg = object.toString();
        Log.d(TAG, "registThing() msg: " + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // isNull is true for a missing key or a JSON null, so omitted options keep their
            // previous values across registrations.
            if (!jsonObject.isNull("messageControl")) {
                messageControl = jsonObject.getInt("messageControl");
            }
            if (!jsonObject.isNull("hex")) {
                isHexTextMsg = jsonObject.getBoolean("hex");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This handler is kept for streaming pushes through setProgressData; this JS call itself
        // is never completed.
        subscribeHandler = handler;
        // Disposing the previous timer stops repeated registrations from running two flush loops
        // at once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Ticks every second on an io thread, and each tick sends a queued message once its
        // channel's hold-off has passed. For example, a mesh write at t=0 and a mesh report at t=1
        // s put the report in the queue, and the first tick at or after t=3 s sends it.
        disposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - handlerTimeMesh >= 3000) {//mesh相关
                            JSONObject jsonObject = subscribeMessageQueue.remove("mesh");
                            if (jsonObject != null) {
                                subscribeHandler.setProgressData(jsonObject);
                                Log.d(TAG, "setProgressData-->" + jsonObject);
                            }
                        }
                        if (currentTimeMillis - handlerTime >= 10000) {
                            JSONObject jsonObject = subscribeMessageQueue.remove("ali");//阿里云相关
                            if (jsonObject != null) {
                                subscribeHandler.setProgressData(jsonObject);
                                Log.d(TAG, "setProgressData-->" + jsonObject);
                            }
                        }
                    }
                });
        // Maps each topic to the page's framing: a topic containing "properties" sends its
        // "items", one containing "status" sends its "status", and anything else sends the whole
        // profile as an "event". These pushes skip the hold-off queue.
        panelDevice.subAllEvents((s, s1, profile) -> {
            try {
                JSONObject data = new JSONObject(profile.toString());
                JSONObject jsonObject = new JSONObject();
                if (s1.contains("properties")) {
                    jsonObject.put("type", "property");
                    jsonObject.put("data", data.get("items"));
                } else if (s1.contains("status")) {
                    jsonObject.put("data", data.get("status"));
                    jsonObject.put("type", "status");
                } else {
                    jsonObject.put("data", data);
                    jsonObject.put("type", "event");
                }
                Log.d(TAG, "send to H5:" + jsonObject.toString());
                subscribeHandler.setProgressData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (isSuccess, response) -> Log.d(TAG, "doTslTest data:" + response), null);
    }

    @JavascriptInterface
    public void unRegistThing(Object object, CompletionHandler handler) {
        Log.d(TAG, "unRegistThing()");
    }

    /**
     * 跨端设备状态数据订阅事件，比如APP、阿里云、面板
     *
     * @param statusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeDeviceStatusEvent(DeviceStatusForPanelBean statusEvent) {
        if (subscribeHandler == null) {
            return;
        }
        Log.d(TAG, "subscribeDeviceStatusEvent-->" + statusEvent.toString());
        // The match ignores case. Status pushes are sent at once and never queued.
        if (iotId.equalsIgnoreCase(statusEvent.getIotId())) {
            subscribeHandler.setProgressData(makeUpStatus(statusEvent));
        }
    }

    /**
     * Same arithmetic as getStatus, but the combined flag goes under "value" inside a
     * {"type":"status","data":...} envelope.
     */
    private JSONObject makeUpStatus(DeviceStatusForPanelBean statusEvent) {
        JSONObject resultData = new JSONObject();
        try {
            resultData.put("type", "status");
            JSONObject data = new JSONObject();

            int remoteStatus = statusEvent.getRemoteStatus() != null && statusEvent.getRemoteStatus() == 1 ? 1 : 0;
            int localStatus = statusEvent.getLocalStatus() != null && "Online".equals(statusEvent.getLocalStatus()) ? 1 : 0;
            data.put("remoteStatus", remoteStatus);
            data.put("localStatus", localStatus);
            data.put("value", remoteStatus | localStatus);

            resultData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, resultData.toString());
        return resultData;
    }

    /**
     * A mesh report for this panel's uuid is framed as "hex" when isHexTextMsg is set, carrying
     * the raw "hex" field or an empty string. Otherwise it is framed as transcoded properties. It
     * is sent now or queued under "mesh" within 3 s of a mesh write; messageControl is not
     * consulted here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeMeshPropertiesEvent(MeshMessageEvent messageEvent) {
        Log.d(TAG, "subscribeMeshPropertiesEvent-->" + messageEvent.toString());
        if (subscribeHandler == null) {
            return;
        }
        if (uuid.equals(messageEvent.getUuid())) {
            JSONObject jsonObject = new JSONObject();
            try {
                Gson gson = new Gson();
                // Gson's plain Map parse turns JSON numbers into Double before parsePropertiesJson
                // transcodes them.
                Map map = gson.fromJson(messageEvent.getData(), Map.class);
                if (isHexTextMsg) {
                    jsonObject.put("type", "hex");
                    if (map.containsKey("hex")) {
                        jsonObject.put("data", map.get("hex"));
                    } else {
                        jsonObject.put("data", "");
                    }
                } else {
                    jsonObject.put("type", "property");
                    jsonObject.put("data", parsePropertiesJson(map));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If building the message threw part way, the partly filled object is still sent or
            // queued.
            if (System.currentTimeMillis() - handlerTimeMesh >= 3000) {
                Log.d(TAG, "setProgressData-->" + jsonObject);
                subscribeHandler.setProgressData(jsonObject);
            } else {
                subscribeMessageQueue.put("mesh", jsonObject);
            }
        }
    }

    /**
     * The report must be JSON with "iotId" and an "items" object. A missing key throws
     * JSONException, and the message is dropped after the stack trace is printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeAliPropertiesEvent(AliDevicePropertiesEvent propertiesEvent) {
        Log.d(TAG, "subscribeAliPropertiesEvent-->" + propertiesEvent.getData());
        if (subscribeHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(propertiesEvent.getData())) {
            return;
        }
        JSONObject messageData = new JSONObject();
        try {
            JSONObject dataJSONObject = new JSONObject(propertiesEvent.getData());
            if (iotId.equals(dataJSONObject.getString("iotId"))) {//属性上报是否是当前面板的iotID
                messageData.put("type", "property");
                messageData.put("data", dataJSONObject.getJSONObject("items"));
                // For example, with messageControl 1, a cloud write at t=0 and a report at t=4 s
                // put the report under "ali", and the flush timer sends it on the first tick at or
                // after t=10 s.
                if (messageControl == 1) {
                    if (System.currentTimeMillis() - handlerTime >= 10000) {
                        Log.d(TAG, "setProgressData-->" + messageData);
                        subscribeHandler.setProgressData(messageData);
                    } else {
                        subscribeMessageQueue.put("ali", messageData);
                    }
                } else {
                    Log.d(TAG, "setProgressData-->" + messageData);
                    subscribeHandler.setProgressData(messageData);
                }
            } else {
                Log.d(TAG, "subscribeAliPropertiesEvent-->非当前面板设备消息");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void unbind(Object object, CompletionHandler handler) {
        Log.d(TAG, "unRegistThing()-->" + object.toString());
    }


    @JavascriptInterface
    public void getPropertiesFull(Object object, CompletionHandler handler) {
        Log.d(TAG, "getPropertiesFull()");
        String uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
        Log.d(TAG, "uuid-->" + uuid);
        // With no stored uuid, or owner 0, the mesh path is never tried.
        if (TextUtils.isEmpty(uuid) || owner == 0) {
            getRemoteProperties(handler);
        } else {
            // The device center flag is checked first. The proxy check is asynchronous, so the
            // handler completes from inside its callback.
            boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
            Log.d(TAG, "meshOnline-->" + meshOnline);
            if (meshOnline) {
                MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // Falls back to the cloud when no proxy is connected or this uuid has no
                        // provisioned node.
                        if (!result || MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) == null) {
                            getRemoteProperties(handler);
                        } else {
                            getMeshProperties(uuid, handler);
                        }
                    }
                });
            } else {
                getRemoteProperties(handler);
            }
        }
    }

    //获取远程数据状态
    private void getRemoteProperties(CompletionHandler handler) {
        // A failed read or an unparsable reply completes the handler with an empty JSON object.
        // Code 200 returns the "data" object, and any other code returns {code, msg} taken from localizedMsg.
        panelDevice.getProperties((isSuccess, response) -> {
            if (isSuccess) {
                JSONObject responseJSONObject;
                try {
                    responseJSONObject = new JSONObject((String) response);
                    if (responseJSONObject.getInt("code") == 200) {
                        Log.d(TAG, "getRemoteProperties-complete->" + responseJSONObject);
                        handler.complete((responseJSONObject.getJSONObject("data")));
                    } else {
                        JSONObject errorJSONObject = new JSONObject();
                        errorJSONObject.put("code", responseJSONObject.getInt("code"));
                        errorJSONObject.put("msg", responseJSONObject.getString("localizedMsg"));
                        Log.d(TAG, "getRemoteProperties-complete->" + errorJSONObject);
                        handler.complete(errorJSONObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.complete(new JSONObject());
                }
            } else {
                handler.complete(new JSONObject());
            }
        });
    }

    //获取mesh状态数据
    private void getMeshProperties(String uuid, CompletionHandler handler) {
        // Besides answering the page, the callback stores "LightMode" and "HSVColor" into
        // mCurrentState so a later rhythm stop can restore them. The handler is null when the call
        // only takes that snapshot.
        MapCallback callback = new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> data) {
                Log.d(TAG, "getMeshProperties-complete=>" + data);
                JSONObject jsonObject = parsePropertiesJson(data);

                try {
                    // Only the keys present in this report overwrite the snapshot; any other key
                    // keeps its earlier value.
                    if (jsonObject.has("LightMode")) {
                        mCurrentState.put("LightMode", jsonObject.getJSONObject("LightMode").getInt("value"));
                    }
                    if (jsonObject.has("HSVColor")) {
                        mCurrentState.put("HSVColor", jsonObject.getJSONObject("HSVColor").get("value"));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                Log.d(TAG, "getMeshProperties-handler->" + jsonObject);
                if (handler != null){
                    handler.complete(jsonObject);
                }
            }
        };
        MeshSDK.INSTANCE.fetchLightCurrentStatus(uuid, callback);
    }

    /**
     * Used by realSetRhythm to snapshot the light state without answering the page.
     */
    private void getMeshProperties(String uuid) {
        getMeshProperties(uuid, null);
    }

    /**
     * messageTranscoding may return null, and an empty object is put in its place so callers can
     * call has and put without a null check.
     */
    private JSONObject parsePropertiesJson(Map<String, Object> data) {
        JSONObject jsonObject = MeshSDK.INSTANCE.messageTranscoding(data);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @JavascriptInterface
    public void setProperties(final Object object, CompletionHandler handler) {

        Log.d(TAG, "<<setProperties>>" + object.toString());

        // The lock covers only parsing and routing. The mesh reply and the send inside the proxy
        // callback run later, outside it.
        synchronized (this) {
            JSONObject data = null;

            try {
                data = new JSONObject(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Input that is not a JSON object returns here without completing the handler.
            if (data == null) {
                return;
            }


            String uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
            // Routing is the same as in getPropertiesFull. On the mesh path the hold-off is
            // stamped before the send, so reports that arrive right after the write are queued for
            // 3 s.
            if (TextUtils.isEmpty(uuid) || owner == 0) {
                setAliProperties(data, handler);
            } else {
                boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
                if (meshOnline) {
                    JSONObject finalData = data;
                    MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (!result || MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) == null) {
                                setAliProperties(finalData, handler);
                            } else {
                                checkDelayMessage();
                                if (isHexTextMsg) {
                                    setMeshPropertiesHex(uuid, finalData, handler);
                                } else {
                                    setMeshProperties(uuid, finalData, handler);
                                }
                            }
                        }
                    });
                } else {
                    setAliProperties(data, handler);
                }
            }
        }
    }

    /**
     * Stamps the mesh hold-off only when the product's category id, written in decimal, starts
     * with "1001". For example, 100104 qualifies and 200104 does not.
     */
    private void checkDelayMessage() {
        final MxProduct mxProduct = ProductConfig.getMxProductByProductKey(productKey);
        if (mxProduct != null && String.valueOf(mxProduct.getCategory_id()).startsWith(String.valueOf(1001))) {
            handlerTimeMesh = System.currentTimeMillis();
        }
    }

    private void setMeshPropertiesHex(String uuid, JSONObject jsonObject, CompletionHandler handler) {
        String hex = null;
        String messageType = null;
        try {
            if (jsonObject.has("hex")) {
                hex = jsonObject.getString("hex");
            }
            if (jsonObject.has("messageType")) {
                messageType = jsonObject.getString("messageType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MxProduct mxProduct = ProductConfig.getMxProductByProductKey(productKey);
        // For these category ids the hold-off stamp is taken again just before the send.
        if (mxProduct != null && (mxProduct.getCategory_id() == 100104 || mxProduct.getCategory_id() == 100105 || mxProduct.getCategory_id() == 100106 || mxProduct.getCategory_id() == 100103)) {
            handlerTimeMesh = System.currentTimeMillis();
        }

        // Acknowledged is the default: a missing or empty messageType, or "ack", keeps it true,
        // and any other text, such as "unack", makes it false.
        boolean isAck = true;
        if (!TextUtils.isEmpty(messageType)) {
            if (!"ack".equals(messageType)) {
                isAck = false;
            }
        }
        MeshSDK.INSTANCE.sendMeshMessage(uuid, hex, new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> resultMap) {
                Log.d(TAG, "setMeshPropertiesHex-onResultMsg->" + resultMap);
                JSONObject jsonObject = new JSONObject();
                // Only a result whose code is 200 fills in code and success; any other result
                // completes the page with an empty object.
                if (resultMap.containsKey("code") && 200 == (Integer) resultMap.get("code")) {
                    try {
                        jsonObject.put("code", 200);
                        jsonObject.put("success", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.complete(jsonObject);
            }
        }, isAck);
    }


    @JavascriptInterface
    public void setPropertiesPre(final Object object, CompletionHandler handler) {

        Log.d(TAG, "<<setPropertiesPre>>" + object.toString());

        synchronized (this) {
            RhythmData rhythmData = null;

            try {
                JSONObject data = new JSONObject(object.toString());
                String rhythmDataString = data.getString("data");
                rhythmData = parseRhythmData(rhythmDataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (rhythmData == null) {
                return;
            }

            String uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
            // Rhythm data is sent only over mesh; with no uuid, owner 0 or an offline device the
            // call does nothing.
            if (!TextUtils.isEmpty(uuid) && owner != 0 && DeviceDataCenter.getInstance().isDeviceOnline(uuid)) {
                RhythmData finalRhythmData = rhythmData;
                MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result && MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) != null) {
                            setRhythm(uuid, finalRhythmData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns arrays sent as quoted strings into real JSON arrays. For example, {"x":"[1,2]"}
     * becomes {"x":[1,2]}. When a closing ]" is found, every backslash in the whole text is
     * removed too, which unescapes the inner quotes. Any parse failure returns null.
     */
    private RhythmData parseRhythmData(String rhythmDataJson) {
        RhythmData rhythmData = null;

        try {
            String correctRhythmDataJson;
            if (rhythmDataJson.contains("\"[")) {
                correctRhythmDataJson = rhythmDataJson.replace("\"[", "[");
            } else {
                correctRhythmDataJson = rhythmDataJson;
            }

            if (correctRhythmDataJson.contains("]\"")) {
                correctRhythmDataJson=correctRhythmDataJson.replace("]\"", "]");
                correctRhythmDataJson=correctRhythmDataJson.replace("\\", "");
            }

            rhythmData = JsonUtil.fromJson(correctRhythmDataJson, RhythmData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rhythmData;
    }

    private void setRhythm(String uuid, RhythmData rhythmData) {
        // Enable 1 starts listening and any other value stops. Starting needs RECORD_AUDIO: if it
        // is already granted listening begins at once, otherwise it is requested, and a denial
        // only shows a toast.
        int enable = rhythmData.getLightScene().getEnable();
        int speed = rhythmData.getLightScene().getColorSpeed();
        int mode = convertMode(rhythmData.getLightScene().getSceneMode());
        List<ColorArr> colorArrList = rhythmData.getLightScene().getColorArr();
        if (enable == 1) {
            if (AndPermission.hasPermissions(mActivity, new String[]{"android.permission.RECORD_AUDIO"})) {
                realSetRhythm(uuid, speed, mode, colorArrList, true);
            } else {
                AndPermission.with(mActivity)
                        .runtime()
                        .permission("android.permission.RECORD_AUDIO")
                        .onDenied(permissions -> {
                            Toast.makeText(mActivity, R.string.common_storage, Toast.LENGTH_LONG).show();
                        })
                        .onGranted(permissions -> {
                            realSetRhythm(uuid, speed, mode, colorArrList, true);
                        }).start();
            }
        } else {
            realSetRhythm(uuid, speed, mode, colorArrList, false);
        }
    }

    /**
     * Each color is held for realSpeed = 5500 - 50 * speed ms, and the volume is sampled every 220
     * ms. For example, speed 100 gives 500 ms and 500 / 220 = 2, and speed 0 gives 5500 ms and 25.
     */
    private void realSetRhythm(String uuid, int speed, int mode, List<ColorArr> colorArrList, boolean isEnable) {
        final int colorTotalCount = colorArrList.size();
        AtomicInteger colorIndexAtomicInteger = new AtomicInteger(0);
        //颜色转变间隔时间
        long realSpeed = 5500 - 50 * speed;
        //采样间隔
        long sampleInterval = 220;
        //每种颜色采样点数量
        AtomicInteger sampleOnePeriodTotalCountAtomicInteger = new AtomicInteger(0);
        // The sample index runs from 0 up to and including this count, so each color gets count +
        // 1 samples; a count of 2 gives three samples, or 660 ms, per color.
        int sampleOnePeriodTotalCount = (int) (realSpeed / sampleInterval);
        if (isEnable) {
            // Takes the snapshot of the current light before the listener starts changing it, so
            // endRhytheResetLightStatus has something to restore.
            getMeshProperties(uuid);
            // Releasing first stops any listener left from an earlier start before a new one
            // begins.
            RhythmByAudioRecord.INSTANCE.release();
            RhythmByAudioRecord.INSTANCE.startListen(sampleInterval, volume -> {
                int colorIndex = colorIndexAtomicInteger.get();
                // The color list must not be empty: get(0) on an empty list throws inside the
                // listener.
                ColorArr nowColorArr = colorArrList.get(colorIndex);
                // The converted volume is scaled by 100 and then cut to an int for the brightness
                // value; the hue comes from the current color and the saturation is fixed at 100.
                float realVolume = RhythmByAudioRecord.INSTANCE.volumeConvert(volume.intValue()) * 100.0f;
                int sampleIndex = sampleOnePeriodTotalCountAtomicInteger.get();
                Log.i(TAG, "color index: " + colorIndex + " , realSpeed: " + realSpeed + " , sampleOnePeriodTotalCount: " + sampleOnePeriodTotalCount + " , sample index: " + sampleIndex + ", mode: " + mode + ", volume: " + volume + ", h: " + nowColorArr.getHue() + ", s: " + 100 + ", v: " + (int) realVolume);
                // The period is sent in tens of milliseconds, so 500 ms goes out as 50. The reply
                // is ignored.
                MeshSDK.INSTANCE.setRhythm(uuid, mode, (int) (realSpeed / 10), nowColorArr.getHue(), 100, (int) realVolume, meshGroupAddress, new MapCallback() {
                    @Override
                    public void onResult(HashMap<String, Object> resultData) {
                    }
                });
                renderH5Rhythm(nowColorArr.getHue(), 100, (int) realVolume);
                // For example, with three colors and a count of 2, colors 0, 1 and 2 each get
                // samples 0, 1 and 2, and then the index wraps back to color 0.
                if (sampleOnePeriodTotalCountAtomicInteger.get() == sampleOnePeriodTotalCount) {
                    sampleOnePeriodTotalCountAtomicInteger.set(0);
                    if (colorIndexAtomicInteger.get() == colorTotalCount - 1) {
                        colorIndexAtomicInteger.set(0);
                    } else {
                        colorIndexAtomicInteger.getAndIncrement();
                    }
                } else {
                    sampleOnePeriodTotalCountAtomicInteger.getAndIncrement();
                }
                return null;
            });
        } else {
            // Stops the microphone before restoring the light so no late sample overwrites the
            // restored state.
            RhythmByAudioRecord.INSTANCE.release();
            endRhytheResetLightStatus();
        }
    }

    //mesh音乐律动时候H5界面变化
    private void renderH5Rhythm(int hue, int s, int v) {
        try {
            Log.d(TAG, "-----> renderH5Rhythm");
            if (subscribeHandler == null) {
                return;
            }
            // Builds
            // {"type":"property","data":{"HSVColor":{"value":{"Hue":h,"Saturation":s,"Value":100}}}}
            // for the page.
            JSONObject messageData = new JSONObject();
            JSONObject result = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Hue", hue);
            jsonObject.put("Saturation", s);
            jsonObject.put("Value", 100);
            result.put("HSVColor", new JSONObject().put("value",jsonObject));
            messageData.put("type", "property");
            messageData.put("data", result);

            // Uses the same 3 s mesh hold-off as incoming mesh reports, so during a hold-off only
            // the latest rhythm frame is kept for the flush timer.
            if (System.currentTimeMillis() - handlerTimeMesh >= 3000) {
                Log.d(TAG, "setProgressData-->" + messageData);
                subscribeHandler.setProgressData(messageData);
            } else {
                subscribeMessageQueue.put("mesh", messageData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //音乐律动结束时，恢复原有mesh灯泡状态
    private void endRhytheResetLightStatus() {
        HashMap<String, Object> modify = new HashMap<>();
        // Of the keys checked here, this class stores only "LightMode" and "HSVColor" in
        // mCurrentState, through getMeshProperties.
        if (mCurrentState.containsKey("LightSwitch")
                || mCurrentState.containsKey("Brightness")
                || mCurrentState.containsKey("ColorTemperature")
                || mCurrentState.containsKey("LightMode")
                || mCurrentState.containsKey("HSVColor")) {
            // "LightMode" is always put, so it holds null when the snapshot lacks it.
            modify.put("LightMode", mCurrentState.get("LightMode"));
            // Stamping the hold-off keeps the reports caused by the restore queued for 3 s.
            handlerTimeMesh = System.currentTimeMillis();
            // The mode is unboxed from the Integer stored by getMeshProperties. For example, a
            // snapshot with LightMode 1 and an HSVColor restores both, while LightMode 0 restores
            // the mode alone.
            if (mCurrentState.containsKey("LightMode") && (int) mCurrentState.get("LightMode") == 1
                    && mCurrentState.containsKey("HSVColor")) {
                HashMap<String, Integer> HSVColor = new HashMap<>();
                try {
                    // The stored color is parsed again from its text. A missing Hue, Saturation or
                    // Value stops the copy there, and the partly filled map is still sent.
                    JSONObject jsonObject = new JSONObject(mCurrentState.get("HSVColor").toString());
                    HSVColor.put("Hue", jsonObject.getInt("Hue"));
                    HSVColor.put("Saturation", jsonObject.getInt("Saturation"));
                    HSVColor.put("Value", jsonObject.getInt("Value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                modify.put("HSVColor", HSVColor);
            }
            // Uses the uuid cached in the constructor rather than one looked up again.
            MeshSDK.INSTANCE.modifyLightStatus(uuid, modify, new MapCallback() {
                @Override
                public void onResult(HashMap<String, Object> resultMap) {
                }
            }, true);
        }
    }

    private void setMeshProperties(String uuid, JSONObject jsonObject, CompletionHandler handler) {
        String data = null;
        String messageType = null;
        try {
            if (jsonObject.has("data")) {
                data = jsonObject.getString("data");
            }
            if (jsonObject.has("messageType")) {
                messageType = jsonObject.getString("messageType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isAck = true;
        if (!TextUtils.isEmpty(messageType)) {
            if (!"ack".equals(messageType)) {
                isAck = false;
            }
        }

        // The "data" value is parsed with fastjson into a Map, which transcodingMapping turns into
        // the key/value pairs of the message.
        Map map = JSON.parseObject(data, Map.class);
        // Opcode "11" is used for acknowledged messages and "12" for any other messageType.
        String opCode = "11";
        if (!isAck) {
            opCode = "12";
        }
        List<Pair<String, String>> list = MeshSDK.INSTANCE.transcodingMapping(map);
        MeshSDK.INSTANCE.sendMeshMessage(uuid, 0, opCode, list, new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> resultData) {
                JSONObject jsonObject = new JSONObject();
                // As in the hex sender, only a result code of 200 gives the page code 200 and
                // success true; otherwise it gets an empty object.
                if (resultData.containsKey("code") && 200 == (Integer) resultData.get("code")) {
                    try {
                        jsonObject.put("code", 200);
                        jsonObject.put("success", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.complete(jsonObject);
            }
        }, true, true, 1500L);
    }

    private void setAliProperties(JSONObject jsonObject, CompletionHandler handler) {
        Object data = jsonObject.opt("data");
        // Stamped before the send, so cloud reports in the next 10 s are queued when
        // messageControl is 1.
        handlerTime = System.currentTimeMillis();
        JSONObject payload = new JSONObject();
        try {
            if (data instanceof String) {
                // A string value is decoded into its JSON form; for example, "{\"LightSwitch\":1}"
                // becomes a JSONObject. A missing "data" is sent as JSONObject.NULL.
                data = new JSONTokener((String) data).nextValue();
            }
            payload.put("iotId", iotId);
            payload.put("items", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = payload.toString();
        panelDevice.setProperties(jsonStr, (isSuccess, response) -> {
            if (isSuccess) {
                if (response != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response.toString());
                        int code = jsonObject1.getInt("code");
                        // Code 200 completes the page with the reply plus success true. Codes
                        // 29004 and 513 show a toast, and in those cases, as in any other code, a
                        // failed call or an unparsable reply, the handler is not completed.
                        if (code == 200) {
                            jsonObject1.put("success", true);
                            handler.complete(jsonObject1);
                        } else if (code == 29004) {
                            ToastUtils.showShort(mContext.getResources().getString(R.string.page_device_device_unbind_or_cancel_shared));
                        } else if (code == 513) {
                            ToastUtils.showShort(mContext.getResources().getString(R.string.page_device_network_exception_check_network));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("xwk", mContext.getResources().getString(R.string.page_device_network_exception_check_network) + "~~~");
            }
        });
    }

    /**
     * 按opCode和specKey发送联动组消息
     */
    @JavascriptInterface
    public void actionLinkage(Object object, CompletionHandler handler) {
        // Expects {"data":{"opCode":hex,"specKey":int}} and sends a group message built from them.
        // The JS handler is not completed.
        if (object != null) {
            String opCode = null;
            // -1 marks "not read": a missing key or a parse failure before specKey is read leaves
            // it at -1 and aborts, and so does a specKey of -1 sent by the page.
            int specKey = -1;
            try {
                JSONObject allInfo = new JSONObject(object.toString());
                JSONObject button = allInfo.getJSONObject("data");
                opCode = button.getString("opCode");
                specKey = button.getInt("specKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (specKey == -1) {
                Log.e(TAG, "specKey 为空");
                return;
            }
            if (TextUtils.isEmpty(opCode)) {
                Log.e(TAG, "attrType 为空");
                return;
            }

            // opCode must decode to at least two bytes, and only the first two are used. Bit 7 of
            // the first byte is set; for example, "0203" becomes bytes 82 03. The specKey gets a
            // "0" prefix, so 5 is sent as "05" and 12 as "012".
            final byte[] bytes = ByteUtil.hexStringToBytes(opCode);
            byte b1 = bytes[0];
            byte setB1 = ByteUtil.setSpecifiedBitTo1(b1, 7);
            byte b2 = bytes[1];
            String opCodeText = ByteUtil.bytesToHexString(new byte[]{setB1, b2});

            MeshSDK.INSTANCE.sendGroupMsg(opCodeText, "0"+specKey, uuid);
        }
    }

    /**
     * Swaps the two halves of a four-character hex opcode, for example "1234" to "3412"; any other
     * length comes back unchanged.
     */
    private String smallToBig(String opcode) {
        if (opcode.length() == 4) {
            return opcode.substring(2) + opcode.substring(0, 2);
        }
        return opcode;
    }

    /**
     * Computes 3 - modeNum and replaces a result of 3 with 0, so 0 maps to 0, 1 to 2, 2 to 1 and 3
     * to 0.
     */
    private int convertMode(int modeNum) {
        int calculate = 3 - modeNum;
        return calculate == 3 ? 0 : calculate;
    }
}
