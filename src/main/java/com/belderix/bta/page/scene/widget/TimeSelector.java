/*
 * Lets the user pick an hour and minute from two wheels that fold open and shut under a header
 * row, which shows the name and the chosen time as HH:MM. Tapping the header runs a combined
 * animation of height, fade, arrow rotation and divider margin; the isToggling flag drops taps
 * that arrive while one is running. Every wheel change and every setHour or setMinute call writes
 * mHour or mMinute and calls updateTime, which refreshes the text and notifies the listener.
 * Disabling shows a mask and folds the wheels; a disable that arrives during the opening animation
 * takes effect when that animation ends.
 */
package com.belderix.bta.page.scene.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.page.scene.utils.animation.Anim;
import com.belderix.bta.page.scene.utils.animation.AnimationListener;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 场景中的时间选择控件, 点击展开或收起时/分滚轮
 */
public class TimeSelector extends LinearLayout {

    private TextView mNameTv, mTimeTv;
    private LinearLayout mTimeSelectorLl;
    private RelativeLayout mRl;
    private ImageView mTriangleIv;
    /**
     * True from the start of a fold or unfold until its onStop callback; tap and setEnabled toggle
     * requests in that time are dropped.
     */
    private boolean isToggling;
    private ILopWheelView<String> mHourWv, mMinuteWv;
    private OnTimeSelectorListener mOnTimeSelectorListener;
    /**
     * Both start at 0, so initData leaves the header reading 00:00.
     */
    private int mMinute;
    private int mHour;
    private View mMask;
    private View mDivider;

    public TimeSelector(Context context) {
        this(context, null);
    }

