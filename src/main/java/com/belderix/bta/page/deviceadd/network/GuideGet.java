/*
 * Describes one service call: the endpoint path and version it targets, a request that carries a
 * product key, and a response that exposes a code and a message.
 */
package com.belderix.bta.page.deviceadd.network;

import com.belderix.bta.network.BaseRequest;
import com.belderix.bta.network.BaseResponse;

public class GuideGet {

    public static final String PATH = "/awss/enrollee/guide/get";
    public static final String VERSION = "1.1.5";

    public static class Request extends BaseRequest {
        public String productKey;

        public Request(String productKey) {
            this.productKey = productKey;
        }
    }

    public static class Response extends BaseResponse {
        public String code;
        public String message;

    }

}
