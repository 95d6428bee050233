/*
 * After an upgrade, looks up product information for a product key. On success it registers the
 * result in the shared product info store and tells the view to start connecting to the network. A
 * failure whose message equals the localized network-exception string (compared ignoring case)
 * repeats the whole lookup once. The mRetrying flag limits this to a single retry.
 */
package com.belderix.bta.page.ota.ble.presenter;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.component.R;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.data.find.ProductInfoModel;
import com.belderix.bta.page.ota.ble.interfaces.IOTUpdateSuccessContract;

public class OtaUpdateSuccessPresent implements IOTUpdateSuccessContract.present {

    private IOTUpdateSuccessContract.view mView;

    /**
     * This is true only while a retry is in flight, and it is reset both on success and when
     * giving up, so each later call again gets one retry.
     */
    private boolean mRetrying;


    public OtaUpdateSuccessPresent(IOTUpdateSuccessContract.view view){
        this.mView = view;
    }

    @Override
    public void getProductInfo(final String pk,final String dn) {
        if (mView != null) {
            mView.showLoading();
        }
        DeviceFindBusiness.onScanProductInfo(pk, null,new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                // Both callbacks hop to the UI thread before touching the view or mRetrying, so
                // the flag is only read and written there.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            // Loading is shown again rather than hidden, because hideLoading is
                            // only called on the failure path.
                            mView.showLoading();
                        }
                        mRetrying = false;
                        // Product info is stored under the product key from the response before
                        // the view is told to connect.
                        ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                        if (mView != null) {
                            mView.startConnectNetWork();
                        }
                    }
                });
            }

            @Override
            public void onScanQRCodeFilterFail(final String msg) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry once on network errors, otherwise stop loading
                        if (!mRetrying && AApplication.getInstance().getResources().getString(R.string.component_network_exception).equalsIgnoreCase(msg)) {
                            mRetrying = true;
                            // The retry re-enters getProductInfo, which shows loading again and
                            // issues a fresh lookup; a second network failure finds mRetrying true
                            // and stops.
                            getProductInfo(pk,dn);
                        } else {
                            mRetrying = false;
                            if (mView != null) {
                                mView.hideLoading();
                            }
                        }
                    }
                });
            }
        });

    }
}
