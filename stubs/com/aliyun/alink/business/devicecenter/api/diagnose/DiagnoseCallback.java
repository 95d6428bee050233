/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseCallback. */
package com.aliyun.alink.business.devicecenter.api.diagnose;

public interface DiagnoseCallback {
    void onResult(DiagnoseResult result);
}
