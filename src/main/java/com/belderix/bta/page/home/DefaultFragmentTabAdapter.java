package com.belderix.bta.page.home;

import android.view.View;

import java.util.List;

/**
 * Tab adapter built from parallel lists: fragment classes, titles (also the tab tags) and icons.
 * Subclasses draw each tab's indicator in createView.
 */
public abstract class DefaultFragmentTabAdapter implements FragmentTabLayout.FragmentTabLayoutAdapter {
    private final List<Class> mFragments;
    private final List<String> mTitles;
    private final List<Integer> mDrawables;

    public DefaultFragmentTabAdapter(List<Class> fragments, List<String> titles, List<Integer> drawables) {
        this.mFragments = fragments;
        this.mTitles = titles;
        this.mDrawables = drawables;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public TabInfo getTabInfo(int i) {
        return new TabInfo(mTitles.get(i), createView(i), mFragments.get(i), null);
    }

    @Override
    public abstract View createView(int i);

    @Override
    public void onClick(int position) {
    }
}
