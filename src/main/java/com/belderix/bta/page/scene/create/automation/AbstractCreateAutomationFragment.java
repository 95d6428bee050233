/*
 * Builds the shared editing screen for an automation: a list of conditions (triggers) and a list
 * of actions, plus the condition mode, icon and leave-screen handling. To add or edit an item, the
 * fragment stores a flow code in newIntentType and, when editing, the item's position. It then
 * pushes a child fragment through the activity's fragment manager. onNewIntent reads that code to
 * add to or replace in the presenter's lists, mirror additions into the activity's lists and
 * refresh the adapters. Four light-related device properties are instead edited in place with
 * pickers. Their pending value is held in map until OK, when notifItemAction writes it into
 * editDeviceAction. Subclasses supply the create type, the TSL fetch for unknown devices and the
 * naming step used when saving.
 */
package com.belderix.bta.page.scene.create.automation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.action.ChooseTaskTypeFragment;
import com.belderix.bta.page.scene.action.device.DeviceMessageFragment;
import com.belderix.bta.page.scene.action.scene.ChooseSceneFragment;
import com.belderix.bta.page.scene.action.sms.SendMessageFragment;
import com.belderix.bta.page.scene.action.virtual.ChooseVirtualFragment;
import com.belderix.bta.page.scene.base.SceneBaseActivity;
import com.belderix.bta.page.scene.condition.AddConditionFragment;
import com.belderix.bta.page.scene.condition.atmosphere.AtmosphereQualityFragment;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyChildFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyValueFragment;
import com.belderix.bta.page.scene.condition.time.SetTimePeriodFragment;
import com.belderix.bta.page.scene.condition.time.SetTimePointFragment;
import com.belderix.bta.page.scene.create.BaseCreateFragment;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.create.icon.ChoiceIconFragment;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.data.scene.TimePeriodAction;
import com.belderix.bta.page.scene.widget.CreateSceneLinearLayout;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.HSVutils;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.MxScrenePropertySelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for automation create/edit fragments. T is the presenter contract type, and the presenter
 * field below is typed with it. Subclasses must implement the three abstract hooks and assign
 * presenter and both adapters before any flow here runs.
 */
public abstract class AbstractCreateAutomationFragment<T extends CreateAutomationContract.Presenter> extends BaseCreateFragment<T> {
    public static final String TAG = "AbstractCreateAutomationFragment";

    /**
     * Read from initCreateType each time the view is created and sent as CREATE_TYPE_KEY in every
     * child bundle. back() treats the value 4 differently from all others.
     */
    protected int createType;
    /**
     * Refreshed after every action add, edit or delete. It is never assigned in this class, so a
     * subclass must set it.
     */
    protected CreateAutoActionAdapter autoActionAdapter;
    // 自动化条件adapter
    protected CreateAtuoConitionOrTriggerAdapter atuoConitionOrTriggerAdapter;
    /**
     * Never assigned here. Every list, mode and save operation goes through it, so a subclass must
     * set it before any handler runs.
     */
    protected T presenter;
    /**
     * Set to true by any returned result, mode change, delete or icon pick. It is read only in
     * back(), and only when createType is 4, to decide whether to ask before leaving.
     */
    protected boolean isEdit = false;
    /**
     * createAutoConditionCSL has its title replaced when the condition mode changes in
     * createModeChenge.
     */
    protected CreateSceneLinearLayout createAutoActionCSL, createAutoConditionCSL;
    /**
     * The device item being edited. It is set by editConditionItem or editActionItem and mutated
     * in place by notifItemAction, so the same object is then handed back to the presenter.
     */
    protected DevicePropertyAction editDeviceAction;
    /**
     * Position of the item being edited. The presenter's editCondition or editAction replaces the
     * entry at this index when the result arrives.
     */
    protected int editActionIndex;
    /**
     * Entries of the enum specs shown by the switch picker. notifItemAction turns the picked
     * position back into an entry through this same list, so it must stay unchanged while that
     * dialog is open.
     */
    private List<Map.Entry<String, Object>> mValueList = new ArrayList<>();
    /**
     * Request code passed with the icon picker and matched in onFragmentResult to recognise its
     * result.
     */
    protected static final int CHOICE_ICON_CODE = 0x00010012;
    /**
     * Pending picker values keyed by property identifier, at most one per identifier. An entry is
     * added on each picker change and removed on cancel or after it is applied.
     */
    HashMap<String, Object> map = new HashMap<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createType is taken from the subclass before the base class creates the view.
        createType = initCreateType();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called by back() in the non-4 flow once presenter.saveAndcheck() returns non-null.
     */
    protected abstract void editAutoMationName();

