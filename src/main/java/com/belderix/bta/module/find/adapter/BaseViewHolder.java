/*
 * Generic RecyclerView view holder whose onBind hook does nothing unless a subclass overrides it.
 */
package com.belderix.bta.module.find.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(T data, int position) {
    }
}
