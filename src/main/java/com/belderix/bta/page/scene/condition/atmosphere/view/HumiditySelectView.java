/*
 * Builds a two-wheel picker, a comparison wheel holding greater-than and less-than and a number
 * wheel with a unit suffix, and reads the chosen comparison and value back. Configuration set
 * before createView is kept in fields and applied when the views are created. Setters called
 * afterwards also push their value straight to the existing wheels. getCompareType and
 * getSelectValue read the wheels, so they need createView to have run first.
 */
package com.belderix.bta.page.scene.condition.atmosphere.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HumiditySelectView implements AtmosphereQualityView {
    /**
     * Position 0 is greater-than and 1 is less-than, in the order createView passes them to
     * setData.
     */
    protected ILopWheelView<String> mCompareWheel;
    protected ILopWheelView<Integer> mDataWheel;
    protected Context mContext;
    protected String mSuffix;
    protected List<Integer> mData;
    /**
     * An index into mData, not a value; it is applied at creation only when mData is non-null.
     */
    protected int mSelectPosition;
    private int mCompareSelection;

    private WheelSuffixLayer mSuffixLayer;

    @Override public View createView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.scene_view_number_select, null);
        mCompareWheel = view.findViewById(R.id.compare_wheel);
        mDataWheel = view.findViewById(R.id.value_wheel);
        mCompareWheel.setData(new ArrayList<String>(
                Arrays.asList(mContext.getString(R.string.scene_create_scene_compare_greater_than),
                        mContext.getString(R.string.scene_create_scene_compare_less_than))));
        mCompareWheel.addWheelLayer(
                new WheelMaskLayer(new int[] { Color.WHITE, 0x00FFFFFF, Color.WHITE },
                        new float[] { 0.0f, 0.5f, 1.0f }));
        mDataWheel.addWheelLayer(
                new WheelMaskLayer(new int[] { Color.WHITE, 0x00FFFFFF, Color.WHITE },
                        new float[] { 0.0f, 0.5f, 1.0f }));

        // The suffix layer is kept in a field so setSuffix can change the text later without
        // rebuilding the wheel.
        mSuffixLayer = new WheelSuffixLayer(mSuffix, 12,
                ContextCompat.getColor(mContext, R.color.component_color_666666), 9);
        mDataWheel.addWheelLayer(mSuffixLayer);
        // With no data yet, the stored position is skipped here; a later setData fills the wheel,
        // but only setSelection applies a position.
        if (mData != null) {
            mDataWheel.setData(mData);
            mDataWheel.setDefault(mSelectPosition);
        }
        mCompareWheel.setDefault(mCompareSelection);
        return view;
    }

    public void setSelection(int position) {
        mSelectPosition = position;
        if (mDataWheel != null) {
            mDataWheel.setDefault(mSelectPosition);
        }
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
        if (mDataWheel != null) {
            mSuffixLayer.setSuffix(suffix);
        }
    }

    public void setData(List<Integer> data) {
        mData = data;
        if (mDataWheel != null) {
            mDataWheel.setData(data);
        }
    }

    /**
     * Returns 0 for greater-than or 1 for less-than.
     */
    public int getCompareType() {
        return mCompareWheel.getSelectedItemPosition();
    }

    public int getSelectValue() {
        return mDataWheel.getSelectedItemData();
    }

    public void setCompareSelection(int position) {
        mCompareSelection = position;
        if (mCompareWheel != null) {
            mCompareWheel.setDefault(mCompareSelection);
        }
    }
}
