/*
 * Lets the user pick a time of day on an hour wheel and a minute wheel, and saves it as a
 * DevicePropertyAction. When an action is being edited, its stored value, read as "HH:mm", sets
 * where the wheels start. Pressing save writes the selected time, zero-padded, into the action and
 * feeds it back in a Bundle under "TCA_DATA_KEY".
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.TimeUtil;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SelectPropertyDateValueFragment extends SelectPropertyValueFragment {

    private ILopWheelView<String> mHourWheel;
    private ILopWheelView<String> mMinuteWheel;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_property_value_date;
    }

    @Override
    protected void initView(View view) {
        mHourWheel = view.findViewById(R.id.select_property_hour_wheel);
        mMinuteWheel = view.findViewById(R.id.select_property_minute_wheel);

        getTopBar().setTitle(mProperty.getName());
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View view) {
                DevicePropertyAction action = generateBaseDeviceAction();
                // The wheel items are plain numbers, so they are parsed and re-padded here: hour
                // "7" and minute "5" become "07:05". Locale.US keeps the digits ASCII whatever the
                // device locale is.
                action.setValue(String.format(Locale.US, "%02d:%02d", Integer.parseInt(mHourWheel.getSelectedItemData()), Integer.parseInt(mMinuteWheel.getSelectedItemData())));
                Bundle bundle = new Bundle();
                bundle.putParcelable("TCA_DATA_KEY", action);
                feedback(bundle);
            }
        }));

        // The items are unpadded "0" to "23", so each item's index equals its hour value. The
        // setDefault calls below depend on this when they pass HOUR_OF_DAY and MINUTE as
        // positions.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            strings.add(i + "");
        }
        mHourWheel.setData(strings);

        strings = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            strings.add(i + "");
        }
        mMinuteWheel.setData(strings);

        DevicePropertyAction action = getTransferredTcaData(DevicePropertyAction.class);
        // A transferred action means an existing condition is being edited. If its value cannot be
        // parsed, the stack trace is printed and the wheels keep their initial selection.
        if (action != null) {
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(TimeUtil.parseDate(action.getValue(), "HH:mm"));
                mHourWheel.setDefault(calendar.get(Calendar.HOUR_OF_DAY));
                mMinuteWheel.setDefault(calendar.get(Calendar.MINUTE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
