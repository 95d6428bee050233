/*
 * Describes a gateway permit service call: its endpoint path and version, a request naming a
 * device by iotId and productKey together with an integer time, and a response that carries a code
 * and a message.
 */
package com.belderix.bta.page.deviceadd.network;

import com.belderix.bta.network.BaseRequest;
import com.belderix.bta.network.BaseResponse;

public class ThingGatewayPermit {

    public static final String PATH = "/thing/gateway/permit";
    public static final String VERSION = "1.0.2";

    public static class Request extends BaseRequest {
        public String iotId;
        public String productKey;
        public int time;

        public Request(String iotId, String productKey, int time) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.time = time;
        }
    }

    public static class Response extends BaseResponse {
        public String code;
        public String message;

    }

}
