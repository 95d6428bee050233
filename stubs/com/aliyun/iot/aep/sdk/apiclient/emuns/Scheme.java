/* Stand-in for the Living SDK's API scheme enum com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme. */
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
