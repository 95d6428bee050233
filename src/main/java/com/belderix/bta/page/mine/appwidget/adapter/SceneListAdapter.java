/*
 * Lists candidate scenes as rows, each with a tinted icon and a name. Tapping a row reports its
 * adapter position through OnAddSceneListener, so the owner can look up the scene in getData and
 * add it elsewhere. setData replaces the list, addData appends a batch with a range-insert
 * notification, and the item count always equals the list size.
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
import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.SmallSceneViewHolder> {
    private ArrayList<AppWidgetScene> data = new ArrayList<>();
    private OnAddSceneListener onAddSceneListener;

    /**
     * The list must not be null: addAll throws on null after the old contents have already been
     * cleared.
     */
    public void setData(List<AppWidgetScene> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<AppWidgetScene> list) {
        if (list != null) {
            // Keeps the old size so the notification covers only the new rows; with 10 existing
            // and 5 new, positions 10 to 14 are reported.
            int old = data.size();
            data.addAll(list);
            notifyItemRangeInserted(old, list.size());
        }
    }

    public ArrayList<AppWidgetScene> getData() {
        return data;
    }

    @NonNull
    @Override
    public SmallSceneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ilop_mine_app_widget_not_scene_item, viewGroup, false);
        return new SmallSceneViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SmallSceneViewHolder holder, int i) {
        // Uses the holder's current adapter position rather than the position parameter; the two
        // match at bind time.
        final AppWidgetScene sceneBean = data.get(holder.getAdapterPosition());
        holder.tvSceneText.setText(sceneBean.name);
        holder.llScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddSceneListener != null) {
                    // Reads the position at click time, so it stays correct if rows were inserted
                    // above this one after it was bound.
                    onAddSceneListener.addScene(holder.getAdapterPosition());
                }
            }
        });

        // -1 means no tint. The filter is cleared in that case so a recycled row does not keep an
        // earlier scene's tint.
        int color = -1;
        if (!TextUtils.isEmpty(sceneBean.iconColor)) {
            try {
                color = Color.parseColor(sceneBean.iconColor);
            } catch (Exception e) {
                color = -1;
            }
        }

        if (-1 != color) {
            holder.ivSceneImg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.ivSceneImg.setColorFilter(null);
        }

        // The default scene drawable shows while the icon loads and also when the icon URL is null
        // or fails to load.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ilop_mine_ic_default_scene)
                .error(R.drawable.ilop_mine_ic_default_scene);
        Glide.with(holder.ivSceneImg).load(sceneBean.icon).apply(options).into(holder.ivSceneImg);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnAddSceneListener(OnAddSceneListener onAddSceneListener) {
        this.onAddSceneListener = onAddSceneListener;
    }

    class SmallSceneViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSceneImg;
        private TextView tvSceneText;
        private LinearLayout llScene;

        SmallSceneViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneImg = itemView.findViewById(R.id.iv_scene_img);
            tvSceneText = itemView.findViewById(R.id.tv_scene_text);
            llScene = itemView.findViewById(R.id.ll_scene);
        }
    }

    public interface OnAddSceneListener {
        void addScene(int position);
    }
}
