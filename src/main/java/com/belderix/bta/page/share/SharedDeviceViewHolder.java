/*
 * Holds and fills one shared-device row: divider, icon, name, description, choice icon and delete
 * control. update binds a device and routes delete taps to the listener given at construction.
 * setChoiceState shows the choice icon only in multi mode, while the adapter decides which check
 * image the icon displays.
 */
package com.belderix.bta.page.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;

class SharedDeviceViewHolder extends RecyclerView.ViewHolder {
    ImageView ivChoice;
    private View cutline;
    private ImageView ivIcon;
    private TextView desc;
    private TextView title;
    private RelativeLayout rlDel;
    private ItemDelListener listener;

    SharedDeviceViewHolder(View itemView, ItemDelListener itemDelListener) {
        super(itemView);
        cutline = itemView.findViewById(R.id.share_shared_device_list_recycle_item_cutline);
        ivIcon = itemView.findViewById(R.id.share_shared_device_list_recycle_item_icon);
        desc = itemView.findViewById(R.id.share_shared_device_list_recycle_item_desc);
        title = itemView.findViewById(R.id.share_shared_device_list_recycle_item_title);
        // The choice icon is looked up by the my-device row's view id, so the shared-device layout
        // has to define that id as well.
        ivChoice = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_device_choice);
        rlDel = itemView.findViewById(R.id.ll_del);
        listener = itemDelListener;

    }

    void update(final ShareDevice item, boolean isFirst) {

        // The first row hides its divider so no line is drawn above the top item.
        if (isFirst) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }

        desc.setText(item.getDescription());


        RequestOptions options = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
        // Uses the category image when the product image is null or empty; the default device icon
        // shows while loading and when loading fails.
        String logo = item.getProductImage();
        if (TextUtils.isEmpty(logo)) {
            logo = item.getCategoryImage();
        }
        Glide.with(itemView.getContext()).load(logo).apply(options).into(ivIcon);

        title.setText(item.nameImpl());
        // Each bind replaces the click listener, so a delete tap always reports the item bound
        // most recently.
        rlDel.setOnClickListener(v -> {
            if (listener != null) {
                listener.delete(item);
            }
        });

    }

    public void setChoiceState(MyDeviceViewHolder.ChoiceType type) {
        if (type == MyDeviceViewHolder.ChoiceType.MULTI) {
            ivChoice.setVisibility(View.VISIBLE);
        } else {
            ivChoice.setVisibility(View.GONE);
        }
    }

    public interface ItemDelListener {
        void delete(ShareDevice item);
    }
}
