/*
 * Renders the actions of an automation being created as RecyclerView rows, using the same
 * two-layout split as the trigger and condition adapter: device property and message entries get
 * the device layout, everything else the scene layout. Binding picks a branch by the entry's
 * concrete class: device services, device properties (including group masters, virtual buttons and
 * colour values), scenes, custom messages and device messages. Device property rows consult
 * DeviceDataCenter's group map and may overwrite the entry's nickname with the group name before
 * the title is shown. A status string from the entry then decides whether the row is dimmed and
 * whether taps reach the click listener.
 */
package com.belderix.bta.page.scene.create.automation;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.SceneIconLoadUtils;

import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;

public class CreateAutoActionAdapter extends RecyclerView.Adapter<CreateAutoActionAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied; its size is the row count.
     */
    private List<TCA> tcaActions;
    /**
     * Null until set; taps are then ignored.
     */
    private SceneRecyclerViewItemClickListener recyclerViewItemClickListener;

    /**
     * Null until set; long presses then return false.
     */
    private SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener;

    public CreateAutoActionAdapter(List<TCA> tcaActions) {
        this.tcaActions = tcaActions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType below: 1 selects the device layout, anything else
        // the scene layout.
        if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_data_layout, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_scene_data_layout, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A DeviceServiceAction matches neither class here, so it gets type 2 and the scene layout
        // even though its row shows a device icon and name.
        if (tcaActions.get(position) instanceof DevicePropertyAction || tcaActions.get(position) instanceof DeviceMessageAction) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return tcaActions.size();
    }

    public void setRecyclerViewItemClickListener(SceneRecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public void setRecyclerViewItemLongClickListener(SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener) {
        this.recyclerViewItemLongClickListener = recyclerViewItemLongClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View tcaRootView;
        private ImageView deviceIconIV;
        private TextView deviceNameTV;
        private TextView conditionDescribeTV;

        /**
         * onBindViewHolder and setHsvColor use these views without null checks, so both layouts
         * must define all four ids.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tcaRootView = itemView.findViewById(R.id.tcaRootView);
            deviceIconIV = itemView.findViewById(R.id.deviceIconIV);
            deviceNameTV = itemView.findViewById(R.id.deviceNameTV);
            conditionDescribeTV = itemView.findViewById(R.id.conditionDescribeTV);
        }

        /**
         * Each branch fills icon, title and description and picks a status; the device property
         * and device message branches also reset the colour filter and compound drawables that
         * another row may have left on this reused holder.
         */
        public void onBindViewHolder(final int position) {
            TCA tca = tcaActions.get(position);
            String status;
            if (tca instanceof DeviceServiceAction) {
                //设备服务执行
                DeviceServiceAction action = (DeviceServiceAction) tca;
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default)
                        .error(R.drawable.component_device_icon_default);
                // Glide shows the placeholder while loading and the error drawable if the load
                // fails or the URL is null.
                Glide.with(itemView.getContext()).load(action.getImageUrl()).apply(options).into(deviceIconIV);
                if (!TextUtils.isEmpty(action.getNickName())) {
                    deviceNameTV.setText(action.getNickName());
                } else {
                    deviceNameTV.setText(action.getDeviceName());
                }
                // Service rows show only the identifier name, with no value or compare symbol.
                conditionDescribeTV.setText(action.getIdentifierName());
                status = action.getStatus();
            } else if (tca instanceof DevicePropertyAction) {

                DevicePropertyAction deviceAction = (DevicePropertyAction) tca;
                // The iotId is looked up among group master nodes; a hit means the action targets
                // a group, shown with the home icon and the group name instead of a device
                // picture.
                MxGroupNode groupNode = DeviceDataCenter.getInstance().getGroupMasterNodeHashMap().get(deviceAction.getIotId());
                if (groupNode != null) {
                    // Clearing first cancels any Glide load still pending for this ImageView from
                    // an earlier row, which would otherwise replace the fixed drawable when it
                    // finished.
                    Glide.with(itemView.getContext()).clear(deviceIconIV);
                    deviceIconIV.setImageResource(R.drawable.group_ic_home);
                    // Writes into the action object itself, so the group name becomes its
                    // nickname, is picked up by the title code below and stays on the entry in the
                    // list after the row scrolls away.
                    deviceAction.setNickName(groupNode.getGroupName());
                } else {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.component_device_icon_default)
                            .error(R.drawable.component_device_icon_default);
                    Glide.with(itemView.getContext()).load(deviceAction.getImageUrl()).apply(options).into(deviceIconIV);
                }

                // Reset here because setHsvColor attaches a swatch to this view and holders are
                // reused across rows.
                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (deviceAction.isVirtualButtonType()) {
                    // A button not found when the automation loaded has no colour and no tint.
                    deviceIconIV.setColorFilter(null);
                    if (!TextUtils.isEmpty(deviceAction.getVirtualButtonImageColor())) {
                        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
                        // throws IllegalArgumentException on other text, so a non-empty colour
                        // string must be in a form it understands.
                        deviceIconIV.setColorFilter(Color.parseColor(deviceAction.getVirtualButtonImageColor()));
                    }
                    // A virtual button row always reads as executing a scene, whatever property
                    // values it carries.
                    conditionDescribeTV.setText(itemView.getContext().getString(R.string.scene_list_scene_execute));
                } else {
                    deviceIconIV.setColorFilter(null);
                    // Same description rules as the trigger adapter, except that a colour property
                    // (identifier equal to IDENTIFIER_HSVCOLORHEX) becomes a swatch in every
                    // branch, whatever the compare symbol. getIdentifier must be non-null whenever
                    // the identifier name is non-empty.
                    if (!TextUtils.isEmpty(deviceAction.getIdentifierName())) {


                        if (!TextUtils.isEmpty(deviceAction.getCompareSymbol())) {

                            if (!TextUtils.isEmpty(deviceAction.getValueDescription())
                                    && "==".equals(deviceAction.getCompareSymbol())) {

                                if (deviceAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                    setHsvColor(deviceAction);
                                } else {
                                    conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValueDescription());
                                }
                            } else {
                                if ("==".equals(deviceAction.getCompareSymbol())) {
                                    if (deviceAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                        setHsvColor(deviceAction);
                                    } else {
                                        conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValue());
                                    }
                                } else {
                                    if (deviceAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                        setHsvColor(deviceAction);
                                    } else {
                                        conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        // Example: name Temperature, symbol "<", value 20 gives
                                        // Temperature, the text compareSymbolToString returns for
                                        // "<", then " - 20".
                                        String compareSymbolString = Util.compareSymbolToString(deviceAction.getCompareSymbol());
                                        conditionDescribeTV.setText(deviceAction.getIdentifierName() + " " + compareSymbolString + " - " + deviceAction.getValue());
                                    }
                                }
                            }
                        } else {
                            if (deviceAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                setHsvColor(deviceAction);
                            } else {
                                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValueDescription());
                            }
                        }
                    } else {
                        // No identifier name means a blank description; the swatch was already
                        // cleared above.
                        conditionDescribeTV.setText("");
                    }

                }
                // Runs after the group lookup so a group's name, stored as nickname, takes
                // precedence over the device name.
                if (!TextUtils.isEmpty(deviceAction.getNickName())) {
                    deviceNameTV.setText(deviceAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceAction.getDeviceName());
                }
                status = deviceAction.getStatus();
            } else if (tca instanceof SceneAction) {
                SceneAction sceneAction = (SceneAction) tca;
                // Icon and colour both go to SceneIconLoadUtils to draw the scene's icon; the
                // description is the fixed execute-scene text.
                SceneIconLoadUtils.loadSceneIcon(itemView.getContext(), deviceIconIV, sceneAction.getIcon(), sceneAction.getColor());
                deviceNameTV.setText(sceneAction.getName());
                conditionDescribeTV.setText(itemView.getContext().getResources().getString(R.string.scene_list_scene_execute));
                status = sceneAction.getStatus();
            } else if (tca instanceof SmsAction) {
                SmsAction smsAction = (SmsAction) tca;
                deviceNameTV.setText(itemView.getContext().getResources().getString(R.string.scene_send_custom_message));
                conditionDescribeTV.setText(smsAction.getSmsContent());
                // Cleared for the same reason as in the group branch before setting the fixed SMS
                // drawable.
                Glide.with(itemView.getContext()).clear(deviceIconIV);
                deviceIconIV.setImageResource(R.drawable.scene_create_auto_sms_action_img);
                // Custom messages carry no status and always show enabled.
                status = "1";
            } else if (tca instanceof DeviceMessageAction) {
                DeviceMessageAction deviceMessageAction = (DeviceMessageAction) tca;
                if (!TextUtils.isEmpty(deviceMessageAction.getNickName())) {
                    deviceNameTV.setText(deviceMessageAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceMessageAction.getDeviceName());
                }

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default)
                        .error(R.drawable.component_device_icon_default);
                Glide.with(itemView.getContext()).load(deviceMessageAction.getImage()).apply(options).into(deviceIconIV);
                conditionDescribeTV.setText(itemView.getContext().getResources().getString(R.string.scene_send_device_message));
                // Removes any tint or swatch a device property row left on this holder.
                deviceIconIV.setColorFilter(null);
                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                status = deviceMessageAction.getStatus();
            } else {
                // Other kinds get no view updates and are shown enabled.
                status = "1";
            }

            // Status "2" or "0" dims the row to half opacity and removes the click listener; any
            // other value, including null, restores full opacity and a forwarding listener. Both
            // paths set both, since the holder may carry the previous row's state.
            if ("2".equals(status) || "0".equals(status)) {
                itemView.setAlpha(0.5f);
                tcaRootView.setOnClickListener(null);
            } else {
                itemView.setAlpha(1.0f);
                // The listener reports the position captured at bind time, not the holder's
                // current adapter position.
                tcaRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerViewItemClickListener != null) {
                            recyclerViewItemClickListener.onItemClick(position);
                        }
                    }
                });
            }

            // Long press is wired for every row, dimmed or not, and its result is the listener's
            // return value.
            tcaRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (recyclerViewItemLongClickListener != null) {
                        return recyclerViewItemLongClickListener.onItemLongClick(position);
                    } else {
                        return false;
                    }
                }
            });

        }

        /**
         * Shows the property's colour as a 50 by 50 pixel oval to the right of the identifier name
         * instead of printing the value, with 5 pixels between text and oval. getValue must be a
         * decimal integer string, or Integer.valueOf throws NumberFormatException; the integer is
         * used as an ARGB colour, e.g. "-65536" is 0xFFFF0000, opaque red.
         */
        private void setHsvColor(DevicePropertyAction deviceAction) {
            GradientDrawable mGroup = new GradientDrawable();
            mGroup.setShape(GradientDrawable.OVAL);
            mGroup.setColor(Integer.valueOf(deviceAction.getValue()));
            mGroup.setSize(50, 50);
            //设置复合drawable的位置及大小
            conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, mGroup, null);
            //设置text和复合drawable间距
            conditionDescribeTV.setCompoundDrawablePadding(5);
            conditionDescribeTV.setText(deviceAction.getIdentifierName());
        }
    }
}
