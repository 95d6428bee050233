/*
 * Spacer row whose height comes from a Blank item: update passes blank.height through
 * DimensionUtil.dip2px and writes the result into the row's layout params.
 */
package com.belderix.bta.page.scene.intelligence.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.data.Blank;
import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.scene.R;

import java.io.Serializable;

public class SceneListBlankViewHolder extends BaseViewHolder {

    private View itemView;

    public SceneListBlankViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_list_balnk;
    }

    @Override
    public void update(Serializable data, int position) {
        super.update(data, position);
        // The cast is unchecked, so data that is not a Blank throws ClassCastException here.
        Blank blank = (Blank)data;
        // The params already attached to the row are edited and reapplied, so the width and
        // margins set by the layout are kept.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = DimensionUtil.dip2px(blank.height);
        itemView.setLayoutParams(layoutParams);
    }
}
