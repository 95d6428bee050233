/*
 * Lets the user create or edit one scheduled device timer: an hour and minute on two wheels, a
 * weekly repeat, and values for the device properties. onCreate reads flags from the launch URI
 * and builds a working LocalTimer, either new at the current time or copied from the stored item
 * at editIdx, then initView binds the widgets to it. Property editors write straight into
 * localTimer.property as the user picks, while the time and repeat become a cron string only in
 * saveTimer, which hands everything to the presenter. Any edit sets needConfirm, after which back
 * opens a bottom dialog that can save, discard or cancel.
 */
package com.belderix.bta.page.device.timing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implements the contract's View side; the presenter built in onCreate is given this activity and
 * receives the save and repeat-change requests.
 */
public class TimingCreateAct extends BaseActivity implements TimingCreatContract.View {
    /**
     * Both wheels hold unpadded strings ("0".."23", "0".."59"), so they match the cron fields
     * written by String.format and split in initView.
     */
    ILopWheelView<String> hourWheelView;
    ILopWheelView<String> minuteWheelView;
    TextView repeatTypeTv;

    /**
     * Shown only when the device has exactly one property and its type is bool or enum.
     */
    RecyclerView propertyEnumLy;
    /**
     * Raw-typed wheel used for a single numeric property; intFloatLayout fills it with formatted
     * strings.
     */
    ILopWheelView propertyIntLy;
    TextView propertyNameTv;
    /**
     * Shown only when the device has more than one property; each row opens a PropertyDialog.
     */
    RecyclerView propertyNameLy;
    View repeatLy;
    TimingCreatContract.Presenter presenter;
    /**
     * Working copy the screen edits; for an existing timer its fields are copied into a new
     * LocalTimer in onCreate.
     */
    LocalTimerData.LocalTimer localTimer;
    static final int REPEAT_REQ_CODE = 1;
    /**
     * Day-of-week part of the cron string; given to convert2Cron at save and to
     * presenter.changeRepeat when the repeat row is tapped.
     */
    String weekData = "";
    /**
     * Stays true only when there is no launch URI; with a URI it is true only if the isNew
     * parameter is exactly "true".
     */
    boolean isNew = true;
    /**
     * Stays -1 if the editIdx parameter is missing or not a number; in edit mode it must index
     * LocalTimingApi's items.
     */
    int editIdx = -1;
    /**
     * When set, a save also routes to the timing list and closes this screen.
     */
    boolean needFinish = false;
    MxBottomDialog dialog;
    /**
     * Only ever set to true, by updateSaveText; once set, both back paths show the confirm dialog
     * instead of finishing.
     */
    boolean needConfirm = false;


