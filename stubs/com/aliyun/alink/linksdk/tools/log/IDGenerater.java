/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.tools.log.IDGenerater: increasing message ids. */
package com.aliyun.alink.linksdk.tools.log;

import java.util.concurrent.atomic.AtomicInteger;

public class IDGenerater {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int generateId() {
        return NEXT.getAndIncrement();
    }
}
