/*
 * Binds a list of homes to rows that show each home's name, a check image for the home whose id
 * equals checkHomeID, and a divider below every row but the last. Row clicks report the position
 * to the callback if one is set. The holder reads the adapter's list, selected id and callback
 * directly.
 */
package com.belderix.bta.page.device.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;

import java.util.List;

public class UserHomeSelectDialogRevAdapter extends RecyclerView.Adapter<UserHomeSelectDialogRevAdapter.ViewHolder> {

    private List<HomeData> homeDataList;
    private String checkHomeID;

    /**
     * May stay null; clicks are then ignored.
     */
    private UserHomeSelectDialogItemViewClickCallBack userHomeSelectDialogItemViewClickCallBack;
    public UserHomeSelectDialogRevAdapter(List<HomeData> homeDataList,String checkHomeID){
        this.homeDataList=homeDataList;
        this.checkHomeID=checkHomeID;
    }

    /**
     * Takes effect on rows bound after the call; rows already bound keep their check state until
     * rebound.
     */
    public void setCheckHomeID(String checkHomeID){

        this.checkHomeID=checkHomeID;
    }

    public void setUserHomeSelectDialogItemViewClickCallBack(UserHomeSelectDialogItemViewClickCallBack userHomeSelectDialogItemViewClickCallBack){
        this.userHomeSelectDialogItemViewClickCallBack=userHomeSelectDialogItemViewClickCallBack;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_page_user_home_select_item_layout,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return homeDataList==null?0:homeDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView select_home_name_tv;
        private ImageView select_home_check_img;
        private View select_item_root_view;
        private View select_home_lin_view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            select_item_root_view=itemView.findViewById(R.id.select_item_root_view);
            select_home_name_tv=(TextView)itemView.findViewById(R.id.select_home_name_tv);
            select_home_check_img=(ImageView)itemView.findViewById(R.id.select_home_check_img);
            select_home_lin_view=(View)itemView.findViewById(R.id.select_home_lin_view);
        }

        public void onBindViewHolder(int position) {
            // Compares as homeId.equals(checkHomeID), so a null checkHomeID leaves every row
            // unchecked.
            if (homeDataList.get(position).getHomeId().equals(checkHomeID)) {
                select_home_check_img.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the image's space, so names stay aligned whether or not a row is
                // checked.
                select_home_check_img.setVisibility(View.INVISIBLE);
            }
            select_home_name_tv.setText(homeDataList.get(position).getName());
            select_item_root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(userHomeSelectDialogItemViewClickCallBack !=null){
                        // Reports the position captured at bind time, not a home object.
                        userHomeSelectDialogItemViewClickCallBack.homeItemClick(position);
                    }
                }
            });
            // Hides the divider on the last row; rows are recycled, so the other branch must
            // restore it.
            if(position==homeDataList.size()-1){
                select_home_lin_view.setVisibility(View.GONE);
            }else {
                select_home_lin_view.setVisibility(View.VISIBLE);
            }

        }
    }

    public interface UserHomeSelectDialogItemViewClickCallBack{
        void homeItemClick(int position);
    }
}
