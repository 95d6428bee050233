/*
 * Draws a horizontal divider under list rows whose view holders implement Divided. Each line is
 * inset from the left edge and is skipped next to activated rows. Both constructors set the colour
 * and width and then call init to configure the shared Paint. onDrawOver uses that Paint to draw
 * every qualifying line in one drawLines call after the children are drawn.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.component.R;

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    private final int strokeWidth;
    //缩进的间距 起点到终点
    private final int inset;
    private final int dividerColor;

    public InsetDividerDecoration(int strokeWidth, int inset, int dividerColor) {
        this.inset = inset;
        this.strokeWidth = strokeWidth;
        this.dividerColor = dividerColor;
        init();
    }

    public InsetDividerDecoration(Context context, int inset) {
        this.inset = inset;
        this.strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.common_divider_height);
        this.dividerColor = ContextCompat.getColor(context, R.color.common_divider_color);
        init();
    }

    private void init() {
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        // A divider needs at least two visible children.
        if (count < 2) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // left,top,right,bottom
        final float[] lines = new float[4 * count];
        boolean drawFlag = false;

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildViewHolder(child) instanceof Divided) {
                // The last child has no next item, so only its own activated state decides.
                boolean nextItemActivated = i + 1 < count && parent.getChildAt(i + 1).isActivated();
                if (!child.isActivated() && !nextItemActivated) {
                    drawFlag = true;
                    int j = i * 4;
                    lines[j] = inset + lm.getDecoratedLeft(child);
                    lines[j + 2] = lm.getDecoratedRight(child);

                    // The line sits one stroke width above the row's decorated bottom and follows
                    // its translationY, so it moves with animated rows. For example, bottom 200,
                    // translation 0 and stroke 2 give y = 198.
                    lines[j + 3] = lines[j + 1] = lm.getDecoratedBottom(child) + (int) child.getTranslationY() - strokeWidth;
                }
            }
        }
        // drawLines is skipped when no row qualified.
        if (drawFlag) {
            c.drawLines(lines, paint);
        }
    }

}
