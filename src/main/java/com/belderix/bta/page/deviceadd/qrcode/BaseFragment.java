/*
 * Shared base for the QR-code device-adding fragments: after the parent class builds the view, it
 * looks up the top bar, so subclasses can use it from onViewCreated onward.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.View;

import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.view.TopBarView;

public class BaseFragment extends com.belderix.bta.BaseFragment {
    protected TopBarView mTopBar;
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTopBar = view.findViewById(R.id.top_bar);
    }
}
