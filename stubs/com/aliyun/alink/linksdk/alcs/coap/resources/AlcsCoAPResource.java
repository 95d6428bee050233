/* Stand-in for the Aliyun link SDK's CoAP resource com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource. */
package com.aliyun.alink.linksdk.alcs.coap.resources;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPResHandler;

public class AlcsCoAPResource {
    private final String name;
    private final boolean observable;
    private String path;
    private int permission;
    private IAlcsCoAPResHandler handler;

    public AlcsCoAPResource(String name, boolean observable) {
        this.name = name;
        this.observable = observable;
    }

    /**
     * Path and permission are only stored: the AlcsCoAP stub reaches the resource through its
     * context id and calls its handler directly, whereas a real CoAP resource answers requests
     * sent to its path.
     */
    public void setPath(String path) { this.path = path; }
    public void setPermission(int permission) { this.permission = permission; }
    public void setHandler(IAlcsCoAPResHandler handler) { this.handler = handler; }
    public IAlcsCoAPResHandler getHandler() { return handler; }
}
