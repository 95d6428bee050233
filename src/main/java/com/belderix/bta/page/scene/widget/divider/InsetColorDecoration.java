package com.belderix.bta.page.scene.widget.divider;

import android.graphics.Rect;

/**
 * Implements this interface if you want to customize inset（用于包裹ItemView的Rect）
 */

public interface InsetColorDecoration extends ColorDecoration {

    /**
     * 可覆写 ColorDecoration 默认背景颜色
     *
     * @param inset 默认情况下背景颜色充满整个以RecyclerView宽度为矩形
     */
    void setInset(int position, Rect inset);
}
