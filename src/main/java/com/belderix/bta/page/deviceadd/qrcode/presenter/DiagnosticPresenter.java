/*
 * Checks whether newer firmware exists for a device that supports offline update, and if so stores
 * it locally and tells the view. getOtaUpdateInfo asks the cloud firmware API and compares the
 * returned version with the device's current one. On a difference, it upserts an
 * OTADeviceSimpleInfo keyed by product key and device name into a stored list, then shows it. The
 * mRetried flag, kept across calls, allows one automatic resend after error code 0.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.data.model.OtaFirmwareQueryApi;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.deviceadd.qrcode.interfaces.IDiagnosticContract;
import com.belderix.bta.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticPresenter implements IDiagnosticContract.Presenter {

    private final String TAG = "DiagnosticPresenter";

    private IDiagnosticContract.View mView;

    /**
     * Set when a code-0 failure triggers the resend and cleared on any response or final failure,
     * so a request chain gets at most one automatic retry.
     */
    private boolean mRetried = false;

    public DiagnosticPresenter(IDiagnosticContract.View _view) {
        this.mView = _view;
    }

    /**
     * Storage key for the list of offline firmware updates, which holds one entry per product key
     * and device name pair.
     */
    private final String KEY_OTA_OFFLINE = "OTA_OFFLINE"; //保存离线下载的 对比版本时使用的列表固定

    @Override
    public void getOtaUpdateInfo(final String pk, final String dn, boolean supperOffline, final String otaVertsion, final String deviceSSID) {

        ILog.d(TAG, "pk:" + pk + "--dn:" + dn + "--supperoff:" + supperOffline + "--otaversion:" + otaVertsion);

        // Does nothing unless product key, device name and current version are non-empty and the
        // device supports offline update. With supperOffline false, no request is sent and the
        // view never sees loading. deviceSSID is not checked.
        if (!TextUtils.isEmpty(pk) && !TextUtils.isEmpty(dn) && supperOffline && !TextUtils.isEmpty(otaVertsion)) {
            if (mView != null) {
                mView.showLoading();
            }
            OtaFirmwareQueryApi.Request request = new OtaFirmwareQueryApi.Request(pk, dn);
            BaseApiClient.send("/living/ota/firmware/get", "1.0.0", request, new ApiDataCallBack<OtaFirmwareQueryApi.Response>() {
                @Override
                public void onSuccess(OtaFirmwareQueryApi.Response data) {
                    // A response ends the retry chain, so a later failure may retry again.
                    mRetried = false;
                    // With no view, the response is dropped entirely, including the local save.
                    if (mView != null) {
                        mView.hideLoading();
                    } else {
                        return;
                    }
                    if (data != null) {
                        ILog.e(TAG, "data version:" + data.getVersion() + "::otaVersion:" + otaVertsion);
                    }
                    // Any difference counts as an update, not only a higher version: current
                    // "1.0.2" and cloud "1.0.1" still produce an entry. A null response or equal
                    // versions leave both the list and the view untouched.
                    if (data != null && !otaVertsion.equals(data.getVersion())) { //比较版本
                        // Loads the saved list, or starts an empty one when nothing is stored.
                        List<OTADeviceSimpleInfo> list = SpUtil.getForceList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Copies the firmware fields from the response and adds the device's pk,
                        // dn and SSID so the entry identifies its device.
                        OTADeviceSimpleInfo simpleinfo = new OTADeviceSimpleInfo();
                        simpleinfo.setVersion(data.getVersion());
                        simpleinfo.setDesc(data.getDesc());
                        simpleinfo.setMd5(data.getMd5());
                        simpleinfo.setName(data.getName());
                        simpleinfo.setSign(data.getSign());
                        simpleinfo.setSignMethod(data.getSignMethod());
                        simpleinfo.setSize(data.getSize());
                        simpleinfo.setUrl(data.getUrl());

                        simpleinfo.setPk(pk);
                        simpleinfo.setDn(dn);

                        simpleinfo.setDeviceSSID(deviceSSID);

                        boolean isExist = false;
                        // Replaces an existing entry for the same pk and dn, which moves it to the
                        // end. The loop breaks right after changing the list, so iteration does
                        // not continue over the modified list.
                        for (OTADeviceSimpleInfo info : list) {
                            if (info.getPk().equals(pk) && info.getDn().equals(dn)) {
                                list.remove(info);
                                list.add(simpleinfo);
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) { //不存在 插入到列表
                            list.add(simpleinfo);
                        }
                        // Writes the whole list back, keeping one record per device across calls.
                        SpUtil.putList(AApplication.getInstance(), KEY_OTA_OFFLINE, list);

                        mView.showOtaUpdate(simpleinfo);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Code 0 resends the same request once while the view is present, which calls
                    // showLoading again. Any other failure hides the loading.
                    if (code == 0 && !mRetried && mView != null) {
                        mRetried = true;
                        getOtaUpdateInfo(pk, dn, supperOffline, otaVertsion, deviceSSID);
                    } else {
                        mRetried = false;
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                    // Logged for every failure, including the one that triggered the resend.
                    ILog.e(TAG, "/living/ota/firmware/get" + "error code:" + code + "  msg:" + msg);
                }
            });
        }
    }
}
