/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.utils) ConnectParams: which device to
 * connect to and how.
 */
package com.realsil.sdk.dfu.utils;

import java.util.UUID;

public class ConnectParams {
    private String address;
    private String localName;
    private boolean hid;
    private int reconnectTimes;
    private UUID otaServiceUuid;

    public String getAddress() {
        return address;
    }

    public static class Builder {
        private final ConnectParams params = new ConnectParams();

        public Builder address(String address) {
            params.address = address;
            return this;
        }

        public Builder localName(String localName) {
            params.localName = localName;
            return this;
        }

        public Builder hid(boolean hid) {
            params.hid = hid;
            return this;
        }

        public Builder reconnectTimes(int times) {
            params.reconnectTimes = times;
            return this;
        }

        public Builder otaServiceUuid(UUID uuid) {
            params.otaServiceUuid = uuid;
            return this;
        }

        public ConnectParams build() {
            return params;
        }
    }
}
