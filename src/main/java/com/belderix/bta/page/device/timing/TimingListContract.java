/*
 * Declares the view and presenter roles for the timer list screen: the view lays out and refreshes
 * its rows, and the presenter adds, edits, deletes and toggles timers by index.
 */
package com.belderix.bta.page.device.timing;

import android.content.Context;

public interface TimingListContract {

    interface View {
        void initView();

        void updateTimerData();

    }

    interface Presenter {
        void addTimer(Context ctx);

        void editTimer(Context ctx, int index);

        void delTimer(int index);

        void triggerTimer(int index);
    }

}
