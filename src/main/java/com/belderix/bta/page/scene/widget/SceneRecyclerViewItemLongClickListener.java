/*
 * Receives the position of a long-pressed item and returns a boolean result.
 */
package com.belderix.bta.page.scene.widget;

public interface SceneRecyclerViewItemLongClickListener {

    boolean onItemLongClick(int position);

}
