/*
 * Fills the icon grid. Each cell shows the bean's image resource and marks its corner button
 * selected from the bean's flag. The owner keeps the list by reference and changes the flags
 * itself; this adapter only reports taps by position to clickListener. selectIndx is stored here
 * for the owner to read and is not used when binding.
 */
package com.belderix.bta.page.scene.create.icon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.scene.R;

import java.util.List;

public class ChoiceIconImgAdapter extends RecyclerView.Adapter<ChoiceIconImgAdapter.ViewHolder> {
    private List<ChoiceIconImgBean> iconImgBeans;
    //判断选中的是那个
    //非 -1 表示选中；
    private int selectIndx = -1;
    /**
     * While this is null, taps are ignored.
     */
    private SceneRecyclerViewItemClickListener clickListener;


    public ChoiceIconImgAdapter(List<ChoiceIconImgBean> iconImgBeans) {
        this.iconImgBeans = iconImgBeans;
    }

    public int getSelectIndx() {
        return selectIndx;
    }

    public void setSelectIndx(int selectIndx) {
        this.selectIndx = selectIndx;
    }

    public void setClickListener(SceneRecyclerViewItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recycle_item_choice_icon_img_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return iconImgBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View choiceIconRootView; //整个item 区域
        private View choiceIconBtn;//右上角按钮
        private ImageView choiceIconIV;//图标img

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            choiceIconRootView = itemView.findViewById(R.id.choiceIconRootView);
            choiceIconBtn = itemView.findViewById(R.id.choiceIconBtn);
            choiceIconIV = itemView.findViewById(R.id.choiceIconIV);
        }

        public void onBindViewHolder(int position) {
            // The selected state comes from the bean, not from selectIndx, so it shows only after
            // the owner flips the flags and calls notifyDataSetChanged.
            choiceIconBtn.setSelected(iconImgBeans.get(position).isSelect());
            choiceIconIV.setImageResource(iconImgBeans.get(position).getId());
            // The listener is set again on each bind because holders are recycled; it reports the
            // position of the last bind.
            choiceIconRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });

        }
    }
}
