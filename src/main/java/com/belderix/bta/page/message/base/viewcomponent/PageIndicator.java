/*
 * Lays out a horizontal row of equal-width tabs, each created and bound by a TabAdapter.
 * setTabAdapter links the adapter back to this indicator and rebuilds every tab. After that, the
 * adapter's notifyDataSetStateRefresh rebinds the existing tabs in place, or rebuilds them when
 * the tab count has changed. mHolders keeps the holders in position order, and a click walks
 * through it so that only the clicked tab is checked before the listener is told.
 */
package com.belderix.bta.page.message.base.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs supplied by a TabAdapter. A click checks the clicked tab, unchecks the others and
 * tells the OnTabClickListener.
 */
public class PageIndicator extends LinearLayout {

    private TabAdapter mTabAdapter;
    private OnTabClickListener mOnTabClickListener;
    /**
     * Holds the holders of the tabs now shown; each index equals the tab's position. Only
     * createTabs fills this list.
     */
    private final List<BaseTabViewHolder> mHolders = new ArrayList<>();

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabAdapter(TabAdapter tabAdapter) {
        mTabAdapter = tabAdapter;
        if (tabAdapter != null) {
            // The back link lets the adapter's notifyDataSetStateRefresh reach this indicator.
            // Passing null just removes all tabs.
            tabAdapter.mPageIndicator = this;
        }
        createTabs();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    private void createTabs() {
        // The row is emptied first, so repeated calls do not stack old tabs on top of new ones.
        removeAllViews();
        mHolders.clear();
        if (mTabAdapter == null) {
            return;
        }
        for (int i = 0; i < mTabAdapter.getTabCount(); i++) {
            final BaseTabViewHolder holder = mTabAdapter.onCreatTabViewHolder(getContext(), this, i, mTabAdapter.getTabType(i));
            // The position is stored before binding, so onBindTabViewHolder can already read
            // getPosition().
            holder.mPosition = i;
            // Width 0 with weight 1 gives every tab an equal share of the row; for example, three
            // tabs in a 900px row get 300px each.
            addView(holder.mView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // holder is final, so each click listener captures its own tab's holder.
            holder.mView.setOnClickListener(v -> onTabClicked(holder));
            mHolders.add(holder);
            mTabAdapter.onBindTabViewHolder(holder, i);
        }
    }

    private void refreshTabs() {
        // A missing adapter or a changed tab count needs new holders, so the row is rebuilt; for
        // example, 3 holders but 4 tabs leads to createTabs. Otherwise the existing holders are
        // rebound and keep their views and click listeners.
        if (mTabAdapter == null || mTabAdapter.getTabCount() != mHolders.size()) {
            createTabs();
            return;
        }
        for (int i = 0; i < mHolders.size(); i++) {
            mTabAdapter.onBindTabViewHolder(mHolders.get(i), i);
        }
    }

    private void onTabClicked(BaseTabViewHolder holder) {
        // Each holder is told its checked state, and only the clicked holder gets true.
        for (BaseTabViewHolder h : mHolders) {
            h.onTabChecked(h == holder);
        }
        // The listener is optional, and it is called only after the checked states have changed.
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(holder.mView, holder);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View view, BaseTabViewHolder holder);
    }

    /**
     * One tab: its view, its position in the row and its type (1 first, 2 middle, 3 last, 4 only).
     */
    public abstract static class BaseTabViewHolder<T> {
        protected View mView;
        private int mPosition;
        private int mType;

        /**
         * initView runs inside this constructor, after mView is set. The field initializers of a
         * subclass have not run yet at that point.
         */
        public BaseTabViewHolder(View view) {
            mView = view;
            initView();
        }

        public abstract void initView();

        public abstract void upDateData(T data);

        public abstract void onTabChecked(boolean checked);

        /**
         * The data goes straight to upDateData.
         */
        public void setTabData(T data) {
            upDateData(data);
        }

        public void setType(int type) {
            mType = type;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    public abstract static class TabAdapter {
        /**
         * Set by PageIndicator.setTabAdapter, and null until this adapter has been given to an
         * indicator.
         */
        private PageIndicator mPageIndicator;

        public abstract BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup parent, int position, int type);

        public abstract void onBindTabViewHolder(BaseTabViewHolder holder, int position);

        public abstract int getTabType(int position);

        public abstract int getTabCount();

        /**
         * Binds every tab again with the adapter's current data.
         */
        public void notifyDataSetStateRefresh() {
            // Does nothing until the adapter has been set on an indicator.
            if (mPageIndicator != null) {
                mPageIndicator.refreshTabs();
            }
        }
    }
}
