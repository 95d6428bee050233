/*
 * Shows each action of the given list as a row with a device icon, a name and a description.
 * Property and message actions use one layout and all others another, but a single ViewHolder
 * class serves both, looking up the same ids. Binding chooses the icon: a group icon when the
 * action's iotId is a group master node, otherwise a Glide-loaded image. It builds the description
 * from the property's compare symbol, value and HSV colour. Rows whose status is "2" or "0" are
 * dimmed and lose their click handler.
 */
package com.belderix.bta.page.scene.create.scene;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.create.BaseTCARecyclerViewAdapter;
import com.belderix.bta.page.scene.create.BaseViewHolder;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;

import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;

public class CreateSceneActionAdapter extends BaseTCARecyclerViewAdapter {

    /**
     * The list is kept as given, so later additions by its owner show after the usual RecyclerView
     * notify call.
     */
    public CreateSceneActionAdapter(List<TCA> deviceActions) {
        this.deviceActions = deviceActions;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_data_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_scene_data_layout, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for property and message actions, 2 for the rest; onCreateViewHolder picks the
        // layout from this number.
        if (deviceActions.get(position) instanceof DevicePropertyAction || deviceActions.get(position) instanceof DeviceMessageAction) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads its own data from deviceActions by position.
        holder.onBindViewHolder(position);
    }

    public class ViewHolder extends BaseViewHolder {

        private View tcaRootView;
        private ImageView deviceIconIV;
        private TextView deviceNameTV;
        private TextView conditionDescribeTV;

        public ViewHolder(View view) {
            super(view);
            // Both inflated layouts must contain these four ids, since this one holder class is
            // used for both.
            tcaRootView = view.findViewById(R.id.tcaRootView);
            deviceIconIV = view.findViewById(R.id.deviceIconIV);
            deviceNameTV = view.findViewById(R.id.deviceNameTV);
            conditionDescribeTV = view.findViewById(R.id.conditionDescribeTV);
        }

