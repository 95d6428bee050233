package com.belderix.bta.page.scene.create;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that binds itself from an adapter position. Adapters' onBindViewHolder just forwards the
 * position, and each holder reads its adapter's list.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 绑定数据
     * @param position position
     */
    public abstract void onBindViewHolder(final int position);

}
