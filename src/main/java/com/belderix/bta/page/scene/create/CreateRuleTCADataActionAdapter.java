package com.belderix.bta.page.scene.create;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;

import java.util.List;

/**
 * Renders each TCA in the list as one line describing a device action. A service action shows its
 * identifier name. A property action shows the name with its value description, its raw value, or
 * its comparison text. An HSV color hex property instead shows a colored dot drawn from its value.
 * Status "0" or "2" dims the row and turns off taps. A long press is always wired and forwards to
 * the long-click listener when one is set.
 */
public class CreateRuleTCADataActionAdapter extends BaseTCARecyclerViewAdapter {

    /**
     * The list is kept as given, and getItemCount reads its size on each call.
     */
    public CreateRuleTCADataActionAdapter(List<TCA> deviceActions) {
        this.deviceActions = deviceActions;
    }

    //创建ViewHolder
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rule_recyle_item_tca_data_layout,parent,false));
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
        private TextView conditionDescribeTV;
        private View tcaRootView;

        public ViewHolder(View itemView) {
            super(itemView);
            tcaRootView = itemView.findViewById(R.id.tcaRootView);
            conditionDescribeTV = itemView.findViewById(R.id.conditionDescribeTV);
        }

        @Override
        public void onBindViewHolder(final int position) {
            TCA tca = deviceActions.get(position);
            // The default "1" keeps a row active when its TCA is neither a service nor a property
            // action.
            String status = "1";
            if (tca instanceof DeviceServiceAction){
                DeviceServiceAction serviceAction = (DeviceServiceAction)tca;
                // The drawable is cleared because a recycled row may still carry the color dot
                // from setHsvColor.
                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                conditionDescribeTV.setText(serviceAction.getIdentifierName());
                status = serviceAction.getStatus();
            }else if (tca instanceof DevicePropertyAction){
                DevicePropertyAction propertyAction = (DevicePropertyAction)tca;
                // An empty identifier name leaves the row with blank text and no drawable.
                if(!TextUtils.isEmpty(propertyAction.getIdentifierName())){
                    if (!TextUtils.isEmpty(propertyAction.getCompareSymbol())){
                        // With "==" and a value description, the text reads name, " - ",
                        // description, for example "Power - On".
                        if (!TextUtils.isEmpty(propertyAction.getValueDescription()) && "==".equals(propertyAction.getCompareSymbol())){
                            if(propertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)){
                              setHsvColor(propertyAction);
                            } else {
                                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                                conditionDescribeTV.setText(propertyAction.getIdentifierName() +" - "+propertyAction.getValueDescription());
                            }
                        }else if("==".equals(propertyAction.getCompareSymbol())){
                            if(propertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)){
                               setHsvColor(propertyAction);
                            } else {
                                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                                conditionDescribeTV.setText(propertyAction.getIdentifierName() +" - "+propertyAction.getValue());
                            }
                        }else {
                            if(propertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)){
                               setHsvColor(propertyAction);
                            } else {
                                conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                                String c = Util.compareSymbolToString(propertyAction.getCompareSymbol());
                                conditionDescribeTV.setText(propertyAction.getIdentifierName() +" "+ c +" - "+propertyAction.getValue());
                            }
                        }
                    }else {
                        if(propertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)){
                            setHsvColor(propertyAction);
                        } else {
                            conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                            conditionDescribeTV.setText(propertyAction.getIdentifierName() +" - "+propertyAction.getValueDescription());
                        }
                    }
                }else {
                    conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    conditionDescribeTV.setText("");
                }
                status = propertyAction.getStatus();
            }

            // Status "2" or "0" halves the alpha and removes the tap listener. Any other status
            // restores full alpha and a tap handler that checks for the listener at tap time.
            if ("2".equals(status) || "0".equals(status)){
                itemView.setAlpha(0.5f);
                tcaRootView.setOnClickListener(null);
            }else {
                itemView.setAlpha(1f);
                tcaRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recyclerViewItemClickListener != null) {
                            recyclerViewItemClickListener.onItemClick(position);
                        }
                    }
                });
            }

            // Bound whatever the status. It returns false without a listener, so the long press is
            // not consumed.
            tcaRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (recyclerViewItemLongClickListener != null) {
                        return recyclerViewItemLongClickListener.onItemLongClick(position);
                    }
                    return false;
                }
            });
        }
        private void setHsvColor(DevicePropertyAction propertyAction){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // The value may arrive with a fraction. subPoint cuts "16711680.0" to "16711680", and
            // Integer.valueOf parses that as a decimal color int. A non-numeric value makes it
            // throw NumberFormatException.
            gradientDrawable.setColor(Integer.valueOf(subPoint(propertyAction.getValue())));
            // A 50 by 50 pixel oval is placed right of the text, 30 pixels away, and the text
            // itself ends with " -".
            gradientDrawable.setSize(50,50);
            conditionDescribeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, gradientDrawable, null);
            conditionDescribeTV.setCompoundDrawablePadding(30);
            conditionDescribeTV.setText(propertyAction.getIdentifierName() +" -");
        }

        private String subPoint(String value){
            // Keeps the part before the first dot. For example, "12.5" becomes "12", and "7" stays
            // as it is.
            String s= String.valueOf(value);
            if(s.contains(".")){
                return s.substring(0, s.indexOf("."));
            }else {
                return s;
            }
        }
    }
}
