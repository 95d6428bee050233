/*
 * Abstract RecyclerView holder: subclasses implement upDate to refresh their views from an item of
 * any type.
 */
package com.belderix.bta.page.device.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 刷新
     */
    public abstract void upDate(Object o);
}
