/*
 * Paints a coloured strip above each visible RecyclerView child, as a divider. getItemOffsets
 * reserves a top gap of getHeight(position) for every item, and onDraw later fills exactly that
 * gap. Each strip is painted twice. First the default colour spans the parent's padded width.
 * Then, after an InsetColorDecoration may reshape the rectangle through setInset,
 * getColor(position) is painted over it, so any area the inset leaves uncovered keeps the default
 * colour.
 */
package com.belderix.bta.page.scene.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于RecycleView Item 之间插入颜色间隔
 */
public class ColorItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One Paint is reused for both rectangles of every child; its colour is reset before each
     * drawRect.
     */
    private Paint mPaint;
    private int mDefaultColor ;
    private ColorDecoration mColorDecoration;

    /**
     * @param colorDecoration colorDecoration 提供UI层颜色, 高度, 以及 insetRect
     */
    public ColorItemDecoration(ColorDecoration colorDecoration) {
        this(0, colorDecoration);
    }

    /**
     * @param defaultColor    默认颜色
     * @param colorDecoration colorDecoration 提供UI层颜色, 高度, 以及 insetRect
     */
    public ColorItemDecoration(int defaultColor, ColorDecoration colorDecoration) {
        mColorDecoration = colorDecoration;
        mDefaultColor = defaultColor;
        mPaint = new Paint();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int count = parent.getChildCount();

        //离border距离
        int insetLeft = 0;
        int insetRight = 0;
        // Shared across loop passes. All four sides are reassigned for each child, so a previous
        // child's setInset changes never carry over.
        Rect insetsRect = new Rect();

        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            // Adapter position of the child. It can be RecyclerView.NO_POSITION (-1) for a child
            // being removed, and it is passed unchanged to the decoration.
            int position = parent.getChildAdapterPosition(view);
            // The strip ends at the child's top and extends upward by the reserved height. For
            // example, a child top of 200 and a height of 3 give a strip from y 197 to 200.
            insetsRect.top = view.getTop() - mColorDecoration.getHeight(position);
            insetsRect.left = parent.getPaddingLeft();
            insetsRect.bottom = view.getTop();
            insetsRect.right = parent.getWidth() - parent.getPaddingRight();
            //绘制默认的背景
            mPaint.setColor(mDefaultColor);
            c.drawRect(insetsRect.left, insetsRect.top, insetsRect.right, insetsRect.bottom, mPaint);

            if (mColorDecoration instanceof InsetColorDecoration) {//获取insetRect
                ((InsetColorDecoration)mColorDecoration).setInset(position,insetsRect);
            }

            insetLeft = insetsRect.left;
            insetRight = insetsRect.right;

            //在默认颜色基础上绘制当前item的颜色
            mPaint.setColor(mColorDecoration.getColor(position));
            // Left and right come from the rectangle after setInset, and top and bottom are read
            // from it again, so every side the inset changed applies to the item colour.
            c.drawRect(insetLeft, insetsRect.top, insetRight, insetsRect.bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the top offset is set, which matches the area onDraw paints. A height of 0 leaves
        // no gap and draws an empty strip.
        outRect.set(0, mColorDecoration.getHeight(position), 0, 0);
    }
}
