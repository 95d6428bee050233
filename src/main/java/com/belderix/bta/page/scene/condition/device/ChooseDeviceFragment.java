/*
 * Shows the devices a user can pick while building a scene, and routes the choice to the next
 * page. The mode from the arguments decides both what is loaded and what a tap does. In property
 * mode the presenter lists supported devices, a tap asks it for the device's abilities and model,
 * and showDeviceProperty picks the follow-up page. In message mode the tapped device goes straight
 * to DeviceMessageFragment. The presenter answers through the View callbacks: updateDeviceList,
 * appendDeviceList, getDataError and allLoaded drive the refresh layout and the list held in
 * mDeviceList.
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.page.scene.action.device.DeviceMessageFragment;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbility;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择场景联动设备列表
 * 功能：动态获取联动设备列表
 */
public class ChooseDeviceFragment extends SceneBaseTcaFragment implements ChooseDeviceContract.View{

    private ChooseDeviceAdapter mAdapter;

    private RefreshRecycleViewLayout mRefreshLayout;

    private ChooseDeviceContract.Presenter mPresenter;

    /**
     * Bundle keys and mode values: DEVICE_KEY carries the chosen device to whichever page is
     * opened next.
     */
    public static final String CHOOSE_MODE = "chooseMode";    //选择模式
    public static final String DEVICE_KEY = "device";
    public static final int MODE_PROPERTY = 1;   //属性联动
    public static final int MODE_MESSAGE = 2;       //消息提醒
    /**
     * Chooses both the presenter call in fetchData and the branch taken on an item click.
     */
    private int mChooseMode = MODE_PROPERTY;        //默认为属性联动

    /**
     * Stays -1 when the fragment has no arguments; with arguments but no key it becomes 0. Passed
     * to getSupportDeviceList together with mCreateType.
     */
    private int mFlowType = -1;   //新建场景/联动 流程类型
    private int mCreateType = -1; // 创建类型


    /**
     * Mutated in place and followed by adapter notifications, so the adapter and this list must
     * change together.
     */
    private List<DeviceSimple> mDeviceList = new ArrayList<>();

    /**
     * Sets no arguments, so doSomeDefaultSetting keeps property mode and the -1 types unless
     * arguments are attached before it runs.
     */
    public static ChooseDeviceFragment newInstance() {
        return new ChooseDeviceFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_choose_device;
    }

    @Override
    protected void doSomeDefaultSetting() {
        // mPresenter and mChooseMode must be set before initView, because initView ends by calling
        // fetchData.
        mPresenter = new ChooseDevicePresenterImpl(this);

        if(getArguments() != null){
            mChooseMode = getArguments().getInt(CHOOSE_MODE, MODE_PROPERTY);
            mFlowType = getArguments().getInt("FLOW_TYPE_KEY", 0);
            mCreateType = getArguments().getInt("CREATE_TYPE_KEY", 0);
        }
    }

