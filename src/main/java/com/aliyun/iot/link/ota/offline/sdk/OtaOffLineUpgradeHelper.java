/*
 * Runs a firmware upgrade on a nearby device without the cloud taking part. OtaBinStatrtDown first
 * queries the firmware and downloads it into a downloader kept by the helper. OtaStartUpdate then
 * starts a one-second timer, and each tick moves the upgrade on. Until the Wi-Fi receiver sees the
 * device's network, each tick switches the phone's Wi-Fi to it. After that, a tick starts a local
 * HTTP file server and sends the device a CoAP request with the firmware URL and signature,
 * resending it until the device replies. The timer thread and the CoAP callbacks share the flag
 * fields. stopUpdate ends every path exactly once.
 */
package com.aliyun.iot.link.ota.offline.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPRequest;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPResponse;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPResHandler;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi;
import com.aliyun.iot.link.ota.offline.interfaces.IOtaOffLineHelper;
import com.aliyun.iot.link.ota.offline.server.FileServer;
import com.aliyun.iot.link.ota.offline.utils.AlcsCoAPHelper;
import com.aliyun.iot.link.ota.offline.utils.NetWorkUtils;
import com.aliyun.iot.link.ota.offline.utils.OtaApiClient;
import com.aliyun.iot.link.ota.offline.utils.OtaBaseDataCallBack;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;
import com.aliyun.iot.link.ota.offline.utils.WifiReceiver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 固件方式升级
 *
 */
