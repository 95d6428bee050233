/*
 * Receives the product lookup for a scanned QR code on the main thread: product data, or a
 * readable error message.
 */
package com.belderix.bta.component.find;

import com.belderix.bta.data.find.DistributionData;

public interface ScanQRCodeCallBack {
    /**
     * 获取扫码的设备信息
     * @param distributionData
     */
    void onScanQRCodeFilterSuccess(DistributionData distributionData);

    /**
     * 数据异常返回
     * @param message
     */
    void onScanQRCodeFilterFail(String message);
}
