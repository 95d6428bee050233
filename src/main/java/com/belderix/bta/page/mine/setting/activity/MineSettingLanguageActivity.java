/*
 * Lists three language choices as rows and puts a check mark on the current one. Tapping a row
 * records the choice in a static field and switches the locale of the application resources. It
 * then notifies the language helper and the app widgets, posts a refresh event on the default
 * event bus and closes the screen. The static field is the only record of the choice kept here.
 * The check mark therefore survives leaving and reopening the screen, but not a restart of the
 * process.
 */
package com.belderix.bta.page.mine.setting.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.RefreshUIBean;
import com.belderix.bta.language.LanguageHelper;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.AppWidgetHelper;
import com.belderix.bta.utils.LanguageUtils;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

/**
 * Picks the app language: the system's, simplified Chinese or English. A pick switches the app's
 * locale, refreshes the widgets and asks the home page to show itself again.
 */
public class MineSettingLanguageActivity extends BaseActivity {

    /** The entry last picked here; null while the app follows the system. */
    private static String chosenLanguage;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.mine_language);
        setNavigationBack(navigationBar);
        root.addView(navigationBar);
        addItem(getString(R.string.mine_language_follow_system), null);
        addItem("简体中文", "zh-CN");
        addItem("English", "en-US");
        setContentView(root);
        setAppBarColorWhite();
    }

    private void addItem(String title, String language) {
        MineNotifyItem item = new MineNotifyItem(this);
        item.setTitle(title);
        item.showRightArrowImage(false);
        // Objects.equals treats two nulls as equal, so the follow-system row, whose tag is null,
        // is the one checked before any pick.
        if (Objects.equals(language, chosenLanguage)) {
            item.setRightText("✓");
        }
        item.setOnClickListener(v -> {
            // The choice is recorded before the locale switch, so a screen opened after this tap
            // marks the new row.
            chosenLanguage = language;
            LanguageUtils.switchLanguage(getApplicationContext().getResources(),
                    language != null ? language : Resources.getSystem().getConfiguration().locale.toLanguageTag());
            // The locale is switched before the helper, the widgets and the event bus are told, so
            // anything redrawn in response already reads the new resources.
            LanguageHelper.handleLanguageChanged();
            AppWidgetHelper.onConfigurationChanged(getApplicationContext());
            EventBus.getDefault().post(new RefreshUIBean());
            finish();
        });
        root.addView(item);
    }
}
