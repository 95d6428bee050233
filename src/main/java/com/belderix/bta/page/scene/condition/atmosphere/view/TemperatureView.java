/*
 * Extends the humidity picker into a temperature picker that switches between Celsius and
 * Fahrenheit. Each scroll of the number wheel stores the picked value in the current unit and
 * converts it into the other, so both stay in step. Tapping a unit label swaps the wheel's list
 * and selects the index of that unit's stored value. A saved action passed to initWithAction is
 * applied at the end of createView, or at once if the view already exists.
 */
package com.belderix.bta.page.scene.condition.atmosphere.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureView extends HumiditySelectView implements View.OnClickListener {
    protected TextView mUnitCTextView;
    protected TextView mUnitFTextView;

    /**
     * The ranges are inclusive, giving 101 Celsius entries and 181 Fahrenheit entries; a value's
     * wheel index is the value minus the minimum, which is where the +50 and +58 offsets come
     * from.
     */
    private static final int CENTIGRADE_MIN = -50;
    private static final int CENTIGRADE_MAX = 50;
    private static final int FAHRENHEIT_MIN = -58;
    private static final int FAHRENHEIT_MAX = 122;

    private List<Integer> mCentigradeValueList = new ArrayList<>();
    private List<Integer> mFahrenheitValueList = new ArrayList<>();
    private boolean mIsCentigradeType = true;
    /**
     * The defaults 20°C and 68°F are the same temperature, so the pair starts consistent.
     */
    private int mCentigradeValue = 20;
    private int mFahrenheitValue = 68;

    private int mSelection;
    private AtmosphereTemperatureAction mAction;

    @Override public View createView(Context context) {
        View view = super.createView(context);
        // With a non-null root, inflate attaches the unit layout to the parent's root view and
        // returns that root, so the lookups below search the combined layout.
        view = LayoutInflater.from(context).inflate(R.layout.scene_view_temperature_type, (ViewGroup) view);
        mUnitCTextView = view.findViewById(R.id.temperature_unit_c_tv);
        mUnitFTextView = view.findViewById(R.id.temperature_unit_f_tv);
        mUnitCTextView.setOnClickListener(this);
        mUnitFTextView.setOnClickListener(this);
        for (int i = CENTIGRADE_MIN; i <= CENTIGRADE_MAX; i++) {
            mCentigradeValueList.add(i);
        }
        for (int i = FAHRENHEIT_MIN; i <= FAHRENHEIT_MAX; i++) {
            mFahrenheitValueList.add(i);
        }
        // Replaces any data set on the parent before creation, so the wheel starts in Celsius.
        setData(mCentigradeValueList);
        mDataWheel.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<Integer>() {
            @Override public void onItemSelected(Integer data, int position) {
                mSelection = position;
                if (mIsCentigradeType) {
                    mCentigradeValue = data;
                    updateF();
                } else {
                    mFahrenheitValue = data;
                    updateC();
                }
            }

            // Handled the same way as a final selection, so the other unit also follows
            // intermediate positions.
            @Override public void onWheelSelecting(Integer item, int position) {
                mSelection = position;
                if (mIsCentigradeType) {
                    mCentigradeValue = item;
                    updateF();
                } else {
                    mFahrenheitValue = item;
                    updateC();
                }
            }
        });
        realInitAction();
        return view;
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.temperature_unit_c_tv) {
            mIsCentigradeType = true;
            mUnitCTextView.setTextColor(ContextCompat.getColor(mContext, R.color.scene_color_0079ff));
            mUnitFTextView.setTextColor(ContextCompat.getColor(mContext, R.color.component_color_999999));
            setData(mCentigradeValueList);
            // The index is the value minus CENTIGRADE_MIN, so 20°C selects index 70.
            setSelection(mCentigradeValue + 50);
        } else if (v.getId() == R.id.temperature_unit_f_tv) {
            mIsCentigradeType = false;
            mUnitCTextView.setTextColor(ContextCompat.getColor(mContext, R.color.component_color_999999));
            mUnitFTextView.setTextColor(ContextCompat.getColor(mContext, R.color.scene_color_0079ff));
            setData(mFahrenheitValueList);
            // The index is the value minus FAHRENHEIT_MIN, so 68°F selects index 126.
            setSelection(mFahrenheitValue + 58);

        }

    }

    private void updateF() {
        // Example: 21°C gives 69.8 + 0.5, floored to 70°F. Flooring also rounds negatives, so -21°C
        // gives -5.3 and becomes -6. The clamp keeps the value on the wheel.
        mFahrenheitValue = (int) Math.floor((mCentigradeValue * 1.8 + 32) + 0.5);
        if (mFahrenheitValue < FAHRENHEIT_MIN) {
            mFahrenheitValue = FAHRENHEIT_MIN;
        } else if (mFahrenheitValue > FAHRENHEIT_MAX) {
            mFahrenheitValue = FAHRENHEIT_MAX;
        }
    }

    private void updateC() {
        // Example: 100°F gives 68 / 1.8 = 37.78, plus 0.5 is 38.28, floored to 38°C; 122°F gives
        // exactly 50.5 and becomes 50.
        mCentigradeValue = (int) Math.floor((mFahrenheitValue - 32) / 1.8 + 0.5);
        // Clamping matters for values restored from an action, which need not lie on the wheel.
        if (mCentigradeValue < CENTIGRADE_MIN) {
            mCentigradeValue = CENTIGRADE_MIN;
        } else if (mCentigradeValue > CENTIGRADE_MAX) {
            mCentigradeValue = CENTIGRADE_MAX;
        }
    }

    public boolean isCentigradeType() {
        return mIsCentigradeType;
    }

    /**
     * If the unit labels do not exist yet, the action is only stored, and createView applies it
     * later.
     */
    public void initWithAction(AtmosphereTemperatureAction action) {
        mAction = action;
        if (mUnitFTextView != null) {
            realInitAction();
        }

    }

    private void realInitAction() {
        if (mAction != null) {
            // Only integer strings with an optional leading minus are restored; anything else
            // keeps the defaults.
            if (!TextUtils.isEmpty(mAction.getCompareValue()) && mAction.getCompareValue().matches("-?\\d+")) {
                if ("C".equals(mAction.getUnitType())) {
                    mCentigradeValue = Integer.parseInt(mAction.getCompareValue());
                    updateF();
                    // Clicking the label runs onClick, which switches the wheel to Celsius and
                    // selects the restored value.
                    mUnitCTextView.callOnClick();
                } else if ("F".equals(mAction.getUnitType())) {
                    mFahrenheitValue = Integer.parseInt(mAction.getCompareValue());
                    ILog.d("init", "" + mFahrenheitValue);
                    updateC();
                    mUnitFTextView.callOnClick();
                }
            }
            // Less-than is position 1 of the compare wheel; any other type leaves the current
            // selection.
            if (!TextUtils.isEmpty(mAction.getCompareType()) && "<".equals(mAction.getCompareType())) {
                setCompareSelection(1);
            }

        } else {
            // With no action, the wheel shows the 20°C default at index 70.
            setSelection(mCentigradeValue + 50);
        }
    }
}
