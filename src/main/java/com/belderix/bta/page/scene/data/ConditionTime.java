/*
 * Plain bean for a timed scene condition; getters and setters only, with no parsing or checking of
 * the cron text.
 */
package com.belderix.bta.page.scene.data;

/**
 * Params of "condition/timer": a cron of cronType ("linux" or "quartz_cron") in timezoneID.
 */
public class ConditionTime {
    private String cron;
    /**
     * Tells how cron is to be read, since the two listed formats differ in field count.
     */
    private String cronType;
    private String timezoneID;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getCronType() {
        return cronType;
    }

    public void setCronType(String cronType) {
        this.cronType = cronType;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }
}
