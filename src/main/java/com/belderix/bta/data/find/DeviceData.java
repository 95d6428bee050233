/*
 * Describes one device: its identifiers, product and category data, status, timestamps and names.
 * Static helpers map network-type names to integer codes and back. Equality and hashing use only
 * productKey, so two objects with the same productKey collapse into one entry in a hash set or
 * map.
 */
package com.belderix.bta.data.find;

import java.io.Serializable;

public class DeviceData implements Serializable {
    /**
     * Takes the text after the last '@' in nickName, falling back to productModel when nickName is
     * null or has no '@'. For example, "home@kitchen@lamp" splits into three parts and yields
     * "lamp".
     */
    public String nameIml() {
        if (null != nickName && nickName.contains("@")) {
            String[] nicks = nickName.split("@");
            return nicks[nicks.length - 1];
        }
        return productModel;

    }
    public String mac;
    public int netType;
    public int accessMethod;

    public String deviceName;
    public String productKey;
    public String categoryKey;
    public String categoryName;
    public int categoryId;
    public String productImage;
    public int dataFormat;
    public String image;
    public String tenantId;
    public String region;
    public String domain;
    public int status;
    public long gmtCreate;
    public long gmtModified;
    public String nickName;
    public int nodeType;
    public String name;
    public String productModel;
    public String sortLetters;  //显示数据拼音的首字母

    /**
     * 正向转换
     * @param netType netTypeString
     * @return netTypeInt
     */
    public static Integer getNetTypeInt(String netType){
        // netType must be non-null, because switching on a null String throws
        // NullPointerException. For example, "NET_BT" gives 5 and an unmatched name gives -1. LoRa
        // maps to 0, so 0 is a real code and not an unset value.
        switch (netType){
            case "NET_WIFI":{return 3;}
            case "NET_LORA":{return 0;}
            case "NET_ZIGBEE":{return 4;}
            case "NET_BT":{return 5;}
            case "NET_CELLULAR":{return 6;}
            case "NET_ETHERNET":{return 7;}
            case "NET_OTHER":{return 8;}
        }
        return -1;
    }
    /**
     * 逆向转换
     * @param netType netInt
     * @return netString
     */
    public static String getNetTypeString(int netType){
        // Reverses getNetTypeString's mapping, so getNetTypeString(getNetTypeInt("NET_ZIGBEE"))
        // gives "NET_ZIGBEE". Codes without a case, such as 1, 2 or -1, give an empty string.
        switch (netType){
            case 3:{return "NET_WIFI";}
            case 0:{return "NET_LORA";}
            case 4:{return "NET_ZIGBEE";}
            case 5:{return "NET_BT";}
            case 6:{return "NET_CELLULAR";}
            case 7:{return "NET_ETHERNET";}
            case 8:{return "NET_OTHER";}
        }
        return "";
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceData)) return false;
        DeviceData deviceData = (DeviceData) obj;
        // Two objects whose productKey is null are equal only when they are the same object.
        return this.productKey != null && this.productKey.equals(deviceData.productKey);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal objects share a productKey and therefore a hash. A null key
        // hashes to 0.
        return productKey == null ? 0 : productKey.hashCode();
    }
}
