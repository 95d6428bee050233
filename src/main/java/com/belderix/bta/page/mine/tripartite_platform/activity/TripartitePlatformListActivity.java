/*
 * Shows a single platform row under a navigation bar. Tapping it routes to that platform's page,
 * with the row's localized title in the bundle.
 */
package com.belderix.bta.page.mine.tripartite_platform.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * The third-party platforms the account can be linked with; a row opens its platform's page.
 */
public class TripartitePlatformListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.mine_tripartite_platform);
        setNavigationBack(navigationBar);
        root.addView(navigationBar);
        MineNotifyItem tmallGenie = new MineNotifyItem(this);
        tmallGenie.setTitle(getString(R.string.mine_tmall_genie));
        tmallGenie.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // This key matches the extra that H5Activity reads for its bar title, so the opened
            // page can show the same string as the row.
            bundle.putString("title", getString(R.string.mine_tmall_genie));
            // No "url" key is put in this bundle; only the route itself names the page.
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/tmallgenie", bundle);
        });
        root.addView(tmallGenie);
        setContentView(root);
        setAppBarColorWhite();
    }
}
