/*
 * Tab bar that adds tabs to an inner FragmentTabHost found in its inflated layout and forwards tab
 * queries to that inner host. Callers must call init(FragmentManager) first, then
 * setFragmentTabLayoutAdapter, then creat. creat builds one tab per adapter entry and reports tab
 * changes back to the adapter. If the first attempt throws, setCurrentTab and onAttachedToWindow
 * call fixBug, retry once, and log a second failure.
 */
package com.belderix.bta.page.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.belderix.bta.ILog;
import com.belderix.bta.R;

import java.lang.reflect.Method;

public class FragmentTabLayout extends FragmentTabHost {
    private String TAG = "FragmentTabLayout";

    public FragmentTabLayout(Context context) {
        super(context);
        init();
    }

    public FragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        init();
    }

    /**
     * The inner host from the inflated layout; the tab methods below act on it, not on this view
     * itself.
     */
    private FragmentTabHost fragmentTabHost;
    private TabWidget tabWidget;
    private FragmentManager fragmentManager;
    private Drawable dividerDrawable;
    private FragmentTabLayoutAdapter fragmentTabLayoutAdapter;
    private View tabBg;

    private void init() {
        // Attaching with true adds the layout as children of this view, so the lookups below
        // search the inflated tree.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.ilop_fragment_tab_layout, this, true);
        tabBg = view.findViewById(R.id.tab_background);
        tabWidget = view.findViewById(android.R.id.tabs);
        fragmentTabHost = view.findViewById(android.R.id.tabhost);
        dividerDrawable = null;
    }

    public void setTabWidgetBgColor(final int colorResId){
        if (tabBg != null){
            // colorResId must name a drawable or color resource, since it is loaded as a Drawable.
            tabBg.setBackground(getContext().getResources().getDrawable(colorResId));
        }
    }

    public void setDividerDrawable(final Drawable drawable) {
        this.dividerDrawable = drawable;
    }

    public FragmentTabLayout init(final FragmentManager fragmentManager) {
        // tabcontent is the container where the inner host places each tab's fragment. This must
        // run before creat, which adds tabs to that host.
        fragmentTabHost.setup(getContext(), fragmentManager, android.R.id.tabcontent);
        this.fragmentManager = fragmentManager;
        return this;
    }

    public FragmentTabLayout setFragmentTabLayoutAdapter(final FragmentTabLayoutAdapter fragmentTabLayoutAdapter) {
        this.fragmentTabLayoutAdapter = fragmentTabLayoutAdapter;
        return this;
    }

    public FragmentTabLayout creat() {
        if (this.fragmentTabLayoutAdapter == null) {
            // Without an adapter nothing is built and null is returned, so a chained call on the
            // result would fail.
            return null;
        }

        for (int i = 0; i < this.fragmentTabLayoutAdapter.getCount(); i++) {

            final TabInfo tabInfo = this.fragmentTabLayoutAdapter.getTabInfo(i);
            // Each tab's tag and indicator view come from the adapter's TabInfo at the same index.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabInfo.getTabTag()).setIndicator(tabInfo.getTabView());

            fragmentTabHost.addTab(tabSpec, tabInfo.getFragmentClass(), tabInfo.getBundle());
            // Each pass replaces the listener, so only one is active at the end. It reports the
            // new tab's index to the adapter, e.g. 2 after switching to the third tab.
            fragmentTabHost.setOnTabChangedListener(new OnTabChangeListener() {
                @Override
                public void onTabChanged(final String tabId) {
                    int currentTab = fragmentTabHost.getCurrentTab();
                    fragmentTabLayoutAdapter.onClick(currentTab);
                }
            });
        }
        return this;
    }

    @Override
    public TabWidget getTabWidget() {
        return this.tabWidget;
    }

    @Override
    public void setCurrentTab(final int index) {
        try {
            // A failure on the retry is only logged, so the tab may stay unchanged.
            this.fragmentTabHost.setCurrentTab(index);
        } catch (final Exception e) {
            try {
                fixBug();
                this.fragmentTabHost.setCurrentTab(index);
            } catch (Exception e2) {
                ILog.e(TAG, e2.getMessage());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (final Exception e) {
            try {
                fixBug();
                super.onAttachedToWindow();
            } catch (Exception ex) {
                ILog.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public int getCurrentTab() {
        return this.fragmentTabHost.getCurrentTab();
    }

    @Override
    public String getCurrentTabTag() {
        return this.fragmentTabHost.getCurrentTabTag();
    }

    private void fixBug() {
        try {
            // getMethod finds only public methods; any failure is printed and the caller's retry
            // goes ahead anyway.
            Method method = this.fragmentManager.getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(this.fragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface FragmentTabLayoutAdapter {

        int getCount();

        TabInfo getTabInfo(int i);

        View createView(int i);

        void onClick(int position);
    }

    private void readAttrs(final Context context, final AttributeSet attrs) {
    }
}
