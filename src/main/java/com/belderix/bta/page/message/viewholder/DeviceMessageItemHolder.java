/*
 * Binds one device-message row, showing read messages dimmed, the device's name and icon, the
 * time, and a selection check mark. `initView` finds every child view once, and `bindItemData`
 * then sets them from a `DeviceMessageItemData`. Taps on the row and on the delete area go to an
 * optional `ItemDelListener`, along with the item and the holder's position.
 */
package com.belderix.bta.page.message.viewholder;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.data.MessageExtData;
import com.belderix.bta.page.message.utils.ResourceUtil;

/**
 * <p>
 * 消息内容展示条
 */

public class DeviceMessageItemHolder extends BaseItemHolder<DeviceMessageItemData> {
    private TextView mDeviceName;
    private TextView mDeviceStatus;
    private ImageView mDeviceIcon;
    private ImageView ivCheck;
    private TextView mTime;
    private View mdivide;
    /**
     * The delete button area; its click reports the bound item to the listener.
     */
    private RelativeLayout rlDel;
    /**
     * Kept so that `bindItemData` can reach a Context for colour lookups.
     */
    private View rootView;
    /**
     * Stays null when the two-argument constructor is used, and then taps do nothing.
     */
    private DeviceMessageItemHolder.ItemDelListener itemDelListener;


    public DeviceMessageItemHolder(View convertView, int viewType) {
        super(convertView, viewType);
    }


    public DeviceMessageItemHolder(View convertView, int viewType, DeviceMessageItemHolder.ItemDelListener delListener) {
        super(convertView, viewType);
        itemDelListener = delListener;
    }


    @Override
    protected void initView(View rootView) {
        this.rootView = rootView;
        ivCheck = rootView.findViewById(R.id.iv_check);
        mdivide = rootView.findViewById(R.id.message_common_itemview_divide);
        mDeviceName = rootView.findViewById(R.id.message_common_itemview_mainhead);
        mDeviceStatus = rootView.findViewById(R.id.message_common_itemview_subhead);
        mDeviceIcon = rootView.findViewById(R.id.message_common_itemview_icon);
        mTime = rootView.findViewById(R.id.message_common_itemview_time);
        rlDel = rootView.findViewById(R.id.ll_del);
    }


    @Override
    protected void bindItemData(DeviceMessageItemData data) {
        // Each branch sets the icon layer, alpha and all three text colours, so a bind never keeps
        // the look left by an earlier bind on the same views.
        if (data.isReadImpl()) {
            deaden(mDeviceIcon);
            // The alpha runs from 0 to 255, so 0x64 (100) leaves a read icon about 39% opaque.
            mDeviceIcon.setImageAlpha(0x64);
            mDeviceName.setTextColor(rootView.getContext().getColor(R.color.message_color_white50));
            mDeviceStatus.setTextColor(rootView.getContext().getColor(R.color.message_color_white30));
            mTime.setTextColor(rootView.getContext().getColor(R.color.message_color_white20));
        } else {
            // Clearing the layer type drops the desaturating Paint that `deaden` attached.
            mDeviceIcon.setLayerType(View.LAYER_TYPE_NONE, null);
            mDeviceIcon.setImageAlpha(0xFF);
            mDeviceName.setTextColor(rootView.getContext().getColor(R.color.message_color_white));
            mDeviceStatus.setTextColor(rootView.getContext().getColor(R.color.message_color_white50));
            mTime.setTextColor(rootView.getContext().getColor(R.color.message_color_white40));
        }

        mdivide.setVisibility(data.isNeedTopDivide ? View.VISIBLE : View.GONE);
        // Without the nested device block, the row shows the unknown-device string, an empty
        // status line and the default icon.
        if (null == data.extData || null == data.extData.device) {
            mDeviceName.setText(ResourceUtil.getString(R.string.messag_page_unknown_device));
            mDeviceStatus.setText("");
            mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
        } else {
            mDeviceName.setText(data.extData.device.nameImpl());
            mDeviceStatus.setText(null != data.body ? data.body : "");
            // An empty icon URL skips Glide and shows the default resource at once; otherwise that
            // resource fills in while loading and on failure.
            if (TextUtils.isEmpty(data.extData.device.icon)) {
                mDeviceIcon.setImageResource(R.drawable.component_device_icon_default);
            } else {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
                Glide.with(itemView).load(data.extData.device.icon).apply(options).into(mDeviceIcon);
            }
        }

        mTime.setText(data.dateImpl());

        // `select` controls whether the check mark shows at all, and `selected` chooses which
        // image it uses.
        ivCheck.setVisibility(data.select ? View.VISIBLE : View.GONE);
        if (data.selected) {
            ivCheck.setImageResource(R.mipmap.icon_select);
        } else {
            ivCheck.setImageResource(R.mipmap.icon_select1);
        }
        // The listeners are set again on every bind so that they capture the current item, and
        // `getPosition()` is read at click time.
        itemView.setOnClickListener(v -> {
            if (itemDelListener != null) {
                itemDelListener.itemClick(data, getPosition());
            }

        });
        rlDel.setOnClickListener(v -> {
            if (itemDelListener != null) {
                itemDelListener.delete(data, getPosition());
            }
        });
    }

    /**
     * Renders the view through a hardware layer whose Paint carries a colour filter at 0.5
     * saturation, halfway between full colour and grey.
     */
    private void deaden(View v){
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.5f);  //饱和度(0.0-1.0)
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        v.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * The callbacks for the row tap (`itemClick`) and the delete tap (`delete`).
     */
    public interface ItemDelListener {
        void itemClick(DeviceMessageItemData deviceMessageItemData, int position);

        void delete(DeviceMessageItemData deviceMessageItemData, int position);
    }
}
