/*
 * Callback that reports a tapped item and its adapter position.
 */
package com.belderix.bta.module.manual;

public interface OnItemClickListener<T> {
    void onItemClick(T t, int position);
}