    public TimeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scene_view_time_selector, this);
        mNameTv = findViewById(R.id.time_selector_name_tv);
        mTimeTv = findViewById(R.id.time_selector_time_tv);
        mTriangleIv = findViewById(R.id.time_selector_iv);
        mMask = findViewById(R.id.time_selector_mask);
        mTimeSelectorLl = findViewById(R.id.time_selector_ll);
        mRl = findViewById(R.id.time_selector_rl);
        mHourWv = (ILopWheelView) findViewById(R.id.time_selector_hour);
        mMinuteWv = (ILopWheelView) findViewById(R.id.time_selector_minute);
        mDivider = findViewById(R.id.divider);
        // Each wheel gets two layers: a suffix layer carrying the unit string, then a mask layer
        // with colour stops at 0, 0.5 and 1.
        mHourWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_hour), 12, ContextCompat.getColor(context, R.color.component_color_666666), 3));
        mHourWv.addWheelLayer(new WheelMaskLayer(new int[]{0xFFFFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0.f, 0.5f, 1.f}));
        mMinuteWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_minute), 12, ContextCompat.getColor(context, R.color.component_color_666666), 3));
        mMinuteWv.addWheelLayer(new WheelMaskLayer(new int[]{0xFFFFFFFF, 0x00FFFFFF, 0xFFFFFFFF}, new float[]{0.f, 0.5f, 1.f}));
        initEvent();
        initData();
    }

    private void initEvent() {
        mRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTimePicker();
            }
        });
        mHourWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String data, int pos) {
                // Wheel items are the number strings built in initData, so parseInt always
                // receives plain numbers such as "7".
                mHour = Integer.parseInt(data);
                updateTime();
            }

            @Override
            public void onWheelSelecting(String data, int wheelPosition) {
                // Updating while the wheel is still moving makes the header text follow the
                // scroll, not only the final stop.
                mHour = Integer.parseInt(data);
                updateTime();
            }
        });
        mMinuteWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String data, int pos) {
                mMinute = Integer.parseInt(data);
                updateTime();
            }

            @Override
            public void onWheelSelecting(String data, int wheelPosition) {
                mMinute = Integer.parseInt(data);
                updateTime();
            }
        });
    }

    private void toggleTimePicker() {
        // Drops the request while an animation runs; only the onStop callbacks clear isToggling.
        if (isToggling) {
            return;
        }
        isToggling = true;
        if (mTimeSelectorLl.getVisibility() == VISIBLE) {
            // The wheels are stopped before folding so a running fling does not keep changing the
            // time under the closing panel.
            mHourWv.stopScroll();
            mMinuteWv.stopScroll();
            // Folds from the current height to 0 while fading out, turns the arrow back to 0
            // degrees and moves the divider's left margin to 16dp.
            Anim.animate(mTimeSelectorLl)
                    .height(mTimeSelectorLl.getHeight(), 0)
                    .alpha(1.0f, 0.0f)
                    .withAnim(mTriangleIv)
                    .rotation(-180.0f, 0.0f)
                    .withAnim(mDivider)
                    .leftMargin(mDivider.getLeft(), DimensionUtil.dip2px(16))
                    .onStop(new AnimationListener.OnStopListener() {
                        @Override
                        public void onStop() {
                            // GONE is set only after the height reaches 0 so the panel stays
                            // visible during the fold; the next toggle reads this visibility to
                            // choose its direction.
                            mTimeSelectorLl.setVisibility(GONE);
                            isToggling = false;
                        }
                    })
                    .start();
        } else {
            // Made VISIBLE before animating so the growth is seen; the panel always opens to a
            // fixed 200dp while the divider margin goes to 0.
            mTimeSelectorLl.setVisibility(View.VISIBLE);
            Anim.animate(mTimeSelectorLl)
                    .height(0, DimensionUtil.dip2px(200))
                    .alpha(0.0f, 1.0f)
                    .withAnim(mTriangleIv)
                    .rotation(0f, -180.0f)
                    .withAnim(mDivider)
                    .leftMargin(mDivider.getLeft(), 0)
                    .onStop(new AnimationListener.OnStopListener() {
                        @Override
                        public void onStop() {
                            // Cleared before the isEnabled check so the nested toggleTimePicker
                            // call is not dropped; it folds the panel again if setEnabled(false)
                            // came while it was opening.
                            isToggling = false;
                            if (!isEnabled()) {
                                toggleTimePicker();
                            }
                        }
                    })
                    .start();
        }
    }

    private void updateTime() {
        // Zero-padded to two digits, e.g. hour 7 and minute 5 give 07:05; the listener also fires
        // for setHour and setMinute, not only for scrolling.
        mTimeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", mHour, mMinute));
        if (null != mOnTimeSelectorListener) {
            mOnTimeSelectorListener.onTimeSelect(mHour, mMinute);

        }
    }

    private void initData() {
        List<String> hList = new ArrayList<>();
        // Hours 0 to 23 and minutes 0 to 59 in order, so each item's index equals its value.
        for (int i = 0; i < 24; i++) {
            hList.add(String.valueOf(i));
        }
        mHourWv.setData(hList);
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mList.add(String.valueOf(i));
        }
        mMinuteWv.setData(mList);
        updateTime();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            mMask.setVisibility(GONE);
        } else {
            mMask.setVisibility(VISIBLE);
            // 禁用时收起下拉选择区域
            if (mTimeSelectorLl.getVisibility() == VISIBLE) {
                toggleTimePicker();
            }
        }
    }

    /**
     * 显示或隐藏底部分割线
     *
     * @param show true 时为显示, false时为隐藏
     */
    public void showBottomLine(boolean show) {
        if (mDivider != null) {
            mDivider.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setName(String name) {
        mNameTv.setText(name);
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
        if (mHourWv != null) {
            // The hour is passed to setDefault unchanged; because item i of the wheel is the
            // string of i, index and value are the same.
            mHourWv.setDefault(hour);
        }
        updateTime();
    }

    public void setMinute(int minute) {
        mMinute = minute;
        if (mMinuteWv != null) {
            mMinuteWv.setDefault(minute);
        }
        updateTime();
    }

    public int getMinute() {
        return mMinute;
    }

    public void setOnTimeSelectorListener(OnTimeSelectorListener onTimeSelectorListener) {
        mOnTimeSelectorListener = onTimeSelectorListener;
    }

    /**
     * Stops any wheel motion without folding the panel.
     */
    public void stopScroll() {
        mHourWv.stopScroll();
        mMinuteWv.stopScroll();
    }

    public interface OnTimeSelectorListener {
        void onTimeSelect(int hour, int minute);
    }
}
