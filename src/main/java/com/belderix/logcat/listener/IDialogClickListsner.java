package com.belderix.logcat.listener;

/**
 * Answer of the log screen's input dialogs: onSure gets the two entered texts.
 */
public interface IDialogClickListsner {
    void onSure(String first, String second);

    void onCancel();
}
