/*
 * Shows the abilities of one device (properties, services and events) and opens the page that
 * edits the one the user picks. Setup reads the device and flow type from the arguments, and
 * initView ends by asking the presenter to load the device's abilities together with its TSL. The
 * result arrives in showDeviceProperty, which refills the list in place and then marks as disabled
 * each row already used by the host activity's triggers or actions. Disabled rows are drawn faded
 * and ignore taps. When the list holds exactly one row and it is not disabled, the page skips
 * straight to that row's detail page.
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
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbility;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicePropertyFragment extends SceneBaseTcaFragment implements SelectDevicePropertyContract.SelectDevicePropertyView {
    protected SelectDevicePropertyContract.SelectDevicePropertyPresenter mPresenter;
    protected RecyclerView mRecyclerView;
    protected TextWithArrowRvAdapter<ThingAbility> mAdapter;
    /**
     * Backing list handed to the adapter; showDeviceProperty clears and refills this same list
     * object rather than replacing it.
     */
    protected List<ThingAbility> mPropertyList = new ArrayList<>();
    protected int mFlowType;
    protected DeviceSimple mDevice;

    protected ThingAbilityWithTsl mThingAbilityWithTsl;
    /**
     * Positions in mPropertyList, not identifiers, so they are only valid until the list is
     * refilled; lookupDisabledItems rebuilds them after each refill.
     */
    protected List<Integer> mDisabledItems = new ArrayList<>();

    /**
     * Bundle key that carries the ability type (1, 2 or 3, as matched in toPropertyDetailPage) to
     * the next page, where SelectPropertyChildFragment reads it back.
     */
    public static final String PROPERTY_TYPE_KEY = "property_type";

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_device_property;
    }

    @Override
    protected void doSomeDefaultSetting() {
        mPresenter = new SelectDevicePropertyPresenterImpl(this);
        mDevice = getArguments().getParcelable("device");
        // Falls back to 0 when the argument is absent.
        mFlowType = getArguments().getInt("FLOW_TYPE_KEY", 0);
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.fragment_select_device_property_rv);
        getTopBar().setTitle(Util.getDisplayName(mDevice.getNickName(), mDevice.getDeviceName()));

        mAdapter = new TextWithArrowRvAdapter<ThingAbility>(mPropertyList) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, ThingAbility ability, TextView tvName, ImageView ivName) {
                // The adapter position is checked against mDisabledItems, and a used row is dimmed
                // to 0.4 alpha.
                baseViewHolder.itemView.setAlpha(mDisabledItems.contains(baseViewHolder.getAdapterPosition()) ? 0.4f : 1f);
                tvName.setText(ability.getName());
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on used rows are dropped, so a row can't be picked twice for the same
                // device.
                if (mDisabledItems.contains(position)) {
                    return;
                }
                ThingAbility ability = mPropertyList.get(position);
                toPropertyDetailPage(ability);
            }
        });

        // Loading starts only after the adapter exists, because the result callback notifies it.
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter.getDeviceTsl(mDevice.getIotId(), mFlowType);
    }

    /**
     * Type 1 is looked up among the TSL properties and stops at the first match. Types 2 and 3
     * search services and events without stopping, so the last matching attribute wins. Any other
     * type finds nothing.
     */
    private void toPropertyDetailPage(ThingAbility ability) {
        DeviceTSL.Property property = null;
        DeviceTSL.Attribute attribute = null;
        switch (ability.getType()) {
            case 1:
                for (DeviceTSL.Property each : mThingAbilityWithTsl.getDeviceTSL().getProperties()) {
                    if (each.getIdentifier().equals(ability.getIdentifier())) {
                        property = each;
                        break;
                    }
                }
                break;
            case 2:
                for (DeviceTSL.Attribute each : mThingAbilityWithTsl.getDeviceTSL().getServices()) {
                    if (ability.getIdentifier().equals(each.getIdentifier())) {
                        attribute = each;
                    }
                }
                break;
            case 3:
                for (DeviceTSL.Attribute each : mThingAbilityWithTsl.getDeviceTSL().getEvents()) {
                    if (ability.getIdentifier().equals(each.getIdentifier())) {
                        attribute = each;
                    }
                }
                break;
        }
        // Also reached when the identifier is absent from the TSL, not only for unknown types.
        if (property == null && attribute == null) {
            showToast(getString(R.string.scene_function_unsupported));
            return;
        }
        // A property goes to SelectPropertyValueFragment; a service or event goes to
        // SelectPropertyChildFragment, with the attribute stored under DEVICE_ATTRIBUTE.
        Bundle newBundle = getOrCreateArguments();
        AFragment nextFragment;
        if (property != null) {
            nextFragment = SelectPropertyValueFragment.newInstance(mDevice, property, newBundle);
        } else {
            nextFragment = new SelectPropertyChildFragment();
            newBundle.putParcelable(SelectPropertyChildFragment.DEVICE_ATTRIBUTE, attribute);
            nextFragment.setArguments(newBundle);
        }
        // Written after either branch so both kinds of next page can read the ability type.
        nextFragment.getArguments().putInt(PROPERTY_TYPE_KEY, ability.getType());
        getAFManager().addFragment(nextFragment);
    }

    @Override
    public void showDeviceProperty(ThingAbilityWithTsl list) {
        mThingAbilityWithTsl = list;
        mPropertyList.clear();
        mPropertyList.addAll(list.getThingAbilities());
        mAdapter.notifyDataSetChanged();

        lookupDisabledItems();
        // For example, a device with a single property that a trigger already uses stays on this
        // list instead of jumping ahead.
        if (mPropertyList.size() == 1 && mDisabledItems.isEmpty()) {
            //直接进入下级页面
            toPropertyDetailPage(mPropertyList.get(0));
        }
    }

    /**
     * Triggers and actions are read only from SceneBaseCreateActivity or VirtualBtnActivity; any
     * other host leaves checkedList empty, so nothing is disabled. The same index may be added
     * more than once, which does not affect the contains checks.
     */
    public void lookupDisabledItems() {
        mDisabledItems.clear();
        List<TCA> checkedList = new ArrayList<>();
        if (getActivity() instanceof SceneBaseCreateActivity) {
            checkedList.addAll(((SceneBaseCreateActivity) getActivity()).getTriggerList());
            checkedList.addAll(((SceneBaseCreateActivity) getActivity()).getActionList());
        } else if (getActivity() instanceof VirtualBtnActivity) {
            checkedList.addAll(((VirtualBtnActivity) getActivity()).getTriggerList());
            checkedList.addAll(((VirtualBtnActivity) getActivity()).getActionList());
        }

        for (TCA tcaItem : checkedList) {
            if (tcaItem instanceof DevicePropertyAction) {
                DevicePropertyAction propertyAction = (DevicePropertyAction) tcaItem;
                for (int i = 0; i < mPropertyList.size(); i++) {
                    ThingAbility ability = mPropertyList.get(i);
                    // Both the identifier and the device must match, so the same identifier used
                    // on another device does not block this row.
                    if (propertyAction.getIdentifier().equals(ability.getIdentifier()) && mDevice.getIotId().equals(propertyAction.getIotId())) {
                        mDisabledItems.add(i);
                    }
                }
            }
        }
    }
}
