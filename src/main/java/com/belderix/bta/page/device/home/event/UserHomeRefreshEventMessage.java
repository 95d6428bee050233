/*
 * Event with one flag telling receivers whether to refresh the home page.
 */
package com.belderix.bta.page.device.home.event;

public class UserHomeRefreshEventMessage {
    /**
     * 是否刷新首页
     */
    public boolean isRefresh;
}
