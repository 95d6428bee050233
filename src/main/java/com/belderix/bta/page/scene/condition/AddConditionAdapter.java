/*
 * Binds each ConditionType to a row in one of two forms. An item with an empty icon string shows
 * only its name in a title text view; any other item shows its icon, name and description, and is
 * dimmed when disabled. After either form, the divider is hidden on the last data row (data size
 * plus header count minus one) and shown again on every other row, since holders are recycled.
 */
package com.belderix.bta.page.scene.condition;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.scene.R;

import java.util.List;

public class AddConditionAdapter extends BaseQuickAdapter<ConditionType, BaseViewHolder> {
    public AddConditionAdapter(List<ConditionType> data) {
        super(R.layout.scene_list_item_add_condition, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConditionType item) {
        ImageView imageView = helper.getView(R.id.list_item_add_condition_iv);
        String icon = item.getIcon();
        if (icon.isEmpty()) {
            imageView.setVisibility(View.GONE);
            TextView tvCondition = helper.getView(R.id.tv_condition);
            tvCondition.setVisibility(View.VISIBLE);
            tvCondition.setText(item.getName());
            helper.getView(R.id.list_item_add_condition_name_tv).setVisibility(View.GONE);
            helper.getView(R.id.list_item_add_condition_description_tv).setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The icon string is parsed back into a drawable resource id, so a non-numeric value
            // throws NumberFormatException here.
            imageView.setImageResource(Integer.parseInt(item.getIcon()));
            helper.setText(R.id.list_item_add_condition_name_tv, item.getName());
            helper.setText(R.id.list_item_add_condition_description_tv, item.getDescription());
            if (item.isEnable()) {
                helper.itemView.setAlpha(1f);
            } else {
                // A dimmed row still gets click events; AddConditionFragment's click handler
                // ignores it.
                helper.itemView.setAlpha(0.4f);
            }
        }

//解决重复的分割线
        if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.divider, false);
        } else {
            helper.setVisible(R.id.divider, true);
        }
    }
}
