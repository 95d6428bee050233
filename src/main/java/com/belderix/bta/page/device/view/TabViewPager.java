/*
 * A ViewPager whose swiping is off until setScroll(true) is called. While swiping is off, or while
 * the pager has no pages, it neither intercepts nor consumes touches, so touches go to its
 * children or parent and pages cannot be changed by swiping.
 */
package com.belderix.bta.page.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TabViewPager extends ViewPager {
    private final static String TAG = TabViewPager.class.getSimpleName();

    /**
     * Defaults to false, so a new pager cannot be swiped.
     */
    private boolean isScroll;

    public TabViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabViewPager(@NonNull Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isScroll) {//false为禁止滚动
                return false;
            } else {
                // With no pages there is nothing to drag, so the superclass is skipped.
                if (getChildCount() == 0) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!isScroll) {//false为禁止滚动
                return false;
            } else {
                if (getChildCount() == 0) {
                    return false;
                }
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
