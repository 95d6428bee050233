/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.api.OutputParams: named values of a device answer. */
package com.aliyun.alink.linksdk.tmp.api;

import java.util.HashMap;

public class OutputParams extends HashMap<String, OutputParams.ValueWrapper> {

    public static class ValueWrapper {
        private final Object value;

        public ValueWrapper(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
