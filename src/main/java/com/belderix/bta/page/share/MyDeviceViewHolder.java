/*
 * Binds one row of the device list: icon, name, and either a right arrow in single mode or a
 * choice icon in multi mode. update loads the image and title, and setChoiceState switches which
 * of the two icons is shown. The deprecated pair keeps the choice icon's selected state in its
 * view tag, where a non-null tag means ticked.
 */
package com.belderix.bta.page.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;

public class MyDeviceViewHolder extends RecyclerView.ViewHolder {
    View cutline;
    ImageView ivIcon;
    TextView title;
    ImageView ivArrow;
    ImageView ivChoice;
    SharedDeviceViewHolder.ItemDelListener listener;

    enum ChoiceType{
        SINGLE, MULTI
    }

    MyDeviceViewHolder(View itemView, SharedDeviceViewHolder.ItemDelListener listener) {
        super(itemView);
        this.listener = listener;
        cutline = itemView.findViewById(R.id.share_my_device_list_recycle_item_cutline);
        ivIcon = itemView.findViewById(R.id.share_my_device_list_recycle_item_icon);
        title = itemView.findViewById(R.id.share_my_device_list_recycle_item_title);
        ivArrow = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_arrow);
        ivChoice = itemView.findViewById(R.id.share_my_device_list_recycle_item_right_device_choice);
    }

    /**
     * Uses the product image, or the category image when the product image is empty. The default
     * device icon is shown while loading and on error.
     */
    void update(ShareDevice shareDevice, boolean isLast) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)
                .error(R.drawable.component_device_icon_default);
        String productImage = shareDevice.getProductImage();
        String url = TextUtils.isEmpty(productImage) ? shareDevice.getCategoryImage() : productImage;
        Glide.with(itemView.getContext())
                .load(url)
                .apply(options)
                .into(ivIcon);
        title.setText(shareDevice.nameImpl());
    }

    /**
     * MULTI shows the choice icon and hides the arrow; any other value, including null, gives the
     * arrow.
     */
    public void setChoiceState(ChoiceType choiceType) {
        if (choiceType == ChoiceType.MULTI) {
            ivChoice.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
        } else {
            ivChoice.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public void setIvChoiceListener(final ShareDeviceAdapter.OnItemChoiceClickListener listener, final int position) {
        ivChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null tag means the icon is currently unticked, so this click ticks it. The
                // image and listener update first, and then the tag flips for the next click.
                Object tag = view.getTag();
                boolean selected = tag == null;
                ILog.d("Holder", "tag: =" + tag + "   selected " + selected);
                ivChoice.setImageResource(selected ? R.mipmap.icon_select : R.mipmap.icon_select1);
                listener.onItemChoiceClick(position, selected);
                if (selected) {
                    view.setTag("tag");
                } else {
                    view.setTag(null);
                }
            }
        });
    }

    @Deprecated
    public void avoidRepeatUsed(boolean isChecked) {
        ivChoice.setImageResource(isChecked ? R.mipmap.icon_select : R.mipmap.icon_select1);
        Object tag = isChecked ? "tag" : null;
        ivChoice.setTag(tag);
    }
}
