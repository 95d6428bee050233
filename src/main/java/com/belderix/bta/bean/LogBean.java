/*
 * Holds one log entry and renders it as a single CRLF-terminated text line. The timestamp is taken
 * when the object is built, not when it is printed.
 */
package com.belderix.bta.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log line as LogHelper stores it.
 */
public class LogBean {
    private final long time = System.currentTimeMillis();
    private final String level;
    private final String tag;
    private final String msg;
    private String deviceID;

    public LogBean(String level, String tag, String msg) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public String toString() {
        // A new formatter is made on each call, using the default locale. A deviceID that was
        // never set prints as the text "null".
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(time));
        return date + " " + deviceID + " " + level + "/" + tag + ": " + msg + "\r\n";
    }
}
