/*
 * Describes the message-count endpoint: its path and version, a request that wraps a RequestDTO,
 * and a response holding three integer counts.
 */
package com.belderix.bta.network;

import java.io.Serializable;

public class MessageCountApi extends BaseServerApi {

    public final static String path = "/message/center/record/messagetype/count";
    public final static String version = "1.0.1";

    public static class RequestDTO implements Serializable {
        /**
         * Defaults to "NOTICE" when the no-argument constructor is used.
         */
        private String type = "NOTICE";
        private Integer isRead = 0;

        /**
         * Sets only type; isRead keeps its default of 0.
         */
        public RequestDTO(String type) {
            super();
            this.type = type;
        }

        public RequestDTO() {
        }
    }

    public static class Request extends BaseRequest {
        /**
         * Left null unless the caller assigns it.
         */
        public RequestDTO requestDTO;
    }

    public static class Response extends BaseResponse {
        public int device;
        public int share;
        public int announcement;
    }
}
