/*
 * Carries one API response: a numeric code, an id, a message and its localized form, a parsed
 * payload, the raw bytes and the request parameters. toString renders the whole object as JSON
 * through fastjson.
 */
package com.belderix.bta.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * API接口返回值实体
 */
public class ResponseModel implements Serializable {
    public int code;
    public String id;
    public String message;
    public String localizedMsg;
    public Object data;
    public byte[] rawData;
    public Map<String, Object> requestParams;

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
