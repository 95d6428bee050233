/*
 * Shows a list of VirtualBtnBean entries in a RecyclerView, one DeviceItemViewHolder per entry,
 * and forwards row taps, long presses, select-icon taps and execute taps to an
 * OnClickItemListener. The adapter binds straight from the list reference it was given or later
 * set, so addDevices clears and refills that same list before notifying. An editor flag, read at
 * bind time and inside the click handlers, switches rows between execute mode (execute view shown,
 * animated tap, long press) and selection mode (select icon shown with the bean's check state).
 * setListener must be called before any row is tapped, because the handlers call the listener
 * directly.
 */
package com.belderix.bta.page.device.home.virtualbtn;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.bumptech.glide.Glide;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.ClickAnimation;
import com.belderix.bta.widget.SceneExecutionView;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;

public class UserHomeVirtualBtnListAdapter extends RecyclerView.Adapter<UserHomeVirtualBtnListAdapter.BaseDeviceViewHolder> {

    private static final String TAG = "UserHomeDeviceListAdapter";
    private OnClickItemListener listener;
    /**
     * List that every row binds from; when it is null getItemCount returns 0 and
     * getAllCheckedDeviceList returns an empty list, but addDevices needs it non-null because it
     * refills it in place.
     */
    private List<VirtualBtnBean> devices; // 设备列表

    public static final int DEVICE_ITEM_TYPE_EMPTY = 1;
    public static final int DEVICE_ITEM_TYPE_VIRTUAL_BTN = 4;

    /**
     * Editor mode hides the execute view, shows the select icon and turns off the animated tap and
     * the long press; setEditor only stores the flag, so rows change after they are next bound.
     */
    private boolean isEditor = false;

    private boolean needShowRoomName = false;

    public UserHomeVirtualBtnListAdapter(List<VirtualBtnBean> devices) {
        this.devices = devices;
    }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the adapter itself.
     */
    public void setDevices(List<VirtualBtnBean> devices) {
        this.devices = devices;
    }

    /**
     * Copies the new entries into the current list instead of replacing it, so a caller still
     * holding the list from getList sees the new contents.
     */
    public void addDevices(List<VirtualBtnBean> list) {
        devices.clear();
        devices.addAll(list);
        notifyDataSetChanged();
    }

    public boolean isEditor() {
        return this.isEditor;
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void setNeedShowRoomName(boolean needShowRoomName) {
        this.needShowRoomName = needShowRoomName;
    }

    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }


    /**
     * 获取已选设备
     */
    public List<VirtualBtnBean> getAllCheckedDeviceList() {
        // Builds a new list of the beans whose isCheck is true, in adapter order; for beans
        // checked false, true, true the result holds the second and third.
        List<VirtualBtnBean> selectedDevice = new ArrayList<>();
        if (devices == null) {
            return selectedDevice;
        }
        for (VirtualBtnBean device : devices) {
            if (device.isCheck()) {
                selectedDevice.add(device);
            }
        }
        return selectedDevice;
    }

