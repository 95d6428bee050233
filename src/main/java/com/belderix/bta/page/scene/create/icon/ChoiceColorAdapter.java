/*
 * Shows a grid of color choices, drawing each one as an inner circle in the bean's color and an
 * outer ring in its background color. The ring is shown only for beans whose select flag is set.
 * The adapter keeps the caller's list by reference and never changes the flags itself; the owner
 * flips them, keeps selectIndx in step and refreshes. Each tap only reports its position to the
 * registered listener.
 */
package com.belderix.bta.page.scene.create.icon;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.widget.ChoiceColorView;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.scene.R;

import java.util.List;

public class ChoiceColorAdapter extends RecyclerView.Adapter<ChoiceColorAdapter.ViewHolder> {
    /**
     * -1 means nothing is chosen. Binding never reads this index, because the ring follows each
     * bean's flag, so the owner must update both together.
     */
    private int selectIndx = -1;
    private SceneRecyclerViewItemClickListener sceneRecyclerViewItemClickListener;
    private List<ChoiceIconColorBean> beans;

    public ChoiceColorAdapter(List<ChoiceIconColorBean> beans) {
        this.beans = beans;
    }

    public int getSelectIndx() {
        return selectIndx;
    }

    public void setSelectIndx(int selectIndx) {
        this.selectIndx = selectIndx;
    }

    public void setSceneRecyclerViewItemClickListener(SceneRecyclerViewItemClickListener sceneRecyclerViewItemClickListener) {
        this.sceneRecyclerViewItemClickListener = sceneRecyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_recycle_item_choice_color_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View choiceColorRootView;
        private ChoiceColorView choiceColorInView;
        private ChoiceColorView choiceColorOutView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            choiceColorRootView = itemView.findViewById(R.id.choiceColorRootView);
            choiceColorInView = itemView.findViewById(R.id.choiceColorInView);
            choiceColorOutView = itemView.findViewById(R.id.choiceColorOutView);
        }

        /**
         * The click listener is set again on every bind because holders are recycled. It reports
         * the position captured at bind time, so it stays correct only while the list is refreshed
         * after changes.
         */
        public void onBindViewHolder(final int position) {
            choiceColorRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sceneRecyclerViewItemClickListener!=null){
                        sceneRecyclerViewItemClickListener.onItemClick(position);
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the ring's layout space, so cells keep the same
            // size whether or not they are selected.
            if (beans.get(position).isSelect()){
                choiceColorOutView.setVisibility(View.VISIBLE);
            }else {
                choiceColorOutView.setVisibility(View.INVISIBLE);
            }
            //设置内圆的颜色
            choiceColorInView.setCircleColor(Color.parseColor(beans.get(position).getColor()));
            //设置外圆的颜色
            choiceColorOutView.setCircleColor(Color.parseColor(beans.get(position).getBgColor()));
        }
    }
}
