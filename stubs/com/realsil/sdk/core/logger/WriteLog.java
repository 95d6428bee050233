/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.logger) WriteLog: the log-file writer's
 * settings; logs are not written to files here.
 */
package com.realsil.sdk.core.logger;

public class WriteLog {
    private static final WriteLog INSTANCE = new WriteLog();
    private int retentionDays = -1;

    public static WriteLog getInstance() {
        return INSTANCE;
    }

    public void setRetentionDays(int days) {
        retentionDays = days;
    }
}
