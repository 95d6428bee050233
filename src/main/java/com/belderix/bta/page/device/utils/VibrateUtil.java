/*
 * Thin wrappers that fetch the system Vibrator from the given activity and then start a single
 * timed vibration, play a pattern, or cancel vibration.
 */
package com.belderix.bta.page.device.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibrateUtil {
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibrate(Activity activity, long[] pattern, int isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // isRepeat is the pattern index to loop back to, or -1 to play the pattern once.
        vib.vibrate(pattern, isRepeat);

    }

    public static void virateCancle(Activity activity) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.cancel();
    }

}
