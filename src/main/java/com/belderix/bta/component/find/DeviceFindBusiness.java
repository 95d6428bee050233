/*
 * Finds nearby devices that still need binding, filters them through a cloud product service, and
 * reports the survivors to a ScanCallBack on the main thread; a static method separately looks up
 * product data for a QR-scanned key. setScanCallBack must come first, then startDeviceScanTimer
 * arms a timeout and, in its two-argument form, starts local discovery. Each discovery batch goes
 * to add: keyless records are resolved one by one in pidReturnToPk, keyed ones go straight to
 * filterDeviceThroughYun, and matches end in notifyScanListener. deviceFindDataList drops repeats
 * within a scan, and filterList decides whether the timeout fires.
 */
package com.belderix.bta.component.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.DeviceBasicData;
import com.aliyun.alink.linksdk.tmp.api.IDiscoveryFilter;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.google.android.gms.common.util.CollectionUtils;
import com.belderix.bta.ILog;
import com.belderix.bta.component.R;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFindBusiness {

    private static final String TAG = "DeviceFindBusiness";

    /**
     * Kept from the latest startDeviceScanTimer call so the timeout runnable can pass it to
     * stopScan.
     */
    private Context mContext;

    /**
     * Main-looper handler that only carries the timeout runnable; it is created in
     * setScanCallBack, so the timer methods and stopBtScan depend on that call having happened
     * first.
     */
    private Handler mHandler;

    /**
     * Log markers: PREFIX_CALL tags an outgoing call, PREFIX_CALL_RESULT tags its result or
     * callback.
     */
    public static final String PREFIX_CALL = "+-->";
    public static final String PREFIX_CALL_RESULT = "+<--";
    /**
     * 是否扫描蓝牙设备
     */
    private boolean mScanBle;

    /**
     * 扫描回调
     */
    private ScanCallBack mScanCallBack;

    /**
     * 超时时间, 默认扫设备时间为两分钟
     */
    private int totalTime = 1000 * 120;

    /**
     * Every record seen since the last startOtherDeviceScan, wrapped as synchronized because
     * discovery and network callbacks add to and remove from it. contains and indexOf rely on
     * DeviceFindData's equals to drop repeats; removing a record after a failed lookup lets the
     * same device be accepted again on a later report.
     */
    List<DeviceFindData> deviceFindDataList = Collections.synchronizedList(new ArrayList<DeviceFindData>());

    /**
     * Records that passed the cloud filter and were handed to the callback. It stays null until
     * setScanCallBack creates it, and the timeout only acts while it is empty.
     */
    List<DeviceFindData> filterList;

    /**
     * scanBle only changes how stopScan stops: when true it also stops the TmpSdk discovery
     * through stopBtScan.
     */
    public DeviceFindBusiness(boolean scanBle) {
        mScanBle = scanBle;
    }

    /**
     * Must run before any timer or scan method: it creates mHandler on first use and replaces
     * filterList with a fresh empty list on every call, which discards results reported earlier.
     */
    public void setScanCallBack(ScanCallBack mScanCallBack) {
        filterList = Collections.synchronizedList(new ArrayList<DeviceFindData>());
        this.mScanCallBack = mScanCallBack;
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Arms the timeout only; no discovery is started. removeCallbacksAndMessages(null) first
     * cancels any earlier timeout, so repeated calls restart the countdown instead of stacking
     * several timeouts.
     */
    public void startDeviceScanTimer(Context context) {
        mContext = context;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(runnable, totalTime);
    }

    /**
     * Same timeout handling as the one-argument form, then starts local discovery on a pool thread
     * so the caller is not blocked by it.
     */
    public void startDeviceScanTimer(final Context context, final EnumSet<DiscoveryType> discoveryTypes) {
        mContext = context;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(runnable, totalTime);

        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                startOtherDeviceScan(context, discoveryTypes);

            }
        });
    }

    /**
     * 扫描回调超时
     */
    private Runnable runnable = new Runnable() {
        @SuppressLint("RestrictedApi")
        @Override
        public void run() {
            // Runs totalTime after arming, 120000 ms by default. It reports a timeout and stops
            // scanning only when nothing has passed the filter; if even one device was reported,
            // the scan keeps running until the caller stops it.
            if (CollectionUtils.isEmpty(filterList)) {
                mScanCallBack.onDeviceTimeOut();
                stopScan(mContext);
            }
        }
    };

    /**
     * 启动设备扫描
     */
    public void startOtherDeviceScan(Context context, final EnumSet<DiscoveryType> discoveryTypes) {
        // Clearing both lists starts a new session: earlier devices count as new again and the
        // timeout check sees no results. filterList must already exist, so setScanCallBack has to
        // come first.
        deviceFindDataList.clear();
        filterList.clear();
        ALog.d(TAG, PREFIX_CALL + "startOtherDeviceScan");
        // Results arrive in batches through onDeviceFound; each batch is converted, de-duplicated
        // and passed to add.
        LocalDeviceMgr.getInstance().startDiscovery(context, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                ILog.d(TAG, PREFIX_CALL_RESULT + "onDeviceFound() called with: discoveryType = [" + discoveryType
                        + "--->" + discoveryType.getType() + "], ProductList = " + list);

                // Collects only records new to this session, so add never re-filters a device
                // already handled.
                List<DeviceFindData> findDataList = new ArrayList<>();

                for (DeviceInfo deviceInfo : list) {
                    DeviceFindData deviceFindData = new DeviceFindData();
                    deviceFindData.setId(deviceInfo.id);
                    deviceFindData.setProductId(deviceInfo.productId);
                    deviceFindData.setToken(deviceInfo.token);
                    deviceFindData.setProductKey(deviceInfo.productKey);
                    deviceFindData.setDeviceName(deviceInfo.deviceName);
                    deviceFindData.setMac(deviceInfo.mac);
                    /* 需要配网 */
                    deviceFindData.setDeviceStatus("need_bind");
                    deviceFindData.addDeviceFrom = deviceInfo.addDeviceFrom;
                    deviceFindData.setType(discoveryType.getType());

                    /* 发现路由添加的设备，则忽略 */
                    if (DiscoveryType.CLOUD_ENROLLEE_DEVICE.getType() == discoveryType.getType()
                            && "ROUTER".equals(deviceInfo.addDeviceFrom)) {
                        // The router check runs after the record is built but before it is stored,
                        // so skipped devices never enter deviceFindDataList or the batch.
                        ALog.d(TAG, "filter router discover device: " + PREFIX_CALL_RESULT + deviceInfo);
                        continue;
                    }

                    // A repeat of a BLE record replaces the stored entry with the newer data but
                    // is not put in the batch, so it is not filtered or reported again; repeats of
                    // other types are simply dropped.
                    if (!deviceFindDataList.contains(deviceFindData)) {
                        deviceFindDataList.add(deviceFindData);
                        findDataList.add(deviceFindData);
                    } else {
                        /* 已存在的BLE配网设备，用新数据替换 */
                        if (deviceFindData.getType() == (DiscoveryType.BLE_ENROLLEE_DEVICE.getType())) {
                            ALog.d(TAG, "update ble config data");
                            int index = deviceFindDataList.indexOf(deviceFindData);
                            deviceFindDataList.set(index, deviceFindData);
                        }
                    }
                }

                // A batch made only of repeats or router devices is empty, and add returns at
                // once.
                add(findDataList);
            }
        });
    }

    /**
     * BLE discovery through TmpSdk, bounded by totalTime; the filter keeps only devices whose
     * model type is "2", and each success is fed to add as a one-item batch.
     */
    private void startBreezeDeviceScan() {
        ALog.d(TAG, PREFIX_CALL + "startBreezeDeviceScan");
        TmpSdk.getDeviceManager().discoverDevices("scan_ble",
                false,
                totalTime,
                new IDiscoveryFilter() {
                    @Override
                    public boolean doFilter(DeviceBasicData deviceBasicData) {
                        ILog.d(TAG, PREFIX_CALL_RESULT + "the filter of discover device --- doFilter: "
                                + JSON.toJSONString(deviceBasicData));
                        if (deviceBasicData != null) {
                            // 只保留modelType为"2"的设备
                            if ("2".equals(deviceBasicData.getModelType())) {
                                return true;
                            }
                        }
                        return false;
                    }
                },
                new IDevListener() {
                    @Override
                    public void onSuccess(Object tag, OutputParams outputParams) {
                        if (outputParams != null) {
                            ILog.d(TAG, "discover device outputParams Successful: tag："
                                    + JSON.toJSONString(tag) + "outputParams：" + JSON.toJSONString(outputParams));

                            // The three values are read as strings from the output parameters
                            // keyed product_key, device_name and model_type.
                            String productKey = (String) outputParams.get("product_key").getValue();
                            String deviceName = (String) outputParams.get("device_name").getValue();
                            String modelType = (String) outputParams.get("model_type").getValue();


                            ILog.d(TAG, PREFIX_CALL_RESULT + "discover device : " + "deviceName: "
                                    + deviceName + "pk: " + productKey + "mt: " + modelType);

                            DeviceFindData deviceFindData = new DeviceFindData();
                            deviceFindData.setProductKey(productKey);
                            ALog.d(TAG, "isMac: " + isMac(deviceName));
                            // The reported device name is kept only when it is MAC-shaped, and
                            // then only as the MAC; the record never gets a device name, so the
                            // cloud filter later matches it on product key alone.
                            if (isMac(deviceName)) {
                                deviceFindData.setMac(deviceName);
                            }
                            deviceFindData.setModelType(modelType);

                            ALog.d(TAG,
                                    "discover device deviceFindData param:" + GsonUtils.toJson(deviceFindData));

                            List<DeviceFindData> findDataList = new ArrayList<>();
                            // A new record goes down add's product-key path since its key is set;
                            // a repeat yields an empty list, which add ignores.
                            if (!deviceFindDataList.contains(deviceFindData)) {
                                deviceFindDataList.add(deviceFindData);
                                findDataList.add(deviceFindData);
                            }
                            add(findDataList);
                        }
                    }

                    @Override
                    public void onFail(Object tag, ErrorInfo errorInfo) {
                        // Failures are only logged; no callback is told.
                        ILog.d(TAG, PREFIX_CALL_RESULT + "discover device failed: " + errorInfo);
                    }
                });
    }

    /**
     * True for six two-digit hex groups joined by colons in either letter case:
     * "0a:1B:2c:3D:4e:5F" matches, while the same groups joined by dashes, or only five groups, do
     * not.
     */
    private boolean isMac(String inputMsg) {
        String reg = "^([A-Fa-f0-9]{2}[:]){5}[A-Fa-f0-9]{2}$";
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(inputMsg).matches();
    }

    /**
     * sdk添加数据回调
     * @param findDataList
     */
    public void add(List<DeviceFindData> findDataList) {
        // Splits a batch by whether the product key is empty: each keyless record gets its own
        // pidReturnToPk request, and all keyed records share one filterDeviceThroughYun request.
        // For two keyless and three keyed records that is two lookups plus one filter call.
        if (findDataList == null || findDataList.isEmpty()) {
            return;
        }
        List<DeviceFindData> pidDatas = Collections.synchronizedList(new ArrayList<DeviceFindData>());
        List<DeviceFindData> pkDatas = Collections.synchronizedList(new ArrayList<DeviceFindData>());

        for (DeviceFindData modelData : findDataList) {
            if (TextUtils.isEmpty(modelData.getProductKey())) {
                pidDatas.add(modelData);
            } else {
                pkDatas.add(modelData);
            }
        }

        ALog.d(TAG, PREFIX_CALL + "--ALL DEVICES--" + GsonUtils.toJson(deviceFindDataList));

        for (int i = 0; i < pidDatas.size(); i++) {
            pidReturnToPk(pidDatas.get(i));
        }

        // Keyless records were handed off above, so a batch made only of them stops here.
        if (pkDatas.isEmpty()) return;

        filterDeviceThroughYun(pkDatas, new ScanFindCallBack() {
            @Override
            public void onScanFilterSuccess(List<DeviceFindData> deviceFindData) {
                notifyScanListener(deviceFindData);
            }

            // Filter failures are dropped, so those devices are never reported, yet they stay in
            // deviceFindDataList, which keeps later repeats from being retried during this scan.
            @Override
            public void onScanFilterFail(String msg) {
            }
        });
    }

    /**
     * 通知前端扫描回调结果
     * @param deviceFindData
     */
    private void notifyScanListener(final List<DeviceFindData> deviceFindData) {
        // Appending to filterList happens on the calling thread before the post, so a timeout that
        // runs after this point already sees a result and does nothing.
        if (deviceFindData == null || deviceFindData.isEmpty()) {
            return;
        }

        filterList.addAll(deviceFindData);

        if (mScanCallBack != null) {
            try {
                // An exception thrown while posting is logged; one thrown by the callback inside
                // run is not caught here.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void run() {
                        ILog.d(TAG, "notifyScanListener:" + JSON
                                .toJSONString(deviceFindData));
                        mScanCallBack.onScanFilterSuccess(deviceFindData);
                    }
                });
            } catch (Exception exception) {
                ILog.e(TAG, "exception happens when call onDeviceFilterCompleted:");
                exception.printStackTrace();
            }
        }
    }

    /**
     * Local discovery and the pending timeout are always stopped. The TmpSdk discovery is stopped
     * only when constructed with scanBle true.
     */
    public void stopScan(Context context) {
        ALog.d(TAG, PREFIX_CALL + "stopScan");
        LocalDeviceMgr.getInstance().stopDiscovery();
        if (!mScanBle) {
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            return;
        }
        stopBtScan(context);

    }

    /**
     * Stops the TmpSdk discovery and cancels the timeout; it assumes setScanCallBack has already
     * created mHandler.
     */
    public void stopBtScan(Context context) {
        TmpSdk.getDeviceManager().stopDiscoverDevices();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 调服务，把pid对应的pk置换出来
     *
     */
    private void pidReturnToPk(DeviceFindData deviceFindData) {
        // Without a network the lookup is skipped with no callback, and the record stays in
        // deviceFindDataList, so a later report of the same device is treated as a repeat.
        if (!NetworkUtils.isNetworkConnected(AApplication.getInstance()))
            return;

        final DeviceFindData findData = deviceFindData;

        Map<String, Object> params = new HashMap<>();
        // Only the product id is sent; the reply data is read below as a JSON object with a
        // productKey field.
        params.put("productId", findData.getProductId());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.1.4")
                .setPath("/thing/productInfo/queryProductKey")
                .setParams(params)
                .build();

        new IoTAPIClientFactory()
                .getClient()
                .send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        ALog.w(TAG, PREFIX_CALL_RESULT + "pidReturnToPk onFailure" + e.getMessage());
                        // Dropping the record lets the same device be accepted again from a later
                        // discovery batch.
                        deviceFindDataList.remove(findData);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        if (ioTResponse == null) {
                            ALog.e(TAG, "getPkFromPI response is null.");
                            return;
                        }

                        int code = ioTResponse.getCode();
                        Object data = ioTResponse.getData();

                        String message = PREFIX_CALL_RESULT + "getPkFromPI onResponse. code:"
                                + code + " productId:" + findData.getProductId() + " data:" + data
                                + " message:" + ioTResponse.getMessage();
                        // Stays empty when the code is not 200, the data is null, or parsing
                        // throws; then nothing further happens for this record. Only the first two
                        // cases also remove it from the list.
                        String productKey = "";
                        if (code == 200 && data != null) {
                            ALog.d(TAG, message);
                            try {
                                JSONObject jsonObject =
                                        new JSONObject(String.valueOf(data));
                                productKey = String.valueOf(jsonObject.get("productKey"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ALog.e(TAG, message);
                            deviceFindDataList.remove(findData);
                        }

                        if (!TextUtils.isEmpty(productKey)) {
                            // The copy carries the fields copyDeviceFindData sets plus the new
                            // key, but no device name or token, so the cloud filter matches it by
                            // product key only.
                            DeviceFindData findData1 = copyDeviceFindData(findData);
                            findData1.setProductKey(productKey);
                            List<DeviceFindData> pkDatas =
                                    Collections.synchronizedList(new ArrayList<DeviceFindData>());
                            // If the copy is not yet in the list, the stored original also gets
                            // the product key and the copy goes to the filter; otherwise the
                            // lookup ends here.
                            if (!deviceFindDataList.contains(findData1)) {
                                findData.setProductKey(productKey);
                                pkDatas.add(findData1);
                            }
                            if (pkDatas.isEmpty()) return;

                            ALog.d(TAG, PREFIX_CALL + "--deviceFindDataList end--" + GsonUtils.toJson
                                    (deviceFindDataList));

                            filterDeviceThroughYun(pkDatas, new ScanFindCallBack() {
                                @Override
                                public void onScanFilterSuccess(List<DeviceFindData> deviceFindData) {
                                    notifyScanListener(deviceFindData);
                                }

                                @Override
                                public void onScanFilterFail(String msg) {
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Copies eight fields into a new record; product key, device name, token, product name, model
     * type and addDeviceFrom are left unset.
     */
    private DeviceFindData copyDeviceFindData(DeviceFindData oldData) {
        DeviceFindData deviceFindData = new DeviceFindData();
        deviceFindData.setDeviceStatus(oldData.getDeviceStatus());
        deviceFindData.setId(oldData.getId());
        deviceFindData.setLocal(oldData.isLocal());
        deviceFindData.setNetType(oldData.getNetType());
        deviceFindData.setPort(oldData.getPort());
        deviceFindData.setProductId(oldData.getProductId());
        deviceFindData.setType(oldData.getType());
        deviceFindData.setMac(oldData.getMac());

        return deviceFindData;
    }

    /**
     * 根据云端过滤设备列表
     * @param findDataList
     * @param callBack
     */
    private void filterDeviceThroughYun(List<DeviceFindData> findDataList, final ScanFindCallBack callBack) {
        // With no network neither callback is called, so callers get no result and no failure.
        if (!NetworkUtils.isNetworkConnected(AApplication.getInstance()))
            return;
        List<Map> iotDevices = new ArrayList<>();
        final List<DeviceFindData> localDataList = findDataList;

        for (DeviceFindData deviceFindData : localDataList) {
            // Each record becomes a productKey/deviceName map, one item of the request's
            // iotDevices list.
            Map<String, Object> params = new HashMap<>(2);
            params.put("productKey", deviceFindData.getProductKey());
            params.put("deviceName", deviceFindData.getDeviceName());
            iotDevices.add(params);
        }

        // Passing through a HashSet drops equal maps, so two records with the same product key and
        // device name are sent once; the list order afterwards is the set's iteration order.
        Set<Map> set = new HashSet<>(iotDevices);
        iotDevices.clear();
        iotDevices.addAll(set);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/enrollee/product/filter")
                .setApiVersion("1.0.2")
                .addParam("iotDevices", iotDevices)
                .setAuthType("iotAuth")
                .build();

        ALog.d(TAG, PREFIX_CALL + "--filter devices--" + GsonUtils.toJson(iotDevices));

        new IoTAPIClientFactory()
                .getClient()
                .send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // A transport failure reports an empty message; both callers in this class
                        // ignore it.
                        ALog.w(TAG, PREFIX_CALL_RESULT + "filterDeviceThroughYun onFailure" + e.getMessage());
                        /* 过滤失败 */
                        callBack.onScanFilterFail("");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // A null response returns without calling either callback.
                        if (ioTResponse == null) {
                            ALog.e(TAG, "filterDeviceThroughYun response is null.");
                            return;
                        }

                        int code = ioTResponse.getCode();
                        Object data = ioTResponse.getData();
                        String message = PREFIX_CALL_RESULT + "--filter devices--code:"
                                + code + " data:" + GsonUtils.toJson(data) +
                                " message:" + ioTResponse.getMessage();

                        List<Map> filterOut = new ArrayList<>();

                        if (code == 200 && data != null) {

                            ALog.d(TAG, message);

                            // The data is parsed as a JSON array of DeviceFindData, each entry
                            // treated as an accepted product key and device name with its product
                            // name and net type.
                            List<DeviceFindData> scanFilterList =
                                    JSON.parseArray(data.toString(), DeviceFindData.class);

                            // This local list shadows the field filterList; the field is only
                            // updated later, in notifyScanListener.
                            List<DeviceFindData> filterList = new ArrayList<>();

                            // This pass only records which request entries matched, for the log at
                            // the end; it does not change the result.
                            for (Map<String, Object> source : iotDevices) {
                                for (DeviceFindData target : scanFilterList) {
                                    String deviceName = (String) source.get("deviceName");
                                    if (((String) source.get("productKey"))
                                            .equalsIgnoreCase(target.getProductKey()) &&
                                            (TextUtils.isEmpty(deviceName) ||
                                                    deviceName.equalsIgnoreCase(target.getDeviceName()))) {
                                        filterOut.add(source);
                                    }
                                }
                            }

                            // 去除非指定的设备列表
                            for (DeviceFindData source : localDataList) {
                                // A local record is kept when an accepted entry has the same
                                // product key ignoring case, and either the record has no device
                                // name or the names match ignoring case. Example: a record with
                                // key "a1B" and no name matches an entry with key "A1b" and any
                                // name. A record matching two entries is added twice.
                                for (DeviceFindData target : scanFilterList) {

                                    if (source.getProductKey()
                                            .equalsIgnoreCase(target.getProductKey())
                                            && (TextUtils.isEmpty(source.getDeviceName())
                                            || source.getDeviceName()
                                            .equalsIgnoreCase(target.getDeviceName()))) {
                                        // Product name and net type are written onto the local
                                        // record itself; for records that came straight from add,
                                        // that is the same object held in deviceFindDataList.
                                        source.setProductName(target.getProductName());
                                        source.setNetType(target.getNetType());
                                        filterList.add(source);
                                    }
                                }
                            }

                            callBack.onScanFilterSuccess(filterList);

                        } else {
                            ALog.e(TAG, message);
                            // Here filterOut stays empty, so every requested device is logged
                            // below as filtered out.
                            callBack.onScanFilterFail(ioTResponse.getLocalizedMsg());
                        }

                        // Removing the matched maps from the request list leaves only the devices
                        // with no matching accepted entry.
                        for (Map map : filterOut) {
                            iotDevices.remove(map);
                        }

                        // 筛选失败的设备打印出来
                        for (Map map : iotDevices) {
                            ALog.w(TAG, "scan device "
                                    + " has filter out [" +
                                    map.get("productKey")
                                    + "+" + map.get("deviceName") + "]");
                        }
                    }
                });

    }

    /**
     * 二维码回调
     * @param productKey
     * @param deviceName
     * @param callBack
     */
    public static void onScanProductInfo(final String productKey,
                                         String deviceName,
                                         final ScanQRCodeCallBack callBack) {

        // Looks up full product data for a QR-scanned product key; every outcome reaches the
        // callback on the main thread, except an empty key, which returns with no callback after
        // the network check. deviceName is only logged, never sent.
        ALog.d(TAG,
                PREFIX_CALL + "fetchProductInfo params: productKey: " + productKey + "--deviceName:" + deviceName);

        // The network check comes before the key check, so an empty key while offline still
        // reports the network error.
        if (!NetworkUtils.isNetworkConnected(AApplication.getInstance())) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    callBack.onScanQRCodeFilterFail(
                            AApplication.getInstance().getResources()
                                    .getString(R.string.component_network_exception));
                }
            });
            return;
        }

        if (TextUtils.isEmpty(productKey))
            return;

        Map<String, Object> params = new HashMap<>();
        // The parameter name here is lower-case productkey, unlike the productKey used by the
        // filter request.
        params.put("productkey", productKey);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.1.4")
                .setPath("/thing/allProductInfo/getByProductKey")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        new IoTAPIClientFactory()
                .getClient()
                .send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        ALog.w(TAG, PREFIX_CALL_RESULT + "fetchProductInfo onFailure");
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void run() {
                                callBack.onScanQRCodeFilterFail(
                                        AApplication.getInstance().getResources()
                                                .getString(R.string.component_network_error_retry));
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                        // A null response or a parse failure throws inside this block and is
                        // caught, and the failure callback runs.
                        try {
                            int code = ioTResponse.getCode();

                            Object data = ioTResponse.getData();

                            String message = PREFIX_CALL_RESULT + "fetchProductInfo onResponse. code:" + code
                                    + " data:" + data
                                    + " message:" + ioTResponse.getMessage();

                            if (code == 200 && data != null) {
                                ALog.d(TAG, PREFIX_CALL_RESULT + message);

                                // Parsing happens before the post, and the resulting object is
                                // handed to the success callback on the main thread.
                                final DistributionData mProductInfo =
                                        JSON.parseObject(data.toString(), DistributionData.class);

                                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onScanQRCodeFilterSuccess(mProductInfo);
                                    }
                                });

                            } else {
                                ALog.w(TAG, PREFIX_CALL_RESULT + message);

                                // A non-200 code or null data passes the server's localized
                                // message to the failure callback.
                                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                    @SuppressLint("RestrictedApi")
                                    @Override
                                    public void run() {
                                        callBack.onScanQRCodeFilterFail(ioTResponse.getLocalizedMsg());
                                    }
                                });

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception gets the generic retry text, the same string used for
                            // transport failures.
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @SuppressLint("RestrictedApi")
                                @Override
                                public void run() {
                                    callBack.onScanQRCodeFilterFail(
                                            AApplication.getInstance().getResources()
                                                    .getString(R.string.component_network_error_retry));
                                }
                            });
                        }
                    }
                });

    }

}
