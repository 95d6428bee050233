/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult. */
package com.aliyun.alink.business.devicecenter.api.diagnose;

public class DiagnoseResult {
    public String code;

    @Override
    public String toString() {
        return "DiagnoseResult{code=" + code + "}";
    }
}
