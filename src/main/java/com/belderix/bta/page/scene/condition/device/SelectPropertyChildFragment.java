/*
 * Lists the parameters of one service or event and collects a value for each. The attribute
 * normally arrives in the arguments. When it is missing, the page reloads the TSL through the
 * presenter for the DeviceServiceAction being edited, and showDeviceProperty rebuilds the chosen
 * values from that action's params. Only int, float, double, enum and bool parameters are kept.
 * When the flow type is 2, rows open the value page in multi-select mode, pre-filled with any
 * value already chosen. Picked values return through onNewIntent into mActionList, and Save merges
 * them into one DeviceServiceAction passed to feedback. Other flow types open the value page
 * without a Save button.
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithArrowRvAdapter;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPropertyChildFragment extends SceneBaseTcaFragment implements SelectDevicePropertyContract.SelectDevicePropertyView {
    private SelectDevicePropertyContract.SelectDevicePropertyPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private TextWithArrowRvAdapter<DeviceTSL.Property> mAdapter;

    private List<DeviceTSL.Property> mProperties = new ArrayList<>();
    /**
     * Values chosen so far, one DevicePropertyAction per parameter. onNewIntent keeps identifiers
     * unique; showDeviceProperty adds entries without checking.
     */
    private List<DevicePropertyAction> mActionList = new ArrayList<>();
    private DeviceTSL.Attribute mAttribute;

    /**
     * Argument flag telling the value page it sets one of several parameters. It is set true on
     * pages opened from here and reset to false before this page feeds back.
     */
    public static final String SELECT_TYPE_ACTION_MULTI = "SELECT_TYPE_ACTION_MULTI";
    public static final String DEVICE_ATTRIBUTE = "device_attribute";

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_property_child;
    }

    @Override
    protected void doSomeDefaultSetting() {
        mPresenter = new SelectDevicePropertyPresenterImpl(this);
        // Null when the page is opened to edit an existing action; initView then reloads the
        // attribute through the presenter.
        mAttribute = getArguments().getParcelable(DEVICE_ATTRIBUTE);
        if (mAttribute != null) {
            mProperties.addAll(mAttribute.getProperties());
            removeUnsupportedProperties();
            // The top bar can still be null this early, so the title is only set when it exists.
            if (getTopBar() != null) {
                getTopBar().setTitle(mAttribute.getName());
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        (mAdapter = new TextWithArrowRvAdapter<DeviceTSL.Property>(mProperties) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, DeviceTSL.Property property, TextView tvName, ImageView ivName) {
                tvName.setText(property.getName());
                // Shows the value chosen for this parameter, formatted by Util.getDisplayName from
                // the description and the raw value. Only the first matching action is used.
                TextView tvValue = baseViewHolder.getView(R.id.list_item_text_with_arrow_sub_tv);
                tvValue.setVisibility(View.VISIBLE);
                for (DevicePropertyAction action : mActionList) {
                    if (!property.getIdentifier().equals(action.getIdentifier())) {
                        continue;
                    }
                    tvValue.setText(Util.getDisplayName(action.getValueDescription(), action.getValue()));
                    break;
                }
            }
        }).bindToRecyclerView(mRecyclerView);

        // Only flow type 2 gets the Save button and multi-select value pages.
        if (getArguments().getInt("FLOW_TYPE_KEY") == 2) {
            getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
                @Override
                public void onClick(View v) {
                    // Counts are compared, not identifiers. With 3 listed parameters and 2 chosen
                    // values, the tip toast is shown and nothing is saved.
                    if (mActionList.isEmpty() || mProperties.size() != mActionList.size()) {
                        showToast(getString(R.string.scene_create_scene_save_no_action_tips));
                        return;
                    }
                    // An action being edited is updated in place. Otherwise a new action is built
                    // from the "device" argument, and a missing device stops the save with a
                    // toast.
                    DeviceServiceAction action = getTransferredTcaData(DeviceServiceAction.class);
                    if (action == null) {
                        action = new DeviceServiceAction();
                        DeviceSimple deviceSimple = getArguments().getParcelable("device");
                        if (deviceSimple == null) {
                            showToast(getString(R.string.scene_reorder_failed));
                            return;
                        }
                        action.setProductKey(deviceSimple.getProductKey());
                        action.setDeviceName(deviceSimple.getDeviceName());
                        action.setImageUrl(deviceSimple.getImage());
                        action.setIotId(deviceSimple.getIotId());
                        action.setNickName(deviceSimple.getNickName());
                    }
                    // Identifier, name and type always come from the attribute, even when an
                    // existing action is reused.
                    action.setIdentifier(mAttribute.getIdentifier());
                    action.setIdentifierName(mAttribute.getName());
                    action.setPropertyType(getArguments().getInt(SelectDevicePropertyFragment.PROPERTY_TYPE_KEY));
                    Map<String, Object> params = new HashMap<>();
                    for (DevicePropertyAction each : mActionList) {
                        // Params are keyed by parameter identifier; a later entry with the same
                        // identifier would overwrite an earlier one.
                        params.put(each.getIdentifier(), each.getTypedValue());
                    }
                    action.setParams(params);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("TCA_DATA_KEY", action);
                    getArguments().putBoolean(SELECT_TYPE_ACTION_MULTI, false);
                    feedback(bundle);
                }
            }));

            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The arguments are cloned so the flag and TCA_DATA_KEY set on the child page
                    // do not end up in this page's arguments.
                    SelectPropertyValueFragment fragment = SelectPropertyValueFragment.newInstance(getArguments().getParcelable("device"),
                            mProperties.get(position), (Bundle) getOrCreateArguments().clone());
                    fragment.getArguments().putBoolean(SELECT_TYPE_ACTION_MULTI, true);
                    for (DevicePropertyAction action : mActionList) {
                        if (!action.getIdentifier().equals(mProperties.get(position).getIdentifier())) {
                            continue;
                        }
                        // Passes the earlier choice so the value page opens on it.
                        fragment.getArguments().putParcelable("TCA_DATA_KEY", action);
                        break;
                    }
                    getAFManager().addFragment(fragment);
                }
            });

        } else {
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SelectPropertyValueFragment fragment = SelectPropertyValueFragment.newInstance(getArguments().getParcelable("device"),
                            mProperties.get(position), (Bundle) getOrCreateArguments().clone());
                    getAFManager().addFragment(fragment);
                }
            });
        }

        // Without an attribute, the data comes from the action being edited. If there is no such
        // action either, the list stays empty and refreshView is not called here.
        if (mAttribute == null) {
            DeviceServiceAction action = getTransferredTcaData(DeviceServiceAction.class);
            if (action != null) {
                mPresenter.getDeviceTsl(action.getIotId(), getArguments().getInt("FLOW_TYPE_KEY"));
            }
        } else {
            refreshView();
        }
    }

    private void removeUnsupportedProperties() {
        // Exact, case-sensitive type names; a parameter of any other type, such as "text", is
        // removed.
        List<String> supportProperties = Arrays.asList("int", "float", "double", "enum", "bool");
        // Walks backwards so removing an entry does not shift the indices still to be checked.
        for (int i = mProperties.size() - 1; i >= 0; i--) {
            String dataType = mProperties.get(i).getDataType().getType();
            boolean matched = false;
            for (String each : supportProperties) {
                if (each.equals(dataType)) {
                    matched = true;
                }
            }

            if (!matched) {
                mProperties.remove(i);
            }
        }
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        DevicePropertyAction action = bundle.getParcelable("TCA_DATA_KEY");
        // A value returned from a value page replaces any action with the same identifier in the
        // list.
        if (action != null) {
            // Walks backwards so removals do not skip entries.
            for (int i = mActionList.size() - 1; i >= 0; i--) {
                if (mActionList.get(i).getIdentifier().equals(action.getIdentifier())) {
                    mActionList.remove(i);
                }
            }
            mActionList.add(action);
        }
        // Runs even when the bundle carries no action, so the list is redrawn either way.
        refreshView();
    }

    private void refreshView() {
        // Swaps the list for the empty layout when no supported parameter is left; getView must
        // already exist.
        if (mProperties.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            getView().findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_layout).setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDeviceProperty(ThingAbilityWithTsl result) {
        // Only reached through the reload in initView, which happens only when such a transferred
        // action exists.
        DeviceServiceAction serviceAction = getTransferredTcaData(DeviceServiceAction.class);
        Map<String, Object> params = serviceAction.getParams();
        // Type 2 searches services and type 3 searches events; the last match wins. Any other type
        // leaves mAttribute null, and no parameters are added.
        switch (getArguments().getInt(SelectDevicePropertyFragment.PROPERTY_TYPE_KEY)) {
            case 2:
                for (DeviceTSL.Attribute each : result.getDeviceTSL().getServices()) {
                    if (serviceAction.getIdentifier().equals(each.getIdentifier())) {
                        mAttribute = each;
                    }
                }
                break;
            case 3:
                for (DeviceTSL.Attribute each : result.getDeviceTSL().getEvents()) {
                    if (serviceAction.getIdentifier().equals(each.getIdentifier())) {
                        mAttribute = each;
                    }
                }
                break;
        }

        if (mAttribute != null) {
            // Appended to the list, which is empty on this path because no attribute came in the
            // arguments.
            mProperties.addAll(mAttribute.getProperties());
            removeUnsupportedProperties();
            getTopBar().setTitle(mAttribute.getName());
        }

        // Each param whose key matches a listed parameter becomes a DevicePropertyAction carrying
        // the device fields from the edited action. Params with no matching parameter are skipped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            for (DeviceTSL.Property property : mProperties) {
                if (!property.getIdentifier().equals(entry.getKey())) {
                    continue;
                }
                DevicePropertyAction action = new DevicePropertyAction();
                DeviceServiceAction tcaData = getTransferredTcaData(DeviceServiceAction.class);
                action.setDeviceName(tcaData.getDeviceName());
                action.setImageUrl(tcaData.getImageUrl());
                action.setIotId(tcaData.getIotId());
                action.setProductKey(tcaData.getProductKey());
                action.setNickName(tcaData.getNickName());
                action.setPropertyType(getArguments().getInt(SelectDevicePropertyFragment.PROPERTY_TYPE_KEY));
                action.setIdentifier(property.getIdentifier());
                action.setIdentifierName(property.getName());
                if (property.getDataType().getType().equals("bool") || property.getDataType().getType().equals("enum")) {
                    action.setValue(Util.stringValueOf(entry.getValue()));
                    // For bool and enum, the description is looked up in the specs using the
                    // value's string form, so a value of 1 is looked up under the key "1".
                    action.setValueDescription(Util.stringValueOf(property.getDataType().getSpecs().get(Util.stringValueOf(entry.getValue()))));
                } else {
                    action.setValue(Util.stringValueOf(entry.getValue()));
                }
                mActionList.add(action);
                // Stops after the first parameter that matches this param.
                break;
            }
        }

        refreshView();
    }
}