        @Override
        public void onBindViewHolder(int position) {
            TCA tca = (TCA) deviceActions.get(position);
            // "2" and "0" mark actions that can't be executed; anything else counts as valid
            String actionStatus = "1";
            if (tca instanceof DeviceServiceAction) {
                DeviceServiceAction deviceInvokeServiceAction = (DeviceServiceAction) tca;
                // The default icon appears while loading and whenever the URL is empty or fails to
                // load.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
                Glide.with(itemView.getContext()).load(deviceInvokeServiceAction.getImageUrl()).apply(requestOptions).into(deviceIconIV);
                if (!TextUtils.isEmpty(deviceInvokeServiceAction.getNickName())) {
                    deviceNameTV.setText(deviceInvokeServiceAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceInvokeServiceAction.getDeviceName());
                }
                conditionDescribeTV.setText(deviceInvokeServiceAction.getIdentifierName());
                actionStatus = deviceInvokeServiceAction.getStatus();
            } else if (tca instanceof DevicePropertyAction) {
                DevicePropertyAction devicePropertyAction = (DevicePropertyAction) tca;
                // The iotId is looked up among group master nodes; a hit means the row stands for
                // a device group.
                MxGroupNode mxGroupNodeTmp = (MxGroupNode) DeviceDataCenter.getInstance().getGroupMasterNodeHashMap().get(devicePropertyAction.getIotId());
                if (mxGroupNodeTmp != null) {
                    // Clearing Glide first stops a pending load from a recycled row overwriting
                    // the group icon.
                    Glide.with(itemView.getContext()).clear(deviceIconIV);
                    deviceIconIV.setImageResource(R.drawable.group_ic_home);
                    // This writes the group name into the action itself, so the name shown below
                    // uses it.
                    devicePropertyAction.setNickName(mxGroupNodeTmp.getGroupName());
                } else {
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.component_device_icon_default).error(R.drawable.component_device_icon_default);
                    Glide.with(itemView.getContext()).load(devicePropertyAction.getImageUrl()).apply(requestOptions).into(deviceIconIV);
                }
                if (devicePropertyAction.isVirtualButtonType()) {
                    // The tint must be a colour string Color.parseColor accepts, or binding
                    // throws. A button not found when the scene loaded has no colour and no tint.
                    deviceIconIV.setColorFilter(null);
                    if (!TextUtils.isEmpty(devicePropertyAction.getVirtualButtonImageColor())) {
                        deviceIconIV.setColorFilter(Color.parseColor(devicePropertyAction.getVirtualButtonImageColor()));
                    }
                    // Clears an HSV swatch a recycled row may have left on the description.
                    conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    conditionDescribeTV.setText(itemView.getContext().getString(R.string.scene_list_scene_execute));
                } else {
                    // Removes a tint left by a virtual button row previously bound to this holder.
                    deviceIconIV.setColorFilter(null);
                    if (!TextUtils.isEmpty(devicePropertyAction.getIdentifierName())) {
                        if (!TextUtils.isEmpty(devicePropertyAction.getCompareSymbol())) {
                            // Example: identifier name "Power", symbol "==", description "On"
                            // gives "Power - On".
                            if (!TextUtils.isEmpty(devicePropertyAction.getValueDescription()) && "==".equals(devicePropertyAction.getCompareSymbol())) {
                                if (devicePropertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                    setHsvColor(devicePropertyAction);
                                } else {
                                    conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    conditionDescribeTV.setText(devicePropertyAction.getIdentifierName() + " - " + devicePropertyAction.getValueDescription());
                                }
                            } else {
                                // With "==" but no description, the raw value is shown instead,
                                // e.g. "Power - 1".
                                if ("==".equals(devicePropertyAction.getCompareSymbol())) {
                                    if (devicePropertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                        setHsvColor(devicePropertyAction);
                                    } else {
                                        conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        conditionDescribeTV.setText(devicePropertyAction.getIdentifierName() + " - " + devicePropertyAction.getValue());
                                    }
                                } else {
                                    // Other symbols are turned into display text by
                                    // Util.compareSymbolToString and placed between name and
                                    // value.
                                    if (devicePropertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                        setHsvColor(devicePropertyAction);
                                    } else {
                                        conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        String symbol = Util.compareSymbolToString(devicePropertyAction.getCompareSymbol());
                                        conditionDescribeTV.setText(devicePropertyAction.getIdentifierName() + " " + symbol + " - " + devicePropertyAction.getValue());
                                    }
                                }
                            }
                        } else {
                            // With no compare symbol at all, the value description is used.
                            if (devicePropertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                setHsvColor(devicePropertyAction);
                            } else {
                                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                conditionDescribeTV.setText(devicePropertyAction.getIdentifierName() + " - " + devicePropertyAction.getValueDescription());
                            }
                        }
                    } else {
                        // Without an identifier name the description is blanked, so stale text
                        // from recycling is not shown.
                        conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        conditionDescribeTV.setText("");
                    }
                }
                // Group rows reach here with the group name already set as nickname.
                if (!TextUtils.isEmpty(devicePropertyAction.getNickName())) {
                    deviceNameTV.setText(devicePropertyAction.getNickName());
                } else {
                    deviceNameTV.setText(devicePropertyAction.getDeviceName());
                }
                actionStatus = devicePropertyAction.getStatus();
            }

            // Invalid rows are shown at half opacity and cannot be tapped, but the long-press
            // handler below is still attached.
            if ("2".equals(actionStatus) || "0".equals(actionStatus)) {
                itemView.setAlpha(0.5f);
                tcaRootView.setOnClickListener(null);
            } else {
                itemView.setAlpha(1f);
                // Reports the position captured at bind time to the click listener held by the
                // base adapter.
                tcaRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recyclerViewItemClickListener != null) {
                            recyclerViewItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
            tcaRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recyclerViewItemLongClickListener != null) {
                        return recyclerViewItemLongClickListener.onItemLongClick(position);
                    }
                    // Without a listener the long press is not consumed.
                    return false;
                }
            });
        }

        /**
         * Draws the stored colour as a 50×50 px oval at the right end of the text, 5 px from it,
         * with only the identifier name as text. The value must be a decimal integer string
         * holding the colour, or Integer.valueOf throws.
         */
        private void setHsvColor(DevicePropertyAction devicePropertyAction) {
            GradientDrawable vacantDrawable = new GradientDrawable();
            vacantDrawable.setShape(GradientDrawable.OVAL);
            vacantDrawable.setColor(Integer.valueOf(devicePropertyAction.getValue()));
            vacantDrawable.setSize(50, 50);
            conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, vacantDrawable, null);
            conditionDescribeTV.setCompoundDrawablePadding(5);
            conditionDescribeTV.setText(devicePropertyAction.getIdentifierName());
        }
    }
}
