/*
 * Renders the trigger and condition entries of an automation being created as rows in a
 * RecyclerView. getItemViewType splits the shared TCA list into device rows (property or message)
 * and all other rows, and onCreateViewHolder inflates a different layout for each. The inner
 * ViewHolder fills the icon, title and description by checking the entry's concrete class, then
 * uses a status string to decide dimming and tap handling. The list given to the constructor is
 * kept by reference and read on every call, so whoever owns it must notify the adapter after
 * changing it. Click and long-click listeners are set through setters and read only when a row is
 * touched, so they may be attached after binding.
 */
package com.belderix.bta.page.scene.create.automation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.data.scene.TimePeriodAction;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.belderix.bta.scene.R;

import java.util.List;

public class CreateAtuoConitionOrTriggerAdapter extends RecyclerView.Adapter<CreateAtuoConitionOrTriggerAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied; its size is the row count and each index is one row.
     */
    private List<TCA> deviceActions;
    /**
     * May stay null; taps are then ignored.
     */
    private SceneRecyclerViewItemClickListener recyclerViewItemClickListener;

    /**
     * May stay null; a long press then returns false, so the press is not reported as consumed.
     */
    private SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener;

    public CreateAtuoConitionOrTriggerAdapter(List<TCA> deviceActions) {
        this.deviceActions = deviceActions;
    }

    @Override
    public CreateAtuoConitionOrTriggerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for device entries; every other value, in practice
        // 2, gets the scene-data layout.
        if (viewType == 1) {
            return new CreateAtuoConitionOrTriggerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_data_layout, parent, false));
        } else {
            return new CreateAtuoConitionOrTriggerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recyle_item_tca_scene_data_layout, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list [DevicePropertyAction, TimeAction] yields types 1 and 2, so the two rows
        // use different layouts and are never recycled into each other.
        if (deviceActions.get(position) instanceof DevicePropertyAction || deviceActions.get(position) instanceof DeviceMessageAction) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(CreateAtuoConitionOrTriggerAdapter.ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return deviceActions.size();
    }

    public void setRecyclerViewItemClickListener(SceneRecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public void setRecyclerViewItemLongClickListener(SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener) {
        this.recyclerViewItemLongClickListener = recyclerViewItemLongClickListener;
    }

    /**
     * Non-static inner class so binding can read the outer list and listener fields directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View tcaRootView;
        private ImageView deviceIconIV;
        private TextView deviceNameTV;
        private TextView conditionDescribeTV;

        /**
         * onBindViewHolder uses all four views without a null check, so both inflated layouts must
         * define all four ids.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tcaRootView = itemView.findViewById(R.id.tcaRootView);
            deviceIconIV = itemView.findViewById(R.id.deviceIconIV);
            deviceNameTV = itemView.findViewById(R.id.deviceNameTV);
            conditionDescribeTV = itemView.findViewById(R.id.conditionDescribeTV);
        }

        /**
         * Each branch sets icon, title and description and picks a status; the status then decides
         * opacity and whether taps are forwarded, so those two are set on every bind.
         */
        public void onBindViewHolder(final int position) {
            TCA tca = deviceActions.get(position);
            String status;
            if (tca instanceof DevicePropertyAction) {
                DevicePropertyAction deviceAction = (DevicePropertyAction) tca;
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default)
                        .error(R.drawable.component_device_icon_default);
                // Glide shows the placeholder while loading and the error drawable if the load
                // fails or the URL is null, since no fallback drawable is set.
                Glide.with(itemView.getContext()).load(deviceAction.getImageUrl()).apply(options).into(deviceIconIV);
                // Nickname wins when non-empty; otherwise the device name is shown.
                if (!TextUtils.isEmpty(deviceAction.getNickName())) {
                    deviceNameTV.setText(deviceAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceAction.getDeviceName());
                }

                // Description rules, with name meaning getIdentifierName: no name gives an empty
                // description; no compare symbol gives "name - valueDescription"; "==" with a
                // value description gives the same; "==" without one gives "name - value"; any
                // other symbol gives "name <symbol text> - value".
                if (!TextUtils.isEmpty(deviceAction.getIdentifierName())) {


                    if (!TextUtils.isEmpty(deviceAction.getCompareSymbol())) {

                        if (!TextUtils.isEmpty(deviceAction.getValueDescription())
                                && "==".equals(deviceAction.getCompareSymbol())) {

                            conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValueDescription());
                        } else {
                            if ("==".equals(deviceAction.getCompareSymbol())) {
                                conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValue());
                            } else {
                                // Example: name Brightness, symbol ">", value 50 shows Brightness,
                                // then the text compareSymbolToString returns for ">", then " -
                                // 50".
                                String compareSymbolString = Util.compareSymbolToString(deviceAction.getCompareSymbol());
                                conditionDescribeTV.setText(deviceAction.getIdentifierName() + " " + compareSymbolString + " - " + deviceAction.getValue());
                            }

                        }
                    } else {
                        conditionDescribeTV.setText(deviceAction.getIdentifierName() + " - " + deviceAction.getValueDescription());
                    }
                } else {
                    // Cleared explicitly because a recycled holder may still show an earlier row's
                    // description.
                    conditionDescribeTV.setText("");
                }
                // Device property and message entries carry their own status; every other kind
                // below is given "1" and shown enabled.
                status = deviceAction.getStatus();
            } else if (tca instanceof TimePeriodAction) {

                TimePeriodAction timePeriodAction = (TimePeriodAction) tca;
                deviceIconIV.setImageResource(R.drawable.scene_calandar);
                deviceNameTV.setText(itemView.getContext().getResources().getString(R.string.scene_time_period));

                // Both time kinds describe their schedule by converting the cron expression with
                // Util.timeCronToString; they differ only in icon and title.
                conditionDescribeTV.setText(Util.timeCronToString(timePeriodAction.getCron()));
                status = "1";

            } else if (tca instanceof TimeAction) {
                TimeAction timeAction = (TimeAction) tca;
                deviceIconIV.setImageResource(R.drawable.scene_time_alarm);
                deviceNameTV.setText(itemView.getContext().getResources().getString(R.string.scene_time_point));

                conditionDescribeTV.setText(Util.timeCronToString(timeAction.getCron()));
                status = "1";

            } else if (tca instanceof AtmosphereSunAction) {
                AtmosphereSunAction atmosphereSunAction = (AtmosphereSunAction) tca;

                deviceIconIV.setImageResource(R.drawable.scene_atmosphere_quality);
                deviceNameTV.setText(R.string.scene_sunrise_sunset);
                // Only a suffix check: any status ending in SUNRISE shows the sunrise text and
                // every other value shows sunset; getSunStatus must not return null.
                if (atmosphereSunAction.getSunStatus().endsWith("SUNRISE")) {
                    conditionDescribeTV.setText(R.string.scene_at_sunrise);
                } else {
                    conditionDescribeTV.setText(R.string.scene_at_sunset);
                }
                status = "1";

            } else if (tca instanceof AtmosphereTemperatureAction) {
                AtmosphereTemperatureAction temperatureAction = (AtmosphereTemperatureAction) tca;

                deviceIconIV.setImageResource(R.drawable.scene_temperature);
                deviceNameTV.setText(R.string.scene_outdoor_temprature);

                String condition = "";
                // With a compare type the text is "<symbol text> <value><unit text>"; without one
                // but with a value it is "<value><unit text>"; with neither it stays empty.
                // Example: no compare type and value 25 gives 25 followed by the unit text from
                // TempUnitTypeToString.
                if (!TextUtils.isEmpty(temperatureAction.getCompareType())) {
                    String compareSymbolString = Util.compareSymbolToString(temperatureAction.getCompareType());
                    String tempUnitTypeToString = Util.TempUnitTypeToString(temperatureAction.getUnitType());
                    condition = compareSymbolString + " " + temperatureAction.getCompareValue() + tempUnitTypeToString;
                } else {
                    if (!TextUtils.isEmpty(temperatureAction.getCompareValue())) {
                        String tempUnitTypeToString = Util.TempUnitTypeToString(temperatureAction.getUnitType());
                        condition = temperatureAction.getCompareValue() + tempUnitTypeToString;
                    }
                }

                conditionDescribeTV.setText(condition);

                status = "1";

            } else if (tca instanceof AtmosphereHumidityAction) {
                AtmosphereHumidityAction humidity = (AtmosphereHumidityAction) tca;

                deviceIconIV.setImageResource(R.drawable.scene_humidity);
                deviceNameTV.setText(R.string.scene_outdoor_humidity);
                String condition = "";
                // Same three cases as temperature but with a fixed percent sign, e.g. no compare
                // type and value 60 gives "60%".
                if (!TextUtils.isEmpty(humidity.getCompareType())) {
                    String compareSymbolString = Util.compareSymbolToString(humidity.getCompareType());
                    condition = compareSymbolString + " " + humidity.getCompareValue() + "%";
                } else {
                    if (!TextUtils.isEmpty(humidity.getCompareValue())) {
                        condition = humidity.getCompareValue() + "%";
                    }
                }
                conditionDescribeTV.setText(condition);
                status = "1";
            } else if (tca instanceof DeviceMessageAction) {
                DeviceMessageAction deviceMessageAction = (DeviceMessageAction) tca;
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default)
                        .error(R.drawable.component_device_icon_default);
                Glide.with(itemView.getContext()).load(deviceMessageAction.getImage()).apply(options).into(deviceIconIV);
                if (!TextUtils.isEmpty(deviceMessageAction.getNickName())) {
                    deviceNameTV.setText(deviceMessageAction.getNickName());
                } else {
                    deviceNameTV.setText(deviceMessageAction.getDeviceName());
                }
                conditionDescribeTV.setText(R.string.scene_send_device_message);
                status = deviceMessageAction.getStatus();
            } else {
                status = "1";
            }

            // Status "2" or "0" dims the row to half opacity and removes the click listener so
            // taps do nothing; any other value, including null, restores full opacity and a
            // forwarding listener. Both paths set alpha and listener because the holder may carry
            // the previous row's state.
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

            // Long press is wired for every row, dimmed or not, so a disabled entry can still be
            // long-pressed.
            tcaRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (recyclerViewItemLongClickListener != null) {
                        // The listener's return value is passed through, so it decides whether the
                        // long press counts as handled.
                        return recyclerViewItemLongClickListener.onItemLongClick(position);
                    } else {
                        return false;
                    }
                }
            });

        }
    }
}
