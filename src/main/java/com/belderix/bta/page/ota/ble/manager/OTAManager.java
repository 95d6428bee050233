/*
 * Drives a firmware upgrade of one device through cloud API calls and reports each stage as a
 * Message to the supplied handler. queryOTAStatus reads status and version, then adds the file
 * details to the offered firmware before one MSG_OTA_INFO is posted. startUpgrade requests the
 * upgrade and, on success, queries progress every two seconds until a final status arrives, a
 * query fails, or the attempts run out. The poll count is the only state kept between calls, and
 * each successful upgrade request resets it.
 */
package com.belderix.bta.page.ota.ble.manager;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.device.bean.ota.OTADeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Firmware upgrade of one device through the IoT cloud. Results are posted to the handler:
 * 69635 with the device's OTADeviceInfo (status and offered firmware), 69634 when the upgrade has
 * been requested, 69636 when it has finished.
 */
public class OTAManager {
    private static final String TAG = "OTAManager";
    public static final int MSG_UPGRADE_STARTED = 69634;
    public static final int MSG_OTA_INFO = 69635;
    public static final int MSG_UPGRADE_DONE = 69636;
    /**
     * Worked number: with MAX_POLLS 90, at most 90 progress queries run, 89 gaps of 2000 ms apart,
     * so polling gives up after roughly three minutes plus response time.
     */
    private static final long POLL_INTERVAL = 2000;
    private static final int MAX_POLLS = 90;

    private final Handler handler;
    private final String iotId;
    private final String netType;
    /**
     * Counts progress replies since the last successful upgrade request; only the pollProgress
     * callback increments it.
     */
    private int polls;

    public OTAManager(Handler handler, String iotId, String netType) {
        this.handler = handler;
        this.iotId = iotId;
        this.netType = netType;
    }

    /**
     * Reads the upgrade status and the offered firmware version, then the firmware file (address,
     * md5, description).
     */
    public void queryOTAStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        BaseApiClient.send("/thing/ota/info/progress/getByUser", "1.0.2", params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // A successful call with no data posts nothing, so the handler gets no
                // MSG_OTA_INFO in that case.
                if (data == null) {
                    return;
                }
                // Final because the nested file callback below fills its firmware fields before
                // posting it.
                final OTADeviceInfo info = JSON.parseObject(data.toString(), OTADeviceInfo.class);
                // Without an offered firmware there is nothing to attach file details to, so the
                // status goes out as it is.
                if (info.otaFirmwareDTO == null) {
                    post(MSG_OTA_INFO, info);
                    return;
                }
                Map<String, Object> fileParams = new HashMap<>();
                fileParams.put("iotId", iotId);
                fileParams.put("moduleName", "default");
                BaseApiClient.send("/living/ota/firmware/file/get", "1.0.0", fileParams, new ApiDataCallBack<Object>() {
                    @Override
                    public void onSuccess(Object file) {
                        if (file != null) {
                            JSONObject json = JSON.parseObject(file.toString());
                            // The file response names the checksum "sign" and the description
                            // "details"; they are stored on the firmware entry as md5 and desc.
                            info.otaFirmwareDTO.md5 = json.getString("sign");
                            info.otaFirmwareDTO.url = json.getString("url");
                            info.otaFirmwareDTO.desc = json.getString("details");
                        }
                        post(MSG_OTA_INFO, info);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // No firmware file: the versions alone are reported.
                        post(MSG_OTA_INFO, info);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                // Failure is logged with the network type and shown as a toast; nothing is posted
                // to the handler.
                ILog.e(TAG, "queryOTAStatus " + netType + ": " + message);
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    /**
     * Asks the cloud to upgrade the device, then follows its progress until it is done.
     */
    public void startUpgrade() {
        Map<String, Object> params = new HashMap<>();
        // The batch call takes a list of ids; a one-element list upgrades only this device.
        params.put("iotIds", Collections.singletonList(iotId));
        BaseApiClient.send("/thing/ota/batchUpgradeByUser", "1.0.2", params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // MSG_UPGRADE_STARTED goes out before polling begins, and polls is reset so each
                // upgrade gets the full MAX_POLLS budget.
                post(MSG_UPGRADE_STARTED, null);
                polls = 0;
                pollProgress();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    private void pollProgress() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("moduleName", "default");
        BaseApiClient.send("/living/ota/progress/get", "1.0.0", params, new ApiDataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // An empty response becomes an empty object whose missing upgradeStatus reads as 0
                // through getIntValue, so it counts as one more unfinished poll.
                JSONObject progress = data == null ? new JSONObject() : JSON.parseObject(data.toString());
                int status = progress.getIntValue("upgradeStatus");
                // Status 4 ends polling with MSG_UPGRADE_DONE; 2 or 3 ends it with the response's
                // desc as a toast; any other value polls again.
                if (status == 4) {
                    post(MSG_UPGRADE_DONE, null);
                } else if (status == 2 || status == 3) {
                    ToastUtils.INSTANCE.showSingleToast(progress.getString("desc"));
                } else if (++polls < MAX_POLLS) {
                    // The retry runs on the handler's looper after POLL_INTERVAL; a failed query
                    // below ends the loop, as nothing reschedules it.
                    handler.postDelayed(() -> pollProgress(), POLL_INTERVAL);
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    private void post(int what, Object obj) {
        // Message.obtain takes a pooled message aimed at the handler; sendToTarget queues it, so
        // handleMessage runs on the handler's looper thread rather than inside the network
        // callback.
        Message.obtain(handler, what, obj).sendToTarget();
    }
}
