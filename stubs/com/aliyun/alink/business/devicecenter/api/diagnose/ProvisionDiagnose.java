/*
 * Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.diagnose.ProvisionDiagnose.
 * It waits for the device's error report on the local network; no device reports here, so the
 * callback is not called.
 */
package com.aliyun.alink.business.devicecenter.api.diagnose;

import android.content.Context;

public class ProvisionDiagnose {
    public ProvisionDiagnose(Context context) {
    }

    public void startDiagnose(DiagnoseParams params, DiagnoseCallback callback) {
    }

    public void stopDiagnose() {
    }
}
