/*
 * Binds each Scene to a selectable row and tracks one checked row by adapter position, with -1
 * meaning none. Tapping an enabled row moves the check mark and redraws the list. Every tap,
 * enabled or not, is then passed on to the registered item-click listener.
 */
package com.belderix.bta.page.scene.action.scene;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.SceneIconLoadUtils;

import java.util.List;

public class ChooseSceneAdapter extends BaseQuickAdapter<Scene, BaseViewHolder> {

    /**
     * Adapter position of the checked row, or -1 when nothing is checked; convert compares it
     * directly against getAdapterPosition.
     */
    private int checkedItemIndex = -1;

    public ChooseSceneAdapter(List<Scene> data) {
        super(R.layout.scene_list_item_choose_scene, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, Scene item) {
        helper.setVisible(R.id.choose_scene_check_iv, helper.getAdapterPosition() == checkedItemIndex);
        helper.setText(R.id.choose_scene_tv, item.name);

        // Disabled scenes are drawn faded at 40% opacity but still receive taps.
        helper.itemView.setAlpha(item.enable ? 1f : 0.4f);

        ImageView iconImageView = helper.getView(R.id.choose_scene_iv);
        SceneIconLoadUtils.loadSceneIcon(helper.itemView.getContext(), iconImageView, item.icon, item.iconColor);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Scene data = ChooseSceneAdapter.this.getData().get(helper.getAdapterPosition());
                // Only enabled scenes can become checked, so a tap on a disabled one leaves the
                // previous choice in place.
                if (data.enable) {
                    checkedItemIndex = helper.getAdapterPosition();
                    notifyDataSetChanged();
                }
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(ChooseSceneAdapter.this, view, helper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });

        // Hides the divider under the last data row; with one header and 5 scenes, position 5 is
        // the last and gets no divider.
        if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.choose_scene_divider, false);
        } else {
            helper.setVisible(R.id.choose_scene_divider, true);
        }

    }

    public int getCheckedItemIndex() {
        return checkedItemIndex;
    }

    public void setCheckedItemIndex(int checkedItemIndex) {
        this.checkedItemIndex = checkedItemIndex;
        notifyDataSetChanged();
    }
}
