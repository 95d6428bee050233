/*
 * Picks a numeric property value together with a comparison operator. The value wheel is built
 * from the spec's min, max and step: as whole numbers for "int", or formatted decimals for "float"
 * and "double". A unit from the spec is drawn as a suffix beside the selected item. When the
 * arguments carry flow type 2, the operator wheel offers only "equal" and "==" is stored.
 * Otherwise the stored symbol is taken by position from R.array.compareSymbols, which is read in
 * step with the display array R.array.compareSymbolStrings.
 */
package com.belderix.bta.page.scene.condition.device;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectPropertyNumberValueFragment extends SelectPropertyValueFragment {

    private ILopWheelView<String> mWheelView;
    private ILopWheelView<String> mCompareWheel;
    private ArrayList<String> mCompareSymbolStrings;
    /**
     * Set in initView before initWheel, which branches on it to choose the operator list.
     */
    private boolean mIsActionType = false;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_property_value_number;
    }

    @Override
    protected void initView(View view) {
        getTopBar().setTitle(mProperty.getName());
        mWheelView = view.findViewById(R.id.select_property_wheel);
        mCompareWheel = view.findViewById(R.id.select_property_compare_wheel);
        mIsActionType = getArguments().getInt("FLOW_TYPE_KEY", 0) == 2;
        initWheel();

        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View view) {
                DevicePropertyAction action = generateBaseDeviceAction();
                // Stops any scroll in progress before the selected item is read.
                mWheelView.stopScroll();
                String selectedString = mWheelView.getSelectedItemData();
                // The same display string is stored as both value and description, for example
                // "25" or "0.50".
                action.setValue(selectedString);
                action.setValueDescription(selectedString);
                if(mIsActionType) {
                    action.setCompareSymbol("==");
                } else {
                    // The wheel position indexes the symbols array, so compareSymbols and
                    // compareSymbolStrings must list operators in the same order.
                    action.setCompareSymbol(getResources().getStringArray(R.array.compareSymbols)[mCompareWheel.getSelectedItemPosition()]);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("TCA_DATA_KEY", action);
                feedback(bundle);
            }
        }));
    }

    private void initWheel() {
        mCompareWheel.setCyclic(false);
        if (mIsActionType) {
            mCompareSymbolStrings = new ArrayList<>(Collections.singletonList(getString(R.string.scene_create_scene_compare_equal)));
        } else {
            mCompareSymbolStrings = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.compareSymbolStrings)));
        }
        mCompareWheel.setData(mCompareSymbolStrings);
        initWheelData();
    }

    private void initWheelData() {
        // A raw HashMap: each get returns Object, so values are converted through toString before
        // parsing.
        HashMap spec = mProperty.getDataType().getSpecs();
        boolean isInt = "int".equals(mProperty.getDataType().getType());
        List<String> values = new ArrayList<>();

        String unit = spec.get("unit") == null ? null : spec.get("unit").toString();
        int max;
        int min;
        int step = 1;
        // A type other than int, float or double falls through both branches and leaves the value
        // list empty.
        if (isInt) {
            max = Integer.parseInt(spec.get("max").toString());
            min = Integer.parseInt(spec.get("min").toString());
            if (spec.containsKey("step")) {
                step = Integer.parseInt(spec.get("step").toString());
            }

            // Example: min 0, max 10, step 3 gives 0, 3, 6, 9. The bound 10 is not reached
            // exactly, so it is not listed.
            while (min <= max) {
                values.add(String.valueOf(min));
                min += step;
            }
        } else if ("float".equals(mProperty.getDataType().getType())
                || "double".equals(mProperty.getDataType().getType())) {
            double _max = Double.parseDouble(spec.get("max").toString());
            double _min = Double.parseDouble(spec.get("min").toString());
            double _step = 0.1;
            if (spec.containsKey("step")) {
                _step = Double.parseDouble(spec.get("step").toString());
            }

            // The pattern uses as many decimals as the longest of step, max and min
            StringBuilder sb = new StringBuilder("0.");
            int minLength = 0;
            int maxLength = 0;
            int stepLength = 0;
            // Worked example: step 0.5 gives 1 decimal, max 30.25 gives 2 and min 0.0 gives 1, so
            // the pattern is "0.00". Whole numbers print as, for example, 10.0 and count as one
            // decimal. maxLength is reused for the min's digit count.
            String _value = String.valueOf(_step);
            if (_value.contains(".")) {
                stepLength = _value.substring(_value.indexOf(".") + 1).length();
            }
            minLength = Math.max(minLength, stepLength);

            _value = String.valueOf(_max);
            if (_value.contains(".")) {
                maxLength = _value.substring(_value.indexOf(".") + 1).length();
            }
            minLength = Math.max(minLength, maxLength);

            _value = String.valueOf(_min);
            if (_value.contains(".")) {
                maxLength = _value.substring(_value.indexOf(".") + 1).length();
            }
            minLength = Math.max(minLength, maxLength);

            for (int i = 0; i < minLength; i++) {
                sb.append("0");
            }

            DecimalFormat finalDf = new DecimalFormat(sb.toString(), DecimalFormatSymbols.getInstance(Locale.US));
            // HALF_UP rounds away the error that builds up from repeated addition; for example,
            // 0.30000000000000004 is shown as "0.30".
            finalDf.setRoundingMode(RoundingMode.HALF_UP);
            while (_min <= _max) {
                values.add(finalDf.format(_min));
                _min += _step;
            }
            // Because _min grows by repeated addition, max can be missed: with min 0, max 1 and
            // step 0.3 the list ends at "0.9", so "1.0" is appended. This extra item goes through
            // String.valueOf, not the decimal pattern.
            if (_max > Double.parseDouble(values.get(values.size() - 1))) {
                values.add(String.valueOf(_max));
            }
        }

        mWheelView.setData(values);
        // The suffix layer is added only when the spec has a non-empty unit.
        if (!TextUtils.isEmpty(unit)) {
            mWheelView.addWheelLayer(new SuffixLayer(unit,
                    12.0F, ContextCompat.getColor(getMActivity(), R.color.component_color_666666), 3));
        }

        DevicePropertyAction action = getTransferredTcaData(DevicePropertyAction.class);
        // Without a transferred action, both wheels start at index 0.
        int comparePosition = 0;
        int valuePosition = 0;
        if (action != null) {
            if (!TextUtils.isEmpty(action.getCompareSymbol())) {
                // indexOf gives -1 for a symbol not in the array; the check further down falls
                // back to position 0.
                comparePosition = Arrays.asList(getResources().getStringArray(R.array.compareSymbols)).indexOf(action.getCompareSymbol());
            }
            if (!TextUtils.isEmpty(action.getValue())) {
                String value = "";
                if("int".equals(mProperty.getDataType().getType())) {
                    try {
                        // A stored "25.0" becomes 25.0, then 25, then "25", matching the int item
                        // text. A parse failure leaves "", which matches no item.
                        value = String.valueOf(Double.valueOf(action.getValue()).intValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For decimals, the stored string must equal a wheel item exactly, so "0.5"
                    // does not match an item "0.50" and selection falls back to 0.
                    value = action.getValue();
                }
                valuePosition = values.indexOf(value);
            }
        }
        if (comparePosition > -1) {
            mCompareWheel.setDefault(comparePosition);
        } else {
            mCompareWheel.setDefault(0);
        }
        if (valuePosition > -1) {
            mWheelView.setDefault(valuePosition);
        } else {
            mWheelView.setDefault(0);
        }
    }

    /**
     * Fills the inherited mTextContentMaxWidth before the base layer draws the suffix, using the
     * wider of the first and last item.
     */
    private class SuffixLayer extends WheelSuffixLayer {

        public SuffixLayer(String suffix, float width, int color, int padding) {
            super(suffix, width, color, padding);
        }

        @Override
        public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect) {
            if (wheelView == null) {
                return;
            }
            // Measure the widest of the first and last item once, so the suffix sits beside the text
            if (mTextContentMaxWidth == 0) {
                Paint paint = wheelView.getPaint();
                // Uses the selected item's text size so the measured width matches the item the
                // suffix sits next to.
                paint.setTextSize(wheelView.getSelectedItemTextSize());
                // With no data the width stays 0, so measuring is tried again on the next draw.
                if (wheelView.getData().size() > 0) {
                    mTextContentMaxWidth = Math.max(
                            paint.measureText(wheelView.getItemDisplayText(
                                    wheelView.getData().get(0))),
                            paint.measureText(wheelView.getItemDisplayText(
                                    wheelView.getData().get(wheelView.getData().size() - 1)))
                    );
                }
            }
            super.onDraw(wheelView, canvas, rect);
        }
    }

}
