package com.belderix.bta.data.find;

import java.io.Serializable;
import java.util.List;

/**
 * Product info of one product key (/thing/allProductInfo/getByProductKey), plus the identity of
 * the device that is about to be provisioned (id, iotId, token, deviceName, type ...), which the
 * add flows copy onto it before it is cached in ProductInfoModel.
 */
public class DistributionData implements Serializable {
    public String productKey;
    public String productId;
    public String productName;
    public String name;
    public String image;
    public String categoryKey;
    /** Network type name, e.g. "NET_WIFI", "NET_BT", "NET_ZIGBEE". */
    public String netType;
    public List<AwssInfo> awssList;

    public String id;
    public String iotId;
    public String deviceName;
    public String token;
    public String addDeviceFrom;
    public int type;
    public int zigbeeGetWaySize;

    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getCategoryKey() { return categoryKey; }
    public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }
    public String getNetType() { return netType; }
    public void setNetType(String netType) { this.netType = netType; }
    public List<AwssInfo> getAwssList() { return awssList; }
    public void setAwssList(List<AwssInfo> awssList) { this.awssList = awssList; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
