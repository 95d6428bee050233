/*
 * Binds a list of HomeDevice entries to RecyclerView rows, using a group row for
 * DeviceControlGroupData entries and a device row for everything else. Each holder fills in the
 * name, an optional room label and an action or wifi icon. The icon's look comes from merging
 * cloud and local online status, then reading a switch value either from live LAN data in
 * DeviceDataCenter or from the entry itself. The isEditor flag swaps the action icon for a
 * selection mark and stops row click and long-click callbacks. Rows show a new mode only when they
 * are rebound, but the click handlers read the flag live. Every click is routed to
 * OnClickItemListener with the holder's adapter position, read again at click time and checked
 * against the current list size.
 */
package com.belderix.bta.page.device.home.device;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.utils.DeviceCommonUtil;
import com.belderix.bta.utils.ClickAnimation;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;

/**
 * 主页面设备列表
 */
public class UserHomeDeviceListAdapter extends RecyclerView.Adapter<UserHomeDeviceListAdapter.BaseDeviceViewHolder> {

    /**
     * Tag for every Log call in the adapter and its holders.
     */
    private static final String TAG = "UserHomeDeviceListAdapter";

    //设备item类型
    public final static int DEVICE_ITEM_TYPE_EMPTY  = 0x01;   //空item
    /**
     * Returned by getItemViewType for DeviceControlGroupData entries, which selects the group
     * layout and holder.
     */
    public final static int DEVICE_ITEM_TYPE_GROUP  = 0x02;   //分组item
    /**
     * Default view type, so any entry that is not a DeviceControlGroupData is bound as a
     * DeviceData row.
     */
    public final static int DEVICE_ITEM_TYPE_DEVICE = 0x03;   //设备item

    //设备状态
    public final static int DEVICE_STATUS_DISABLE  = -1;  //异常状态或未知状态
    /**
     * Returned by mergeStatus when the cloud reports 1 or the local status is "Online"; the row is
     * drawn at full alpha with the action enabled.
     */
    public final static int DEVICE_STATUS_ONLINE   = 1;   //设备在线
    /**
     * Returned by mergeStatus when the cloud reports 3 or the local status is "Offline"; the row
     * is dimmed to 0.4 alpha.
     */
    public final static int DEVICE_STATUS_OFFLINE  = 3;   //设备离线

    /**
     * Shared by the adapter, both holders and every click handler. Entries must be
     * DeviceControlGroupData or DeviceData, because the holders cast them to those types when
     * binding.
     */
    private List<HomeDevice> devices;
    /**
     * Callback target for row taps, action taps, selection taps and long presses; it is read each
     * time an event fires.
     */
    private OnClickItemListener listener;
    /**
     * Read when a row is bound, to choose its layout, and again inside the click handlers at event
     * time.
     */
    private boolean isEditor = false;
    /**
     * Only affects rows bound after it changes; when false, the room label is hidden even if a
     * room name exists.
     */
    private boolean needShowRoomName = false;

    /**
     * Only swaps the reference. The RecyclerView redraws nothing until the caller notifies the
     * adapter.
     */
    public void setDevices(List<HomeDevice> devices) {
        this.devices = devices;
    }

    /**
     * The list is used by reference, and getItemCount and getItemViewType call it directly, so it
     * needs to be non-null before the RecyclerView lays out.
     */
    public UserHomeDeviceListAdapter(List<HomeDevice> devices) {
        this.devices = devices;
    }

    /**
     * Lets callers find out whether rows are currently bound in selection mode.
     */
    public boolean isEditor() {
        return isEditor;
    }

