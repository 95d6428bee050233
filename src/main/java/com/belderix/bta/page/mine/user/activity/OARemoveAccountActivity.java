/*
 * Shows an explanation text and a red remove action. Tapping the action opens a confirmation
 * dialog, and only its positive button starts the server call that deletes the account's personal
 * information. A progress indicator covers the call and is hidden on both outcomes. Success ends
 * the session and closes the screen; failure shows the server's message and leaves the screen
 * open.
 */
package com.belderix.bta.page.mine.user.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.user.interfaces.IMineOARemoveAccountActivityImp;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Deletes the signed-in account (after a confirmation) and then signs out.
 */
public class OARemoveAccountActivity extends BaseActivity implements IMineOARemoveAccountActivityImp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.setting_remove_account);
        setNavigationBack(navigationBar);
        root.addView(navigationBar);
        TextView tips = new TextView(this);
        tips.setText(R.string.mine_remove_account_tips);
        // The paddings here are raw pixels, not dp.
        tips.setPadding(48, 48, 48, 48);
        root.addView(tips);
        TextView remove = new TextView(this);
        remove.setText(R.string.setting_remove_account);
        remove.setGravity(Gravity.CENTER);
        remove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        remove.setTextColor(0xFFE53935);
        remove.setPadding(48, 48, 48, 48);
        remove.setOnClickListener(v -> confirm());
        root.addView(remove);
        setContentView(root);
        setAppBarColorWhite();
    }

    private void confirm() {
        new MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_remove_account))
                .setMessage(getString(R.string.mine_remove_account_tips))
                .setNegativeButton(getString(R.string.mine_dialog_negative), dialog -> dialog.dismiss())
                .setPositiveButton(getString(R.string.mine_dialog_positive), dialog -> {
                    dialog.dismiss();
                    // Cancelling only dismisses the dialog, so nothing is sent unless this button
                    // is pressed.
                    removeAccount();
                })
                .create()
                .show();
    }

    private void removeAccount() {
        showProgress();
        MXIlopHelper.INSTANCE.delPersonalInfo(new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                disProgress();
                // disProgress runs before either outcome handler, so the indicator is gone whether
                // the screen then closes or stays open.
                onRemoveSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                disProgress();
                onFailed(message);
            }
        });
    }

    @Override
    public void onRemoveSuccess() {
        // Sign-out happens only after the server has confirmed the deletion; on failure the
        // session is kept.
        MXIlopHelper.INSTANCE.logout();
        finish();
    }

    @Override
    public void onFailed(String message) {
        // The page stays open after a failure, so the user can confirm again to retry.
        ToastUtils.INSTANCE.showSingleToast(message);
    }
}
