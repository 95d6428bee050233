/*
 * RecyclerView decoration that pads every item by a fixed pixel space on its left, right and
 * bottom, and above the first item only.
 */
package com.belderix.bta.page.mine.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Offset in pixels used for every edge set below; fixed at construction.
     */
    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With mSpace 8, neighbouring items sit 8 px apart (the upper item's bottom only), and the
        // first item also gets 8 px above it.
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;

        // 只有第一项加上顶部间距，避免相邻项之间的间距叠加
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
    }

    public SpaceItemDecoration(int offset) {
        mSpace = offset;
    }
}
