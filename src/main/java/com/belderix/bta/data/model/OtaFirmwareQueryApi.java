/*
 * Pairs the request and response shapes of one server call. Request carries the productKey and
 * deviceName that pick the device, and Response holds the firmware description that comes back.
 * Request takes both values only through its constructor, yet leaves them public and mutable.
 * Response is filled through its setters.
 */
package com.belderix.bta.data.model;

import com.belderix.bta.network.BaseRequest;
import com.belderix.bta.network.BaseServerApi;

/**
 * /living/ota/firmware/get: the newest firmware for a device (productKey + deviceName).
 */
public class OtaFirmwareQueryApi extends BaseServerApi {

    public static class Request extends BaseRequest {
        public String productKey;
        public String deviceName;

        public Request(String productKey, String deviceName) {
            this.productKey = productKey;
            this.deviceName = deviceName;
        }
    }

    /**
     * Field names match the firmware fields of OTADeviceSimpleInfo, so values can be moved across
     * by matching setters.
     */
    public static class Response {
        private String name;
        private String version;
        private String desc;
        private String md5;
        private String sign;
        private String signMethod;
        /**
         * size is an int that defaults to 0; the other Response fields are strings that stay null
         * when never set.
         */
        private int size;
        private String url;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getMd5() { return md5; }
        public void setMd5(String md5) { this.md5 = md5; }
        public String getSign() { return sign; }
        public void setSign(String sign) { this.sign = sign; }
        public String getSignMethod() { return signMethod; }
        public void setSignMethod(String signMethod) { this.signMethod = signMethod; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
