/*
 * Binds a notification row: the title, body, a footer date already held on the item, and an icon
 * loaded by Glide from the message's device block. There is no delete or click handling.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.NotifyMessageItemData;

/**
 * <p>
 * 消息内容展示条
 */

public class NotifyMessageItemHolder extends BaseItemHolder<NotifyMessageItemData> {
    private TextView mMainHead;
    private TextView mSubHead;
    private ImageView mItemIcon;
    private TextView mTime;
    private View mdivide;


    public NotifyMessageItemHolder(View convertView, int viewType) {
        super(convertView, viewType);
    }


    @Override
    protected void initView(View rootView) {
        mdivide = rootView.findViewById(R.id.message_common_itemview_divide);
        mMainHead = rootView.findViewById(R.id.message_common_itemview_mainhead);
        mSubHead = rootView.findViewById(R.id.message_common_itemview_subhead);
        mItemIcon = rootView.findViewById(R.id.message_common_itemview_icon);
        mTime = rootView.findViewById(R.id.message_common_itemview_time);
    }


    @Override
    protected void bindItemData(NotifyMessageItemData data) {
        // `isNeedTopDivide` decides per item whether the divider above the row shows.
        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        mMainHead.setText(data.title);
        // If either the extra data or its device block is null, the row shows the default
        // notification icon without Glide.
        if (data.extData == null || data.extData.device == null) {
            mItemIcon.setImageResource(R.drawable.ilop_message_notify_icon_default);
        } else {
            // The same default image serves as the placeholder while loading and as the image
            // shown on failure.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_message_notify_icon_default).error(R.drawable.ilop_message_notify_icon_default);
            Glide.with(itemView).load(data.extData.device.icon).apply(options).into(mItemIcon);
        }
        // Unlike the device row, this shows the item's `footerDate` field instead of calling a
        // date method.
        mTime.setText(data.footerDate);
        mSubHead.setText(data.body);
    }
}
