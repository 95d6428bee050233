/*
 * Stand-in for the Living SDK UI kit's picker wheel com.aliyun.iot.link.ui.component.wheelview.ILopWheelView:
 * a vertical list of rows (five visible) that scrolls and flings by touch and settles on a row; the
 * row on the centre line is the selection. Cyclic by default. Layers draw over the rows.
 */
package com.aliyun.iot.link.ui.component.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class ILopWheelView<T> extends View {
    private static final int VISIBLE_ROWS = 5;

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item, int position);

        void onWheelSelecting(T item, int position);
    }

    private final List<T> data = new ArrayList<>();
    private final List<WheelLayer> layers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final Rect bounds = new Rect();
    private final float textSize;
    private final float selectedTextSize;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener<T> listener;
    private boolean cyclic = true;
    /** Scroll position in rows: the row at the centre line is round(position). */
    private float position;
    private float lastY;
    private int lastSelecting = -1;
    private int lastSelected = -1;
    private boolean settling;

    public ILopWheelView(Context context) {
        this(context, null);
    }

    public ILopWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<T> list) {
        scroller.forceFinished(true);
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        position = clampIndex(Math.round(position));
        lastSelected = getSelectedItemPosition();
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public void setDefault(int index) {
        scroller.forceFinished(true);
        position = clampIndex(index);
        lastSelected = getSelectedItemPosition();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        position = clampIndex(Math.round(position));
        invalidate();
    }

    public void addWheelLayer(WheelLayer layer) {
        if (layer != null) {
            layers.add(layer);
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return data.isEmpty() ? -1 : normalize(Math.round(position));
    }

    public T getSelectedItemData() {
        int i = getSelectedItemPosition();
        return i < 0 ? null : data.get(i);
    }

    public String getItemDisplayText(Object item) {
        return item == null ? "" : String.valueOf(item);
    }

    public Paint getPaint() {
        return paint;
    }

    public float getSelectedItemTextSize() {
        return selectedTextSize;
    }

    /** Stops any fling and settles on the row at the centre line. */
    public void stopScroll() {
        scroller.forceFinished(true);
        settling = false;
        position = Math.round(position);
        notifySelected();
        invalidate();
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : selectedTextSize * 2.5f;
    }

    private int normalize(int i) {
        int n = data.size();
        if (n == 0) {
            return 0;
        }
        return cyclic ? ((i % n) + n) % n : Math.max(0, Math.min(n - 1, i));
    }

    /** With no data yet the index is kept for the coming setData. */
    private float clampIndex(float p) {
        if (data.isEmpty()) {
            return p;
        }
        return cyclic ? normalize(Math.round(p)) : Math.max(0, Math.min(data.size() - 1, p));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (selectedTextSize * 2.5f * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        if (!data.isEmpty()) {
            float row = rowHeight();
            float centerY = getHeight() / 2f;
            int first = (int) Math.floor(position) - VISIBLE_ROWS / 2 - 1;
            int last = (int) Math.ceil(position) + VISIBLE_ROWS / 2 + 1;
            for (int i = first; i <= last; i++) {
                if (!cyclic && (i < 0 || i >= data.size())) {
                    continue;
                }
                float distance = Math.abs(i - position);
                boolean selected = distance < 0.5f;
                paint.setTextSize(selected ? selectedTextSize : textSize);
                paint.setColor(selected ? 0xFF333333 : 0xFF999999);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float y = centerY + (i - position) * row - (fm.ascent + fm.descent) / 2;
                canvas.drawText(getItemDisplayText(data.get(normalize(i))), getWidth() / 2f, y, paint);
            }
        }
        for (WheelLayer layer : layers) {
            layer.onDraw(this, canvas, bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(position + (lastY - event.getY()) / rowHeight());
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float row = rowHeight();
                if (Math.abs(vy) > minFling) {
                    int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int maxY = cyclic ? Integer.MAX_VALUE / 2 : (int) ((data.size() - 1) * row);
                    scroller.fling(0, (int) (position * row), 0, (int) -vy, 0, 0, minY, maxY);
                    settling = false;
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float p) {
        position = cyclic ? p : Math.max(0, Math.min(data.size() - 1, p));
        int selecting = getSelectedItemPosition();
        if (selecting != lastSelecting) {
            lastSelecting = selecting;
            if (listener != null) {
                listener.onWheelSelecting(data.get(selecting), selecting);
            }
        }
        invalidate();
    }

    private void settle() {
        float row = rowHeight();
        int from = (int) (position * row);
        int to = (int) (Math.round(position) * row);
        if (from == to) {
            position = Math.round(position);
            notifySelected();
            invalidate();
            return;
        }
        settling = true;
        scroller.startScroll(0, from, 0, to - from, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY() / rowHeight());
            postInvalidateOnAnimation();
        } else if (!scroller.isFinished() || velocityTracker != null) {
            return;
        } else if (position != Math.round(position)) {
            if (!settling) {
                settle();
            } else {
                position = Math.round(position);
                settling = false;
                notifySelected();
                invalidate();
            }
        } else if (settling) {
            settling = false;
            notifySelected();
        }
    }

    private void notifySelected() {
        if (cyclic && !data.isEmpty()) {
            position = normalize(Math.round(position));
        }
        int selected = getSelectedItemPosition();
        if (selected >= 0 && selected != lastSelected) {
            lastSelected = selected;
            if (listener != null) {
                listener.onItemSelected(data.get(selected), selected);
            }
        }
    }
}
