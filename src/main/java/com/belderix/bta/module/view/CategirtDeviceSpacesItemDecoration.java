package com.belderix.bta.module.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the category grid: half the space on each side of an item, so neighbours end up one
 * space apart, and one space below every item.
 */
public class CategirtDeviceSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public CategirtDeviceSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
    }
}
