/*
 * Builds, once in its constructor, an AlertDialog with one text field for a log archive name. show
 * can be called again on the same dialog and field.
 */
package com.belderix.logcat.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.belderix.logcat.listener.IDialogClickListsner;

/**
 * Asks for the name of the log archive; onSure gets the name (empty = default name).
 */
public class ModifyFileNameDialog {
    private final AlertDialog mDialog;

    public ModifyFileNameDialog(Context context, IDialogClickListsner listener) {
        EditText input = new EditText(context);
        input.setHint("日志文件名");
        mDialog = new AlertDialog.Builder(context)
                .setTitle("日志文件名")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onSure(input.getText().toString().trim(), ""))
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel())
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
