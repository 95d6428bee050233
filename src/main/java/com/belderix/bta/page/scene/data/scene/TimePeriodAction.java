/*
 * Reuses TimeAction entirely and only renames the class in toString; for example,
 * "TimeAction{cron=..." becomes "TimePeriodAction{cron=...".
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcelable;

public class TimePeriodAction extends TimeAction implements Parcelable {
    @Override
    public String toString() {
        return super.toString().replace("TimeAction", "TimePeriodAction");
    }
}
