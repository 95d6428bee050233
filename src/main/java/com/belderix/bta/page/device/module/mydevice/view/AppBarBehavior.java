/*
 * App bar behaviour that ignores downward nested pre-scrolls, so the bar is not expanded during
 * that phase.
 */
package com.belderix.bta.page.device.module.mydevice.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarBehavior extends AppBarLayout.Behavior {

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // A zero dy does nothing; a positive dy goes to the default handling, which may collapse
        // the bar and fill consumed.
        if(dy != 0) {
            if (dy < 0) {
                // dy为负时直接return，不执行super方法，这样AppBarLayout将不会滑动
                return;
            }
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }
}
