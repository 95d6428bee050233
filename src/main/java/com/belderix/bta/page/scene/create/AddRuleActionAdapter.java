/*
 * Shows the actions of an automation rule as one card per TCA in a shared list. Each card is
 * titled with the device nickname, or the device name when the nickname is empty. It also shows a
 * "more" icon and sends taps on its add button to the item click listener with the card position.
 * Each card holds a nested CreateRuleTCADataActionAdapter that lists the action details.
 */
package com.belderix.bta.page.scene.create;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.widget.CreateSceneLinearLayout;
import com.belderix.bta.scene.R;

import java.util.List;

/**
 * 自动化执行动作条目
 */
public class AddRuleActionAdapter extends BaseTCARecyclerViewAdapter {

    /**
     * The list is kept as given. getItemCount reads its size on each call, so later changes to the
     * list need a notify call to show.
     */
    public AddRuleActionAdapter(List<TCA> deviceActions) {
        this.deviceActions = deviceActions;
    }

    //创建ViewHolder
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rule_recyle_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return this.deviceActions.size();
    }

    public class ViewHolder extends BaseViewHolder {
        protected CreateSceneLinearLayout createSceneActionCSL;

        public ViewHolder(View itemView) {
            super(itemView);
            createSceneActionCSL = itemView.findViewById(R.id.createSceneActionCSL);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // For a TCA that is neither a service nor a property action, no title is set here, so
            // a recycled card keeps its earlier title.
            TCA action = deviceActions.get(position);
            if(action instanceof DeviceServiceAction){
                DeviceServiceAction serviceAction = (DeviceServiceAction)action;
                // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
                // device name.
                if (!TextUtils.isEmpty(serviceAction.getNickName())){
                    createSceneActionCSL.setTitle(serviceAction.getNickName());
                }else {
                    createSceneActionCSL.setTitle(serviceAction.getDeviceName());
                }
            }else if(action instanceof DevicePropertyAction){
                DevicePropertyAction propertyAction = (DevicePropertyAction)action;
                if (!TextUtils.isEmpty(propertyAction.getNickName())){
                    createSceneActionCSL.setTitle(propertyAction.getNickName());
                }else {
                    createSceneActionCSL.setTitle(propertyAction.getDeviceName());
                }
            }
            createSceneActionCSL.setTitleRightIcon(R.drawable.scene_create_scene_linear_layout_more_icon);
            // The listener is read at bind time. A listener set after a card is bound only reaches
            // that card once it is bound again.
            if (recyclerViewItemClickListener != null){
                createSceneActionCSL.setAddBtnOnClickListener((view)-> recyclerViewItemClickListener.onItemClick(position));
            }
            // The nested adapter gets the whole deviceActions list, not just the action at this
            // position.
            final CreateRuleTCADataActionAdapter tcaDataActionAdapter = new CreateRuleTCADataActionAdapter(deviceActions);
            createSceneActionCSL.setAdapter(tcaDataActionAdapter);
        }
    }
}
