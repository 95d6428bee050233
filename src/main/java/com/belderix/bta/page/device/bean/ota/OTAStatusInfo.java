package com.belderix.bta.page.device.bean.ota;

/**
 * "desc": "请确认是否升级固件."
 * "iotId": 设备iotId
 * "step": "100.00", //当前进度
 * "upgradeStatus": "confirm", //升级状态
 * "needConfirm": true, //是否需要手动确认
 */
public class OTAStatusInfo {
    public String desc;
    public String iotId;
    /**
     * step is a percentage held as text, such as "100.00"; parse it before comparing numerically.
     */
    public String step;
    public String upgradeStatus;
    public boolean needConfirm;

    /** upgradeStatus 1 (0 waiting, 1 upgrading, 2 error, 3 failed, 4 done) is an upgrade in progress. */
    public boolean isUpdating() {
        return "1".equals(upgradeStatus);
    }
}
