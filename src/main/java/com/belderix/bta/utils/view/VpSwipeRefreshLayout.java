/*
 * Records where each touch gesture starts and, on each move, checks whether the drag has become
 * clearly horizontal. Once it has, interception stays off for the rest of that gesture, so a
 * horizontally scrolling child such as a ViewPager keeps the events. Otherwise
 * SwipeRefreshLayout's own logic decides whether to intercept.
 */
package com.belderix.bta.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that leaves horizontal drags to a ViewPager inside it.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Scaled touch slop: sideways movement up to this many pixels does not yet count as a drag.
     */
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                // Cleared on each new gesture so a previous horizontal drag does not block
                // refreshing.
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - mStartX);
                float distanceY = Math.abs(ev.getY() - mStartY);
                // E.g. with a 16 px slop, 30 px sideways and 10 px down marks a horizontal drag
                // and stops interception; 10 px sideways and 30 px down falls through to the
                // refresh handling.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
