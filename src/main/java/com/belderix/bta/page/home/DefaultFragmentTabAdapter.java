package com.belderix.bta.page.home;

import android.view.View;

import java.util.List;

/**
 * Tab adapter built from parallel lists: fragment classes, titles (also the tab tags) and icons.
 * Subclasses draw each tab's indicator in createView.
 */
public abstract class DefaultFragmentTabAdapter implements FragmentTabLayout.FragmentTabLayoutAdapter {
    protected final List<Class> fragments;
    protected final List<String> titles;
    protected final List<Integer> drawables;

    public DefaultFragmentTabAdapter(List<Class> fragments, List<String> titles, List<Integer> drawables) {
        this.fragments = fragments;
        this.titles = titles;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public TabInfo getTabInfo(int i) {
        return new TabInfo(titles.get(i), createView(i), fragments.get(i), null);
    }

    @Override
    public abstract View createView(int i);

    @Override
    public void onClick(int position) {
    }
}