    /**
     * Supplies the value stored in createType.
     */
    protected abstract int initCreateType();

    /**
     * 当所点击的设备不在设备列表中时,获取该设备的TSL
     * @param iotId
     * @param flowType
     */
    protected abstract void getDeviceTsl(String iotId, int flowType);
    /**
     * 设备条件编辑
     */
    protected void editDevicePropertyCondition(ThingAbilityWithTsl args, DevicePropertyAction bean) {
        // The host must be a SceneBaseCreateActivity, or this cast throws ClassCastException.
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        DeviceTSL.Property choiceProperty = null;
        // Takes the first TSL property whose identifier equals the bean's. A null args or a
        // missing TSL leaves choiceProperty null, which only gets logged below.
        if (args != null && args.getDeviceTSL() != null) {
            for (DeviceTSL.Property property : args.getDeviceTSL().getProperties()) {
                if (property.getIdentifier().equals(bean.getIdentifier())) {
                    choiceProperty = property;
                    break;
                }
            }
        }
        if (choiceProperty != null) {
            // The four light identifiers open an in-place picker instead of a child page. When
            // called from editConditionItem, editDeviceAction and bean are the same object. The
            // picked value is applied by notifItemAction using newIntentType, which is 4132 on
            // that path.
            if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
                showPropertyView(choiceProperty, editDeviceAction);
            } else {
                /*
                 * 1,选择设备属性值
                 */
                SelectPropertyValueFragment selectPropertyValueFragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);
                // newInstance fills the arguments bundle; the flow keys are added to it before the
                // fragment is pushed, so the child sees them in its arguments.
                Bundle selectPropertyValueBundle = selectPropertyValueFragment.getArguments();
                selectPropertyValueBundle.putInt("CREATE_TYPE_KEY", createType);
                selectPropertyValueBundle.putInt("FLOW_TYPE_KEY", FLOW_TYPE_CONDITION);
                // The current condition mode from the presenter is passed along. The edited item
                // returns through onNewIntent, where newIntentType 4132 makes the presenter
                // replace the condition at editActionIndex.
                selectPropertyValueBundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());
                selectPropertyValueBundle.putParcelable("TCA_DATA_KEY", bean);
                activity.mAFragmentManager.addFragment(selectPropertyValueFragment);
            }
        } else {
            // Reached when no TSL was given or no property in it matches the item's identifier.
            // Nothing opens in that case.
            ILog.e(TAG, "创建场景 choiceProperty=null");
        }
    }

    /**
     * 设备动作编辑
     */
    protected void editDevicePropertyAction(ThingAbilityWithTsl thingAbilityWithTsl, DevicePropertyAction dataBean) {
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        DeviceTSL.Property choiceProperty = null;
        // Same lookup as for conditions: the first property whose identifier equals the action's,
        // or null if the TSL is absent.
        if (thingAbilityWithTsl != null && thingAbilityWithTsl.getDeviceTSL()!=null) {
            for (DeviceTSL.Property property : thingAbilityWithTsl.getDeviceTSL().getProperties()) {
                if (property.getIdentifier().equals(dataBean.getIdentifier())) {
                    choiceProperty = property;
                    break;
                }
            }
        }
        if (choiceProperty != null) {
            // The light identifiers are edited in place through showPropertyView. On this path
            // newIntentType is 4129, so notifItemAction replaces an action rather than a
            // condition.
            if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) ||
                    choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
                showPropertyView(choiceProperty, editDeviceAction);
            } else {
                /*
                 * 1,选择设备属性值
                 */
                SelectPropertyValueFragment selectPropertyValueFragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);
                // Unlike the condition variant, no CONDITION_TYPE_KEY is added, and the flow type
                // is FLOW_TYPE_ACTION.
                Bundle selectPropertyValueBundle = selectPropertyValueFragment.getArguments();
                selectPropertyValueBundle.putInt("CREATE_TYPE_KEY", createType);
                selectPropertyValueBundle.putInt("FLOW_TYPE_KEY", FLOW_TYPE_ACTION);
                selectPropertyValueBundle.putParcelable("TCA_DATA_KEY", dataBean);
                activity.mAFragmentManager.addFragment(selectPropertyValueFragment);
            }
        } else {
            // No matching property means nothing opens for the user, only this log line.
            ILog.e(TAG, "创建场景 choiceProperty=null");
        }
    }

    protected void editConditionItem(TCA bean, int position) {
        // Position and flow code are stored before navigating so the later result, from
        // onNewIntent or notifItemAction, replaces the right entry. They are updated even when the
        // bean matches none of the branches below and nothing opens.
        this.editActionIndex = position;
        // 4132 routes the returned item to presenter.editCondition in onNewIntent and
        // notifItemAction.
        newIntentType = 4132;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());
        // Dispatch is on the runtime type in this order; a type matching no branch opens nothing.
        if (bean instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) bean;
            // Flow type 1 is the same value addNewCondition sends as FLOW_TYPE_KEY. When the
            // device has no cached TSL, the subclass's getDeviceTsl fetches it with the same flow
            // type.
            ThingAbilityWithTsl thingAbilityWithTsl = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 1);
            if (thingAbilityWithTsl != null && thingAbilityWithTsl.getDeviceTSL() != null) {
                editDevicePropertyCondition(thingAbilityWithTsl, editDeviceAction);
            } else {
                //如果所选设备列表中没有这个设备
                getDeviceTsl(editDeviceAction.getIotId(), 1);
            }
        } else if (bean instanceof TimePeriodAction) {
            TimePeriodAction tca = (TimePeriodAction) bean;
            bundle.putParcelable("TCA_DATA_KEY", tca);
            // Time-period and time-point conditions go to separate setter pages, each receiving
            // the current item under TCA_DATA_KEY to prefill.
            activity.mAFragmentManager.addFragment(SetTimePeriodFragment.class, bundle);
        } else if (bean instanceof TimeAction) {
            TimeAction tca = (TimeAction) bean;
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(SetTimePointFragment.class, bundle);
        } else if (bean instanceof AtmosphereSunAction) {
            AtmosphereSunAction tca = (AtmosphereSunAction) bean;
            // The three atmosphere conditions share AtmosphereQualityFragment and differ only by
            // atmosphereType: 0 for sun, 2 for humidity, 1 for temperature.
            bundle.putInt("atmosphereType", 0);
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        } else if (bean instanceof AtmosphereHumidityAction) {
            AtmosphereHumidityAction tca = (AtmosphereHumidityAction) bean;
            bundle.putInt("atmosphereType", 2);
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        } else if (bean instanceof AtmosphereTemperatureAction) {
            AtmosphereTemperatureAction tca = (AtmosphereTemperatureAction) bean;
            bundle.putInt("atmosphereType", 1);
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(AtmosphereQualityFragment.class, bundle);
        }
    }

    /**
     * 编辑动作
     */
    protected void editActionItem(TCA bean, int position) {
        // 4129 routes the returned item to presenter.editAction at this position.
        this.editActionIndex = position;
        newIntentType = 4129;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        // Flow type 2 matches addNewAction and the flow type used for device lookup below.
        bundle.putInt("FLOW_TYPE_KEY", 2);
        // DeviceServiceAction is tested before DevicePropertyAction. Service actions open the
        // property child page with property_type 2 rather than the TSL lookup.
        if (bean instanceof DeviceServiceAction) {
            DeviceServiceAction tca = (DeviceServiceAction) bean;
            bundle.putInt("property_type", 2);
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(SelectPropertyChildFragment.class, bundle);
        } else if (bean instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) bean;
            // For a virtual-button action, its value holds the button vid, which is passed as the
            // current choice.
            if (editDeviceAction.isVirtualButtonType()) {
                bundle.putString("VIRTUAL_BUTTON_VID_DATA_KEY", editDeviceAction.getValue());
                //选择去重
                ArrayList<String> vidList = new ArrayList<>();
                // Collects vids of all other virtual-button actions so the chooser can exclude
                // buttons already used. Entries equal to the edited vid are skipped so it stays
                // selectable. For example, with actions using vids A, B and C and B being edited,
                // the list is [A, C].
                for (TCA tca : ((SceneBaseCreateActivity) getActivity()).getActionList()) {
                    if (tca.isVirtualButtonType()) {
                        DevicePropertyAction action = (DevicePropertyAction) tca;
                        if (action.getValue().equals(editDeviceAction.getValue())) {
                            continue;
                        }
                        vidList.add(action.getValue());
                    }
                }
                // The list key is omitted entirely when no other virtual button exists.
                if (vidList.size() > 0) {
                    bundle.putStringArrayList("VIRTUAL_BUTTON_VID_LIST_KEY", vidList);
                }
                activity.mAFragmentManager.addFragment(ChooseVirtualFragment.class, bundle);
            } else {
                // Non-virtual device actions need the device TSL. The TSL is fetched by the
                // subclass when the activity has none for this iotId.
                ThingAbilityWithTsl thingAbilityWithTsl = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 2);
                if (thingAbilityWithTsl != null && thingAbilityWithTsl.getDeviceTSL() != null) {
                    editDevicePropertyAction(thingAbilityWithTsl, editDeviceAction);
                } else {
                    getDeviceTsl(editDeviceAction.getIotId(), 2);
                }
            }
        } else if (bean instanceof SceneAction) {
            // Scene, SMS and device-message actions each open their own editor with the current
            // item under TCA_DATA_KEY.
            SceneAction tca = (SceneAction) bean;
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(ChooseSceneFragment.class, bundle);
        } else if (bean instanceof SmsAction) {
            SmsAction tca = (SmsAction) bean;
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(SendMessageFragment.class, bundle);
        } else if (bean instanceof DeviceMessageAction) {
            DeviceMessageAction tca = (DeviceMessageAction) bean;
            bundle.putParcelable("TCA_DATA_KEY", tca);
            activity.mAFragmentManager.addFragment(DeviceMessageFragment.class, bundle);
        }
    }

    @Override
    public void onNewIntent(Bundle args) {
        super.onNewIntent(args);
        // A null result is ignored and leaves isEdit unchanged.
        if (args != null) {
            // Any non-null result counts as an edit, even if newIntentType matches none of the
            // branches.
            isEdit = true;
            // 4130 is set by addNewCondition.
            if (newIntentType == 4130) {
                //自动化条件 进入
                ArrayList<DevicePropertyAction> conditionList = args.getParcelableArrayList("TCA_DATA_KEY");
                // A child may return either a list or one item under the same key. Bundle's typed
                // getters return null when the stored value has another type, which is how the
                // single-item case is detected here.
                if (conditionList == null) {//单个条件
                    TCA data = args.getParcelable("TCA_DATA_KEY");
                    // Each new condition is added to both the presenter and the activity's list
                    // under type 0, keeping the two lists aligned by position. delCondition
                    // removes the same index from both.
                    presenter.addConditionOrTrigger(data);
                    atuoConitionOrTriggerAdapter.notifyDataSetChanged();
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(0, data);
                } else {
                    for (DevicePropertyAction data : conditionList) {
                        presenter.addConditionOrTrigger(data);
                        // The adapter is notified once per added item, not once after the loop.
                        atuoConitionOrTriggerAdapter.notifyDataSetChanged();
                        ((SceneBaseCreateActivity) getActivity()).addTCAItem(0, data);
                    }
                }
            } else if (newIntentType == 4132) {
                //编辑条件
                TCA bean = args.getParcelable("TCA_DATA_KEY");
                // Replaces the condition at editActionIndex in the presenter only; the activity's
                // list is not updated here.
                presenter.editCondition(bean, editActionIndex);
                atuoConitionOrTriggerAdapter.notifyDataSetChanged();
            } else if (newIntentType == 4128) {
                //自动化任务 进入
                ArrayList<DevicePropertyAction> actionList = args.getParcelableArrayList("TCA_DATA_KEY");
                // 4128 is set by addNewAction; actions mirror into the activity under type 1.
                if (actionList == null) {//单个任务
                    TCA data = args.getParcelable("TCA_DATA_KEY");
                    presenter.addTcaAction(data);
                    autoActionAdapter.notifyDataSetChanged();
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(1, data);
                } else {
                    // Each item in a returned list is added in order, keeping presenter and
                    // activity action lists aligned.
                    for (DevicePropertyAction data : actionList) {
                        presenter.addTcaAction(data);
                        autoActionAdapter.notifyDataSetChanged();
                        ((SceneBaseCreateActivity) getActivity()).addTCAItem(1, data);
                    }
                }
            } else if (newIntentType == 4129) {
                //编辑任务
                TCA bean = args.getParcelable("TCA_DATA_KEY");
                // Replaces the action at editActionIndex in the presenter only.
                presenter.editAction(bean, editActionIndex);
                autoActionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaving the screen. With createType 4, a prompt appears only if isEdit is set, and saving
     * calls saveAutomation directly. Otherwise a prompt appears whenever any action or condition
     * exists, and saving goes through editAutoMationName. For example, in a non-4 flow with two
     * actions and no conditions, the dialog shows even if nothing was changed.
     */
    protected void back() {
        if (createType == 4) {
            if (isEdit) {
                int negative_text_color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(MxBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonColor(negative_text_color)
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color), new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String item, int position) {
                                dialog.dismiss();
                                // saveAutomation runs only when saveAndcheck returns non-null;
                                // otherwise the dialog just closes.
                                if (presenter.saveAndcheck() != null) {
                                    presenter.saveAutomation();
                                }
                            }
                        }).addItem(getString(R.string.scene_create_scene_back_back), negative_text_color, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).create().show();
            } else {
                // Nothing was changed, so the activity closes without asking.
                getActivity().finish();
            }
        } else {
            // Null and empty lists both count as empty; only when both lists are empty does the
            // activity close without a prompt.
            if ((presenter.getTcaActionList() != null && presenter.getTcaActionList().size() > 0) ||
                    (presenter.getTcaConditionOrTriggerList() != null && presenter.getTcaConditionOrTriggerList().size() > 0)) {
                int negative_text_color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(MxBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonColor(negative_text_color)
                        .addItem(getString(R.string.scene_create_scene_back_save_back), negative_text_color, new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String item, int position) {
                                dialog.dismiss();
                                if (presenter.saveAndcheck() != null) {
                                    // Here a passing check leads to the naming step instead of
                                    // saving directly.
                                    editAutoMationName();
                                }
                            }
                        }).addItem(getString(R.string.scene_create_scene_back_back), negative_text_color, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).create().show();
            } else {
                // No conditions or actions exist, so there is nothing to lose and the activity
                // closes at once.
                getActivity().finish();
            }
        }
    }

    protected void addNewCondition() {
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 1);
        bundle.putInt("CONDITION_TYPE_KEY", presenter.getTCAType());
        // Set so the item returned from the condition chooser is appended in onNewIntent.
        newIntentType = 4130;
        ((SceneBaseActivity) getActivity()).mAFragmentManager.addFragment(AddConditionFragment.class, bundle);
    }

    protected void addNewAction() {
        // Set before pushing the chooser so onNewIntent appends the returned action.
        newIntentType = 4128;
        Bundle bundle = new Bundle();
        bundle.putInt("CREATE_TYPE_KEY", createType);
        bundle.putInt("FLOW_TYPE_KEY", 2);
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        //选择去重
        ArrayList<String> vidList = new ArrayList<>();
        // Unlike editActionItem, every virtual-button vid is collected with none skipped, so all
        // used buttons can be excluded when adding. A vid used twice appears twice.
        for (TCA tca : ((SceneBaseCreateActivity) getActivity()).getActionList()) {
            if (tca.isVirtualButtonType()) {
                DevicePropertyAction action = (DevicePropertyAction) tca;
                vidList.add(action.getValue());
            }
        }
        // The key is left out when no virtual buttons exist.
        if (vidList.size() > 0) {
            bundle.putStringArrayList("VIRTUAL_BUTTON_VID_LIST_KEY", vidList);
        }
        // The mirrored activity action list and the presenter list are expected to stay aligned by
        // the onNewIntent additions.
        activity.mAFragmentManager.addFragment(ChooseTaskTypeFragment.class, bundle);
    }

    protected void createModeChenge() {
        int theme_title_color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        // Offers the two condition modes, 65584 and 65585. The mode is passed to condition
        // children as CONDITION_TYPE_KEY.
        new MxBottomDialog.Builder(getActivity()).setNegativeButton(getString(R.string.scene_list_sort_cancel), new MxBottomDialog.OnClickListener() {
            @Override
            public void onClick(MxBottomDialog dialog) {
                dialog.dismiss();
            }
        }).setTitle(getString(R.string.scene_create_choice_tca_name))
                .addItem(getString(R.string.scene_create_top_title_name_all_condition), theme_title_color, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        // Picking the mode already in effect changes nothing and leaves isEdit as
                        // it was.
                        if (presenter.getTCAType() != 65584) {
                            isEdit = true;
                            presenter.upDataTCAType(65584);
                            String theme_all_condition = getString(R.string.scene_create_top_title_name_all_condition);
                            // The section title follows the selected mode.
                            createAutoConditionCSL.setTitle(theme_all_condition);
                        }
                    }
                }).addItem(getString(R.string.scene_create_top_title_name_any_condition), theme_title_color, new MxBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MxBottomDialog dialog, String item, int position) {
                dialog.dismiss();
                // Same guard for the second mode: only a real change sets isEdit and updates the
                // presenter and title.
                if (presenter.getTCAType() != 65585) {
                    isEdit = true;
                    presenter.upDataTCAType(65585);
                    String theme_all_condition = getString(R.string.scene_create_top_title_name_any_condition);
                    createAutoConditionCSL.setTitle(theme_all_condition);
                }
            }
        }).create().show();
    }

    /**
     * 删除条件
     *
     * @param position
     */
    protected void delCondition(int position) {
        new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_condition_tips))
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        // Removes the same position from the activity's trigger list and the
                        // presenter's list. This relies on the two lists being aligned, as
                        // onNewIntent keeps them. The position captured when the dialog opened is
                        // used.
                        isEdit = true;
                        ((SceneBaseCreateActivity) getActivity()).getTriggerList().remove(position);
                        // Only this adapter is refreshed; the activity list was updated just
                        // before.
                        presenter.getTcaConditionOrTriggerList().remove(position);
                        atuoConitionOrTriggerAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    protected void delAction(int position) {
        new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_action_tips))
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        // Actions are removed from both lists at the same index, presenter first,
                        // the opposite order to delCondition; the result is the same.
                        isEdit = true;
                        presenter.getTcaActionList().remove(position);
                        ((SceneBaseCreateActivity) getActivity()).getActionList().remove(position);
                        // The adapter is refreshed after both removals.
                        autoActionAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    protected void iconChoice() {
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        Bundle bundle = new Bundle();
        // selectIconIndex and selectColorIndex are passed so the picker opens on the current
        // choice. The result returns to onFragmentResult under CHOICE_ICON_CODE.
        bundle.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex);
        bundle.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex);
        bundle.putInt("CREATE_TYPE_KEY", createType);
        activity.mAFragmentManager.addFragmentForResult(ChoiceIconFragment.class, bundle, CHOICE_ICON_CODE);
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // The base class handles the result first; only the icon request code is handled here.
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == CHOICE_ICON_CODE) {
            // A cancelled pick changes nothing and leaves isEdit unset.
            if (resultCode == Activity.RESULT_OK) {
                isEdit = true;
                // data is read without a null check, so a RESULT_OK reply must carry both index
                // keys.
                int icon = data.getInt("SELECT_ICON_INDEX_KEY");
                int color = data.getInt("SELECT_COLOR_INDEX_KEY");
                // The chosen indices are handed to upDataIcon, inherited from the base class.
                upDataIcon(icon, color);
            }
        }
    }

    /**
     * 日出日落与时间条件互斥时的提示dialog
     */
    protected void defaultShowSunAndTimeExclusion() {
        // Shows an information-only dialog; OK just closes it and no list or flag changes.
        new MxAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.scene_create_sun_time_tips))
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /*
     * 设备动作属性展示（色温、色彩、亮度、开关）
     * */
    protected void showPropertyView(DeviceTSL.Property property, DevicePropertyAction action) {

        // The stored value is a string. The result of HSVutils.subPoint must be an integer string,
        // or parseInt and valueOf throw NumberFormatException before any dialog opens. An
        // identifier outside the four opens nothing.
        if (property.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE)) {
            showColorTemperatureDialog(property, Integer.parseInt(HSVutils.subPoint(action.getValue())));
        } else if (property.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
            // 选择色彩
            showHSVColorHexDialog(property, Integer.valueOf(HSVutils.subPoint(action.getValue())));
        } else if (property.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS)) {
            showBrightnessDialog(property, Integer.valueOf(HSVutils.subPoint(action.getValue())));
        } else if (property.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            showEnumChoiceDialog(property, Integer.parseInt(HSVutils.subPoint(action.getValue())));
        }


    }

    //  色温
    private void showColorTemperatureDialog(DeviceTSL.Property property, int temp) {

        // Each picker movement overwrites the pending temperature in map, so only the last value
        // before OK is applied.
        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerTemp(temp, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int temperature) {
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE, temperature);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // A pick is applied only if one has been recorded under this identifier.
                        // Pressing OK without moving the picker changes nothing, and an applied
                        // entry is removed from map.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) != null) {

                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);

                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Cancel drops the pending pick so it is not applied the next time this
                        // identifier's dialog is confirmed.
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog is shown right away; the result is applied only through the OK handler.
        dialog.show();

    }

    //  色彩
    private void showHSVColorHexDialog(DeviceTSL.Property property, int color) {

        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerColor(color, new MxScrenePropertySelectDialog.OnColorSelectLitener() {
                    @Override
                    public void onColorSelected(float[] hsv, int color) {
                        // Only the int colour is kept, not the hsv array. notifItemAction stores
                        // its decimal string as both value and description.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX, color);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // As with colour temperature, OK applies only a colour that was actually
                        // picked.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) != null) {

                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);

                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Removing the pending colour keeps a cancelled pick from carrying over.
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    //开关
    private void showEnumChoiceDialog(final DeviceTSL.Property property, int value) {

        // The list is rebuilt from the property's enum specs each time. Entry order decides which
        // picker position maps to which key, and notifItemAction relies on that order being the
        // same.
        mValueList.clear();

        mValueList.addAll(property.getDataType().getSpecs().entrySet());

        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addEnumValue(value, mValueList, new MxScrenePropertySelectDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxScrenePropertySelectDialog dialog, String item, int position) {
                        // The position in mValueList is stored, not the key; notifItemAction
                        // converts it.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH, position);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {

                        // With no row clicked, OK leaves the action unchanged.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH) != null) {

                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);

                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Cancel forgets the clicked row.
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();


    }

    //灯光亮度
    private void showBrightnessDialog(DeviceTSL.Property property, int brightness) {

        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addLightBar(brightness, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int value) {


                        // Overwritten on each slider change; the last value is applied on OK.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS, value);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Applies the brightness only if the slider was moved since the dialog
                        // opened.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Cancel discards the slider value.
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();

    }

    /**
     * Writes the pending value for one identifier into editDeviceAction, hands it to the presenter
     * according to the current flow, and clears the entry. For the switch, the stored position
     * picks an entry: position 1 sets the value to mValueList.get(1)'s key and the description to
     * that entry's value. For the others, both fields get the same text; a brightness of 80 gives
     * value "80" and description "80".
     */
    private void notifItemAction(String identifier) {

        String valueText = String.valueOf(map.get(identifier));
        if (identifier.equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            // Casting to Integer matches what the switch picker stored. Only this identifier
            // stores a position rather than a value.
            editDeviceAction.setValue(mValueList.get((Integer) map.get(identifier)).getKey());
            editDeviceAction.setValueDescription(mValueList.get((Integer) map.get(identifier)).getValue().toString());
        } else {
            editDeviceAction.setValue(valueText);
            editDeviceAction.setValueDescription(valueText);
        }

        // 4132 marks a condition edit and 4129 an action edit. With any other newIntentType, the
        // action object is still changed in place but the presenter is not told and no list is
        // refreshed.
        if (newIntentType == 4132) {
            presenter.editCondition(editDeviceAction, editActionIndex);
            atuoConitionOrTriggerAdapter.notifyDataSetChanged();
        } else if (newIntentType == 4129) {
            presenter.editAction(editDeviceAction, editActionIndex);
            autoActionAdapter.notifyDataSetChanged();
        }
        // The entry is removed after use so a later OK without a new pick changes nothing.
        map.remove(identifier);

    }


}