    /**
     * Flips the flag only. Visible rows keep their old icons until rebound, while their click and
     * long-click handlers follow the new value at once.
     */
    public void setEditor(boolean editor) {
        isEditor = editor;
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setNeedShowRoomName(boolean needShowRoomName) {
        this.needShowRoomName = needShowRoomName;
    }

    /**
     * The listener is stored, not copied, and row events call it directly.
     */
    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh list of the entries whose isCheck() is true, keeping list order; when devices
     * is null it returns an empty list rather than null.
     */
    public List<HomeDevice> getAllCheckedDeviceList(){
        List<HomeDevice> list = new ArrayList<>();
        if(devices == null){
            return list;
        }
        for (HomeDevice device : devices) {
            if(device.isCheck()){
                list.add(device);
            }
        }
        return list;
    }

    @NonNull
    @Override
    public BaseDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Starts out null and is replaced only for the group and device view types.
        BaseDeviceViewHolder viewHolder = null;
        // Group entries get their own layout; each holder looks up its views once in its
        // constructor and reuses them on every bind.
        if (viewType == DEVICE_ITEM_TYPE_GROUP) {
            viewHolder = new DeviceGruopItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_user_home_device_gruop_list_item, parent, false));
        } else if (viewType == DEVICE_ITEM_TYPE_DEVICE) {
            viewHolder = new DeviceItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_fragment_list_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseDeviceViewHolder holder, int position) {
        // Delegates to the holder, which casts the entry at this position to the type that
        // getItemViewType picked for it.
        holder.onBindViewHolder(position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseDeviceViewHolder holder) {
        // 项目视图被分离时，清除其动画
        if (holder != null) {
            // Clears any view animation still attached to a row leaving the window, so a recycled
            // view does not carry it into its next bind.
            if (holder instanceof DeviceGruopItemViewHolder || holder instanceof DeviceItemViewHolder) {
                if (holder.itemView != null) {
                    holder.itemView.clearAnimation();
                }
            }
        }
        // The super call runs after the clear so the default detach handling sees a view with no
        // animation.
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as the device type and switches only for DeviceControlGroupData, so this method
        // yields only the group or device type.
        int type = DEVICE_ITEM_TYPE_DEVICE;
        // Read as Object so the instanceof check works for any subtype stored in the HomeDevice
        // list.
        Object obj = devices.get(position);
        if (obj instanceof DeviceControlGroupData) {
            type = DEVICE_ITEM_TYPE_GROUP;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Item count follows the live list, so adding or removing entries must be followed by a
        // notify call on this adapter.
        return devices.size();
    }

    public List<HomeDevice> getList() {
        return devices;
    }

    @Override
    public long getItemId(int position) {
        // Returns the base implementation, which gives RecyclerView.NO_ID unless stable ids are
        // provided elsewhere.
        return super.getItemId(position);
    }

    /**
     * 判断开关状态
     *
     * @return display 0-关闭， 1-打开
     */
    public Integer judgeDeviceStatus(List<DeviceData.DeviceProperty> propertyList) {
        // 判断开关状态,需要<动态>判断属性名称LightSwitch|PowerSwitch
        if (propertyList != null && !propertyList.isEmpty()) {
            // Properties are scanned in order, and the first one named LightSwitch, PowerSwitch or
            // WorkSwitch decides the result; later switch properties are ignored.
            for (DeviceData.DeviceProperty arr : propertyList) {
                if (arr.getIdentifier() != null && (arr.getIdentifier().equals("LightSwitch") || arr.getIdentifier().equals("PowerSwitch") || arr.getIdentifier().equals("WorkSwitch"))) {
                    try {
                        // A value of "1" yields 1 and "0" yields 0. A non-numeric value such as
                        // "on" throws, and the catch turns it into null, the same result as having
                        // no switch property.
                        Integer status = Integer.parseInt(arr.getValue());
                        Log.d(TAG, "judgeDeviceStatus status:" + status + " arr.identifier:" + arr.getIdentifier());
                        return status;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }

        // Null means no switch property was found, which is different from an explicit 0.
        return null;
    }

    /**
     * Common base so one adapter type can hold both row kinds; it is an inner class, so subclasses
     * can read devices, isEditor and listener directly.
     */
    public abstract class BaseDeviceViewHolder extends RecyclerView.ViewHolder {
        public BaseDeviceViewHolder(View view) {
            super(view);
        }

        /**
         * Called from the adapter's onBindViewHolder; implementations must set every view state,
         * because holders are recycled between positions.
         */
        public abstract void onBindViewHolder(int position);
    }

    /**
     * Row for a DeviceControlGroupData entry. It always shows the home icon, and its online state
     * and switch value come from the group's master device fields.
     */
    private class DeviceGruopItemViewHolder extends BaseDeviceViewHolder {

        private ImageView ivDeviceLogo;
        private TextView tvDeviceName;
        private ImageView ivAction;
        private ImageView ivSelect;
        private TextView list_item_room_name_tv;

        /**
         * All view lookups happen once here; onBindViewHolder only updates these references.
         */
        public DeviceGruopItemViewHolder(View view) {
            super(view);
            ivDeviceLogo = view.findViewById(R.id.iv_device_logo);
            tvDeviceName = view.findViewById(R.id.tv_device_name);
            list_item_room_name_tv = view.findViewById(R.id.list_item_room_name_tv);
            ivAction = view.findViewById(R.id.iv_device_action);
            ivSelect = view.findViewById(R.id.iv_device_select);
        }

        @Override
        public void onBindViewHolder(int position) {
            // This cast is safe only because getItemViewType returns the group type for exactly
            // these entries.
            DeviceControlGroupData device = (DeviceControlGroupData) devices.get(position);
            ivDeviceLogo.setImageResource(R.drawable.group_ic_home);
            tvDeviceName.setText(device.getName());
            // Both branches set visibility, so a recycled row never keeps the room label from its
            // previous entry.
            if (needShowRoomName && !TextUtils.isEmpty(device.getRoomName())) {
                list_item_room_name_tv.setVisibility(View.VISIBLE);
                list_item_room_name_tv.setText(device.getRoomName());
            } else {
                list_item_room_name_tv.setVisibility(View.GONE);
            }
            // Sets the icon, alpha and enabled state before the log line, so the log reports the
            // state just applied.
            updateDevice(isEditor, device);
            Log.d(TAG, "检查action的可用状态-" + tvDeviceName.getText() + "->" + ivAction.isEnabled());
            // A new listener is set on each bind. It reads getAdapterPosition() at click time
            // instead of capturing position, because entries can move after binding.
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    Log.d(TAG, "执行action-位置->" + adapterPosition);
                    if (adapterPosition != RecyclerView.NO_POSITION
                            && devices != null
                            && devices.size() > adapterPosition) {
                        // Passes the icon's selected state, which updateDevice sets to true only
                        // when the switch reads 1. The listener gets the current state and decides
                        // what to toggle.
                        listener.onClickAction(ivAction.isSelected(), devices.get(adapterPosition), adapterPosition);
                    }
                }
            });

            //选择图标闭包
            if (isEditor) {
                ivSelect.setVisibility(View.VISIBLE);
                // The selection mark mirrors the entry's check flag; rows show a change to that
                // flag only after rebinding.
                ivSelect.setSelected(device.isCheck());
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            //收拾点击, 动画后点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap on the row body does nothing, so selection goes only
                    // through the selection icon.
                    if (!isEditor) {
                        ClickAnimation.setAnimation(v, new ClickAnimation.OnClickAnimation() {
                            @Override
                            public void animationStart(Animation animation) {

                            }

                            @Override
                            public void animationEnd(Animation animation) {
                                // The position is read again when the animation ends, because the
                                // list may have changed while the animation ran.
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION
                                        && devices != null
                                        && devices.size() > position) {
                                    listener.onClickItem(devices.get(position), position);
                                }
                            }

                            @Override
                            public void animationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

            //编辑模式，勾选闭包
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION
                            && devices != null
                            && devices.size() > position) {
                        // Only reports the tap. Flipping the entry's check flag and rebinding the
                        // row are left to the listener.
                        listener.onClickSelect(devices.get(position), position);
                    }
                }
            });
            //长按设备闭包
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isEditor) {
                        // Uses the same position check as the click handlers, so a long press on a
                        // row being removed is dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION
                                && devices.size() > position) {
                            listener.onClickLongItem(devices.get(position), position);
                        }
                    }
                    // Outside edit mode the long press is consumed, so the normal click is not
                    // delivered as well when the finger lifts.
                    return !isEditor;
                }
            });
        }

        /**
         * Sets the row's icons, alpha and enabled state from the edit flag, the merged online
         * status and the master device's switch value. In edit mode the action icon is hidden and
         * the row stays at full alpha. Otherwise it shows the action icon, then online gives full
         * alpha with an on or off icon, offline gives 0.4 alpha with a disabled off icon, and
         * unknown hides the action.
         */
        private void updateDevice(boolean isEditor, DeviceControlGroupData device) {
            if (isEditor) {
                ivSelect.setVisibility(View.VISIBLE);
                ivAction.setVisibility(View.GONE);
                itemView.setAlpha(1f);
            } else {
                ivSelect.setVisibility(View.GONE);
                ivAction.setVisibility(View.VISIBLE);
                // The cloud status may be null; mergeStatus treats null as giving no opinion, not
                // as offline.
                Integer cloudStatus = device.getMasterDeviceNetStatus();
                int status = mergeStatus(device.getMasterDeviceLocalStatus(), cloudStatus);
                if (status == DEVICE_STATUS_ONLINE) {
                    itemView.setAlpha(1f);
                    ivAction.setEnabled(true);
                    // judgeDeviceSwitch never returns null on its paths, so unboxing to int here
                    // cannot fail.
                    int switchStats = judgeDeviceSwitch(device);
                    Log.d(TAG, "judgeDeviceStatus switchStats status:" + switchStats);
                    if (switchStats == 1) {
                        // Only the on icon is tinted with the theme color; the off icon is shown
                        // as the plain resource.
                        ivAction.setImageDrawable(tint(R.drawable.ilop_device_icon_status_open));
                        ivAction.setSelected(true);
                    } else {
                        ivAction.setImageResource(R.drawable.ilop_device_icon_status_close);
                        ivAction.setSelected(false);
                    }
                } else if (status == DEVICE_STATUS_OFFLINE) {
                    // The action is disabled, so a tap on the greyed icon does not reach
                    // onClickAction.
                    itemView.setAlpha(0.4f);
                    ivAction.setEnabled(false);
                    ivAction.setImageResource(R.drawable.ilop_device_icon_status_close);
                } else if (status == DEVICE_STATUS_DISABLE) {
                    // In the unknown state the action icon is hidden rather than disabled, and the
                    // row is dimmed like an offline row.
                    ivAction.setVisibility(View.GONE);
                    itemView.setAlpha(0.4f);
                }
            }
        }

        /**
         * 返回在离线状态
         * 0：未激活 1：在线 2：异常 3：离线
         * 合并规则：云端在线或本地Online -> 在线；否则云端离线或本地Offline -> 离线；其他 -> 未知
         *
         * @return 1在线, 3离线, -1未知
         */
        private int mergeStatus(String local, Integer cloud) {
            Log.d(TAG, "===>-app-准备合并在离线状态,localStatus:" + local + ",netStatus:" + cloud);
            // The cloud saying online wins first. For example, cloud 1 with local "Offline" gives
            // online.
            if (cloud != null) {
                if (cloud == DEVICE_STATUS_ONLINE) {
                    return DEVICE_STATUS_ONLINE;
                }
            }

            if (local != null) {
                // A local "Online" wins over a cloud offline. For example, cloud 3 with local
                // "Online" gives online.
                if ("Online".equals(local)) {
                    return DEVICE_STATUS_ONLINE;
                }
            }
            // This is reached only when neither side said online. For example, cloud 3 with local
            // null gives offline, and cloud null with local "Offline" gives offline.
            if ((cloud != null && cloud == DEVICE_STATUS_OFFLINE)
                    || (local != null && local.equals("Offline"))) {
                return DEVICE_STATUS_OFFLINE;
            }
            // Cloud 0 or 2 returns the unknown value here, which is the same as the final fallback
            // for every other case. For example, cloud null with local null gives -1.
            if (cloud != null) {
                if (cloud == 0 || cloud == 2) {
                    return DEVICE_STATUS_DISABLE;
                }
            }
            return DEVICE_STATUS_DISABLE;
        }

        /**
         * Loads the drawable with the application context and tints it with the theme's main
         * color; used for the on icons.
         */
        private Drawable tint(int resource) {
            int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
            return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), resource), color);
        }

        /**
         * 判断开关状态
         *
         * @return display 0-关闭， 1-打开
         */
        public Integer judgeDeviceSwitch(DeviceControlGroupData device) {
            String switchValue = "0";
            // The iot id is mapped to a local UUID; a non-empty result sends the lookup down the
            // direct-connection branch.
            String deviceUUID = MXPreference.INSTANCE.getUUIDByIotId(device.getMasterDeviceIotId());
            if (!deviceUUID.isEmpty()) {
                //直连设备
                boolean isOnline = DeviceDataCenter.getInstance().isDeviceOnline(deviceUUID);
                if (isOnline) {
                    //  局域网状态时
                    switchValue = DeviceDataCenter.getInstance().getDeviceSwitchMap().get(deviceUUID);
                    Log.d(TAG, "judgeDeviceStatus location status:" + switchValue);
                    return Integer.parseInt(switchValue == null ? "0" : switchValue);
                } else {
                    // When the device is not reachable on the LAN, the group's stored switch value
                    // is used, and null becomes 0.
                    if (device.getSwitchValue() != null) {
                        return device.getSwitchValue();
                    }
                    return 0;
                }
            } else {
                // Devices with no UUID mapping rely only on the group's stored switch value, again
                // with 0 for null.
                if (device.getSwitchValue() != null) {
                    return device.getSwitchValue();
                }
                return 0;
            }
        }
    }

    /**
     * Row for a single DeviceData entry. Product configuration decides whether it shows the switch
     * action icon, the wifi icon or neither, and the merged online status then sets their images
     * and the row's alpha.
     */
    public class DeviceItemViewHolder extends BaseDeviceViewHolder {
        private ImageView ivDeviceLogo;
        private TextView tvDeviceName;
        private TextView list_item_room_name_tv;
        private ImageView ivAction;
        private ImageView ivSelect;
        private ImageView ivWifi;

        public DeviceItemViewHolder(View view) {
            super(view);
            ivDeviceLogo = view.findViewById(R.id.iv_device_logo);
            tvDeviceName = view.findViewById(R.id.tv_device_name);
            list_item_room_name_tv = view.findViewById(R.id.list_item_room_name_tv);
            ivWifi = view.findViewById(R.id.device_iv_wifi);
            ivAction = view.findViewById(R.id.iv_device_action);
            ivSelect = view.findViewById(R.id.iv_device_select);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Safe because every entry that is not a DeviceControlGroupData is given the device
            // view type.
            DeviceData device = (DeviceData) devices.get(position);
            // The product image is loaded by a shared helper, so the loading and caching rules
            // live there, not in this holder.
            DeviceCommonUtil.showDeviceImage(ivDeviceLogo, device.getProductImage());
            // The nickname is preferred; an empty or null nickname falls back to the product name.
            tvDeviceName.setText(TextUtils.isEmpty(device.getNickName()) ? device.getProductName() : device.getNickName());
            if (needShowRoomName && !TextUtils.isEmpty(device.getRoomName())) {
                list_item_room_name_tv.setVisibility(View.VISIBLE);
                list_item_room_name_tv.setText(device.getRoomName());
            } else {
                list_item_room_name_tv.setVisibility(View.GONE);
            }
            //刷新状态、图标
            updateDevice(isEditor, device);
            Log.d(TAG, "检查action的可用状态-" + tvDeviceName.getText() + "->" + ivAction.isEnabled());
            // Same position re-check as the group row. The selected flag passed on reflects the
            // switch state that updateDevice last drew.
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    Log.d(TAG, "执行action-位置->" + adapterPosition);
                    if (adapterPosition != RecyclerView.NO_POSITION
                            && devices != null
                            && devices.size() > adapterPosition) {
                        listener.onClickAction(ivAction.isSelected(), devices.get(adapterPosition), adapterPosition);
                    }
                }
            });

            //选择图标闭包
            if (isEditor) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(device.isCheck());
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            //收拾点击, 动画后点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside edit mode the listener is called only after the press animation
                    // ends; a tap in edit mode is ignored.
                    if (!isEditor) {
                        ClickAnimation.setAnimation(v, new ClickAnimation.OnClickAnimation() {
                            @Override
                            public void animationStart(Animation animation) {

                            }

                            @Override
                            public void animationEnd(Animation animation) {
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION
                                        && devices != null
                                        && devices.size() > position) {
                                    listener.onClickItem(devices.get(position), position);
                                }
                            }

                            @Override
                            public void animationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

            //编辑模式，勾选闭包
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION
                            && devices != null
                            && devices.size() > position) {
                        // Selection taps go to the listener, which owns changing isCheck and
                        // refreshing the row.
                        listener.onClickSelect(devices.get(position), position);
                    }
                }
            });

            //长按设备闭包
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In edit mode the long press is ignored and not consumed.
                    if (!isEditor) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION
                                && devices.size() > position) {
                            listener.onClickLongItem(devices.get(position), position);
                        }
                    }
                    // Consumed outside edit mode, so the row's click handler does not also run
                    // after a long press.
                    return !isEditor;
                }
            });
        }

        /**
         * 设备状态和其它的状态合并
         * 在离线状态需要云端和本地计算最终的状态
         */
        private void updateDevice(boolean isEditor, DeviceData device) {
            // 底部显示
            if (isEditor) {
                // Edit mode hides both status icons and clears any dimming left from an earlier
                // offline bind.
                ivSelect.setVisibility(View.VISIBLE);
                ivWifi.setVisibility(View.GONE);
                ivAction.setVisibility(View.GONE);
                itemView.setAlpha(1f);
            } else {
                ivSelect.setVisibility(View.GONE);
                // Looks up the product's configuration by product key; when it is null, both
                // status icons are hidden further down.
                MxProduct product = ProductConfig.getMxProductByProductKey(device.getProductKey());
                if (product != null) {
                    // 设置设备在线状态
                    if (product.getStatus_config() == 3) {
                        // A status_config of 3 writes "Online" into the shared entry. It stays set
                        // after this bind, and mergeStatus then always reports online whatever the
                        // cloud says.
                        device.setLocalStatus("Online");
                    }

                    // The first configured icon's type picks the indicator: 1 shows the switch
                    // action, 2 shows the wifi icon, and 0 or any other value shows neither.
                    if (!product.getIcon().isEmpty() && product.getIcon().get(0) != null) {
                        switch (product.getIcon().get(0).getType()) {
                            case 1:
                                ivAction.setVisibility(View.VISIBLE);
                                ivWifi.setVisibility(View.GONE);
                                break;
                            case 2:
                                ivAction.setVisibility(View.GONE);
                                ivWifi.setVisibility(View.VISIBLE);
                                break;
                            case 0:
                            default:
                                ivAction.setVisibility(View.GONE);
                                ivWifi.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        // With no icon configured, the row shows no status indicator at all,
                        // whatever the online state.
                        Log.e(TAG, device.getProductName() + "-->云端icon未配置");
                        ivAction.setVisibility(View.GONE);
                        ivWifi.setVisibility(View.GONE);
                    }

                } else {
                    // An unknown product key also hides both indicators.
                    ivAction.setVisibility(View.GONE);
                    ivWifi.setVisibility(View.GONE);
                }
                //页面更新, ilop_device_icon_status_open 表示开启 ilop_device_icon_status_close关闭
                Integer cloudStatus = device.getStatus();
                // Merged after the icon choice, so the branches below only restyle whichever icons
                // that choice made visible.
                int status = mergeStatus(device.getLocalStatus(), cloudStatus);
                if (status == DEVICE_STATUS_ONLINE) {
                    itemView.setAlpha(1f);
                    ivAction.setEnabled(true);
                    // The switch value is read only when the action icon is showing; wifi-type
                    // rows never call judgeDeviceSwitch.
                    if (ivAction.getVisibility() == View.VISIBLE) {
                        int switchStats = judgeDeviceSwitch(device);
                        Log.d(TAG, "judgeDeviceStatus switchStats status:" + switchStats);
                        if (switchStats == 1) {
                            ivAction.setImageDrawable(tint(R.drawable.ilop_device_icon_status_open));
                            ivAction.setSelected(true);
                        } else {
                            ivAction.setImageResource(R.drawable.ilop_device_icon_status_close);
                            ivAction.setSelected(false);
                        }
                    }
                    if (ivWifi.getVisibility() == View.VISIBLE) {
                        // An online wifi-type row gets the tinted open wifi icon.
                        ivWifi.setImageDrawable(tint(R.drawable.ilop_device_wifi_status_open));
                    }
                } else if (status == DEVICE_STATUS_OFFLINE) {
                    itemView.setAlpha(0.4f);
                    if (ivAction.getVisibility() == View.VISIBLE) {
                        // Offline disables the action icon only if it is visible; a hidden icon
                        // keeps its previous enabled state until it is shown and reset on an
                        // online bind.
                        ivAction.setEnabled(false);
                        ivAction.setImageResource(R.drawable.ilop_device_icon_status_close);
                    }
                    if (ivWifi.getVisibility() == View.VISIBLE) {
                        ivWifi.setImageResource(R.drawable.ilop_device_wifi_status_close);
                    }
                } else if (status == DEVICE_STATUS_DISABLE) {
                    // Unknown status hides both icons even when the product config asked for one,
                    // and dims the row.
                    ivWifi.setVisibility(View.GONE);
                    ivAction.setVisibility(View.GONE);
                    itemView.setAlpha(0.4f);
                }
            }
        }

        /**
         * 返回在离线状态
         * 0：未激活 1：在线 2：异常 3：离线
         * 合并规则：云端在线或本地Online -> 在线；否则云端离线或本地Offline -> 离线；其他 -> 未知
         *
         * @return 1在线, 3离线, -1未知
         */
        private int mergeStatus(String local, Integer cloud) {
            // Same merge rules as the group row's mergeStatus. For example, local "Online" set
            // from status_config 3 with cloud 3 gives online.
            Log.d(TAG, "===>-app-准备合并在离线状态,localStatus:" + local + ",netStatus:" + cloud);
            if (cloud != null) {
                if (cloud == DEVICE_STATUS_ONLINE) {
                    return DEVICE_STATUS_ONLINE;
                }
            }

            if (local != null) {
                if ("Online".equals(local)) {
                    return DEVICE_STATUS_ONLINE;
                }
            }
            if ((cloud != null && cloud == DEVICE_STATUS_OFFLINE)
                    || (local != null && local.equals("Offline"))) {
                return DEVICE_STATUS_OFFLINE;
            }
            if (cloud != null) {
                if (cloud == 0 || cloud == 2) {
                    return DEVICE_STATUS_DISABLE;
                }
            }
            return DEVICE_STATUS_DISABLE;
        }

        /**
         * Same theme-color tint as the group holder, applied to both the on switch icon and the
         * open wifi icon.
         */
        private Drawable tint(int resource) {
            int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
            return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), resource), color);
        }

        /**
         * 判断开关状态
         *
         * @return display 0-关闭， 1-打开
         */
        public Integer judgeDeviceSwitch(DeviceData device) {
            // 判断开关状态,需要<动态>判断属性名称LightSwitch|PowerSwitch
            List<DeviceData.DeviceProperty> switchList = device.getPropertyList();
            // Only the first property named LightSwitch, PowerSwitch or WorkSwitch is used; with
            // no such property the result is 0.
            if (switchList != null && !switchList.isEmpty()) {
                for (DeviceData.DeviceProperty arr : switchList) {
                    if (arr.getIdentifier() != null && (arr.getIdentifier().equals("LightSwitch") || arr.getIdentifier().equals("PowerSwitch") || arr.getIdentifier().equals("WorkSwitch"))) {
                        String switchValue;
                        try {
                            // For a directly connected device that is online on the LAN, the live
                            // switch map takes precedence over the cloud property value.
                            String deviceUUID = MXPreference.INSTANCE.getUUIDByIotId(device.getIotId());
                            if (!deviceUUID.isEmpty()) {
                                //直连设备
                                boolean isOnline = DeviceDataCenter.getInstance().isDeviceOnline(deviceUUID);
                                if (isOnline) {
                                    // 局域网状态时
                                    switchValue = DeviceDataCenter.getInstance().getDeviceSwitchMap().get(deviceUUID);
                                    Log.d(TAG, "judgeDeviceStatus location status:" + switchValue);
                                    // A missing map entry is read as "0", so the device is shown
                                    // as off.
                                    return Integer.parseInt(switchValue == null ? "0" : switchValue);
                                }
                            }
                            // Reached when there is no UUID or the device is offline on the LAN,
                            // so the property value decides.
                            if (arr.getValue() == null) {
                                return 0;
                            }
                            // Only the exact string "1" counts as on; for example "2", "true" or
                            // "" all give 0.
                            switchValue = "1".equals(arr.getValue()) ? "1" : "0";
                            Log.d(TAG, "judgeDeviceStatus status:" + switchValue + " arr.identifier:" + arr.getIdentifier());
                            return Integer.parseInt(switchValue);

                        } catch (Exception e) {
                            // Any exception thrown in the lookup, such as a non-numeric value in
                            // the switch map, is reported as off.
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }


    }


    /**
     * Callbacks for user actions on rows. Positions are adapter positions checked against the list
     * size just before each call.
     */
    public interface OnClickItemListener {
        /**
         * Called only outside edit mode, after the row's press animation has finished.
         */
        void onClickItem(HomeDevice device, int position);

        /**
         * status is the action icon's selected state at tap time, which is true when the row was
         * last drawn as switched on.
         */
        void onClickAction(boolean status, HomeDevice device, int position);

        /**
         * Called on a tap of the selection icon, which is visible only in edit mode.
         */
        void onClickSelect(HomeDevice device, int position);

        /**
         * Called only outside edit mode, and the long press is then consumed.
         */
        void onClickLongItem(HomeDevice device, int position);

        void onEmptyAdd();
    }


}
