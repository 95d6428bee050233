/*
 * Maps a float range onto SeekBar's integer progress: setRange stores the minimum and sets max to
 * the span, setValue and onProgressChanged shift by that minimum, and the bar listens to itself to
 * forward every change and touch to one OnRangeChangedListener. Call setRange before setValue,
 * since setValue subtracts the stored minimum.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar over a value range (setRange), in steps of 1, reporting its value to an
 * OnRangeChangedListener.
 */
public class QKSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    private float mMin = 0f;
    private OnRangeChangedListener mListener;

    public QKSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The bar is its own SeekBar listener; setting another OnSeekBarChangeListener from outside
     * would replace it and stop the range reports.
     */
    public QKSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * The span is truncated to whole steps: setRange(16, 30) gives max 14, and setRange(0.5f,
     * 3.9f) gives max 3.
     */
    public void setRange(float min, float max) {
        mMin = min;
        setMax((int) (max - min));
    }

    /**
     * With a minimum of 16, setValue(20) sets progress 4; fractions are dropped by the int cast.
     */
    public void setValue(float value) {
        setProgress((int) (value - mMin));
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mListener != null) {
            float value = mMin + progress;
            mListener.onRangeChanged(this, value, value, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onStartTrackingTouch(this, true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onStopTrackingTouch(this, true);
        }
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(QKSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(QKSeekBar view, boolean isLeft);

        void onStopTrackingTouch(QKSeekBar view, boolean isLeft);
    }
}