    /**
     * Cleared only by the presenter's completion callback; while set, further saves still
     * recompute localTimer.timer but return before calling presenter.save.
     */
    boolean saveRequestFlag = false;//保存请求正在进行

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LocalTimingApi.getInstance().localTimerData == null) {//数据为空
            finish();
            return;
        }
        setContentView(R.layout.device_timing_create);
        setAppBarColorWhite();
        Uri u = getIntent().getData();
        String groupId = null;
        if (u != null) {
            needFinish = "true".equals(u.getQueryParameter("finish"));
            isNew = "true".equals(u.getQueryParameter("isNew"));
            groupId = u.getQueryParameter("groupId");
            Log.d("TimingCreateAct", "groupId:" + groupId);
            //可能为空 不用校检
            try {
                // requireNonNull turns a missing parameter into an exception, which the empty
                // catch absorbs, as it does a non-numeric value; editIdx then keeps -1.
                editIdx = Integer.parseInt(Objects.requireNonNull(u.getQueryParameter("editIdx")));
            } catch (Exception ignore) {
            }
        }
        // Created before initView, because the repeat row's click handler and saveTimer both use
        // it.
        presenter = new TimingCreatePresenter(this, groupId);
        if (isNew) {
            localTimer = new LocalTimerData.LocalTimer();
            // Cron order is minute then hour, so 14:05 gives "5 14 * * *"; %d adds no leading
            // zero, matching the wheel strings.
            localTimer.timer = String.format("%d %d * * *", Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        } else {//修改
            LocalTimerData.LocalTimer temp = LocalTimingApi.getInstance().localTimerData.items.get(editIdx);
            localTimer = new LocalTimerData.LocalTimer();
            // Values are copied into the new timer's map, so the list item's map is not the one
            // this screen writes to.
            localTimer.property.putAll(temp.property);
            localTimer.timer = temp.timer;
            localTimer.valid = temp.valid;
            localTimer.enable = temp.enable;

            // For "30 7 * * 1,3,5" weekData becomes "1,3,5"; any other field count leaves "*".
            // initView replaces this value when the device has properties.
            String[] splits = localTimer.timer.split(" ");
            weekData = "*";
            if (splits.length == 5) {
                weekData = splits[4];
            }
        }
        initView();
    }

    /**
     * Every editing listener calls this; it only marks the screen as changed and does not touch
     * the save button.
     */
    void updateSaveText() {
        needConfirm = true;
    }

    /**
     * Validates first (checkSaveData, then a non-empty property map), builds the cron from the
     * current wheel selections, and only then applies the in-flight guard. Navigation for
     * needFinish happens right after presenter.save is called, without waiting for onSaveComplete.
     */
    private void saveTimer() {
        if (!LocalTimingApi.getInstance().checkSaveData(localTimer)) {
            LinkToast.makeText(this, getString(R.string.set_all_action)).setGravity(Gravity.CENTER).show();
            return;
        }
        if (localTimer.property.size() == 0) {
            LinkToast.makeText(this, getString(R.string.set_all_action)).setGravity(Gravity.CENTER).show();
            return;
        }
        String valueMinute = minuteWheelView.getSelectedItemData();
        String valueHour = hourWheelView.getSelectedItemData();
        // The wheel strings, for example "7" and "30", are combined with weekData into the cron
        // string the presenter receives.
        localTimer.timer = LocalTimingApi.getInstance().convert2Cron(valueMinute, valueHour, weekData);
        if (saveRequestFlag) return;
        saveRequestFlag = true;
        presenter.save(isNew, editIdx, localTimer.property, localTimer.timer, new TimingCreatContract.OnSaveCompleteListener() {
            @Override
            public void onSaveComplete() {
                saveRequestFlag = false;
            }
        });
        if (needFinish) {
            Router.getInstance().toUrl(this, "belderix://com.belderix.bta/page/device/timinglist");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only the repeat picker's result, carried in the "week_key"
        // extra, is handled, and it updates both weekData and the label.
        if (-1 == resultCode) {
            if (REPEAT_REQ_CODE == requestCode) {
                weekData = data.getStringExtra("week_key");
                repeatTypeTv.setText(LocalTimingApi.getInstance().convertRepeatValue2Name(this, weekData));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the navigation bar's back action: with unsaved edits the dialog is shown
        // and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && needConfirm) {
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps run in order: find views, wire the navigation bar, build the confirm dialog, fill the
     * time wheels and select the stored time, then build the repeat row and property editors. With
     * no properties the method returns before the repeat row gets a click handler.
     */
    @Override
    public void initView() {
        MxUINavigationBar navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle(isNew ? R.string.create_timer : R.string.edit_timing);
        hourWheelView = findViewById(R.id.hour_wheel);
        minuteWheelView = findViewById(R.id.minute_wheel);
        repeatTypeTv = findViewById(R.id.repeat_type);
        propertyEnumLy = findViewById(R.id.property_enum_ly);
        propertyIntLy = findViewById(R.id.property_int_ly);
        propertyNameTv = findViewById(R.id.property_name);
        repeatLy = findViewById(R.id.repeat_ly);
        propertyNameLy = findViewById(R.id.property_name_ly);
        propertyEnumLy.setNestedScrollingEnabled(false);
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.home_save), new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                saveTimer();
            }
        }));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                if (needConfirm) {
                    dialog.show();
                } else {
                    finish();
                }
            }
        });
        int negative = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
        int normal = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        // "Save and back" runs saveTimer and dismisses the dialog; the screen closes afterwards
        // only when needFinish is set.
        dialog = new MxBottomDialog.Builder(this).setTitle(getResources().getString(R.string.scene_create_scene_back_title_tips)).addItem(getResources().getString(R.string.scene_create_scene_back_save_back), normal, new MxBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MxBottomDialog dialog, String text, int index) {
                saveTimer();
                TimingCreateAct.this.dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.scene_create_scene_back_back), new MxBottomDialog.OnClickListener() {
            @Override
            public void onClick(MxBottomDialog dialog) {
                TimingCreateAct.this.dialog.dismiss();
                finish();
            }
        }).setPositiveButtonColor(negative).setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
            @Override
            public void onClick(MxBottomDialog dialog) {
                TimingCreateAct.this.dialog.dismiss();
            }
        }).setNegativeButtonColor(negative).create();
        List<String> hourData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourData.add(String.valueOf(i));
        }
        hourWheelView.addWheelLayer(new WheelSuffixLayer(null, 12f, Color.parseColor("#666666"), 9));
        hourWheelView.setData(hourData);
        List<String> minuteData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteData.add(String.valueOf(i));
        }
        minuteWheelView.addWheelLayer(new WheelSuffixLayer(null, 12f, Color.parseColor("#666666"), 9));
        minuteWheelView.setData(minuteData);
        // splits[0] is the minute and splits[1] the hour: "5 14 * * *" selects index 14 on the
        // hour wheel and 5 on the minute wheel. A field not in the lists, such as "05" or "*",
        // falls back to index 0.
        if (!TextUtils.isEmpty(localTimer.timer)) {
            String[] splits = localTimer.timer.split(" ");
            if (splits.length > 2) {
                int hourIdx = hourData.indexOf(splits[1]);
                hourWheelView.setDefault(hourIdx == -1 ? 0 : hourIdx);
                int minuteIdx = minuteData.indexOf(splits[0]);
                minuteWheelView.setDefault(minuteIdx == -1 ? 0 : minuteIdx);
            }
        }

        // The time wheels only flag a change; their selected values are read again in saveTimer.
        minuteWheelView.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String data, int pos) {
                updateSaveText();
            }

            @Override
            public void onWheelSelecting(String data, int pos) {
            }
        });
        hourWheelView.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String data, int pos) {
                updateSaveText();
            }

            @Override
            public void onWheelSelecting(String data, int pos) {
            }
        });
        LocalTimingApi api = LocalTimingApi.getInstance();
        int size = api.getPropertiesData().list.size();
        if (size <= 0) {
            return;
        }
        // Derives the repeat label and day-of-week value from the cron, replacing the weekData set
        // in onCreate.
        TimingCreateMode.NameValueItem repeatItem = LocalTimingApi.getInstance().convertCron2Repeat(this, localTimer.timer);
        weekData = repeatItem.value;
        repeatTypeTv.setText(repeatItem.name);
        repeatLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change flag is set on tap, even if the user then leaves the repeat picker
                // without choosing.
                presenter.changeRepeat(TimingCreateAct.this, weekData);
                updateSaveText();
            }
        });
        // Several properties get a summary list with a dialog per row; a single property is edited
        // inline, with bool and enum as a check list and every other type as a wheel.
        if (size > 1) {
            propertyNameLy.setVisibility(View.VISIBLE);
            propertyNameLayout(propertyNameLy, localTimer);
            propertyNameTv.setText(getResources().getString(R.string.device_action));
        } else {
            PropertiesData.Property property = api.getPropertiesData().list.get(0);
            propertyNameTv.setText(property.name);
            if ("bool".equals(property.type) || "enum".equals(property.type)) {
                propertyEnumLy.setVisibility(View.VISIBLE);
                boolEnumLayout(property, localTimer, propertyEnumLy);
            } else {
                propertyIntLy.setVisibility(View.VISIBLE);
                intFloatLayout(property, localTimer, propertyIntLy);
            }
        }
    }

    /**
     * Builds one check item per spec entry, with the key as the stored code and the value as the
     * label, and marks the item whose key equals the stored value's text (a stored Integer 1 gives
     * "1"). The chosen code is written back into localTimer at once, so an untouched default is
     * saved too.
     */
    void boolEnumLayout(PropertiesData.Property property, LocalTimerData.LocalTimer localTimer, RecyclerView recyclerView) {
        Object obj = localTimer.property.get(property.identifier);
        String idx = null;
        try {
            idx = obj == null ? null : obj.toString();
        } catch (Exception ignore) {
        }
        List<TimingCreateMode.NameValueItem> listData = new ArrayList<>();
        Set<Map.Entry<String, String>> entries = property.specs.entrySet();
        for (Map.Entry<String, String> e : entries) {
            TimingCreateMode.NameValueItem item = new TimingCreateMode.NameValueItem();
            item.name = e.getValue();
            item.value = e.getKey();
            if (e.getKey().equals(idx)) {
                item.isCheck = true;
                idx = item.value;
            } else {
                item.isCheck = false;
            }
            listData.add(item);
        }
        // With no stored value, the first spec entry becomes the default. This happens whenever
        // there is at least one option.
        if (idx == null && listData.size() > 0) {
            listData.get(0).isCheck = true;
            idx = listData.get(0).value;
        }
        // Stored as an Integer, so spec keys must be integer strings.
        localTimer.property.put(property.identifier, Integer.parseInt(idx));

        TextCheckAdapter adapter = new TextCheckAdapter(listData);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Single choice: clears every check, marks the tapped row, stores its code as an Integer
        // and redraws the list.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (TimingCreateMode.NameValueItem item : listData) {
                    item.isCheck = false;
                }
                updateSaveText();
                listData.get(position).isCheck = true;
                localTimer.property.put(property.identifier, Integer.parseInt(listData.get(position).value));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the wheel from the spec strings min, max and step, adds the unit as a suffix when
     * present, selects the stored value and writes the selection back into localTimer.
     */
    void intFloatLayout(PropertiesData.Property property, LocalTimerData.LocalTimer localTimer, ILopWheelView wheelView) {
        String min = property.specs.get("min");
        String max = property.specs.get("max");
        String step = property.specs.get("step");
        String unit = property.specs.get("unit");
        wheelView.addWheelLayer(new WheelMaskLayer(new int[]{0xFFFFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0.0f, 0.5f, 1.0f}));
        if (!TextUtils.isEmpty(unit)) {
            wheelView.addWheelLayer(new WheelSuffixLayer(unit, 12f, Color.parseColor("#666666"), 9));
        }
        List<String> wheelData = new ArrayList<>();
        // For int, min 0, max 10, step 5 gives "0", "5", "10".
        if ("int".equals(property.type)) {
            for (int i = Integer.parseInt(min); i <= Integer.parseInt(max); i = i + Integer.parseInt(step)) {
                wheelData.add(String.valueOf(i));
            }
        } else if ("double".equals(property.type)) {
            // For double, each value is shown with two decimals: min 0, max 1, step 0.5 gives
            // "0.00", "0.50", "1.00".
            for (double i = Double.parseDouble(min); i <= Double.parseDouble(max); i = i + Double.parseDouble(step)) {
                BigDecimal b = BigDecimal.valueOf(i);
                wheelData.add(String.valueOf(b.setScale(2, RoundingMode.HALF_UP)));
            }
        } else if ("float".equals(property.type)) {
            for (float i = Float.parseFloat(min); i <= Float.parseFloat(max); i = i + Float.parseFloat(step)) {
                // BigDecimal.valueOf widens the float to double, so 0.1f becomes
                // 0.10000000149011612 and rounds to "0.1" at one decimal.
                BigDecimal b = BigDecimal.valueOf(i);
                wheelData.add(String.valueOf(b.setScale(1, RoundingMode.HALF_UP)));
            }
        }
        wheelView.setData(wheelData);
        Object obj = localTimer.property.get(property.identifier);
        int idx = 0;
        if (obj != null) {
            String text = obj.toString();
            // A stored double is reformatted to two decimals (0.5 becomes "0.50") to match the
            // wheel text. Int and float values are compared through toString, so Integer 5 matches
            // "5" and Float 0.5 matches "0.5". Any value not found selects index 0.
            if ("double".equals(property.type)) {
                text = String.valueOf(new BigDecimal(text).setScale(2, RoundingMode.HALF_UP));
            }
            idx = wheelData.indexOf(text);
            if (idx == -1) {
                idx = 0;
            }
        }
        wheelView.setDefault(idx);
        // Writes the selected or first value into localTimer, so the value shown is the one saved
        // even without a scroll.
        updateProperty(localTimer, property, wheelData.get(idx));
        wheelView.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Object data, int pos) {
                updateSaveText();
                updateProperty(localTimer, property, data.toString());
            }

            @Override
            public void onWheelSelecting(Object data, int pos) {
            }
        });
    }

    /**
     * Parses the wheel or dialog text into the type the property declares; bool and enum codes
     * become Integer, and any other type leaves the map unchanged.
     */
    private void updateProperty(LocalTimerData.LocalTimer localTimer, PropertiesData.Property property, String toString) {
        if ("float".equals(property.type)) {
            localTimer.property.put(property.identifier, Float.parseFloat(toString));
        } else if ("int".equals(property.type)) {
            localTimer.property.put(property.identifier, Integer.parseInt(toString));
        } else if ("double".equals(property.type)) {
            localTimer.property.put(property.identifier, Double.parseDouble(toString));
        } else if ("bool".equals(property.type) || "enum".equals(property.type)) {
            localTimer.property.put(property.identifier, Integer.parseInt(toString));
        }
    }

    /**
     * Builds one summary row per property. A row's value text is the spec label for bool and enum,
     * two decimals for BigDecimal, Float and Double, or toString for anything else; with no stored
     * value it stays null and the row shows the add icon.
     */
    void propertyNameLayout(RecyclerView recyclerView, LocalTimerData.LocalTimer localTimer) {
        List<TimingCreateMode.PropertyItem> listData = new ArrayList<>();
        for (PropertiesData.Property property : LocalTimingApi.getInstance().propertiesData.list) {
            TimingCreateMode.PropertyItem item = new TimingCreateMode.PropertyItem();
            item.name = property.name;
            item.identify = property.identifier;
            Object obj = localTimer.property.get(property.identifier);
            if (obj != null) {
                String value = obj.toString();
                if ("enum".equals(property.type) || "bool".equals(property.type)) {
                    item.value = property.specs.get(value);
                } else {
                    if (obj instanceof BigDecimal) {
                        item.value = String.valueOf(((BigDecimal) obj).setScale(2, RoundingMode.HALF_UP));
                    } else if (obj instanceof Float) {
                        BigDecimal b = BigDecimal.valueOf((Float) obj);
                        item.value = String.valueOf(b.setScale(2, RoundingMode.HALF_UP));
                    } else if (obj instanceof Double) {
                        BigDecimal b = BigDecimal.valueOf((Double) obj);
                        item.value = String.valueOf(b.setScale(2, RoundingMode.HALF_UP));
                    } else {
                        item.value = obj.toString();
                    }
                }
            }
            listData.add(item);
        }
        PropertyNameAdapter adapter = new PropertyNameAdapter(listData);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the screen changed as soon as a dialog opens, even if it is later
                // cancelled.
                updateSaveText();
                String identifier = listData.get(position).identify;
                PropertyDialog dialog = new PropertyDialog(TimingCreateAct.this, identifier, localTimer);
                dialog.setConfirmListener(new OnDialogSaveListener() {
                    @Override
                    public void onSave(String identifier, String value) {
                        // Stores the confirmed text through updateProperty and updates only this
                        // row's text: the raw number for numeric types or the spec label for bool
                        // and enum.
                        PropertiesData.Property property = LocalTimingApi.getInstance().getIdentifierProperty(identifier);
                        updateProperty(localTimer, property, value);
                        if ("float".equals(property.type) || "int".equals(property.type) || "double".equals(property.type)) {
                            listData.get(position).value = value;
                        } else if ("bool".equals(property.type) || "enum".equals(property.type)) {
                            listData.get(position).value = property.specs.get(value);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.setDeleteListener(new OnDialogDeleteListener() {
                    @Override
                    public void onDelete(String identifier) {
                        // Removes the key from the timer and blanks the row, so the adapter
                        // switches it back to the add icon.
                        TimingCreateAct.this.localTimer.property.remove(identifier);
                        listData.get(position).value = "";
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void updateRepeat(String value) {
        // Only changes the label; weekData is set in onActivityResult.
        repeatTypeTv.setText(value);
    }

    @Override
    public void updatePropertyValue() {

    }

    @Override
    public void showExitDialog() {

    }

    /**
     * Holds one summary row: the property name, its value text, an add or arrow icon, and a
     * divider.
     */
    static class PropertyNameViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView addIv;
        TextView value;
        View divider;

        PropertyNameViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            addIv = itemView.findViewById(R.id.add);
            value = itemView.findViewById(R.id.spec_value);
            divider = itemView.findViewById(R.id.divider);
        }

    }

    /**
     * Bottom-anchored editor for one property that reuses boolEnumLayout or intFloatLayout inside
     * its own layout. Those helpers write into localTimer while the user picks, so the value held
     * before opening is kept in previousValue and put back when the dialog is cancelled. Confirm
     * and delete go to the listeners set by the caller.
     */
    private class PropertyDialog {
        AlertDialog dialog;
        TextView confirmBtn;
        RecyclerView recyclerView;
        ILopWheelView wheelView;
        TextView name;
        TextView delete;
        String propertyIdentify;
        LocalTimerData.LocalTimer localTimer;
        /**
         * Null means the key was absent before opening, so restoreValue removes the key instead of
         * putting back a value.
         */
        Object previousValue;


        PropertyDialog(Context context, String identifier, LocalTimerData.LocalTimer localTimer) {
            View v = LayoutInflater.from(context).inflate(R.layout.device_timing_property_dialog, null);
            propertyIdentify = identifier;
            this.localTimer = localTimer;
            dialog = new AlertDialog.Builder(TimingCreateAct.this).create();
            dialog.setView(v);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
            }
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Transparent window background so only the inflated layout's own background shows,
            // pinned to the bottom edge.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Back and outside taps cancel the dialog; the cancel button restores the value
            // itself. dismiss() does not fire this listener, so confirm and delete keep the edited
            // value.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    restoreValue();
                }
            });
            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreValue();
                    dismiss();
                }
            });
            confirmBtn = v.findViewById(R.id.confirm);
            recyclerView = v.findViewById(R.id.enum_ly);

            wheelView = v.findViewById(R.id.property_int_ly);
            name = v.findViewById(R.id.name);
            delete = v.findViewById(R.id.del);
            // Runs last so that every view it fills has already been found.
            initData();
        }

        private void restoreValue() {
            if (previousValue == null) {
                localTimer.property.remove(propertyIdentify);
            } else {
                localTimer.property.put(propertyIdentify, previousValue);
            }
        }

        void initData() {
            // Captured before the layout helpers write a default or the current value into the
            // map.
            previousValue = localTimer.property.get(propertyIdentify);
            PropertiesData.Property property = LocalTimingApi.getInstance().getIdentifierProperty(propertyIdentify);
            // For an unknown identifier the dialog opens with no editor shown and no name.
            if (property == null) {
                return;
            }
            if ("bool".equals(property.type) || "enum".equals(property.type)) {
                recyclerView.setVisibility(View.VISIBLE);
                // boolEnumLayout and intFloatLayout write the current or default value straight
                // into the shared localTimer. Cancelling this dialog puts the earlier value back.
                boolEnumLayout(property, localTimer, recyclerView);
            } else {
                wheelView.setVisibility(View.VISIBLE);
                intFloatLayout(property, localTimer, wheelView);
            }
            name.setText(property.name);
        }

        void setConfirmListener(OnDialogSaveListener listener) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the value now held in the map as text, for example Float 0.5 as
                        // "0.5"; the save listener parses it back through updateProperty.
                        listener.onSave(propertyIdentify, localTimer.property.get(propertyIdentify).toString());
                    }
                    dismiss();
                }
            });
        }

        void setDeleteListener(OnDialogDeleteListener deleteListener) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(propertyIdentify);
                    }
                    dismiss();
                }
            });
        }

        void show() {
            dialog.show();
        }

        void dismiss() {
            dialog.dismiss();
        }
    }

    /**
     * Receives the identifier and the confirmed value as text.
     */
    interface OnDialogSaveListener {
        void onSave(String identifier, String value);
    }

    /**
     * Receives the identifier of the property whose value was removed.
     */
    interface OnDialogDeleteListener {
        void onDelete(String identifier);
    }

    /**
     * Keeps the caller's list itself, so row edits made by the dialog listeners appear after
     * notifyDataSetChanged.
     */
    private static class PropertyNameAdapter extends RecyclerView.Adapter<PropertyNameViewHolder> {
        List<TimingCreateMode.PropertyItem> listData;
        OnItemClickListener listener;

        PropertyNameAdapter(List<TimingCreateMode.PropertyItem> listData) {
            this.listData = listData;
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public PropertyNameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_timing_property_item, parent, false);
            PropertyNameViewHolder viewHolder = new PropertyNameViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it stays correct after the rows
                        // above it are rebound.
                        listener.onItemClick(v, viewHolder.getLayoutPosition());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PropertyNameViewHolder holder, int position) {
            TimingCreateMode.PropertyItem item = listData.get(position);
            holder.name.setText(item.name);
            // An empty value keeps the value view's space (INVISIBLE) and shows the add icon; a
            // set value shows its text with an arrow.
            if (TextUtils.isEmpty(item.value)) {
                holder.value.setVisibility(View.INVISIBLE);
                holder.addIv.setImageResource(R.drawable.device_timing_property_add);
            } else {
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(item.value);
                holder.addIv.setImageResource(R.drawable.device_timing_repeat_arrow);
            }
            // The last row hides its divider.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return listData == null ? 0 : listData.size();
        }
    }
}
