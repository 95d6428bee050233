/*
 * Runs a 60-second countdown: a Timer ticks every second starting at once and posts each tick to
 * the main-thread handler, so the listener callbacks and the counter changes happen on the UI
 * thread.
 */
package com.belderix.bta.aep.oa.page.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTask {
    protected static Handler handler = new Handler(Looper.getMainLooper());
    public static void startTimer(final Context context, final OnCountDownListener onCountDownListener) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            // Tick trace: the first tick reports 60, then 59 down to 1; the 61st tick, about 60
            // seconds in, sees 0, calls countDownComplete and cancels the timer.
            private int remainingSeconds = 60;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingSeconds > 0) {
                            if (onCountDownListener != null){
                                onCountDownListener.countDownOngoing(remainingSeconds);
                            }
                        } else {
                            if (onCountDownListener != null){
                                onCountDownListener.countDownComplete();
                            }
                            // 取消定时器
                            timer.cancel();
                        }
                        remainingSeconds--;
                    }
                });
            }
        }, 0, 1000);

    }
}
