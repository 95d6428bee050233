/*
 * Binds a push-message row with its title, body, time, a selection check mark and a delete button,
 * and never shows an icon. `initView` finds the child views once, and `bindItemData` fills them
 * from a `PushMessageData`. A delete tap passes the item and the holder's position to an optional
 * `ItemDelListener`.
 */
package com.belderix.bta.page.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.PushMessageData;

/**
 * <p>
 * 消息内容展示条
 */

public class PushMessageItemHolder extends BaseItemHolder<PushMessageData> {
    private TextView mMainHead;
    private TextView mSubHead;
    private ImageView mItemIcon;
    private ImageView ivCheck;
    private TextView mTime;
    private View mdivide;
    private RelativeLayout rlDel;
    /**
     * Stays null with the two-argument constructor, and then delete taps are ignored.
     */
    private PushMessageItemHolder.ItemDelListener itemDelListener;

    public PushMessageItemHolder(View convertView, int viewType) {
        super(convertView, viewType);
    }

    public PushMessageItemHolder(View convertView, int viewType, ItemDelListener itemDelListener) {
        super(convertView, viewType);
        this.itemDelListener = itemDelListener;
    }

    @Override
    protected void initView(View rootView) {
        ivCheck = rootView.findViewById(R.id.iv_check);
        mdivide = rootView.findViewById(R.id.message_common_itemview_divide);
        mMainHead = rootView.findViewById(R.id.message_common_itemview_mainhead);
        mSubHead = rootView.findViewById(R.id.message_common_itemview_subhead);
        mItemIcon = rootView.findViewById(R.id.message_common_itemview_icon);
        // The icon is hidden once here; no bind makes it visible again.
        mItemIcon.setVisibility(View.GONE);
        mTime = rootView.findViewById(R.id.message_common_itemview_time);
        rlDel = rootView.findViewById(R.id.ll_del);
    }


    @Override
    protected void bindItemData(PushMessageData data) {
        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        mMainHead.setText(data.title);
        mSubHead.setText(data.body);
        mTime.setText(data.dateImpl());
        // The listener is set again on each bind to capture the current item; the position is read
        // when the tap happens.
        rlDel.setOnClickListener(view -> {
            if (itemDelListener != null) {
                itemDelListener.delete(data, getPosition());
            }

        });
        // `select` shows or hides the check mark, and `selected` picks its checked or unchecked
        // image.
        ivCheck.setVisibility(data.select ? View.VISIBLE : View.GONE);
        if (data.selected) {
            ivCheck.setImageResource(R.mipmap.icon_select);
        } else {
            ivCheck.setImageResource(R.mipmap.icon_select1);
        }
    }


    /**
     * Unlike the device row's interface, this one has only the delete callback, because a tap on
     * the row itself is not reported.
     */
    public interface ItemDelListener {
        void delete(PushMessageData pushMessageData, int position);

    }
}
