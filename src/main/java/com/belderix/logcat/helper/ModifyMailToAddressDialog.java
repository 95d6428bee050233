/*
 * Builds, once in its constructor, an AlertDialog with a name field stacked above an address
 * field, and hands both back through IDialogClickListsner.
 */
package com.belderix.logcat.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belderix.logcat.listener.IDialogClickListsner;

/**
 * Asks for the recipient of the log mail; onSure gets (recipient name, mail address).
 */
public class ModifyMailToAddressDialog {
    private final AlertDialog mDialog;

    public ModifyMailToAddressDialog(Context context, IDialogClickListsner listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(context);
        name.setHint("收件人");
        EditText address = new EditText(context);
        address.setHint("邮箱地址");
        layout.addView(name);
        layout.addView(address);
        mDialog = new AlertDialog.Builder(context)
                .setTitle("默认收件人")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onSure(name.getText().toString().trim(), address.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel())
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
