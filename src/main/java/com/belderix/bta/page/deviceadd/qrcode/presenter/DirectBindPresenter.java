/*
 * Provisions a device by binding it directly, with no guide step. start shows progress and binds,
 * and retry clears the token, returns to the SSID and password screen and binds again. A timeout
 * shows a failure with code 999304 and an empty message.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter;

import com.belderix.bta.page.deviceadd.qrcode.InputSsidPasswordFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;

/**
 * 二维码直接入网
 */
public class DirectBindPresenter extends AbsWifiPresenter {
    protected static final String TAG = "provision-DirectBindPresenter";


    public DirectBindPresenter(ProvisionActivity activity) {
        super(activity);
    }

    @Override
    public void start() {

        addProgressFragment(false, getJumpType());
        bindDevice();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Empties the shared model's token before the rebind below.
        getMModel().token = "";
        //退栈到InputSsidPasswordFragment
        getMActivity().popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());

        // Stops the earlier countdown before the new attempt shows progress and binds again.
        stopTimer();
        addProgressFragment(getJumpType());
        bindDevice();
    }

    @Override
    protected void onTimeout(int resetSeconds) {
        super.onTimeout(resetSeconds);
        setMErrorCode("999304");
        setMErrorMsg("");
        getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
    }
}
