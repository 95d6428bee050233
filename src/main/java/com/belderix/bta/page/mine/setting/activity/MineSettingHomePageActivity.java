/*
 * Builds the settings screen in code as one vertical column: a navigation bar, four rows that
 * addItem appends in display order, and a centred sign-out text at the bottom. Each row forwards
 * its fixed route to the router when tapped. The about row also shows a red dot when the upgrade
 * helper has stored the string "true" under its version-notify key. Sign-out goes through a
 * confirmation dialog before the session is ended and the screen is closed.
 */
package com.belderix.bta.page.mine.setting.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * Settings home: account, language, third-party platforms and about pages, and signing out.
 */
public class MineSettingHomePageActivity extends BaseActivity {

    /**
     * The column that addItem appends to, so it must exist before the first addItem call.
     */
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.mine_setting);
        setNavigationBack(navigationBar);
        root.addView(navigationBar);
        addItem(getString(R.string.mine_account_manager), "https://com.belderix.bta/page/me/settings/account");
        addItem(getString(R.string.mine_language), "https://com.belderix.bta/page/me/settings/language");
        addItem(getString(R.string.mine_tripartite_platform), "https://com.belderix.bta/page/me/tp");
        // The row is kept so its notify dot can be set. The flag is read only once, here, so a
        // value stored later shows only when this screen is created again.
        MineNotifyItem about = addItem(getString(R.string.mine_about_upgrade_check), "https://com.belderix.bta/page/me/about");
        // Any stored value other than exactly "true" hides the dot, and so does a missing one,
        // which defaults to "false".
        about.showNotify("true".equals(UpgradeHelper.getString("KEY_VERSION_NOTIFY", "false")));
        TextView logout = new TextView(this);
        logout.setText(R.string.mine_account_logout_ensure);
        logout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp, so the height of the tap area changes with screen
        // density.
        logout.setPadding(0, 48, 0, 48);
        logout.setOnClickListener(v -> new MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.mine_account_dialog_logout_confirm))
                .setNegativeButton(getString(R.string.mine_dialog_negative), dialog -> dialog.dismiss())
                .setPositiveButton(getString(R.string.mine_dialog_positive), dialog -> {
                    // The dialog is dismissed before the session ends and the activity finishes,
                    // so no dialog is left showing over a closing screen.
                    dialog.dismiss();
                    MXIlopHelper.INSTANCE.logout();
                    finish();
                })
                .create()
                .show());
        root.addView(logout);
        setContentView(root);
        setAppBarColorWhite();
    }

    private MineNotifyItem addItem(String title, String url) {
        MineNotifyItem item = new MineNotifyItem(this);
        item.setTitle(title);
        item.setOnClickListener(v -> Router.getInstance().toUrl(this, url));
        root.addView(item);
        return item;
    }
}
