/*
 * Runs a text countdown on a TextView, one step per second. Each run writes the remaining time,
 * adding the power-switch text when there is one. It then decrements the counter and reposts
 * itself on the Handler it was given. The owning adapter changes holder, powerSwitch and
 * secondUntilFinished between posts, and it removes the callback to stop the chain.
 */
package com.belderix.bta.page.device.countdown.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

public class CountdownRunnable implements Runnable {
    private Handler handler;
    public TextView holder;


    String powerSwitch;
    int secondUntilFinished;

    @Override
    public void run() {
        // At zero or below the label is cleared, but the runnable still reposts itself until the
        // handler's callbacks are removed.
        if (secondUntilFinished <= 0) {
            holder.setText("");
        } else {
            holder.setText(TextUtils.isEmpty(powerSwitch) ? getTimeString() : getTimeString() + " " + powerSwitch);
        }
        secondUntilFinished--;
        handler.postDelayed(this, INTERVAL * 1000);
    }

    CountdownRunnable(Handler handler, TextView holder, int secondUntilFinished) {
        this.handler = handler;
        this.holder = holder;
        this.secondUntilFinished = secondUntilFinished;
    }

    private static final int INTERVAL = 1;

    // Formats the remaining seconds as HH:mm:ss.
    private String getTimeString() {
        // Example: 3725 seconds gives minute 62 and second 5, then hour 1 and minute 2, so the
        // result is 01:02:05. Hours of 100 or more print all their digits.
        int second = secondUntilFinished;
        int minute = second / 60;
        int hour = 0;
        second %= 60;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute - hour * 60;
        }

        String hourStr = "00";
        if (hour >= 10) {
            hourStr = String.valueOf(hour);
        } else {
            if (hour > 0) {
                hourStr = "0" + hour;
            }
        }

        String minuteStr = "00";
        if (minute >= 10) {
            minuteStr = String.valueOf(minute);
        } else {
            if (minute > 0) {
                minuteStr = "0" + minute;
            }
        }

        String secondStr = "00";
        if (second >= 10) {
            secondStr = String.valueOf(second);
        } else {
            if (second > 0) {
                secondStr = "0" + second;
            }
        }

        return hourStr + ":" + minuteStr + ":" + secondStr;
    }
}
