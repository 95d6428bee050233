/*
 * Gives every RecyclerView item fixed pixel offsets on all four sides from the constructor values,
 * except the last item of a list with more than one entry.
 */
package com.belderix.bta.page.scene.intelligence;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SceneRecycleListDecoration extends RecyclerView.ItemDecoration {
    private int top;
    private int bottom;
    private int left;
    private int right;

    public SceneRecycleListDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView,
            RecyclerView.State state) {
        // Both conditions must hold: with 3 items only position 2 takes this branch, while a
        // single-item list keeps the normal bottom offset because the count check fails.
        if (recyclerView.getChildAdapterPosition(view) ==
                recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter()
                .getItemCount() > 1) {
            // 最后一项的底部间距使用 top 值
            rect.left = left;
            rect.right = right;
            rect.bottom = top;
            rect.top = top;
        } else {
            rect.left = left;
            rect.right = right;
            rect.bottom = bottom;
            rect.top = top;
        }
    }
}
