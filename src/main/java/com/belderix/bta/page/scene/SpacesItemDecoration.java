/*
 * Adds spacing around RecyclerView items: a bottom gap and matching left and right gaps.
 */
package com.belderix.bta.page.scene;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace;
    private int leftSpace;

    public SpacesItemDecoration(int bottomSpace, int leftSpace) {
        this.bottomSpace = bottomSpace;
        this.leftSpace = leftSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Zero or negative values leave that side of the offset as passed in.
        if (bottomSpace > 0) {
            outRect.bottom = bottomSpace;
        }
        if (leftSpace > 0) {
            // The one horizontal value pads both sides equally.
            outRect.left = leftSpace;
            outRect.right = leftSpace;
        }
    }

}