    @Override
    public BaseDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout and holder, whatever viewType is.
        return new DeviceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_fragment_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseDeviceViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public void onViewDetachedFromWindow(BaseDeviceViewHolder holder) {
        // Clears any running click animation on a row that leaves the window, so the view is not
        // reused by the RecyclerView while still animating.
        if (holder instanceof DeviceItemViewHolder) {
            holder.itemView.clearAnimation();
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }

    public List<VirtualBtnBean> getList() {
        return devices;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Holder that binds itself from a position in devices, which lets the adapter's
     * onBindViewHolder simply delegate.
     */
    public abstract class BaseDeviceViewHolder extends RecyclerView.ViewHolder {

        public BaseDeviceViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(final int position);
    }

    public class DeviceItemViewHolder extends BaseDeviceViewHolder {

        private ImageView ivDeviceLogo;
        private TextView tvDeviceName;
        private SceneExecutionView execute;
        private ImageView ivSelect;

        public DeviceItemViewHolder(View itemView) {
            super(itemView);
            ivDeviceLogo = itemView.findViewById(R.id.iv_device_logo);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            execute = itemView.findViewById(R.id.virtual_excute);
            ivSelect = itemView.findViewById(R.id.iv_device_select);
        }

        private Drawable tint(int resId) {
            int color = ContextCompat.getColor(AApplication.getInstance(), com.belderix.bta.component.R.color.theme_main_color);
            return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), resId), color);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // The bean is read at the bound position; the click handlers below re-read the
            // position at click time because the row may have moved since.
            VirtualBtnBean item = devices.get(position);
            Glide.with(ivDeviceLogo).load(item.getIcon()).into(ivDeviceLogo);
            // A non-empty label colour is parsed with Color.parseColor, for example "#FF0000", and
            // tints the icon, while a string it cannot parse throws IllegalArgumentException;
            // otherwise any filter left by an earlier bean on this recycled holder is cleared.
            if(!TextUtils.isEmpty(item.getLabel_color())){
                ivDeviceLogo.setColorFilter(Color.parseColor(item.getLabel_color()));
            } else {
                ivDeviceLogo.clearColorFilter();
            }
            tvDeviceName.setText(item.getName());
            // Sets row alpha and execute/select visibility from the editor flag before the check
            // state is applied below.
            updateDevice(isEditor, item);

            // A bean flagged as executing starts the execute view's running state; if the bean is
            // not executing but the recycled view is still running, the view is moved to its
            // success state instead.
            if (item.isExecute()) { // 该场景正在运行
                execute.execute();
            } else if (execute.isRuning()) { // 该场景已结束运行
                execute.sceneExecutionSuccess();
            }

            // The execute tap reports the bean captured at bind time, but only when the current
            // position is still inside the list and the execute view is not running, so a second
            // tap during a run is dropped.
            execute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && devices != null && devices.size() > position && !execute.isRuning()) {
                        listener.onClickAction(item, position);
                    }
                }
            });

            if (isEditor) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(item.isCheck());
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            // In normal mode a tap plays the click animation and reports onClickItem only when it
            // ends, using the position at that moment so a row removed meanwhile is skipped; in
            // editor mode the row tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isEditor) {
                        ClickAnimation.setAnimation(view, new ClickAnimation.OnClickAnimation() {
                            @Override
                            public void animationEnd(Animation animation) {
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION && devices != null && devices.size() > position) {
                                    listener.onClickItem(devices.get(position), position);
                                }
                            }

                            @Override
                            public void animationRepeat(Animation animation) {

                            }

                            @Override
                            public void animationStart(Animation animation) {

                            }
                        });
                    }
                }
            });

            // This adapter never changes isCheck itself, so the icon shows a new state only after
            // the bean changes and the row is rebound.
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && devices != null && devices.size() > position) {
                        listener.onClickSelect(devices.get(position), position);
                    }
                }
            });

            // Long press is ignored in editor mode; returning false leaves it unconsumed, so
            // lifting the finger also delivers the ordinary row click above.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!isEditor) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onClickLongItem(devices.get(position), position);
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Resets alpha to fully opaque for the recycled view and shows exactly one of the select
         * icon (editor) or the execute view.
         */
        private void updateDevice(boolean isEditor, VirtualBtnBean device) {
            itemView.setAlpha(1F);
            if (isEditor) {
                execute.setVisibility(View.GONE);
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
                execute.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each callback receives the bean and its adapter position as read when the event fires.
     */
    public interface OnClickItemListener {
        /**
         * 单击设备
         *
         * @param device
         */
        void onClickItem(VirtualBtnBean device, int position);

        /**
         * 点击设备选中
         *
         * @param device
         */
        void onClickSelect(VirtualBtnBean device, int position);

        /**
         * 占位添加
         *
         */
        void onEmptyAdd();

        /**
         * 点击设备执行按钮
         *
         * @param device
         */
        void onClickAction(VirtualBtnBean device, int position);

        /**
         * 长按设备
         *
         * @param device
         */
        void onClickLongItem(VirtualBtnBean device, int position);
    }
}
