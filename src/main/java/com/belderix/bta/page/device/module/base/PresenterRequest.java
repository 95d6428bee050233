/*
 * Base request: fields declared by subclasses form the gateway body, while these three excluded
 * fields route the call and pick the reply type.
 */
package com.belderix.bta.page.device.module.base;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PresenterRequest implements Serializable {

    @JSONField(serialize = false, deserialize = false)
    public transient String path = "unknown";

    @JSONField(serialize = false, deserialize = false)
    public transient String version = "1.0.1";

    /**
     * PresenterSender parses the reply into this type; it defaults to the untyped base response.
     */
    @JSONField(serialize = false, deserialize = false)
    public transient Class<? extends PresenterResponse> responseClass = PresenterResponse.class;
}
