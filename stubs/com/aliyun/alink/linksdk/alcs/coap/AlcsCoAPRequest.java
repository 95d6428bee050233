/* Stand-in for the Aliyun link SDK's CoAP request com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPRequest. */
package com.aliyun.alink.linksdk.alcs.coap;

import java.net.InetAddress;

public class AlcsCoAPRequest {
    private final AlcsCoAPConstant.Code code;
    private final AlcsCoAPConstant.Type type;
    private InetAddress destination;
    private int destinationPort;
    private String uri;
    private String scheme;
    private String payload;

    public AlcsCoAPRequest(AlcsCoAPConstant.Code code, AlcsCoAPConstant.Type type) {
        this.code = code;
        this.type = type;
    }

    /**
     * Destination, port, URI and scheme are only stored: nothing here reads them back, and the
     * AlcsCoAP stub routes a request by its context id alone, whereas a real CoAP request is sent
     * to this address and port.
     */
    public void setDestination(InetAddress destination) { this.destination = destination; }
    public void setDestinationPort(int port) { this.destinationPort = port; }
    public void setURI(String uri) { this.uri = uri; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public void setPayload(String payload) { this.payload = payload; }
    public String getPayloadString() { return payload; }
}
