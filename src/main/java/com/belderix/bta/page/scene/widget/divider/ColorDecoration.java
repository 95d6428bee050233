package com.belderix.bta.page.scene.widget.divider;

/**
 * ClassName : ColorDecoration
 *
 */

public interface ColorDecoration extends Decoration {

    /**
     * return actual color displayed
     */
    int getColor(int position);

    /**
     * return height of the decoration, must not be negative
     *
     * @param position index of present view
     */
    int getHeight(int position);
}
