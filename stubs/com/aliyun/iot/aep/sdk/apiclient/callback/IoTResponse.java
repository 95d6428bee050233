/*
 * Stand-in for the Living SDK's API answer com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse.
 * As in the SDK, data holds org.json values (JSONObject, JSONArray or a plain value).
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final String id;
    private final int code;
    private final String message;
    private final String localizedMsg;
    private final Object data;
    private final byte[] rawData;

    public IoTResponse(String id, int code, String message, String localizedMsg, Object data, byte[] rawData) {
        this.id = id;
        this.code = code;
        this.message = message;
        this.localizedMsg = localizedMsg;
        this.data = data;
        this.rawData = rawData;
    }

    public String getId() { return id; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
    public String getLocalizedMsg() { return localizedMsg; }
    public Object getData() { return data; }
    public byte[] getRawData() { return rawData; }

    @Override
    public String toString() {
        return "IoTResponse{id=" + id + ", code=" + code + ", message=" + message
                + ", localizedMsg=" + localizedMsg + ", data=" + data + "}";
    }
}
