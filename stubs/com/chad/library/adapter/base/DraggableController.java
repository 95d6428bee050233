/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) DraggableController: moves the
 * adapter's data while an ItemTouchHelper drags rows, optionally from a toggle view.
 */
package com.chad.library.adapter.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class DraggableController {
    private static final int NO_TOGGLE_VIEW = 0;
    private final BaseQuickAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private boolean itemDragEnabled = false;
    private int mToggleViewId = NO_TOGGLE_VIEW;

    public DraggableController(BaseQuickAdapter adapter) {
        mAdapter = adapter;
    }

    /** Makes the toggle view of a bound row start a drag on long press. */
    public void initView(final BaseViewHolder holder) {
        int viewType = holder.getItemViewType();
        if (mItemTouchHelper != null && itemDragEnabled && hasToggleView()
                && viewType != BaseQuickAdapter.HEADER_VIEW && viewType != BaseQuickAdapter.LOADING_VIEW
                && viewType != BaseQuickAdapter.EMPTY_VIEW && viewType != BaseQuickAdapter.FOOTER_VIEW) {
            View toggleView = holder.getView(mToggleViewId);
            if (toggleView != null) {
                toggleView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mItemTouchHelper != null && itemDragEnabled) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        return true;
                    }
                });
            }
        }
    }

    public void setToggleViewId(int toggleViewId) {
        mToggleViewId = toggleViewId;
    }

    public boolean hasToggleView() {
        return mToggleViewId != NO_TOGGLE_VIEW;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    /** As in the library, this form also resets the toggle view, so a long press anywhere drags. */
    public void enableDragItem(@NonNull ItemTouchHelper itemTouchHelper) {
        itemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
        setToggleViewId(NO_TOGGLE_VIEW);
    }

    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() - mAdapter.getHeaderLayoutCount();
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
    }

    @SuppressWarnings("unchecked")
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        List<Object> data = mAdapter.getData();
        if (from >= 0 && from < data.size() && to >= 0 && to < data.size()) {
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    }
}
