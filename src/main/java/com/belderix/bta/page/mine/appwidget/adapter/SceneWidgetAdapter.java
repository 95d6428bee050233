/*
 * Supplies one cell per scene to a classic AdapterView list or grid, with no placeholder cells.
 * Each cell shows the name and an icon loaded by Glide and tinted from iconColor, and it is dimmed
 * when the scene is not valid. getView reuses convertView together with the ViewHolder stored in
 * its tag, so views are inflated and looked up only once per cell.
 */
package com.belderix.bta.page.mine.appwidget.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;

import java.util.ArrayList;
import java.util.List;

public class SceneWidgetAdapter extends BaseAdapter {
    private List<AppWidgetScene> data = new ArrayList<>();

    public List<AppWidgetScene> getData() {
        return data;
    }

    /**
     * Null or empty input clears the list, and the notify call runs in every case so the view
     * drops its old cells.
     */
    public void setData(List<AppWidgetScene> list) {
        data.clear();
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated and its looked-up views are stored as its tag; a reused cell
        // takes them back from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.ilop_mine_app_widget_scene_item, null);
            viewHolder = new SceneWidgetAdapter.ViewHolder();
            viewHolder.ivSceneSmallComponent = convertView.findViewById(R.id.iv_scene_small_component);
            viewHolder.tvSceneSmallComponent = convertView.findViewById(R.id.tv_scene_small_component);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppWidgetScene scene = data.get(position);
        // A null or empty name is shown as empty text.
        String name = TextUtils.isEmpty(scene.name) ? "" : scene.name;
        viewHolder.tvSceneSmallComponent.setText(name);

        int color = -1;
        if (!TextUtils.isEmpty(scene.iconColor)) {
            try {
                color = Color.parseColor(scene.iconColor);
            } catch (Exception e) {
                color = -1;
            }
        }

        // Sets or clears the filter on every bind because a recycled cell may still carry the
        // previous scene's tint.
        if (-1 != color) {
            viewHolder.ivSceneSmallComponent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.ivSceneSmallComponent.setColorFilter(null);
        }

        RequestOptions options = new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).error(R.drawable.ilop_mine_ic_default_scene);
        Glide.with(convertView).load(scene.icon).apply(options).into(viewHolder.ivSceneSmallComponent);

        // Both branches set alpha so a recycled cell never keeps dimming left by an invalid scene;
        // invalid scenes show at 40% opacity.
        if (scene.valid) {
            viewHolder.ivSceneSmallComponent.setAlpha(1.0f);
            viewHolder.tvSceneSmallComponent.setAlpha(1.0f);
        } else {
            viewHolder.ivSceneSmallComponent.setAlpha(0.4f);
            viewHolder.tvSceneSmallComponent.setAlpha(0.4f);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView ivSceneSmallComponent;
        private TextView tvSceneSmallComponent;
    }
}
