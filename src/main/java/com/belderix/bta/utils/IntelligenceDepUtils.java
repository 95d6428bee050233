/*
 * Records once, at initialisation, whether the IoT API client class is present, and exposes the
 * result as a flag.
 */
package com.belderix.bta.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 智能化的依赖检查
 */
public class IntelligenceDepUtils {

    private static AtomicBoolean hasApiClientAB = new AtomicBoolean(false);

    /**
     * 初始化的时候处理
     */
    public static void initEnv() {
        try {
            boolean hasIoTApiClient = ReflectUtils.hasClass("com.aliyun.iot.aep.sdk.apiclient" +
                    ".IoTAPIClient");
            if (hasIoTApiClient) {
                // The flag is only ever set to true, so hasApiClient stays false until initEnv has
                // run and found the class.
                hasApiClientAB.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasApiClient() {
        return hasApiClientAB.get();
    }

}
