/*
 * Unread counts per message category plus a type string.
 */
package com.belderix.bta.page.message.data;

public class MessageCountData {
    public int push;
    public int announcement;
    public String type;
    public int share;
    public int device;

    /**
     * type must be non-null, because equalsIgnoreCase is called on it; the match ignores case.
     */
    public boolean isShare() {
        return type.equalsIgnoreCase("NOTICE");
    }

    public boolean isDevice() {
        return type.equalsIgnoreCase("MESSAGE");
    }
}
