/*
 * Turns horizontal drags on RecyclerView rows into row scrolling. onInterceptTouchEvent picks the
 * touched row on ACTION_DOWN and asks the Callback for its holder and slide range. It claims the
 * gesture once a horizontal move passes the touch slop. onTouchEvent then scrolls that row and, on
 * release, animates it fully open or shut through smoothScrollTo. mTargetView, mRange, mLastX and
 * mDragging are shared state between the two touch methods.
 */
package com.belderix.bta.widget.dialog.scrollRecyclerView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a RecyclerView row slide left by the callback's horizontal range to show the action
 * buttons laid out past its right edge. One row is open at a time; a touch elsewhere or
 * recovery() closes it.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {
    /**
     * Length of the open and close animations, in milliseconds.
     */
    private static final long ANIM_DURATION = 200L;

    private final Callback mCallback;
    /**
     * Scaled touch slop, in pixels; smaller horizontal moves stay taps or vertical scrolls.
     */
    private final int mTouchSlop;
    private View mTargetView;
    private int mRange;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public ItemSlideHelper(Context context, Callback callback) {
        this.mCallback = callback;
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            // mDragging is reset on every new gesture, so onTouchEvent ignores a gesture until
            // ACTION_MOVE has claimed it.
            case MotionEvent.ACTION_DOWN: {
                mDownX = mLastX = e.getX();
                mDownY = e.getY();
                mDragging = false;
                View touched = mCallback.findTargetView(e.getX(), e.getY());
                // While a row is open, a touch anywhere else, including empty space where touched
                // is null, only closes it: returning true claims the whole gesture, and
                // onTouchEvent drops it because mDragging is false.
                if (mTargetView != null && mTargetView.getScrollX() != 0) {
                    if (touched != mTargetView) {
                        recovery();
                        return true;
                    }
                    // touch on the open row: a tap on its buttons goes through
                    return false;
                }
                // The row keeps its earlier target and range when touched while open, so a drag
                // there continues from its current scroll.
                mTargetView = touched;
                mRange = 0;
                if (mTargetView != null) {
                    RecyclerView.ViewHolder holder = mCallback.getChildViewHolder(mTargetView);
                    // A missing holder or a negative range gives 0, which blocks dragging for that
                    // row.
                    mRange = holder == null ? 0 : Math.max(0, mCallback.getHorizontalRange(holder));
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getX() - mDownX;
                float dy = e.getY() - mDownY;
                // Claims the gesture only when the move is over the slop and more horizontal than
                // vertical, so vertical list scrolling is untouched.
                if (mTargetView != null && mRange > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    // Starting mLastX here keeps the slop distance already moved from being
                    // applied as a jump on the first scroll.
                    mLastX = e.getX();
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!mDragging || mTargetView == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger left raises scrollX: with scrollX 100, mLastX 500 and x 450,
                // scroll becomes 150, then it is clamped to 0..mRange.
                int scroll = (int) (mTargetView.getScrollX() + (mLastX - e.getX()));
                mTargetView.scrollTo(Math.max(0, Math.min(mRange, scroll)), 0);
                mLastX = e.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Snaps to the nearer end: with a range of 300, scrollX 160 opens fully and 150
                // closes.
                smoothScrollTo(mTargetView.getScrollX() > mRange / 2 ? mRange : 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Closes the open row.
     */
    public void recovery() {
        // Does nothing when no row is open.
        if (mTargetView != null && mTargetView.getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    private void smoothScrollTo(int to) {
        // The view is captured so a running animation keeps moving that row even after mTargetView
        // points to another.
        final View view = mTargetView;
        if (view == null) {
            return;
        }
        // Cancels an earlier animation so two animators do not move the same row against each
        // other.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(view.getScrollX(), to).setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(animation -> view.scrollTo((Integer) animation.getAnimatedValue(), 0));
        mAnimator.start();
    }

    public interface Callback {
        /**
         * How far the row can slide, in px.
         */
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        View findTargetView(float x, float y);
    }
}
