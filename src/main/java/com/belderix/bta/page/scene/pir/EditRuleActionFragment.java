/*
 * Edits the list of device actions that one rule runs for a single device, either as a sensor rule
 * (create types 7 and 8, titled by mSensorIdentifier) or as a virtual-button rule (types 5 and 6,
 * using virtual_id and vid). The fragment arguments supply the device, the mode and any existing
 * actions. Each action is kept both in tcaActionList for the adapter and in the host
 * SceneBaseCreateActivity through addTCAItem and editAction. Adding or editing an action asks
 * RuleActionPresenter for the device TSL; the presenter answers through showDeviceProperty, which
 * opens a picker fragment whose result comes back through onNewIntent, routed by newIntentType.
 * Save, delete and their rollback also go through the presenter, and actionType records which
 * request is in flight so onAddRuleFail and onAddRuleFinish can choose the matching follow-up.
 */
package com.belderix.bta.page.scene.pir;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.event.VirtualDataRefreshEvent;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyChildFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyValueFragment;
import com.belderix.bta.page.scene.create.CreateRuleTCADataActionAdapter;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbility;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.page.scene.pir.presenter.RuleActionPresenter;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;
import com.belderix.bta.page.scene.widget.CreateSceneLinearLayout;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.MxScrenePropertySelectDialog;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class EditRuleActionFragment extends SceneBaseTcaFragment implements RuleContract.View {

    /**
     * Mode read from CREATE_TYPE_KEY. Modes 7 and 8 read the sensor identifier and other modes
     * read virtual_id and vid. Modes 6 and 8 also show the delete button, and saveRuleAction picks
     * its request from this value.
     */
    private int mCreateType;
    /**
     * Read only when the mode is neither 7 nor 8, and passed with vid to createVirtualAction and
     * updateVirtualAction.
     */
    private long virtual_id;
    private String vid;
    /**
     * Must be supplied in the arguments: initView, saving and deleting all dereference it
     * unguarded. Its iotId keys the TSL requests and its actionId identifies an existing rule.
     */
    private DeviceSimple device;
    private CreateRuleTCADataActionAdapter actionAdapter;
    /**
     * Adapter-backed copy of the actions. Every add also goes to the host activity's list, so the
     * two stay aligned by index, which delAction relies on.
     */
    private ArrayList<TCA> tcaActionList = new ArrayList<>();
    /**
     * Set by any add, edit result or deletion. back() then asks before leaving instead of
     * finishing at once.
     */
    private boolean isEdit;
    /**
     * Position of the item being edited, handed to the activity's editAction when the new value
     * arrives.
     */
    protected int editActionIndex;
    /**
     * Property action currently being edited. showDeviceProperty compares its iotId to route into
     * editing, and notifItemAction changes its value in place.
     */
    protected DevicePropertyAction editDeviceAction;
    /**
     * Which picker flow is pending: 4128 is set by the add button and 4129 by editActionItem.
     * onNewIntent and showDeviceProperty branch on it.
     */
    protected int newIntentType;
    private TslIdentifier mSensorIdentifier;
    private RuleActionPresenter mPresenter;
    /**
     * Product key of the last preset action from the arguments, sent with the edit and update
     * requests.
     */
    private String mProductKey;
    /**
     * Server id of the rule. It is set by onAddRuleSuccess or by deleteRule before the delete
     * request, and it is the id used by the rollback calls in onAddRuleFail.
     */
    private long actionId;
    /**
     * Code of the request in flight: 1 add, 2 edit and 3 delete for device rules, and 4, 5 and 6
     * for the same on virtual buttons. It is assigned just before each request.
     */
    private int actionType;
    /**
     * Rule text passed in before editing. The edit rollbacks send it back if a later step fails.
     */
    private String oldRule;
    /**
     * Enum entries of the property shown in the light-switch dialog. The position the user picks
     * indexes into this list in notifItemAction.
     */
    private List<Map.Entry<String, Object>> mValueList = new ArrayList<>();
    /**
     * Holds a value picked in a dialog, keyed by property identifier, from the picker callback
     * until OK or Cancel removes it.
     */
    HashMap<String, Object> map = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_pir_action_rule;
    }

    @Override
    protected void doSomeDefaultSetting() {
        // Created first because the preset-action branch below already issues a TSL request.
        mPresenter = new RuleActionPresenter(this);
        if (getArguments() != null) {
            device = getOrCreateArguments().getParcelable("device");
            mCreateType = getOrCreateArguments().getInt("CREATE_TYPE_KEY");
            // Sensor modes carry the identifier that titles the page and is sent on save. Other
            // modes carry the virtual-button ids instead.
            if (mCreateType == 7 || mCreateType == 8) {
                Serializable serializable = getOrCreateArguments().getSerializable("identifier");
                if (serializable != null && serializable instanceof TslIdentifier)
                    mSensorIdentifier = (TslIdentifier) serializable;
            } else {
                virtual_id = getOrCreateArguments().getLong("virtual_id");
                vid = getOrCreateArguments().getString("vid");
            }

            // Preset actions go into both lists, each registered with the activity as type 1.
            // mProductKey ends up holding the product key of the last action in the list.
            List<DevicePropertyAction> tcaDataList = getOrCreateArguments().getParcelableArrayList("TCA_DATA_KEY");
            if (tcaDataList != null) {
                tcaActionList.addAll(tcaDataList);
                // Assumes the host is a SceneBaseCreateActivity; any other host fails this cast.
                SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
                for (DevicePropertyAction action : tcaDataList) {
                    activity.addTCAItem(1, action);
                    mProductKey = action.getProductKey();
                }
                // The TSL is requested up front only when preset actions exist, passing an extra
                // flag that the add button's call leaves out.
                mPresenter.getDeviceTsl(device.getIotId(), 2, true);
            }
            // Read even when no actions were passed; it stays null if the key is absent.
            oldRule = getArguments().getString("oldRule");
        }
    }

    @Override
    protected void initView(View rootView) {
        final MxUINavigationBar topBar = rootView.findViewById(R.id.top_bar);
        topBar.setNavigationBackAction(view -> back());

        // Only the edit modes 6 and 8 refer to an existing rule with an actionId, so only they get
        // a delete button.
        if (mCreateType == 8 || mCreateType == 6) {
            TextView tvDelete = rootView.findViewById(R.id.tv_delete);
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(v -> deleteRule());
        }
        // The title argument joins the identifier name and value with a dash, for example name
        // "Motion" and value "1" give "Motion-1". In these modes mSensorIdentifier must be
        // non-null or this line throws.
        if (mCreateType == 7 || mCreateType == 8) {
            topBar.setTitle(String.format(getString(R.string.if_pir_satisfied_condition), mSensorIdentifier.getIdentifierName() + "-" + mSensorIdentifier.getValue()));
        } else {
            topBar.setTitle(R.string.rule_setting_action);
        }
        topBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), v -> saveRuleAction()));

        CreateSceneLinearLayout actionLayout = rootView.findViewById(R.id.createSceneActionCSL);
        actionLayout.setTitle(String.format(getString(R.string.excute_task), device.getNickName()));

        actionAdapter = new CreateRuleTCADataActionAdapter(tcaActionList);
        // A tap opens the editor for that action, and a long press asks to delete it.
        actionAdapter.setRecyclerViewItemClickListener(position -> {
            TCA o = tcaActionList.get(position);
            editActionItem(o, position);
        });
        actionAdapter.setRecyclerViewItemLongClickListener(position -> {
            delAction(position);
            return true;
        });
        actionLayout.setAdapter(actionAdapter);
        // Marks the add flow before fetching the TSL, so that both the presenter's reply in
        // showDeviceProperty and the later picker result in onNewIntent are treated as additions.
        actionLayout.setAddBtnOnClickListener(view -> {
            newIntentType = 4128;
            mPresenter.getDeviceTsl(device.getIotId(), 2);
        });

    }

    @Override
    public void onNewIntent(Bundle args) {
        super.onNewIntent(args);
        // Any returned bundle counts as a change, even when newIntentType matches neither flow.
        if (args != null) {
            isEdit = true;
            if (newIntentType == 4128) {
                // An add result may carry a list or a single action under the same key. A single
                // action is accepted only if it is a DevicePropertyAction.
                ArrayList<DevicePropertyAction> othersDeviceActions = args.getParcelableArrayList("TCA_DATA_KEY");
                if (othersDeviceActions == null) {
                    TCA tcaAction = args.getParcelable("TCA_DATA_KEY");
                    if (tcaAction instanceof DevicePropertyAction) {
                        DevicePropertyAction deviceAction = (DevicePropertyAction) tcaAction;
                        tcaActionList.add(deviceAction);
                        actionAdapter.notifyDataSetChanged();
                        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
                        activity.addTCAItem(1, tcaAction);
                    }
                } else {
                    // Each returned action is appended to both the local list and the activity,
                    // keeping their indexes aligned.
                    for (DevicePropertyAction othersDeviceAction : othersDeviceActions) {
                        tcaActionList.add(othersDeviceAction);
                        actionAdapter.notifyDataSetChanged();
                        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
                        activity.addTCAItem(1, othersDeviceAction);
                    }
                }
                // Returns so that an add result is never also handled as an edit.
                return;
            }
            // The edited action replaces the activity's item at editActionIndex. The local
            // tcaActionList is not written here before the adapter refresh.
            if (newIntentType == 4129) {
                TCA tcaDataAction = args.getParcelable("TCA_DATA_KEY");
                SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
                activity.editAction(tcaDataAction, editActionIndex);
                actionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showDeviceProperty(String iotId, ThingAbilityWithTsl thingAbilityWithTsl) {
        // In the edit flow, a TSL for the device of the action being edited goes straight to the
        // editor instead of the picker.
        if (newIntentType == 4129 && editDeviceAction != null && iotId.equals(editDeviceAction.getIotId())) {
            editDeviceProperAction(thingAbilityWithTsl, (SceneBaseCreateActivity) getActivity());
            return;
        }
        List<ThingAbility> thingAbilityList = thingAbilityWithTsl.getThingAbilities();
        // Non-null when one of this device's abilities is already used by a chosen trigger or
        // action.
        DevicePropertyAction deviceAction = findOnlyAction(iotId, thingAbilityList);
        DeviceTSL.Property property = null;
        DeviceTSL.Attribute attribute = null;
        Bundle arguments = getOrCreateArguments();
        arguments.putInt("FLOW_TYPE_KEY", 2);
        // Shortcut only when the device has exactly one ability and it is not yet chosen. For
        // example, a single type-1 ability whose identifier matches a TSL property opens the value
        // picker directly. Any other case opens the full property list.
        if (thingAbilityList.size() == 1 && deviceAction == null) {
            ThingAbility thingAbility = thingAbilityList.get(0);
            // 1: 属性, 2: 服务, 3: 事件
            if (thingAbility.getType() == 1) {
                List<DeviceTSL.Property> properties = thingAbilityWithTsl.getDeviceTSL().getProperties();
                for (DeviceTSL.Property p : properties) {
                    if (p.getIdentifier().equals(thingAbility.getIdentifier())) {
                        property = p;
                        break;
                    }
                }
            } else if (thingAbility.getType() == 3) {
                // Unlike the property loop, the event and service loops do not break, so the last
                // match is kept.
                List<DeviceTSL.Attribute> events = thingAbilityWithTsl.getDeviceTSL().getEvents();
                for (DeviceTSL.Attribute e : events) {
                    if (thingAbility.getIdentifier().equals(e.getIdentifier())) {
                        attribute = e;
                    }
                }
            } else if (thingAbility.getType() == 2) {
                List<DeviceTSL.Attribute> services = thingAbilityWithTsl.getDeviceTSL().getServices();
                for (DeviceTSL.Attribute s : services) {
                    if (thingAbility.getIdentifier().equals(s.getIdentifier())) {
                        attribute = s;
                    }
                }
            }
            // The ability has no matching TSL entry, so nothing can be offered.
            if (property == null && attribute == null) {
                showToast(getString(R.string.scene_function_unsupported));
                return;
            }
            // Tells the child picker whether it handles a property, service or event.
            arguments.putInt("property_type", thingAbility.getType());
            AFragment f;
            // A property goes to the value picker. An event or service goes to the child picker
            // with the matched attribute.
            if (property != null) {
                f = SelectPropertyValueFragment.newInstance(device, property, arguments);
            } else {
                f = new SelectPropertyChildFragment();
                arguments.putParcelable("device_attribute", attribute);
                arguments.putParcelable("device", device);
                f.setArguments(arguments);
            }
            getAFManager().addFragment(f);
        } else {
            // The arguments still carry FLOW_TYPE_KEY 2 set above.
            arguments.putParcelable("device", device);
            getAFManager().addFragment(NewSelectDevicePropertyFragment.class, arguments);
        }
    }

    /**
     * 判断该设备的能力是否已经在已选的TCA列表中
     *
     * @param iotId             设备iotId
     * @param thingAbilityList 设备能力集合
     * @return 已选列表中与该设备能力匹配的动作，否则返回NULL
     */
    private DevicePropertyAction findOnlyAction(String iotId, List<ThingAbility> thingAbilityList) {
        // Collects the triggers and actions of whichever host activity is present. Any other host
        // leaves the list empty, so the method returns null.
        List<TCA> selectTCAList = new ArrayList<>();
        if (getActivity() instanceof SceneBaseCreateActivity) {
            selectTCAList.addAll(((SceneBaseCreateActivity) getActivity()).getTriggerList());
            selectTCAList.addAll(((SceneBaseCreateActivity) getActivity()).getActionList());
        } else if (getActivity() instanceof VirtualBtnActivity) {
            selectTCAList.addAll(((VirtualBtnActivity) getActivity()).getTriggerList());
            selectTCAList.addAll(((VirtualBtnActivity) getActivity()).getActionList());
        }
        for (TCA tcaData : selectTCAList) {
            if (tcaData instanceof DevicePropertyAction) {
                DevicePropertyAction tcaValue = (DevicePropertyAction) tcaData;
                for (int j = 0; j < thingAbilityList.size(); j++) {
                    ThingAbility thingAbility = thingAbilityList.get(j);
                    // A match needs both the same identifier and the same device. The first
                    // matching selection found is returned.
                    if (tcaValue.getIdentifier().equals(thingAbility.getIdentifier()) && iotId.equals(tcaValue.getIotId())) {
                        return tcaValue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only type 1 (property) is looked up. Types 2 and 3 and any other value return null, which
     * makes editDeviceProperAction log and do nothing.
     */
    protected DeviceTSL.Property findDeviceTSLProperty(String iid, int actionType, ThingAbilityWithTsl thingAbilityWithTsl) {
        switch (actionType) {
            case 1:
                List<DeviceTSL.Property> properties = thingAbilityWithTsl.getDeviceTSL().getProperties();
                for (DeviceTSL.Property p : properties) {
                    if (p.getIdentifier().equals(iid)) {
                        return p;
                    }
                }
                break;
            case 2:
            case 3:
            default:
                break;
        }
        return null;
    }

    /**
     * The four light identifiers are edited in a dialog that changes editDeviceAction in place.
     * Any other property opens SelectPropertyValueFragment in mode 8 with the action attached, and
     * its result returns through onNewIntent under flow 4129.
     */
    protected void editDeviceProperAction(ThingAbilityWithTsl thingAbilityWithTsl, SceneBaseCreateActivity activity) {
        DeviceTSL.Property choiceProperty = findDeviceTSLProperty(editDeviceAction.getIdentifier(), editDeviceAction.getPropertyType(), thingAbilityWithTsl);
        if (choiceProperty != null) {
            // 灯光属性组件，使用弹窗编辑
            if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
                showPropertyView(choiceProperty, editDeviceAction);
            } else {
                SelectPropertyValueFragment cf = SelectPropertyValueFragment.newInstance(null, choiceProperty);
                cf.getArguments().putInt("CREATE_TYPE_KEY", 8);
                cf.getArguments().putInt("FLOW_TYPE_KEY", 2);
                cf.getArguments().putParcelable("TCA_DATA_KEY", editDeviceAction);
                activity.mAFragmentManager.addFragment(cf);
            }
        } else {
            // No property matched the action's identifier and type, so the edit is dropped with
            // only a log entry.
            ILog.e(TAG, "choiceProperty=null");
        }
    }

    /**
     * 编辑动作
     */
    protected void editActionItem(TCA tcaDataAction, int position) {
        // The index and flow are stored before branching because the result arrives later, in
        // onNewIntent or showDeviceProperty.
        editActionIndex = position;
        newIntentType = 4129;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle arguments = new Bundle();
        arguments.putInt("CREATE_TYPE_KEY", 8);
        arguments.putInt("FLOW_TYPE_KEY", 2);
        // Service actions need no TSL lookup here and go straight to the child picker as type 2.
        if (tcaDataAction instanceof DeviceServiceAction) {
            arguments.putInt("property_type", 2);
            arguments.putParcelable("TCA_DATA_KEY", (DeviceServiceAction) tcaDataAction);
            activity.mAFragmentManager.addFragment(SelectPropertyChildFragment.class, arguments);
        } else if (tcaDataAction instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) tcaDataAction;
            // A cached TSL from the activity lets the edit start at once. Otherwise the fetched
            // TSL reaches showDeviceProperty, whose 4129 check sends it back into
            // editDeviceProperAction.
            ThingAbilityWithTsl tsl = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 2);
            if (tsl != null && tsl.getDeviceTSL() != null) {
                editDeviceProperAction(tsl, activity);
            } else {
                showLoading();
                mPresenter.getDeviceTsl(editDeviceAction.getIotId(), 2);
            }
        }
    }

    /**
     * Asks for confirmation first. The position captured at the long press is used when OK is
     * tapped.
     */
    protected void delAction(int position) {
        new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_action_tips))
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        isEdit = true;
                        tcaActionList.remove(position);
                        // The activity's list is changed only for a SceneBaseCreateActivity host,
                        // removing the same index as the local list.
                        if (!(getActivity() instanceof VirtualBtnActivity))
                            ((SceneBaseCreateActivity) getActivity()).getActionList().remove(position);
                        actionAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 保存场景数据
     */
    private void saveRuleAction() {
        // An empty list sends nothing and only shows a toast.
        if (tcaActionList.size() > 0) {
            showProgress();
            setProgressMessage(getString(R.string.page_scene_syncing_setting));
            // The mode picks both the request and the actionType that the later callbacks use.
            switch (mCreateType) {
                case 7:
                    actionType = 1;//添加设备规则
                    mPresenter.saveAction(mSensorIdentifier, device.getIotId(), tcaActionList);
                    break;
                case 8:
                    actionType = 2;//修改设备规则
                    mPresenter.editAction(mSensorIdentifier, device.getActionId(), mProductKey, tcaActionList);
                    break;
                case 5:
                    actionType = 4;//创建虚拟按键规则
                    mPresenter.createVirtualAction(virtual_id, vid, device.getIotId(), tcaActionList);
                    break;
                case 6:
                    actionType = 5;//修改虚拟按键规则
                    mPresenter.updateVirtualAction(device.getActionId(), vid, mProductKey, tcaActionList);
                    break;
            }
        } else {
            showToast(getString(R.string.scene_create_scene_save_no_action_tips));
        }
    }

    @Override
    public void onAddRuleSuccess(long actionId) {
        // Keeps the returned id so that a later failure can roll back this rule, then continues by
        // loading all of the device's actions.
        this.actionId = actionId;
        setProgressMessage(getString(R.string.page_scene_saving_setting));
        mPresenter.getAllDeviceActions(device.getIotId());
    }

    @Override
    public void onAddRuleFail(int step) {
        disProgress();
        // Failures at step 0 or 1 send no compensating request.
        if (step <= 1) return; //无需回滚
        // Each in-flight request has a compensating call: a failed add deletes the new rule with
        // flag 1, a failed edit restores oldRule, and a failed delete calls the same delete-commit
        // method with flag 0.
        switch (actionType) {
            case 1:
                //添加动作失败，尝试删除已存在动作
                mPresenter.delCommitDeviceAction(actionId, 1);
                break;
            case 2:
                //编辑动作失败，尝试回滚动作
                mPresenter.editReturnDeviceAction(actionId, oldRule);
                break;
            case 3:
                //删除动作失败，尝试提交修改
                mPresenter.delCommitDeviceAction(actionId, 0);
                break;
            case 4:
                //添加动作失败，尝试删除已存在动作
                mPresenter.delCommitVirtualAction(actionId, 1);
                break;
            case 5:
                //编辑动作失败，尝试回滚动作
                mPresenter.editReturnVirtualAction(actionId, oldRule);
                break;
            case 6:
                //删除动作失败，尝试提交修改
                mPresenter.delCommitVirtualAction(actionId, 0);
                break;
        }
        // Every listed actionType shows the same failure message.
        if (actionType == 1 || actionType == 2 || actionType == 4 || actionType == 5) {
            ToastUtils.INSTANCE.showToast(getString(R.string.page_scene_save_failed_check_bt));
        } else if (actionType == 3 || actionType == 6) {
            ToastUtils.INSTANCE.showToast(getString(R.string.page_scene_save_failed_check_bt));
        }
    }

    @Override
    public void onAddRuleFinish() {
        disProgress();
        // A finished delete is followed by a delete-commit call with flag 1, the same flag that
        // add rollbacks use.
        if (actionType == 3)
            mPresenter.delCommitDeviceAction(actionId, 1);
        else if (actionType == 6)
            mPresenter.delCommitVirtualAction(actionId, 1);
        // Virtual-button changes post a sticky refresh event, so a subscriber that registers later
        // still receives it.
        if (actionType == 4 || actionType == 5 || actionType == 6)
            EventBus.getDefault().postSticky(new VirtualDataRefreshEvent());
        // getActivity() returns null once the fragment is detached, so the result is set only
        // while an activity is attached.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void deleteRule() {
        new MxBottomDialog.Builder(getActivity())
                .setTitle(getString(R.string.del_chain_tips))
                .addItem(getString(R.string.scene_edit_scene_del_dialog_del),
                        ContextCompat.getColor(AApplication.getInstance(), R.color.base_text_black_color),
                        new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                showProgress();
                                // The id is taken from the device before the request so that
                                // onAddRuleFail and onAddRuleFinish use it.
                                actionId = device.getActionId();
                                // The button is shown only in modes 6 and 8, so anything other
                                // than 8 here is the virtual-button delete.
                                if (mCreateType == 8) {
                                    actionType = 3;//删除联动
                                    mPresenter.delDeviceAction(actionId, device.getIotId());
                                } else {
                                    actionType = 6;//删除虚拟按键关联
                                    mPresenter.delVirtualAction(actionId, device.getIotId());
                                }
                            }
                        }).setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color)).setNegativeButton(getString(R.string.component_cancel),
                new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().
                show();
    }

    protected void back() {
        // With no changes the page just finishes without setting a result.
        if (isEdit) {
            int mBarNegativeColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
            // "Save and back" is offered only when there are actions, because saveRuleAction
            // refuses an empty list.
            if (tcaActionList.size() > 0) {
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButtonColor(mBarNegativeColor)
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color), new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                saveRuleAction();
                            }
                        }).addItem(getString(R.string.scene_create_scene_back_back), mBarNegativeColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String text, int position) {
                        dialog.dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButtonColor(mBarNegativeColor).
                        addItem(getString(R.string.scene_create_scene_back_back), mBarNegativeColor, new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String text, int position) {
                                dialog.dismiss();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }).setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * The stored value is cut at its decimal point before parsing, for example "3200.0" becomes
     * "3200" and then 3200. A non-numeric value throws NumberFormatException.
     */
    protected void showPropertyView(DeviceTSL.Property choiceProperty, DevicePropertyAction action) {
        // 根据灯光属性类型显示对应的选择弹窗
        if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE)) {
            showColorTemperatureDialog(choiceProperty, Integer.parseInt(subPoint(action.getValue())));
        } else if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
            showHSVColorHexDialog(choiceProperty, Integer.valueOf(subPoint(action.getValue())));
        } else if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS)) {
            showBrightnessDialog(choiceProperty, Integer.valueOf(subPoint(action.getValue())));
        } else if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            showEnumChoiceDialog(choiceProperty, Integer.parseInt(subPoint(action.getValue())));
        }
    }

    /**
     * All four dialogs work the same way: the picker callback stores a value in map, OK applies it
     * only if one was picked, and both buttons remove the key so the next dialog starts empty.
     */
    private void showColorTemperatureDialog(DeviceTSL.Property property, int def) {
        new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerTemp(def, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int progress) {
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE, progress);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        }
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * The picker reports the chosen color as an int, and that int is what gets stored and later
     * written as the value.
     */
    private void showHSVColorHexDialog(DeviceTSL.Property property, int def) {
        new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerColor(def, new MxScrenePropertySelectDialog.OnColorSelectLitener() {
                    @Override
                    public void onColorSelected(float[] hsv, int hexColor) {
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX, hexColor);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        }
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showEnumChoiceDialog(DeviceTSL.Property property, int def) {
        // The list is rebuilt each time from the property's spec entries, so the position stored
        // on pick matches this dialog's list.
        mValueList.clear();
        mValueList.addAll(property.getDataType().getSpecs().entrySet());

        new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addEnumValue(def, mValueList, new MxScrenePropertySelectDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxScrenePropertySelectDialog dialog, String text, int position) {
                        // Stores the list position, not the value; notifItemAction maps it back to
                        // an entry.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH, position);
                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {

            @Override
            public void onClick(MxScrenePropertySelectDialog dialog) {
                if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH) != null) {
                    notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                }
                map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
            @Override
            public void onClick(MxScrenePropertySelectDialog dialog) {
                map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The light bar reports an int progress, which becomes the action's value as a plain number
     * string.
     */
    private void showBrightnessDialog(DeviceTSL.Property property, int def) {
        new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addLightBar(def, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int progress) {
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS, progress);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        }
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * For the light switch, the stored position selects an entry of mValueList: its key becomes
     * the value and its value becomes the description. For example, position 1 takes the second
     * entry. Other properties use the number as a string for both fields.
     */
    private void notifItemAction(String identifier) {
        String value = String.valueOf(map.get(identifier));
        if (identifier.equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            editDeviceAction.setValue(mValueList.get((Integer) map.get(identifier)).getKey());
            editDeviceAction.setValueDescription(mValueList.get((Integer) map.get(identifier)).getValue().toString());
        } else {
            editDeviceAction.setValue(value);
            editDeviceAction.setValueDescription(value);
        }
        ((SceneBaseCreateActivity) getActivity()).editAction(editDeviceAction, editActionIndex);
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Drops everything from the first dot onward, for example "50.0" gives "50", and a string
     * without a dot is returned unchanged. A null input becomes "null" through String.valueOf.
     */
    private String subPoint(String s) {
        String key = String.valueOf(s);
        if (key.contains(".")) {
            key = key.substring(0, key.indexOf("."));
        }
        return key;
    }


}
