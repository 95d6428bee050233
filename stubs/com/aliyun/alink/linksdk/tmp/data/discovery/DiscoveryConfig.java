/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.data.discovery.DiscoveryConfig. */
package com.aliyun.alink.linksdk.tmp.data.discovery;

public class DiscoveryConfig {
    public DiscoveryParams discoveryParams;

    public enum DiscoveryStrategy {
        LOW_LATENCY,
        BALANCED,
        LOW_POWER
    }

    public static class DiscoveryParams {
        public DiscoveryStrategy discoveryStrategy;
    }
}
