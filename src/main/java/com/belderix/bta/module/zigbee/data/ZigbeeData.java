/*
 * Holds one device record as parsed from list responses. fastjson fills the public fields by name,
 * and being Serializable lets a List of these travel in an Intent extra.
 */
package com.belderix.bta.module.zigbee.data;

import java.io.Serializable;

public class ZigbeeData implements Serializable {

    public String deviceName;
    public String iotId;
    public String productKey;
    public String productName;
    public String netType;
    public String productImage;
    public String categoryKey;
    public String categoryImage;
    public String nickName;
    public String description;
    public String thingType;
    public long gmtCreate;
    public int status;
    public String identityAlias;
    public long gmtModified;
    public int owned;
    public String panelPageRouterUrl;
    public String nodeType;

    public String productModel;
}
