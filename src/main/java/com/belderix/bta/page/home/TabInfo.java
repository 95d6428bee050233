package com.belderix.bta.page.home;

import android.os.Bundle;
import android.view.View;

/**
 * One tab of a FragmentTabLayout: its tag, its indicator view, the fragment class it shows and
 * that fragment's arguments.
 */
public class TabInfo {
    private final String tabTag;
    private final View tabView;
    private final Class<?> fragmentClass;
    private final Bundle bundle;

    public TabInfo(String tabTag, View tabView, Class<?> fragmentClass, Bundle bundle) {
        this.tabTag = tabTag;
        this.tabView = tabView;
        this.fragmentClass = fragmentClass;
        this.bundle = bundle;
    }

    public String getTabTag() {
        return tabTag;
    }

    public View getTabView() {
        return tabView;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
