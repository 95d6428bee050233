package com.belderix.bta.page.device.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of the home device list. The list's data is replaced from several sources while a layout
 * may be running; an inconsistency detected by RecyclerView is logged instead of crashing.
 */
public class CustomGridManager extends GridLayoutManager {

    public CustomGridManager(Context context, int spanCount) {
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
