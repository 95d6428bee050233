/* Stand-in for the Living SDK offline-OTA interface com.aliyun.iot.link.ota.offline.interfaces.IOtaOffLineHelper. */
package com.aliyun.iot.link.ota.offline.interfaces;

import android.content.Context;

import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi;
import com.aliyun.iot.link.ota.offline.utils.OtaBaseDataCallBack;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;

public interface IOtaOffLineHelper {
    void OtaInfoQuery(String productKey, String deviceName, OtaBaseDataCallBack<OtaFirmwareQueryApi.Response> callBack);

    void OtaBinStatrtDown(String productKey, String deviceName, Context context, OtaDownloader.IDownlodListener listener);

    void OtaStartUpdate(OtaBean otaBean);

    void OtaStopUpdate(Context context);

    void stopFileServer();

    void clearOtaFile();
}
