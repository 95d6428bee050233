/*
 * Shows a vertical list of homes, one row per HomeData with its name, and reports row taps to a
 * listener. The adapter keeps the list reference its owner supplies rather than a copy of its own,
 * so updateAdapter has to be called after the owner changes or replaces that list, and it redraws
 * every row. Each row's click handler is attached during binding and reports that row's position,
 * so the listener has to be set before rows are bound.
 */
package com.belderix.bta.page.device.home.manager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;

import java.util.List;

public class HomeManagerAdapter extends RecyclerView.Adapter<HomeManagerAdapter.HomeManagerViewHolder> {
    private static final String TAG = "HomeManagerAdapter";

    private List<HomeData> homeDataList;
    private OnItemClickListener itemClickListener;

    public HomeManagerAdapter(List<HomeData> homeDataList){
        this.homeDataList = homeDataList;
    }

    /**
     * Swaps in the new list reference and redraws all rows with no diffing, so positions captured
     * by earlier binds are refreshed on the rebind.
     */
    public void updateAdapter(List<HomeData> homeDataList) {
        this.homeDataList = homeDataList;
        notifyDataSetChanged();
    }

    @Override
    public HomeManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_home_list_item, parent, false);
        return new HomeManagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeManagerViewHolder holder, int position) {
        holder.bindData(homeDataList.get(position),position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return homeDataList.size();
    }
    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    class HomeManagerViewHolder extends RecyclerView.ViewHolder{
            private TextView tv_home_name;
        public HomeManagerViewHolder(View itemView) {
            super(itemView);
            tv_home_name = itemView.findViewById(R.id.tv_home_name);
        }

        public void bindData(HomeData homeData,int position) {
            if(homeData!=null){
                tv_home_name.setText(homeData.getName());
            }
            // The handler is only attached if a listener exists at bind time, and it reports the
            // position captured now, which stays correct because every update rebinds all rows.
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });

            }
        }
    }
}
