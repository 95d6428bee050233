/*
 * Binds Scene entries to rows built from one layout, dims invalid scenes and reports taps on valid
 * ones, after a click animation, to the DeviceSceneActionListener given at construction. The
 * adapter holds its own list: addDeviceSceneList copies the given scenes into it and notifies,
 * while setDatas swaps in the caller's list without notifying. Each row gets a negative left
 * margin, so neighbouring rows overlap.
 */
package com.belderix.bta.page.device.module.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.ClickAnimation;
import com.belderix.bta.utils.DensityUtil;
import com.belderix.bta.utils.SceneIconLoadUtils;
import com.belderix.bta.widget.SceneExecutionView;

import java.util.ArrayList;
import java.util.List;

public class DeviceSceneItemAdapter extends RecyclerView.Adapter<DeviceSceneItemAdapter.DeviceItemViewHolder> {

    private DeviceSceneActionListener listener;
    /**
     * Starts empty, so getItemCount returns 0 before any data arrives.
     */
    private List<Scene> data = new ArrayList<>();

    public DeviceSceneItemAdapter(DeviceSceneActionListener listener) {
        this.listener = listener;
    }

    /**
     * 替换场景列表
     *
     * @param list
     */
    public void addDeviceSceneList(List<Scene> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空场景列表
     */
    public void clearDeviceSceneList() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Replaces the list reference without notifying; later addDeviceSceneList calls then clear and
     * fill the caller's list.
     */
    public void setDatas(List<Scene> list) {
        data = list;
    }

    @Override
    public DeviceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_fragment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceItemViewHolder holder, int position) {
        // The first row is pulled 5dp left and every later row 28dp, so each later row overlaps
        // the one before; at density 2.0 that is -10px and -56px. Margins are set on every bind
        // because holders move between positions.
        if(position ==0){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, holder.itemView.getContext().getResources().getDisplayMetrics()),0,0,0);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, holder.itemView.getContext().getResources().getDisplayMetrics()),0,0,0);
        }
        Scene item = data.get(position);
        holder.bindData(item);
        // Only valid scenes get a listener here, so a recycled holder may still carry the listener
        // from an earlier valid scene.
        if (data.get(position).valid) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickAnimation.setAnimation(view, new ClickAnimation.OnClickAnimation() {
                        @Override
                        public void animationEnd(Animation animation) {
                            // The position is read again when the animation ends, and the tap is
                            // dropped if the row is gone or the list has shrunk since.
                            int pos = holder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION || pos >= data.size()) {
                                return;
                            }
                            listener.onDeviceSceneAction(data.get(pos), pos);
                        }

                        @Override
                        public void animationRepeat(Animation animation) {

                        }

                        @Override
                        public void animationStart(Animation animation) {

                        }
                    });
                }
            });
        }
        // Clickability is set after the listener on every bind, because setOnClickListener makes
        // the view clickable; setClickable(false) keeps a leftover listener from firing on an
        // invalid scene, and the execute view is disabled with it.
        if (item != null && item.valid) {
            holder.itemView.setClickable(true);
            holder.ivDeviceExceute.setEnabled(true);
        } else {
            holder.itemView.setClickable(false);
            holder.ivDeviceExceute.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDeviceLogo;

        public LinearLayout deviceItemScene;

        private TextView tvDeviceName;
        public SceneExecutionView ivDeviceExceute;

        public DeviceItemViewHolder(View itemView) {
            super(itemView);
            deviceItemScene = (LinearLayout) itemView.findViewById(R.id.device_item_scene);
            ivDeviceLogo = itemView.findViewById(R.id.iv_device_logo);
            ivDeviceExceute = itemView.findViewById(R.id.iv_device_execute);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
        }


        /**
         * Caps the name width at half of getRealWidth minus 70dp; for a width of 1080 at density
         * 3.0 that is 540 - 210 = 330. Invalid scenes render at 40% opacity and valid ones are
         * reset to full opacity.
         */
        public void bindData(Scene scene){
            tvDeviceName.setText(scene.name);
            tvDeviceName.setMaxWidth((int) (DensityUtil.getRealWidth(itemView.getContext()) /2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, itemView.getContext().getResources().getDisplayMetrics())));
            SceneIconLoadUtils.loadSceneIconS(itemView.getContext(),ivDeviceLogo,scene.icon,scene.iconColor);
            if(scene!=null&&scene.valid){
                itemView.setAlpha(1F);
            }else {
                itemView.setAlpha(0.4F);
            }
        }

    }

    /**
     * Called with the scene and its position when a valid row's click animation finishes.
     */
    public interface DeviceSceneActionListener {

        void onDeviceSceneAction(Scene scene, int position);
    }
}
