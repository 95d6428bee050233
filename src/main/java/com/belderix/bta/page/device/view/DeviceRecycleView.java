/*
 * A RecyclerView that watches raw vertical finger movement and reports it to an
 * OnScrolledListener. Its own scrolling is unchanged, because every event is still passed to the
 * superclass. Moves are reported as small per-event steps, and lifting the finger reports the
 * overall direction since the press.
 */
package com.belderix.bta.page.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DeviceRecycleView extends RecyclerView {

    private static final String TAG = "DeviceRecycleView";
    /**
     * Raw Y of the previous touch event in this gesture; 0 means it is not set yet.
     */
    private int downY;
    /**
     * Raw Y where the gesture started, used on release to find the net direction.
     */
    private int preDownY;
    private int size;
    private static final float RATIO = 3.0f;
    private OnScrolledListener listener;

    public interface OnScrolledListener {
        void onUpListener(int dy);

        void onDownListener(int dy);

        void onTopUpTrend();

        void onBottomUpTrend();
    }

    public DeviceRecycleView(@NonNull Context context) {
        super(context);
    }

    public DeviceRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListner(OnScrolledListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getRawY();
                preDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) event.getRawY();
                // After a release resets downY to 0, a move with no fresh press only seeds the
                // position.
                if (downY == 0) {
                    downY = (int) event.getRawY();
                } else if (rawY - downY > 0) {
                    // A positive delta means the finger moved down; it is capped at 8, e.g. a jump
                    // from 500 to 520 reports 8.
                    int s = rawY - downY;
                    if (s > 8) {
                        s = 8;
                    }
                    if (listener != null) {
                        listener.onDownListener(s);
                    }
                } else {
                    // Negative deltas, and also a delta of 0, go to onUpListener, capped at -8.
                    int s = rawY - downY;

                    if (s < -8) {
                        s = -8;
                    }
                    if (listener != null) {
                        listener.onUpListener(s);
                    }
                }
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Net movement down since the press calls onBottomUpTrend, net movement up calls
                // onTopUpTrend, and no net movement calls neither.
                if (((int) event.getRawY() - preDownY) > 0) {
                    if (listener != null) {
                        listener.onBottomUpTrend();
                    }
                } else if (((int) event.getRawY() - preDownY) < 0) {
                    if (listener != null) {
                        listener.onTopUpTrend();
                    }
                }
                preDownY = 0;
                downY = 0;
                size = 0;
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        return super.onTouchEvent(e);
    }
}
