/*
 * Holds four static unread counts, one per message tab, and sums them for the badge total.
 */
package com.belderix.bta.utils;

/**
 * Unread message counts per message tab; -1 leaves a count as it is.
 */
public class BadgeManager {
    private static int deviceNum;
    private static int shareNum;
    private static int announcementNum;
    private static int pushNum;

    /**
     * Any negative argument leaves its count unchanged, not just -1; e.g. setUnreadNum(3, -1, 0,
     * -1) sets the device count to 3 and the announcement count to 0, keeping the other two.
     */
    public static void setUnreadNum(int device, int share, int announcement, int push) {
        if (device > -1) deviceNum = device;
        if (share > -1) shareNum = share;
        if (announcement > -1) announcementNum = announcement;
        if (push > -1) pushNum = push;
    }

    public static int getUnreadNum() {
        return deviceNum + shareNum + announcementNum + pushNum;
    }
}
