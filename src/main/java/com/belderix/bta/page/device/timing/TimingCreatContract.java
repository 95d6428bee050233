/*
 * Links presenter and view for the timer create and edit screen: the presenter loads data, changes
 * the repeat and saves, the view shows results, and a listener reports a finished save.
 */
package com.belderix.bta.page.device.timing;

import android.app.Activity;

import java.util.Map;

public interface TimingCreatContract {

    interface Presenter {
        void initData();
        void changeRepeat(Activity activity, String c);
        void save(boolean isEdit, int position, Map<String, Object> temp, String c, OnSaveCompleteListener onSaveCompleteListener);
    }

    interface View {
        void showExitDialog();
        void initView();
        void updateRepeat(String time);
        void updatePropertyValue();
    }

    interface OnSaveCompleteListener {
        void onSaveComplete();
    }
}
