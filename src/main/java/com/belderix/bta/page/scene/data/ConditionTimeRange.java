package com.belderix.bta.page.scene.data;

/**
 * Params of "condition/timeRange": from beginDate to endDate (in format, e.g. "HH:mm") on the
 * week days of repeat ("1,2,3"; unset = every day), in timezoneID.
 */
public class ConditionTimeRange {
    private String format;
    private String beginDate;
    private String endDate;
    private String repeat;
    private String timezoneID;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }
}
