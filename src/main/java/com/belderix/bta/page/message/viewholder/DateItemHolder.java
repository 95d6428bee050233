/*
 * Binds the date-separator row of the message list, copying the item's date text into its single
 * TextView.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.DateItemData;

/**
 * <p>
 * 日期分割条
 */

public class DateItemHolder extends BaseItemHolder<DateItemData> {
    private TextView mDate;

    public DateItemHolder(View convertView, int viewType) {
        super(convertView, viewType);
    }

    @Override
    protected void initView(View rootView) {
        // `initView` must run before `bindItemData`, or `mDate` is still null.
        mDate = rootView.findViewById(R.id.message_itemview_date);
    }

    @Override
    protected void bindItemData(DateItemData data) {
        mDate.setText(data.date);
    }
}
