/*
 * Feeds the left category column from its own copy of the root categories and tracks the selected
 * row in curPos. The selected row gets a blue tinted icon, bold text and a white background. The
 * rows directly above and below it get shaped backgrounds, and all other rows get a flat grey
 * fill. Icons come from RESOURCE_MAP by category key, and row taps go to a listener that has to be
 * set before any row is tapped.
 */
package com.belderix.bta.module.manual.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.belderix.bta.module.manual.OnItemClickListener;
import com.belderix.bta.module.manual.data.ManualRootData;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.SceneDrawableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLeftAdapter extends RecyclerView.Adapter<DeviceLeftAdapter.DeviceLeftViewHolder> {
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first row shows as selected until setOnItemPosition says otherwise.
     */
    private int curPos = 0;
    private List<ManualRootData> list = new ArrayList<>();
    /**
     * Maps a category key to its icon, and the entry under the empty key is the icon getBg uses
     * for any key not listed.
     */
    static Map<String, Integer> RESOURCE_MAP = new HashMap<>();

    static {
        RESOURCE_MAP.put("Electrical&Lighting", R.drawable.ic_device_add_category_root_light_svg);
        RESOURCE_MAP.put("Environment", R.drawable.ic_device_add_category_root_env_svg);
        RESOURCE_MAP.put("HomeSecurity", R.drawable.ic_device_add_category_root_security_svg);
        RESOURCE_MAP.put("MajorAppliance", R.drawable.ic_device_add_category_root_appliances_svg);
        RESOURCE_MAP.put("KitchenAppliance", R.drawable.ic_device_add_category_root_kitch_svg);
        RESOURCE_MAP.put("Networking", R.drawable.ic_device_add_category_root_wifi_svg);
        RESOURCE_MAP.put("Health", R.drawable.ic_device_add_category_root_health_svg);
        RESOURCE_MAP.put("", R.drawable.ic_device_add_category_root_more_svg);
    }


    /**
     * Replaces the whole list, and a null or empty input leaves it empty. curPos is not reset, so
     * it may point past the new list's end.
     */
    public void addCategory(List<ManualRootData> list) {
        this.list.clear();
        if (CollectionUtils.isEmpty(list)) {
            notifyDataSetChanged();
            return;
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        listener = onItemClick;
    }

    public void setOnItemPosition(int position) {
        curPos = position;
        // Refreshes every row, because the neighbours' backgrounds also depend on the selected
        // index.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.deviceadd_view_left_item, parent, false);
        return new DeviceLeftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceLeftViewHolder holder, final int position) {
        ManualRootData data = list.get(position);
        holder.bindData(data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                listener.onItemClick(list.get(position), position);
            }
        });
        // This tint overrides the grey one that bindData applied a moment earlier.
        Drawable rawDrawable = getBg(holder.itemView,data.getCategoryKey());

        if (curPos == position) {
            int textColor=holder.tvName.getResources().getColor(R.color.deviceadd_color_0079ff);

            Drawable drawable = SceneDrawableHelper.tintDrawable(rawDrawable, textColor);

            holder.ivLogo.setImageDrawable(drawable);
            holder.tvName.setTextColor(textColor);
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.white));

        } else {
            int textColor=holder.tvName.getResources().getColor(R.color.deviceadd_sub_text_999999);
            Drawable drawable = SceneDrawableHelper.tintDrawable(rawDrawable,textColor);

            holder.ivLogo.setImageDrawable(drawable);
            holder.tvName.setTextColor(textColor);
            holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // For example, with curPos 3, row 2 gets the bottom shape, row 4 the top shape, and
            // other unselected rows the flat grey. Row 0 gets the plain unselected shape when row
            // 1 is selected and the top shape otherwise.
            if (position == 0) {
                if (curPos == 1) {
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect));
                } else {
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
                }
            } else {
                if (curPos - 1 == position) {
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_bottom));
                } else if (curPos + 1 == position) {
                    holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
                } else {
                    holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.deviceadd_title_bg_F6F6F6));
                }
            }
        }
    }

    private Drawable getBg(View tvName,String categoryKey) {
        // For example, "Health" gives the health icon, while an unknown or null key gives the
        // fallback icon.
        int id = RESOURCE_MAP.containsKey(categoryKey) ? RESOURCE_MAP.get(categoryKey) : RESOURCE_MAP.get("");
        return tvName.getResources().getDrawable(id);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DeviceLeftViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLogo;
        private TextView tvName;

        public DeviceLeftViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Sets the name and a grey-tinted icon, which onBindViewHolder then retints according to
         * the selection.
         */
        public void bindData(ManualRootData data) {
            tvName.setText(data.getCategoryName());

            int textColor=tvName.getResources().getColor(R.color.deviceadd_color_c4c4c4);

            Drawable rawDrawable = getBg(tvName, data.getCategoryKey());
            Drawable drawable =  SceneDrawableHelper.tintDrawable(rawDrawable,textColor);

            ivLogo.setImageDrawable(drawable);
        }
    }

}
