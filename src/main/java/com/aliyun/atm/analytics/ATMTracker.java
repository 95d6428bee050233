/*
 * Passes analytics events to the reporting library through one shared tracker. sendEvent turns an
 * event into its parameter map and hands that map on.
 */
package com.aliyun.atm.analytics;

import com.ut.mini.d_2;

/**
 * Description: 埋点（通过这个完成数据的提交操作）
 */
public class ATMTracker {
    /**
     * cons
     */
    private ATMTracker() {

    }

    /**
     * 单例
     */
    private static class SingletonHolder {
        /**
         * Created when the holder class first loads, on the first getInstance call.
         */
        static ATMTracker instance = new ATMTracker();
    }

    /**
     * 获取追踪器单例
     *
     * @return ATMTracker
     */
    public static ATMTracker getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 上报事件
     *
     * @param event {@see com.aliyun.atm.analytics.ATMEvent}
     */
    public void sendEvent(ATMEvent event) {

        // A null event is dropped silently.
        if (event == null) {
            return;
        }
        d_2.a().a_5().i(event.buildParams());
    }
}
