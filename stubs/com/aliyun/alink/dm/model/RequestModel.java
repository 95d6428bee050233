/* Stand-in for the Aliyun device SDK's Alink request body com.aliyun.alink.dm.model.RequestModel; toString gives its JSON. */
package com.aliyun.alink.dm.model;

import com.alibaba.fastjson.JSON;

public class RequestModel<T> {
    public String id;
    public String version;
    public String method;
    public T params;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
