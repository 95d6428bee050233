package com.belderix.bta.page.device.home.device;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid used when the adapter's data list is swapped and redrawn; an inconsistency detected by
 * RecyclerView during layout is logged instead of crashing.
 */
public class WrapContentLayoutManager extends GridLayoutManager {

    public WrapContentLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
