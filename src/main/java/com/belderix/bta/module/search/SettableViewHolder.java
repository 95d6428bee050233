/*
 * RecyclerView holder base whose subclasses bind a row from an untyped item plus its view type and
 * adapter position.
 */
package com.belderix.bta.module.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SettableViewHolder extends RecyclerView.ViewHolder {

    public SettableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(Object data, int type, int position);
}
