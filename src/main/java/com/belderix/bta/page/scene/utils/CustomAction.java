/*
 * Wraps a navigation-bar item action so that taps arriving too soon after an accepted tap are
 * dropped. Subclasses implement onClick.
 */
package com.belderix.bta.page.scene.utils;

import android.view.View;

import com.belderix.bta.ILog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;

public abstract class CustomAction implements MxUIBarItem.Action {

    private long mLastClickTime;
    private long timeInterval = 1000L;

    public CustomAction(){

    }

    public CustomAction(long interval){
        this.timeInterval = interval;
    }

    @Override
    public void invoke(View view) {
        // mLastClickTime starts at 0, so the first tap passes. The comparison is strict, so with
        // the default 1000 ms a tap exactly 1000 ms after the last accepted one is ignored.
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastClickTime > timeInterval) {
            onClick(view);
            mLastClickTime = nowTime;
        }else {
            ILog.d("CustomAction", "do not click me");
        }
    }

    public abstract void onClick(View view);
}
