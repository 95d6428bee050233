/*
 * Renders one share-request message as a list row and turns taps on its agree and refuse buttons
 * into reply events. initView finds and caches the child views once and registers the holder as
 * click listener for both buttons. bindItemData then fills those views from a ShareMessageItemData
 * each time the row is bound. onClick reads the currently bound item through getItemData and posts
 * a ShareMessageReplyEvent on the default EventBus, so the actual reply is done by whichever
 * subscriber handles that event.
 */
package com.belderix.bta.page.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.message.MoBus.ShareMessageReplyEvent;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.ShareMessageItemData;

import org.greenrobot.eventbus.EventBus;

public class ShareMessageItemHolder extends BaseItemHolder<ShareMessageItemData> implements View.OnClickListener {
    private ImageView mDeviceIcon;
    private TextView  mDeviceName;
    private TextView  mTime;
    private TextView  mDeviceStatus;
    private View mCommondArea;
    private TextView mAgree;
    private TextView mRefuse;
    private View mdivide;
    private TextView tvStatus;
    /**
     * Copy of the id that is also handed to the base constructor.
     */
    private int channelId;
    private ImageView arrowRight;

    public ShareMessageItemHolder(View itemView,int id) {
        super(itemView, id);
        this.channelId=id;
    }

    @Override
    protected void initView(View itemView) {
        tvStatus = itemView.findViewById(R.id.tv_status);
        arrowRight = itemView.findViewById(R.id.iv_arrow_right);
        // The right arrow of the shared row layout is hidden once, at view creation, for every
        // share row.
        arrowRight.setVisibility(View.GONE);
        mdivide = itemView.findViewById(R.id.message_common_itemview_divide);
        mDeviceName = itemView.findViewById(R.id.message_common_itemview_mainhead);
        mDeviceStatus = itemView.findViewById(R.id.message_common_itemview_subhead);
        mDeviceIcon = itemView.findViewById(R.id.message_common_itemview_icon);
        mTime = itemView.findViewById(R.id.message_common_itemview_time);
        mAgree = itemView.findViewById(R.id.message_itemview_share_agree);
        mRefuse = itemView.findViewById(R.id.message_itemview_share_refuse);
        mCommondArea = itemView.findViewById(R.id.message_itemview_share_commond);

        // Both buttons share this listener; onClick tells them apart by view id.
        mAgree.setOnClickListener(this);
        mRefuse.setOnClickListener(this);
    }

    @Override
    protected void bindItemData(ShareMessageItemData shareMessageItemData) {
        mDeviceName.setText(shareMessageItemData.nameImpl());

        // TextUtils.isEmpty is true for null as well as "", so a missing image URL shows the
        // default icon directly without starting a Glide request.
        if(TextUtils.isEmpty(shareMessageItemData.productImage)) {
            mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
        } else {
            // The default icon serves both as placeholder while the URL loads and as fallback if
            // loading fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(com.belderix.bta.page.message.R.drawable.component_device_icon_default)
                    .error(com.belderix.bta.page.message.R.drawable.component_device_icon_default);
            Glide.with(itemView).load(shareMessageItemData.productImage).apply(options).into(mDeviceIcon);
        }

        mTime.setText(shareMessageItemData.dateImpl());

        // Null or empty descriptions become "" so the subhead is cleared rather than keeping text
        // from a previously bound item.
        String descriptionContent = TextUtils.isEmpty(shareMessageItemData.description) ?
                "" : shareMessageItemData.description;
        mDeviceStatus.setText(descriptionContent);

        // 当前状态为共享状态，是否可以再操作.
        if (shareMessageItemData.status == -1) {

            // A status of -1 is the only case that can show the buttons, and only when this side
            // is the receiver (isReceiver == 1); otherwise the whole command area is hidden.
            if (shareMessageItemData.isReceiver == 1) {
                //可操作.
                mCommondArea.setVisibility(View.VISIBLE);
                mAgree.setVisibility(View.VISIBLE);
                mRefuse.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
            } else {
                mCommondArea.setVisibility(View.GONE);
            }
        } else {
            //文字提示其结果.
            tvStatus.setText(shareMessageItemData.statusImpl());
            // Any status other than -1 is shown as text from statusImpl, and both buttons are
            // hidden.
            tvStatus.setVisibility(View.VISIBLE);
            mAgree.setVisibility(View.GONE);
            mRefuse.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The event is built before the id check and carries the bound item; agree posts reply
        // code 1, refuse posts 0, and clicks from any other view post nothing.
        ShareMessageReplyEvent moBus = new ShareMessageReplyEvent();
        moBus.setShareMessageData(getItemData());
        int id = v.getId();
        if (id == R.id.message_itemview_share_agree) {
            moBus.setReplyCode(1);
            EventBus.getDefault().post(moBus);
        } else if (id == R.id.message_itemview_share_refuse) {
            moBus.setReplyCode(0);
            EventBus.getDefault().post(moBus);
        }
    }

}