public class OtaOffLineUpgradeHelper implements IOtaOffLineHelper {
    private static OtaOffLineUpgradeHelper mOtaOffLineUpgradeHelper;
    /**
     * One shared helper per process; a second OtaStartUpdate first stops any upgrade already
     * running.
     */
    public static OtaOffLineUpgradeHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, keeps two threads that both saw null from each creating one.
        if (mOtaOffLineUpgradeHelper == null) {
            synchronized (OtaOffLineUpgradeHelper.class) {
                if (mOtaOffLineUpgradeHelper == null) {
                    mOtaOffLineUpgradeHelper = new OtaOffLineUpgradeHelper();
                }
            }
        }
        return mOtaOffLineUpgradeHelper;
    }

    private String TAG = "OtaOffLineUpgradeHelper";
    private IAlcsCoAPReqHandler mIAlcsCoAPReqHandler;
    private AlcsCoAP mAlcsCoAP;
    private AlcsCoAPRequest mAlcsCoAPRequest;
    private OtaBean otaBean;
    private OtaDownloader mOtaDownloader;
    /**
     * Non-null while an upgrade runs. OtaStartUpdate uses it to tell whether an earlier upgrade
     * must be stopped first, and stopUpdate cancels it and clears it.
     */
    private Timer mTimer;
    /**
     * CoAP context id from the helper, reused on every resend of the stored request.
     */
    private long mContextId;

    /**
     * One server for the helper's whole life. startUpdate starts it and stopFileServer stops it.
     */
    private FileServer mFileServer = new FileServer();

    /**
     * Set once the device answers the CoAP request with any code. From then on the timer stops
     * resending.
     */
    private boolean mStart = false;
    /**
     * Set by stopUpdate. It makes later ticks and device callbacks do nothing, and it lets
     * stopUpdate run only once per upgrade.
     */
    private boolean mStop = false;
    /**
     * Set by the Wi-Fi receiver when the connected SSID matches the device SSID. It is only ever
     * set during an upgrade, never cleared.
     */
    private boolean mConnectDeviceWIFI = false;
    /**
     * Counts one-second ticks. When it reaches mAllCount, 60, the upgrade ends with a timeout, so
     * an upgrade gets about a minute.
     */
    private int mCount = 0;
    private int mAllCount = 60;
    private WifiReceiver mWifiReceiver;
    /**
     * Value from registerWIFIReceiver, handed back to unRegisterWIFIReceiver in stopUpdate.
     */
    private String mSsid;

    /**
     * 固件信息查询
     *
     * @param productKey
     * @param deviceName
     * @param otaBaseDataCallBack
     */
    @Override
    public void OtaInfoQuery(String productKey, String deviceName, OtaBaseDataCallBack<OtaFirmwareQueryApi.Response> otaBaseDataCallBack) {
        ALog.i(TAG, "OtaInfoQuery::" + "productKey:" + productKey + "--deviceName:" + deviceName);

        // An empty key or name returns without calling the callback, so the caller gets no result
        // at all.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName)) {
            return;
        }

        String path = "/living/ota/firmware/get";
        String version = "1.0.0";
        OtaFirmwareQueryApi.Request params = new OtaFirmwareQueryApi.Request(productKey, deviceName);
        OtaApiClient.send(path, version, params, otaBaseDataCallBack);
    }

    /**
     * 开始下载固件
     *
     * @param productKey
     * @param deviceName
     * @param context
     * @param downlodListener
     */
    @Override
    public void OtaBinStatrtDown(String productKey, String deviceName, final Context context, final OtaDownloader.IDownlodListener downlodListener) {
        ALog.i(TAG, "OtaBinStatrtDown::" + "productKey:" + productKey + "--deviceName:" + deviceName);

        // Empty input returns without calling the listener, as in OtaInfoQuery.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName)) {
            return;
        }
        OtaInfoQuery(productKey, deviceName, new OtaBaseDataCallBack<OtaFirmwareQueryApi.Response>() {
            @Override
            public void onSuccess(OtaFirmwareQueryApi.Response response) {
                ALog.e(TAG, "down file code:" + "OtaInfoQuery" + " success");
                // Kept in a field because startUpdate and clearOtaFile later read its firmware
                // file. An upgrade therefore needs a download made through this helper first.
                mOtaDownloader = new OtaDownloader(response, downlodListener, context);
                mOtaDownloader.startDownload();
            }

            @Override
            public void onFail(int i, String s) {
                ALog.e(TAG, "down file code:" + i + "--msg:" + s);
                if (downlodListener != null) {
                    // A failed query reaches the download listener as code 10003. The server's own
                    // code and message are only logged.
                    downlodListener.onResult(10003, "OtaInfoQuery fail");
                }
            }
        });

    }

    /**
     * 开始固件升级
     *
     * @param otaBean
     */
    @Override
    public void OtaStartUpdate(OtaBean otaBean) {
        // A live timer together with an earlier bean means an upgrade is running. It is stopped
        // with the old bean's context, so its server, timer and receiver are released before the
        // fields are reset.
        if (mTimer != null && this.otaBean != null) {
            stopUpdate(this.otaBean.getContext());
        }
        this.otaBean = otaBean;
        // Any missing field is reported as 10004 and nothing is started. An upgrade stopped just
        // above stays stopped.
        if (TextUtils.isEmpty(this.otaBean.getSignMethod())
                || TextUtils.isEmpty(this.otaBean.getSign())
                || TextUtils.isEmpty(this.otaBean.getMd5())
                || TextUtils.isEmpty(this.otaBean.getSize())
                || TextUtils.isEmpty(this.otaBean.getVersion())
                || TextUtils.isEmpty(this.otaBean.getProductKey())
                || TextUtils.isEmpty(this.otaBean.getDeviceName())
                || this.otaBean.getContext() == null) {
            if (this.otaBean.getiOtaStartUpdateListener() != null) {
                this.otaBean.getiOtaStartUpdateListener().updateResult(10004, "parameter not can null");
            }
            return;
        }

        //初始化参数
        mStart = false;
        mStop = false;
        mConnectDeviceWIFI = false;
        mCount = 0;
        // Clearing the stored request and handler makes the first connected tick build a new
        // request through startUpdate instead of resending an old one.
        mAlcsCoAPRequest = null;
        mIAlcsCoAPReqHandler = null;

        mWifiReceiver = new WifiReceiver(new WifiReceiver.OnWiFIConnectedListener() {
            @Override
            public void connectedWIFI(String ssid) {
                // Android reports SSIDs wrapped in double quotes, so the quotes are removed before
                // comparing with the device SSID.
                if (ssid.replaceAll("\"", "").equals(otaBean.getDeviceSSID())) {
                    if (mConnectDeviceWIFI == false) {
                        mConnectDeviceWIFI = true;
                    }
                }
            }
        });
        mTimer = new Timer();
        // Runs at once and then every 1000 ms on the timer's own thread, so the listener calls
        // below happen off the caller's thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mStop) {
                    try {
                        mCount++;
                        // For example, ticks 1 to 59 report progress as 1/60 up to 59/60, and the
                        // 60th tick stops the upgrade with code 10001.
                        if (mCount == mAllCount) {
                            stopUpdate(otaBean.getContext());
                            ALog.i(TAG, "time out");
                            if (otaBean.getiOtaStartUpdateListener() != null) {
                                otaBean.getiOtaStartUpdateListener().updateResult(10001, "ota time out");
                            }
                        } else {
                            if (otaBean.getiOtaStartUpdateListener() != null) {
                                otaBean.getiOtaStartUpdateListener().updateProgress(mCount, mAllCount);
                            }
                            ALog.d(TAG, "mConnectDeviceWIFI:" + mConnectDeviceWIFI);
                            // Until the receiver confirms the device network, each tick asks again
                            // to switch to it.
                            if (!mConnectDeviceWIFI) {
                                ALog.d(TAG, "switchWifi");
                                NetWorkUtils.switchWifi(otaBean.getContext(), otaBean.getDeviceSSID());
                            } else {
                                if (!mStart) {
                                    ALog.d(TAG, "sendRequest");
                                    // Once a request exists, it is resent each tick until a reply
                                    // sets mStart. If no request could be built, startUpdate is
                                    // tried again instead.
                                    if (mAlcsCoAPRequest != null && mIAlcsCoAPReqHandler != null) {
                                        mAlcsCoAP.sendRequest(mContextId, mAlcsCoAPRequest, mIAlcsCoAPReqHandler);
                                    } else {
                                        startUpdate();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception in one tick is only logged, and the timer keeps running. A
                        // size that isn't a number, for example, ends up here.
                        ALog.e(TAG, e.getMessage());
                    }
                }
            }
        }, 0, 1000);
        mSsid = NetWorkUtils.registerWIFIReceiver(this.otaBean.getContext(), this.otaBean.getDeviceSSID(), mWifiReceiver);
    }

    @Override
    public void OtaStopUpdate(Context context) {
        stopUpdate(context);
    }

    private void startUpdate() {
        // With no downloader, or no firmware file on disk, the upgrade stops with code 10002.
        if (mOtaDownloader != null && mOtaDownloader.getFirmwarFile().exists()) {
            String ipAddress = NetWorkUtils.getLocalIpAddress(otaBean.getContext());

            // Returns until the phone has a usable local address, for example just after joining
            // the device network; a later tick tries again.
            if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress)) {
                ALog.i(TAG, ipAddress);
                return;
            }

            Map<String, Object> value = new HashMap<>();
            value.put("url", "http://" + ipAddress + ":8081" + mOtaDownloader.getFirmwarFile().getPath());
            value.put("signMethod", otaBean.getSignMethod());
            value.put("sign", otaBean.getSign());
            value.put("md5", otaBean.getMd5());
            // Size is sent as a number. A size that isn't numeric throws NumberFormatException,
            // which the timer tick catches.
            value.put("size", Integer.parseInt(otaBean.getSize()));
            value.put("version", otaBean.getVersion());

            // Handles a request the device sends back to the phone. If it carries a code, the
            // listener receives that code as the result. The upgrade then stops whether or not a
            // code was present.
            IAlcsCoAPResHandler reqHandler = new IAlcsCoAPResHandler() {
                @Override
                public void onRecRequest(AlcsCoAPContext alcsCoAPContext, final AlcsCoAPRequest alcsCoAPRequest) {
                    ALog.i(TAG, "onRecRequest" + alcsCoAPRequest.getPayloadString());
                    if (!mStop) {
                        if (otaBean.getiOtaStartUpdateListener() != null) {
                            String payload = alcsCoAPRequest.getPayloadString();
                            if (!TextUtils.isEmpty(payload)) {
                                JSONObject jsonObject = JSONObject.parseObject(payload);
                                if (jsonObject != null) {
                                    if (jsonObject.getInteger("code") != null) {
                                        otaBean.getiOtaStartUpdateListener().updateResult(jsonObject.getInteger("code"), "device code");
                                    }
                                }
                            }
                        }
                        stopUpdate(otaBean.getContext());
                    }
                }
            };
            // Handles the device's response to the request. A code other than 200 is reported and
            // ends the upgrade. Any code, 200 included, sets mStart so the timer stops resending.
            // A response with no code leaves mStart false, so the request goes out again on the
            // next tick.
            mIAlcsCoAPReqHandler = new IAlcsCoAPReqHandler() {
                @Override
                public void onReqComplete(AlcsCoAPContext alcsCoAPContext, int i, final AlcsCoAPResponse alcsCoAPResponse) {
                    String payload = alcsCoAPResponse.getPayloadString();
                    ALog.e(TAG, payload);
                    if (!TextUtils.isEmpty(payload)) {
                        JSONObject jsonObject = JSONObject.parseObject(payload);
                        if (jsonObject != null) {
                            if (jsonObject.getInteger("code") != null) {
                                if (jsonObject.getInteger("code") != 200) {
                                    if (!mStop) {
                                        if (otaBean.getiOtaStartUpdateListener() != null) {
                                            otaBean.getiOtaStartUpdateListener().updateResult(jsonObject.getInteger("code"), "device error");
                                        }
                                        stopUpdate(otaBean.getContext());
                                    }
                                }
                                mStart = true;
                            }
                        }
                    }

                }
            };

            // If the server is not running after a failed start, nothing is sent and a later tick
            // tries again.
            try {
                mFileServer.start();
                ALog.e(TAG, "file server start");
            } catch (IOException e) {
                e.printStackTrace();
                if (!mFileServer.isAlive()) {
                    return;
                }
            }

            List<Object> list = AlcsCoAPHelper.createAlcsCoAPInfo(ipAddress
                    , otaBean.getProductKey()
                    , otaBean.getDeviceName()
                    , value
                    , reqHandler
                    , mIAlcsCoAPReqHandler
            );
            // The list is read as client, request and context id. Any other shape leaves the
            // request null, so the next tick calls startUpdate again.
            if (list != null && list.size() == 3) {
                mAlcsCoAP = (AlcsCoAP) (list.get(0));
                mAlcsCoAPRequest = (AlcsCoAPRequest) (list.get(1));
                mContextId = (Long) (list.get(2));
            }

        } else {
            // Stops before the listener hears code 10002, so the listener already sees the helper
            // stopped.
            stopUpdate(otaBean.getContext());
            if (otaBean.getiOtaStartUpdateListener() != null) {
                otaBean.getiOtaStartUpdateListener().updateResult(10002, "ota file not exit");
            }
        }
    }

    /**
     * 关闭http 文件服务
     */
    @Override
    public void stopFileServer() {
        // Called by stopUpdate and also usable on its own. It only stops a server that is alive.
        if (mFileServer != null && mFileServer.isAlive()) {
            mFileServer.stop();
        }
    }

    /**
     * 清除固件包
     */
    @Override
    public void clearOtaFile() {
        // Deletes the downloaded firmware. It does nothing if this helper never started a
        // download.
        if (mOtaDownloader != null) {
            File firmwarFile = mOtaDownloader.getFirmwarFile();
            if (firmwarFile != null && firmwarFile.exists()) {
                firmwarFile.delete();
            }
        }
    }

    private void stopUpdate(Context context) {
        // A timeout, a device reply, a device error and a caller's stop can all reach here. Only
        // the first of them releases the server, timer and receiver.
        if (!mStop) {
            stopFileServer();
            mStop = true;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            NetWorkUtils.unRegisterWIFIReceiver(context, mWifiReceiver, mSsid);
        }
    }

    /**
     * 固件升级进度与结果回调
     */
    public interface IOtaStartUpdateListener {
        /**
         * Called on each tick with the tick count and 60 as the total.
         */
        void updateProgress(int progress, int total);

        /**
         * Codes are 10001 for a timeout, 10002 for a missing firmware file and 10004 for missing
         * parameters. Any other code comes from the device.
         */
        void updateResult(int code, String message);
    }
}
