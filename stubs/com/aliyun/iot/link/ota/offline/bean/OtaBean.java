/* Stand-in for the Living SDK offline-OTA parameters com.aliyun.iot.link.ota.offline.bean.OtaBean. */
package com.aliyun.iot.link.ota.offline.bean;

import android.content.Context;

import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;

public class OtaBean {
    private Context context;
    private String productKey;
    private String deviceName;
    private String deviceSSID;
    private String signMethod;
    private String sign;
    private String md5;
    private String size;
    private String version;
    private OtaOffLineUpgradeHelper.IOtaStartUpdateListener iOtaStartUpdateListener;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceSSID() { return deviceSSID; }
    public void setDeviceSSID(String deviceSSID) { this.deviceSSID = deviceSSID; }
    public String getSignMethod() { return signMethod; }
    public void setSignMethod(String signMethod) { this.signMethod = signMethod; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public void setSize(int size) { this.size = String.valueOf(size); }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public OtaOffLineUpgradeHelper.IOtaStartUpdateListener getiOtaStartUpdateListener() { return iOtaStartUpdateListener; }
    public void setiOtaStartUpdateListener(OtaOffLineUpgradeHelper.IOtaStartUpdateListener listener) { this.iOtaStartUpdateListener = listener; }
}