    @Override
    protected void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getMActivity()));
        MxUINavigationBar navigationBar = view.findViewById(R.id.top_bar);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Back leaves this page by popping the fragment stack rather than finishing the
                // activity.
                getAFManager().popBackStack();
            }
        });

        mAdapter = new ChooseDeviceAdapter(mDeviceList);
        mRefreshLayout.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps whose position no longer exists, e.g. after a refresh shrank the
                // list.
                if(mDeviceList == null || mDeviceList.size() <= position) return;

                // Property mode reads the flow type fresh from the arguments on each tap; the
                // answer arrives later in showDeviceProperty.
                if(mChooseMode == MODE_PROPERTY){
                    //联动属性
                    mPresenter.getDeviceTsl(mDeviceList.get(position).getIotId(), getOrCreateArguments().getInt("FLOW_TYPE_KEY", 0));
                }else if(mChooseMode == MODE_MESSAGE){
                    //消息提醒
                    Bundle bundle = getOrCreateArguments();
                    // The selected device is added to the shared arguments bundle, so the message
                    // page also receives the flow and mode values.
                    bundle.putParcelable(DEVICE_KEY, mDeviceList.get(position));
                    getAFManager().addFragment(DeviceMessageFragment.class, bundle);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The presenter answers with appendDeviceList, or with allLoaded once no pages are
                // left.
                mPresenter.loadMore();
            }
        });
        mRefreshLayout.setDefaultErrorView(R.string.scene_load_failed, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Hides the error view before reloading, so the refresh indicator and results can
                // be seen.
                mRefreshLayout.showContentView();
                fetchData();
            }
        });
        mRefreshLayout.setDefaultEmptyView(getString(R.string.scene_no_support_device));

        fetchData();
    }

    private void fetchData(){
        // Pull-to-refresh has already turned the indicator on; initial load and retry need it
        // turned on here.
        if(!mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(true);
        if(mChooseMode == MODE_PROPERTY){
            //获取场景联动支持设备列表
            mPresenter.getSupportDeviceList(mFlowType, mCreateType);
        }else if(mChooseMode == MODE_MESSAGE){
            //获取消息提醒支持设备列表
            mPresenter.getSceneNoticeThingList();
        }

    }

    @Override
    public void updateDeviceList(List<DeviceSimple> deviceList) {
        // Replaces the whole list, for the first load and for each refresh. An empty result shows
        // the empty view instead of rows.
        mRefreshLayout.setRefreshing(false);
        mDeviceList.clear();
        mAdapter.notifyDataSetChanged();
        mDeviceList.addAll(deviceList);
        if(mDeviceList.isEmpty()) mRefreshLayout.showEmptyView();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendDeviceList(List<DeviceSimple> deviceList) {
        // Adds a later page after the existing rows, then ends the load-more state and any
        // overlapping pull-to-refresh.
        mDeviceList.addAll(deviceList);
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.loadMoreComplete();
        if(mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void getDataError(Exception e) {
        mRefreshLayout.setRefreshing(false);
        // A failed reload keeps the rows already shown; the error view with retry appears only
        // when nothing is listed.
        if(mDeviceList.isEmpty()) mRefreshLayout.showErrorView();
    }

    @Override
    public void allLoaded() {
        // Marks paging as finished so the layout stops asking for more.
        mRefreshLayout.loadMoreEnd();
    }

    @Override
    public void showDeviceProperty(String iotId, ThingAbilityWithTsl thingAbilityWithTsl) {

        List<ThingAbility> thingAbilities = thingAbilityWithTsl.getThingAbilities();
        List<DeviceSimple> list = mDeviceList;
        DeviceSimple device = null;
        // Keeps the last device with a matching iotId; device stays null if the id is no longer in the
        // list.
        for (DeviceSimple d : list) {
            if (d.getIotId().equals(iotId)) {
                device = d;
            }
        }

        DeviceTSL.Property property = null;
        DeviceTSL.Attribute attribute = null;

        // Non-null when an existing trigger or action already uses one of these abilities on this
        // device.
        DevicePropertyAction onlyAction = findOnlyAction(iotId, thingAbilities);

        // Opens the full list when the device has zero or several abilities, or one that is
        // already used. Example: 3 abilities lead to the list; 1 unused property ability goes
        // straight to its value page.
        if (thingAbilities.size() != 1 || onlyAction != null) {
            //有多种属性或该属性已被使用，展示属性列表
            ThingAbility ability = thingAbilities.isEmpty() ? null : thingAbilities.get(0);
            Bundle bundle = getOrCreateArguments();
            bundle.putParcelable(DEVICE_KEY, device);
            getAFManager().addFragment(NewSelectDevicePropertyFragment.class, bundle);
        } else {
            ThingAbility ability = thingAbilities.get(0);
            // 1: 属性, 2: 服务, 3: 事件
            if (ability.getType() == 1) {
                List<DeviceTSL.Property> properties = thingAbilityWithTsl.getDeviceTSL().getProperties();
                for (DeviceTSL.Property p : properties) {
                    if (p.getIdentifier().equals(ability.getIdentifier())) {
                        property = p;
                        break;
                    }
                }
            } else if (ability.getType() == 3) {
                List<DeviceTSL.Attribute> attrs = thingAbilityWithTsl.getDeviceTSL().getEvents();
                for (DeviceTSL.Attribute a : attrs) {
                    if (ability.getIdentifier().equals(a.getIdentifier())) {
                        attribute = a;
                    }
                }
            } else if (ability.getType() == 2) {
                List<DeviceTSL.Attribute> attrs = thingAbilityWithTsl.getDeviceTSL().getServices();
                for (DeviceTSL.Attribute a : attrs) {
                    if (ability.getIdentifier().equals(a.getIdentifier())) {
                        attribute = a;
                    }
                }
            }

            // No matching model entry for the single ability, so only a toast is shown and the
            // user stays here.
            if(property == null && attribute == null){
                showToast(getString(R.string.scene_function_unsupported));
            }else{
                AFragment fragment;
                Bundle bundle = getOrCreateArguments();
                if(property != null){
                    fragment = SelectPropertyValueFragment.newInstance(device, property, bundle);
                }else{
                    fragment = new SelectPropertyChildFragment();
                    bundle.putParcelable("device_attribute", attribute);
                    bundle.putParcelable(DEVICE_KEY, device);
                    fragment.setArguments(bundle);
                }

                // Records whether the ability is a property, service or event for the page being
                // opened.
                fragment.getArguments().putInt("property_type", ability.getType());
                getAFManager().addFragment(fragment);

            }

        }
    }

    /**
     * Gathers the host activity's triggers, then its actions, and returns the first device
     * property action with the same iotId and an identifier found in thingAbilities.
     */
    private DevicePropertyAction findOnlyAction(String iotId, List<ThingAbility> thingAbilities) {
        List<TCA> list = new ArrayList<>();
        // Under any other host the list stays empty, so this returns null and a single ability
        // opens its detail page directly.
        if (getActivity() instanceof SceneBaseCreateActivity) {
            list.addAll(((SceneBaseCreateActivity) getActivity()).getTriggerList());
            list.addAll(((SceneBaseCreateActivity) getActivity()).getActionList());
        }

        for (TCA tca : list) {
            if (tca instanceof DevicePropertyAction) {
                DevicePropertyAction propertyAction = (DevicePropertyAction) tca;
                for (int i = 0; i < thingAbilities.size(); i++) {
                    ThingAbility thingAbility = thingAbilities.get(i);
                    if (propertyAction.getIdentifier().equals(thingAbility.getIdentifier()) && iotId.equals(propertyAction.getIotId())) {
                        return propertyAction;
                    }
                }
            }
        }
        return null;
    }
}
