/*
 * Row holder for the no-network state. It inflates the network-unavailable layout, and its update
 * passes the data to BaseViewHolder.update and logs it without writing to any view.
 */
package com.belderix.bta.page.scene.intelligence.viewholder;

import android.util.Log;
import android.view.View;

import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.scene.R;

import java.io.Serializable;

public class NetworkErrorViewHolder extends BaseViewHolder {
    private static final String TAG = "NetworkErrorViewHolder";

    public NetworkErrorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update(Serializable data, int position) {
        super.update(data, position);

        Log.d(TAG, "update() called with: data = [" + data + "]");
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_list_item_network_unavaliable;
    }
}
