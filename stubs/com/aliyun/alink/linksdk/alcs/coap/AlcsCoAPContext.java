/* Stand-in for the Aliyun link SDK's CoAP endpoint settings com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext. */
package com.aliyun.alink.linksdk.alcs.coap;

public class AlcsCoAPContext {
    private String address;
    private int port;
    private int waitTime;

    public void setAddress(String address) { this.address = address; }
    public void setPort(int port) { this.port = port; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
}
