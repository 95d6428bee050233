/*
 * Binds queue snapshots to list rows and spins a rotate animation on rows whose status is 1
 * (binding).
 */
package com.belderix.bta.module.batch;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.page.device.add.R;

import java.util.List;

public class BindingStatusAdapter extends BaseQuickAdapter<BindingStatus, BindingStatusViewHolder> {

    /**
     * Loaded once per adapter and shared by every loading row.
     */
    private Animation animation;

    BindingStatusAdapter(Context context, List<BindingStatus> list) {
        super(R.layout.batch_binding_list_item, list);
        animation = AnimationUtils.loadAnimation(context, R.anim.deviceadd_add_rotate);
    }

    @Override
    protected void convert(@NonNull BindingStatusViewHolder holder, BindingStatus item) {
        // Registering tv_retry routes its taps to the item-child listener that BatchBindView sets.
        holder.addOnClickListener(R.id.tv_retry);
        holder.bind(item);
        if (item.status.get() == 1) {
            holder.startLoading(animation);
        } else {
            holder.stopLoading();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BindingStatusViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        /*
         将正在加载的item显示动画
         */
        BindingStatus item = getItem(holder.getAdapterPosition());
        if (item != null && item.status.get() == 1) {
            holder.startLoading(animation);
        }
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull BindingStatusViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.stopLoading();
    }
}
