/*
 * Receives countdown ticks with the seconds left, then one completion call.
 */
package com.belderix.bta.aep.oa.page.task;

public interface OnCountDownListener {
    void countDownOngoing(int seconds);

    void countDownComplete();
}
