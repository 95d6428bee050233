package com.belderix.bta.page.scene.widget;

public interface SceneRecyclerViewItemClickListener {
    /**
     * item的click事件
     *
     * @param position item索引
     */
    void onItemClick(int position);
}
