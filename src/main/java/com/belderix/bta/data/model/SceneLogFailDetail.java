/*
 * Records one device's failure in a scene run: the reason and detail text, the product key, device
 * name and alias, and the icon and background colour.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;

public class SceneLogFailDetail implements Serializable {
    /**
     * 失败原因
     */
    public String failedReason;

    /**
     * 产品key
     */
    public String productKey;

    /**
     * 设备名称
     */
    public String deviceName;

    /**
     * 设备别名
     */
    public String aliasName;

    /**
     * 图标
     */
    public String icon;

    /**
     * 背景色
     */
    public String iconColor;
    
    /**
     * 执行详情
     */
    public String detail;
}
