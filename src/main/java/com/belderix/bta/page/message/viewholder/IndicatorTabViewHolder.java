/*
 * Drives one tab of the message-category indicator: the title text, the red dot for unread
 * messages, the tab image, and a label that shows only while selected. `upDateData` loads a tab's
 * data and applies its selected state, and `onTabChecked` switches selection later. The selected
 * state is written back into the held `IndicatorTabData`, so `updateUI` and later binds read the
 * same value. Selected tabs get the theme colour and bold text, and the others get the secondary
 * colour and normal text.
 */
package com.belderix.bta.page.message.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.data.IndicatorTabData;

/**
 * <p>
 * 消息分类Tab
 */

public class IndicatorTabViewHolder extends PageIndicator.BaseTabViewHolder<IndicatorTabData> {
    private RelativeLayout mIndicatorTabRoot;
    private TextView mIndicatorTabTitle;
    private View mIndicatorTabPoint;
    /**
     * Set only by `upDateData`; stays null until the first non-null bind.
     */
    private IndicatorTabData mIndicatorTabData;
    private int colorAccent;
    private int colorTextSecondary;
    private ImageView ivTab;
    private TextView tvTab;
    /**
     * Mirrors the latest selection; it is set both from the data and from `onTabChecked`.
     */
    private boolean isChecked;

    public IndicatorTabViewHolder(View rootView) {
        super(rootView);
        colorAccent = ContextCompat.getColor(rootView.getContext(), R.color.theme_main_color);
        colorTextSecondary = ContextCompat.getColor(rootView.getContext(), R.color.message_itemview_status_color);
    }

    @Override
    public void initView() {
        mIndicatorTabRoot = mView.findViewById(R.id.pageindicator_tabroot_relativelayout);
        mIndicatorTabTitle = mView.findViewById(R.id.pageindicator_tabtitle_textview);
        mIndicatorTabPoint = mView.findViewById(R.id.pageindicator_tabredpoint_view);
        ivTab = mView.findViewById(R.id.iv_tab);
        tvTab = mView.findViewById(R.id.tv_tab);
    }

    @Override
    public void upDateData(IndicatorTabData indicatorTabData) {
        // A null argument leaves every view as it was from the previous bind.
        if (null == indicatorTabData) {
            return;
        }
        mIndicatorTabData = indicatorTabData;
        // The red dot shows only when the unread count is above zero, so zero or a negative count
        // hides it.
        mIndicatorTabPoint.setVisibility(indicatorTabData.tabMessageNum > 0 ? View.VISIBLE : View.GONE);
        mIndicatorTabTitle.setText(indicatorTabData.tabTitle);
        // Colour and typeface here use indicatorTabData.isSelected, taken into isChecked first.
        isChecked = indicatorTabData.isSelected;
        mIndicatorTabTitle.setTextColor(isChecked ? colorAccent : colorTextSecondary);
        updateUI();
        mIndicatorTabTitle.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);

        // The root's selected state lets any state-based background follow the tab.
        mIndicatorTabRoot.setSelected(indicatorTabData.isSelected);
    }

    @Override
    public void onTabChecked(boolean checked) {
        isChecked = checked;
        // Before any data is bound, only the root and title change, because `updateUI` would
        // dereference null data.
        if (mIndicatorTabData != null) {
            // Writing the flag back keeps the data in step, so a later `upDateData` with the same
            // object restores this state.
            mIndicatorTabData.isSelected = checked;
            updateUI();
        }

        mIndicatorTabRoot.setSelected(checked);
        mIndicatorTabTitle.setTextColor(checked ? colorAccent : colorTextSecondary);
        mIndicatorTabTitle.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);

    }


    /**
     * Needs `mIndicatorTabData` to be non-null; both callers make sure of this before calling it.
     */
    private void updateUI() {
        ivTab.setImageResource(mIndicatorTabData.imageImpl());
        if (mIndicatorTabData.isSelected) {
            tvTab.setVisibility(View.VISIBLE);
        } else {
            tvTab.setVisibility(View.GONE);
        }
    }
}
