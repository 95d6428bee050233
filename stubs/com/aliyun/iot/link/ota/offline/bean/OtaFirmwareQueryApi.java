/* Stand-in for the Living SDK offline-OTA firmware query com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi (/living/ota/firmware/get). */
package com.aliyun.iot.link.ota.offline.bean;

import com.aliyun.iot.link.ota.offline.utils.OtaBaseRequest;

public class OtaFirmwareQueryApi {

    public static class Request extends OtaBaseRequest {
        public String productKey;
        public String deviceName;

        public Request(String productKey, String deviceName) {
            this.productKey = productKey;
            this.deviceName = deviceName;
        }
    }

    public static class Response {
        private String version;
        private String md5;
        private String size;
        private String url;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getMd5() { return md5; }
        public void setMd5(String md5) { this.md5 = md5; }
        public String getSize() { return size; }
        public void setSize(String size) { this.size = size; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
