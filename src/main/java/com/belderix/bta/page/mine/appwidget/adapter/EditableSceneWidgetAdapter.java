/*
 * Drives a grid that always has eight cells, for editing the scenes chosen for a widget. Cells
 * backed by the data list show a scene's tinted icon, its name and a delete button, and the
 * remaining cells show an empty dotted placeholder. Callers fill the list through setData or add,
 * reorder it with swap while dragging, and learn about delete taps through OnDeleteSceneListener,
 * which receives the adapter position. The adapter never removes a scene itself, so the listener's
 * owner must change the data and refresh. getRealItemCount reports how many of the eight cells
 * hold scenes.
 */
package com.belderix.bta.page.mine.appwidget.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditableSceneWidgetAdapter extends RecyclerView.Adapter<EditableSceneWidgetAdapter.SceneViewHolder> {
    private ArrayList<AppWidgetScene> data = new ArrayList<>();
    private OnDeleteSceneListener onDeleteSceneListener;

    /**
     * Returns the live backing list, not a copy, so a caller's edits show in the grid only after a
     * notify call.
     */
    public ArrayList<AppWidgetScene> getData() {
        return data;
    }

    /**
     * Refills the same list object so a reference taken from getData stays valid; a null argument
     * empties the grid.
     */
    public void setData(List<AppWidgetScene> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * @param from 被交换元素的位置
     * @param to   目标位置
     * @return 是否拖动成功
     */
    public boolean swap(int from, int to) {
        // Positions at or past the list size are placeholder cells, so a drag from or onto an
        // empty slot is refused; with 3 scenes, swap(1, 5) returns false. Other bad indices make
        // Collections.swap throw, which is caught below and also returns false.
        if (from >= data.size() || to >= data.size()) {
            return false;
        }
        try {
            Collections.swap(data, from, to);
            // Moves the row on screen right after the list swap so the view and the data stay in
            // step.
            notifyItemMoved(from, to);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void add(AppWidgetScene appWidgetScene) {
        if (appWidgetScene != null) {
            data.add(appWidgetScene);
            // Uses a full refresh rather than an insert notification because the item count stays
            // at eight; only a placeholder cell turns into a scene.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ilop_mine_small_component_scene_grid_item, viewGroup, false);
        return new SceneViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneViewHolder holder, int i) {
        // Cells past the end of data are placeholders. Both branches reset visibility and
        // background because a reused holder may last have shown the other kind of cell.
        if (holder.getAdapterPosition() >= data.size()) {
            holder.tvSceneAddText.setVisibility(View.INVISIBLE);
            holder.ivSceneDelete.setVisibility(View.INVISIBLE);
            holder.llSceneAddImg.setBackgroundResource(R.drawable.small_component_scene_dotted_line);
            Glide.with(holder.ivSceneAddImg.getContext()).load(holder.ivSceneAddImg).into(holder.ivSceneAddImg);
        } else {
            AppWidgetScene sceneBean = data.get(holder.getAdapterPosition());
            holder.ivSceneDelete.setVisibility(View.VISIBLE);
            holder.tvSceneAddText.setVisibility(View.VISIBLE);
            holder.llSceneAddImg.setBackgroundResource(R.drawable.small_component_scene);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).error(R.drawable.ilop_mine_ic_default_scene);

            // -1 marks "no tint": a missing or unparseable color keeps it, and the filter is then
            // cleared so a recycled view does not keep an old tint. "#FFFFFF" also parses to -1,
            // so it too leaves the icon untinted.
            int color = -1;
            if (!TextUtils.isEmpty(sceneBean.iconColor)) {
                try {
                    color = Color.parseColor(sceneBean.iconColor);
                } catch (Exception e) {
                    color = -1;
                }
            }

            if (-1 != color) {
                holder.ivSceneAddImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                holder.ivSceneAddImg.setColorFilter(null);
            }

            Glide.with(holder.ivSceneAddImg).load(sceneBean.icon).apply(options).into(holder.ivSceneAddImg);
            holder.tvSceneAddText.setText(sceneBean.name);

            holder.ivSceneDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteSceneListener != null) {
                        // Reads the position at click time, not bind time, so a cell moved after
                        // binding reports its current slot.
                        onDeleteSceneListener.onDeleteScene(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns eight whatever the data size; onBindViewHolder relies on every position from
        // data.size() up being a placeholder.
        return 8;
    }

    public int getRealItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnDeleteSceneListener(OnDeleteSceneListener onDeleteSceneListener) {
        this.onDeleteSceneListener = onDeleteSceneListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot rather than the scene in it.
        return position;
    }

    class SceneViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSceneAddImg;
        private ImageView ivSceneDelete;
        private TextView tvSceneAddText;
        private LinearLayout llSceneAddImg;

        SceneViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneAddImg = itemView.findViewById(R.id.iv_scene_add_img);
            ivSceneDelete = itemView.findViewById(R.id.iv_scene_delete);
            tvSceneAddText = itemView.findViewById(R.id.tv_scene_add_text);
            llSceneAddImg = itemView.findViewById(R.id.ll_scene_add_img);
        }
    }

    public interface OnDeleteSceneListener {
        void onDeleteScene(int position);
    }
}
