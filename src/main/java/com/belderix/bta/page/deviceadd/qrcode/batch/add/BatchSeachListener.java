/*
 * Callbacks a batch device search reports: failure, each found device, and the end.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

public interface BatchSeachListener {
    public void onBatchSeachFail();
    public void onDeviceFound();
    public void onDeviceSeachEnd();
}
