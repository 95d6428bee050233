/*
 * Row holder for a null-item layout that shows nothing from its data. Unlike the other holders
 * here, update does not call BaseViewHolder.update; it only logs the data, so whatever the base
 * update does is skipped for these rows.
 */
package com.belderix.bta.page.scene.intelligence.viewholder;

import android.util.Log;
import android.view.View;

import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.intelligence.data.EmptyData;
import com.belderix.bta.scene.R;

import java.io.Serializable;

public class NullViewHolder extends BaseViewHolder{
    private static final String TAG = "NullViewHolder";

    public NullViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update(Serializable data, int position) {
        Log.d(TAG, "update() called with: data = [" + data + "]");
        if (data instanceof EmptyData) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_base_list_recycle_null_item;
    }
}
