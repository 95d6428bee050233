/*
 * Base adapter holding the TCA list and the optional click and long-click listeners that subclass
 * view holders read when binding. The base creates no holder and binds nothing. Subclasses must
 * assign deviceActions and override onCreateViewHolder and onBindViewHolder.
 */
package com.belderix.bta.page.scene.create;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemLongClickListener;

import java.util.List;

/**
 *  TCA操作的RecyclerViewAdapter基类
 */
public class BaseTCARecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Subclass constructors assign this. getItemCount dereferences it, so it must not be null once
     * the adapter is attached.
     */
    protected List<TCA> deviceActions;
    protected SceneRecyclerViewItemClickListener recyclerViewItemClickListener;
    protected SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener;

    /**
     * Holders read the listener when they bind, so set it before the list is shown.
     */
    public void setRecyclerViewItemClickListener(SceneRecyclerViewItemClickListener recyclerViewItemClickListener){
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public void setRecyclerViewItemLongClickListener(SceneRecyclerViewItemLongClickListener recyclerViewItemLongClickListener){
        this.recyclerViewItemLongClickListener = recyclerViewItemLongClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Subclasses override this; the base supplies no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return this.deviceActions.size();
    }


}
