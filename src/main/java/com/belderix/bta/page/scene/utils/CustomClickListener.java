/*
 * Applies the same debounce to plain View clicks and calls onSingleClick without passing the view.
 */
package com.belderix.bta.page.scene.utils;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {

    private long mLastClickTime;
    private long timeInterval = 1000L;

    public CustomClickListener(){

    }

    public CustomClickListener(long interval){
        this.timeInterval = interval;
    }

    @Override
    public void onClick(View view) {
        long nowTime = System.currentTimeMillis();
        // mLastClickTime moves only on an accepted click. Rejected clicks are dropped silently and
        // do not extend the window.
        if (nowTime - mLastClickTime > timeInterval) {
            onSingleClick();
            mLastClickTime = nowTime;
        }
    }

    protected abstract void onSingleClick();
}
