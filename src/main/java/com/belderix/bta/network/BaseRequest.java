/*
 * Base for request objects whose parameter map is built from the object itself through
 * ObjectUtil.objectToMap.
 */
package com.belderix.bta.network;

import com.belderix.bta.utils.ObjectUtil;

import java.io.Serializable;
import java.util.Map;

public class BaseRequest implements Serializable {

    public BaseRequest() {

    }

    public Map<String, Object> getParams() {
        // A new map is built on every call, so later field changes show up in the next call.
        return ObjectUtil.objectToMap(this);
    }
}
