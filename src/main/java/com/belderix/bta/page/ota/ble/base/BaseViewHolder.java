package com.belderix.bta.page.ota.ble.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a BaseAdapter, bound with its item and either its position or whether it is the last.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, int position);

    public abstract void bindData(T data, boolean isLast);
}
