/*
 * Builds a bottom-anchored property picker dialog whose body is a stack of item views chosen at
 * build time. Callers chain Builder calls to record item entries, button texts, colours and
 * listeners. create() then hands the Builder to the constructor, which inflates the frame and
 * renders each entry, in insertion order and by its type code, into the container. Each rendered
 * widget reports user changes straight to the listener stored on its own entry, while the two
 * buttons call the Builder's listeners when clicked. show() and dismiss() drive the wrapped
 * AlertDialog.
 */
package com.belderix.bta.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ble.util.Log;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ColorTemperaturePicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.belderix.bta.component.R;
import com.belderix.bta.widget.QKSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MxScrenePropertySelectDialog {

    /**
     * 文本字符串
     */
    private static final int TYPE_TEXTVIEW = 2;
    /**
     * 颜色选择器
     */
    private static final int TYPE_PICKER_COLOR = 1;
    /**
     * 色温选择器
     */
    private static final int TYPE_PICKER_TEMP = 3;
    /**
     * 数值滑动条
     */
    private static final int TYPE_BAR = 4;
    /**
     * 枚举列表
     */
    private static final int TYPE_EMUN = 5;

    private ColorPicker picker;
    /**
     * Created in the constructor; every view below lives inside its content view, so show() and
     * dismiss() act on it.
     */
    protected AlertDialog mDialog;

    protected TextView mTitleTv;
    protected TextView mPositiveBtn;
    protected TextView mNegativeBtn;
    /**
     * Host for the item views; items appear in the order the loaders add them.
     */
    protected LinearLayout mContainer;

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(MxScrenePropertySelectDialog dialog, String item, int position);
    }

    /**
     * 按钮点击事件
     */
    public interface OnClickListener {
        void onClick(MxScrenePropertySelectDialog dialog);
    }

    /**
     * 数值选择回调
     */
    public interface OnValueSelectLister {
        void onValueSelected(int value);
    }

    /**
     * Receives the picked colour both as HSV components, as filled in by Color.colorToHSV (hue in
     * degrees from 0 up to 360, saturation and value from 0 to 1), and as the packed ARGB int.
     */
    public interface OnColorSelectLitener {
        void onColorSelected(float[] hsv, int color);
    }

    /**
     * Package-private, so dialogs come from Builder.create(). It reads the Builder once for layout
     * but keeps a reference to it, because the button handlers look up the Builder's listeners at
     * click time.
     */
    MxScrenePropertySelectDialog(Builder builder) {
        mDialog = new AlertDialog.Builder(builder.mContext).create();
        View rootView = LayoutInflater.from(builder.mContext).inflate(R.layout.ilop_property_dialog, (ViewGroup) null);

        mTitleTv = rootView.findViewById(R.id.title);
        mPositiveBtn = rootView.findViewById(R.id.positive_btn);
        mNegativeBtn = rootView.findViewById(R.id.negative_btn);
        mContainer = rootView.findViewById(R.id.container);
        mDialog.setView(rootView);

        // 标题
        mTitleTv.setText(builder.mTitle);
        // -1 means the colour was never set; opaque white also packs to -1, so it is treated the
        // same way and not applied.
        if (-1 != builder.mNegativeBtnTextColor) {
            mNegativeBtn.setTextColor(builder.mNegativeBtnTextColor);
        }

        if (-1 != builder.mPositiveBtnTextColor) {
            mPositiveBtn.setTextColor(builder.mPositiveBtnTextColor);
        }

        // The loop index is passed to text items, so their click position counts every preceding
        // entry of any type; for example, a colour picker followed by a text item gives the text
        // item position 1.
        List<ItemEntry> items = builder.items;

        //加载显示部分
        for (int i = 0; i < items.size(); i++) {
            ItemEntry itemEntry = items.get(i);

            switch (itemEntry.type) {
                case TYPE_PICKER_TEMP:
                    loadTempPicker(builder, itemEntry);
                    break;
                case TYPE_PICKER_COLOR:
                    loadPickerColor(builder, itemEntry);
                    break;
                case TYPE_TEXTVIEW:
                    loadTextViewLayout(i, builder, itemEntry);
                    break;
                case TYPE_BAR:
                    loadLightBar(builder, itemEntry);
                    break;
                case TYPE_EMUN:
                    loadEnumValue(builder, itemEntry);
                    break;
                default:
                    break;
            }

        }
        // 两个按钮文本都为空时隐藏按钮区域
        if (TextUtils.isEmpty(builder.mPositiveBtnText) && TextUtils.isEmpty(builder.mNegativeBtnText)) {
            rootView.findViewById(R.id.positive_neigtive_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else { // 按各自文本显示或隐藏按钮
            // When only one button is present, the divider is hidden too, so a lone button has no
            // separator.
            if (TextUtils.isEmpty(builder.mPositiveBtnText)) {
                mPositiveBtn.setVisibility(View.GONE);
                rootView.findViewById(com.aliyun.iot.link.ui.component.R.id.divider).setVisibility(View.GONE);
            } else {
                mPositiveBtn.setVisibility(View.VISIBLE);
                mPositiveBtn.setText(builder.mPositiveBtnText);
            }

            if (TextUtils.isEmpty(builder.mNegativeBtnText)) {
                mNegativeBtn.setVisibility(View.GONE);
                rootView.findViewById(com.aliyun.iot.link.ui.component.R.id.divider).setVisibility(View.GONE);
            } else {
                mNegativeBtn.setVisibility(View.VISIBLE);
                mNegativeBtn.setText(builder.mNegativeBtnText);
            }
        }

        // The handlers only invoke the listener and never dismiss, so a listener that should close
        // the dialog must call dismiss() itself. Because the Builder is read at click time,
        // listeners set on it after create() still take effect.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != builder.mPositiveListener) {
                    builder.mPositiveListener.onClick(MxScrenePropertySelectDialog.this);
                }
            }
        });

        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != builder.mNegativeListener) {
                    builder.mNegativeListener.onClick(MxScrenePropertySelectDialog.this);
                }
            }
        });

        mDialog.setCancelable(builder.mCancelable);
        mDialog.setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);
        // getWindow() is non-null here because create() has already built the dialog. Bottom
        // gravity plus a transparent background lets the layout draw its own sheet, which slides
        // in with the animation.
        mDialog.getWindow().setWindowAnimations(com.aliyun.iot.link.ui.component.R.style.ActionSheetDialogAnimation); //添加动画
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each text item is one inflated TextView with the entry's ARGB text colour. Its click reports
     * the entry's text and the index received from the constructor.
     */
    private void loadTextViewLayout(int index, Builder builder, ItemEntry itemEntry) {
        TextView itemView = (TextView) LayoutInflater.from(builder.mContext)
                .inflate(com.aliyun.iot.link.ui.component.R.layout.dialog_item, (ViewGroup) null);
        itemView.setText(itemEntry.text);
        itemView.setTextColor(itemEntry.color);
        mContainer.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemEntry.onItemClickListener) {
                    itemEntry.onItemClickListener.onItemClick(MxScrenePropertySelectDialog.this, itemEntry.text, index);
                }
            }
        });
    }

    /**
     * Links the saturation and value bars to the wheel, so dragging either one changes the picked
     * colour, then seeds the wheel with the entry's ARGB value.
     */
    private void loadPickerColor(Builder builder, ItemEntry itemEntry) {
        View itemView = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.ilop_dialog_picker, (ViewGroup) null);
        ColorPicker picker = itemView.findViewById(R.id.pick);
        SaturationBar saturationBar = itemView.findViewById(R.id.saturation_bar);
        ValueBar valueBar = itemView.findViewById(R.id.value_bar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        picker.setColor(itemEntry.value);
        mContainer.addView(itemView);

        picker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Reads the colour back from the picker rather than from the callback argument,
                // converts it to HSV and forwards both forms to the entry's listener.
                int mcolor = picker.getColor();
                float[] HSVColor = new float[3];
                Color.colorToHSV(mcolor,HSVColor);
                Log.d("====HSVColor:",HSVColor[0] + ":" + HSVColor[1] + ":" + HSVColor[2]);
                itemEntry.onColorSelectLitener.onColorSelected(HSVColor,mcolor);
            }
        });
    }

    /**
     * The temperature picker is seeded with the entry's value. Only angle changes reach the
     * listener, mapped to 0..100 by calculatePercentage and rounded; colour changes are only
     * logged.
     */
    private void loadTempPicker(Builder builder, ItemEntry itemEntry) {
        View itemView = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.ilop_dialog_temperature_picker, (ViewGroup) null);
        ColorTemperaturePicker tempPick = itemView.findViewById(R.id.temp_pick);
        tempPick.setValue(itemEntry.value);
        mContainer.addView(itemView);

        tempPick.setOnColorSelectedListener(new ColorTemperaturePicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                Log.d("===TempPicker color:", color + "");
            }

            @Override
            public void onAngle(float angle) {
                Log.d("===TempPicker angle:", angle + "");
                itemEntry.onValueSelectLister.onValueSelected(Math.round(calculatePercentage(angle)));
            }
        });
    }

    /**
     * Renders a 1..100 slider with a numeric label and step buttons. The buttons treat the label
     * as the current value: each parses it, steps by one within 1..100 and pushes the result to
     * the bar, so a label of 100 makes the add button do nothing. The range listener rewrites the
     * label and reports the left value truncated to int.
     */
    private void loadLightBar(Builder builder, ItemEntry itemEntry) {
        View itemView = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.ilop_dialog_value_bar, (ViewGroup) null);

        QKSeekBar mxBar = itemView.findViewById(R.id.mx_bar);
        mxBar.setRange(1f, 100f);
        TextView value = itemView.findViewById(R.id.bar_value);
        TextView add = itemView.findViewById(R.id.bar_add);
        TextView minus = itemView.findViewById(R.id.bar_minus);

        mxBar.setValue(itemEntry.value);
        value.setText(itemEntry.value + "");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing needs the label to hold a plain integer, which is all the setText calls
                // in this method ever write.
                int tempValue = Integer.parseInt(value.getText().toString().trim());
                if (tempValue < 100) {
                    tempValue++;
                    mxBar.setValue(tempValue);
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempValue = Integer.parseInt(value.getText().toString().trim());
                if (tempValue > 1) {
                    tempValue--;
                    mxBar.setValue(tempValue);
                }
            }
        });
        mxBar.setOnRangeChangedListener(new QKSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(QKSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                value.setText((int) leftValue + "");
                itemEntry.onValueSelectLister.onValueSelected((int) leftValue);
            }

            @Override
            public void onStartTrackingTouch(QKSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(QKSeekBar view, boolean isLeft) {

            }
        });
        mContainer.addView(itemView);
    }

    /**
     * Shows the entry's value list as a checkable list; each row displays the map entry's value.
     */
    private void loadEnumValue(Builder builder, ItemEntry itemEntry) {
        View itemView = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.ilop_dialog_enum, (ViewGroup) null);
        RecyclerView mRvProperty = itemView.findViewById(R.id.select_property_value_rv);

        TextWithChoicEnumAdapter<Map.Entry<String, Object>> adapter = new TextWithChoicEnumAdapter<Map.Entry<String, Object>>(itemEntry.mValueList) {
            @Override
            protected void convert(Map.Entry<String, Object> item, TextView textView, ImageView checkImageView) {
                textView.setText(String.valueOf(item.getValue()));
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adp, View view, int parentPosition) {
                // Reports the tapped position and the string form of that list element to the
                // entry's listener.
                itemEntry.onItemClickListener.onItemClick(MxScrenePropertySelectDialog.this, String.valueOf(itemEntry.mValueList.get(parentPosition)), parentPosition);
            }
        });
        adapter.bindToRecyclerView(mRvProperty);
        mRvProperty.setAdapter(adapter);
        // A negative index, such as -1 passed to addEnumValue, leaves every row unchecked.
        if (itemEntry.value >= 0)
            adapter.setChecked(itemEntry.value, true);
        mContainer.addView(itemView);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        this.mDialog.dismiss();
    }

    /**
     * One row of the dialog as recorded by Builder; type decides which of the other fields the
     * loaders read.
     */
    static class ItemEntry {
        int type; //布局类型
        String text; //添加的文本字符串
        int color; //font color
        float[] hsv;
        /**
         * Meaning depends on type: the initial ARGB colour for the colour picker, the initial
         * value for the temperature picker and the bar, and the checked row index for the enum
         * list.
         */
        int value;
        List<Map.Entry<String, Object>> mValueList; //增加枚举类的list
        OnItemClickListener onItemClickListener;
        OnValueSelectLister onValueSelectLister;
        OnColorSelectLitener onColorSelectLitener;
    }

    /**
     * Maps the picker angle in radians to 0..100, symmetric about the vertical axis: near 100 at
     * +π/2, near 0 at −π/2, and 50 at 0 and at ±π. Examples: π/4 gives 50+25=75, 3π/4 gives
     * 150−75=75, −π/4 gives 25, and −3π/4 gives −50+75=25. Angles exactly equal to ±π/2 or ±π
     * match no branch and return 0.
     */
    private float calculatePercentage(float angle) {
        if (angle > -Math.PI / 2 && angle < Math.PI / 2) { //1,4
            return (float) (50 + 100 * angle / Math.PI);
        } else if ((angle > Math.PI / 2 && angle < Math.PI) ) { //2
            return (float) (150 - 100 * angle / Math.PI);
        } else if (angle > - Math.PI && angle < - Math.PI / 2) { //3
            return (float) (- 50 - 100 * angle / Math.PI);
        } else {
            return 0;
        }
    }



    /**
     * Collects settings and item entries; every setter returns the same Builder for chaining. Each
     * create() call renders a new dialog from the Builder's state at that moment.
     */
    public static class Builder {

        public static final int NORMAL = 1;
        public static final int INPUT = 2;

        Context mContext;
        /**
         * Shown unless setTitle replaces it.
         */
        String mTitle = "title";

        boolean mCanceledOnTouchOutside = true;
        boolean mCancelable = true;

        String mNegativeBtnText;
        String mPositiveBtnText;

        /**
         * -1 keeps the layout's own button text colour.
         */
        int mPositiveBtnTextColor = -1;
        int mNegativeBtnTextColor = -1;

        MxScrenePropertySelectDialog.OnClickListener mPositiveListener;
        MxScrenePropertySelectDialog.OnClickListener mNegativeListener;

        List<ItemEntry> items;

        public Builder(Context context) {
            this.mContext = context;
            items = new ArrayList<>();
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * color is the ARGB text colour applied to this item's text.
         */
        public Builder addItem(String item, int color, OnItemClickListener listener) {
            ItemEntry entry = new ItemEntry();
            entry.type = TYPE_TEXTVIEW;
            entry.text = item;
            entry.color = color;
            entry.onItemClickListener = listener;
            items.add(entry);
            return this;
        }

        public Builder addPickerColor(int value, OnColorSelectLitener listener) {
            ItemEntry entry = new ItemEntry();
            entry.type = TYPE_PICKER_COLOR;
            entry.onColorSelectLitener = listener;
            entry.value = value;
            items.add(entry);
            return this;
        }

        public Builder addPickerTemp(int value, OnValueSelectLister listener) {
            ItemEntry entry = new ItemEntry();
            entry.type = TYPE_PICKER_TEMP;
            entry.value = value;
            entry.onValueSelectLister = listener;
            items.add(entry);
            return this;
        }

        public Builder addLightBar(int value, OnValueSelectLister listener) {
            ItemEntry entry = new ItemEntry();
            entry.type = TYPE_BAR;
            entry.value = value;
            entry.onValueSelectLister = listener;
            items.add(entry);
            return this;
        }

        /**
         * index selects the initially checked row; pass a negative value to check none.
         */
        public Builder addEnumValue(int index, List<Map.Entry<String, Object>> valueList, OnItemClickListener listener) {
            ItemEntry entry = new ItemEntry();
            entry.type = TYPE_EMUN;
            entry.value = index;
            entry.mValueList = valueList;
            entry.onItemClickListener = listener;
            items.add(entry);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, MxScrenePropertySelectDialog.OnClickListener listener) {
            this.mPositiveBtnText = text;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int textColor) {
            this.mPositiveBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButtonColor(int textColor) {
            this.mNegativeBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButton(String text, MxScrenePropertySelectDialog.OnClickListener listener) {
            this.mNegativeBtnText = text;
            this.mNegativeListener = listener;
            return this;
        }

        public MxScrenePropertySelectDialog create() {
            return new MxScrenePropertySelectDialog(this);
        }
    }
}
