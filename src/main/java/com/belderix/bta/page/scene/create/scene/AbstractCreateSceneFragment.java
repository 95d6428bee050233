/*
 * Base fragment for screens that build a scene's list of actions: it opens the fragments that add,
 * edit or pick actions, edits light properties in place through picker dialogs, confirms deletions
 * and decides what leaving the screen does. Actions live in the presenter's list, shown through
 * actionAdapter and mirrored in the host activity's action list. addNewAction and editActionItem
 * set newIntentType before opening a flow, and onNewIntent reads it to decide whether the returned
 * bundle adds actions or replaces the one at editActionIndex. For the four light identifiers the
 * shared map and mValueList carry the pending pick from a dialog's picker to notifItemAction,
 * which writes it into editDeviceAction.
 */
package com.belderix.bta.page.scene.create.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.action.ChooseTaskTypeFragment;
import com.belderix.bta.page.scene.action.virtual.ChooseVirtualFragment;
import com.belderix.bta.page.scene.base.SceneBaseActivity;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyChildFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyValueFragment;
import com.belderix.bta.page.scene.create.BaseCreateFragment;
import com.belderix.bta.page.scene.create.BaseTCARecyclerViewAdapter;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.create.icon.ChoiceIconFragment;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;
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
 * Subclasses supply the create type, the TSL fetch for a device and the scene-name step that
 * follows a successful save.
 */
public abstract class AbstractCreateSceneFragment<T extends CreateSceneContract.Presenter> extends BaseCreateFragment<T> {
    /**
     * Tag passed to ILog when no property matches the edited action.
     */
    protected static final String TAG = "AbstractCreateSceneFragment";
    /**
     * Owns the action list and the save calls; the code here dereferences it without null checks,
     * so it must be set before any action, back or delete handling runs.
     */
    protected T presenter;
    /**
     * Property action being edited; set by editActionItem and changed in place by notifItemAction
     * before the presenter is told to store it.
     */
    protected DevicePropertyAction editDeviceAction;
    /**
     * Position in the presenter's list that an edit replaces, both from the light dialogs and from
     * an edit result delivered to onNewIntent.
     */
    protected int editActionIndex;
    /**
     * Set to true when onNewIntent gets a bundle, an action is deleted or an icon is picked;
     * back() uses it for create types 3, 5, 6, 7 and 8 to decide whether to prompt.
     */
    protected boolean isEdit = false;
    protected CreateSceneLinearLayout createSceneActionCSL;
    protected View createSceneTopIconView;
    /**
     * Forwarded as CREATE_TYPE_KEY in every bundle this class builds, and picks which branch of
     * back() runs.
     */
    protected int createType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before delegating to the base class, so it is set by the time any later method
        // here reads it.
        createType = initCreateType();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 创建类型
     */
    protected abstract int initCreateType();

    /**
     * Looks up the TSL property that matches the edited action's identifier and property type; the
     * four light properties open a dialog here, while any other property opens
     * SelectPropertyValueFragment in the edit flow (FLOW_TYPE_KEY 2) with the action attached.
     */
    protected void editDeviceProperAction(ThingAbilityWithTsl entry, SceneBaseCreateActivity activity) {
        DeviceTSL.Property choiceProperty = findDeviceTSLProperty(editDeviceAction.getIdentifier(),
                editDeviceAction.getPropertyType(), entry);
        if (choiceProperty != null) {
            if (choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE)
                    || choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS)
                    || choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)
                    || choiceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
                showPropertyView(choiceProperty, editDeviceAction);
            } else {
                SelectPropertyValueFragment setPropertyFragment = SelectPropertyValueFragment.newInstance(null, choiceProperty);
                // The bundle from newInstance is extended in place, so whatever newInstance stored
                // stays alongside the added keys.
                Bundle setPropertyFragmentBundle = setPropertyFragment.getArguments();
                setPropertyFragmentBundle.putInt("CREATE_TYPE_KEY", createType);
                setPropertyFragmentBundle.putInt("FLOW_TYPE_KEY", 2);
                setPropertyFragmentBundle.putParcelable("TCA_DATA_KEY", editDeviceAction);
                activity.mAFragmentManager.addFragment(setPropertyFragment);

            }
        } else {
            // With no matching property nothing opens; the edit is dropped after this log line.
            ILog.e(TAG, "choiceProperty=null");
        }
    }



    /**
     * Called by editActionItem after showLoading when the device's TSL is not yet cached; the
     * subclass has to resume the edit once the TSL arrives.
     */
    protected abstract void getDeviceTsl(String iotId);

    /**
     * The action's stored value is passed through HSVutils.subPoint and parsed as an int that
     * becomes the dialog's initial selection; a result that is not an integer makes parseInt or
     * valueOf throw NumberFormatException. Identifiers outside the four light ones open nothing.
     */
    protected void showPropertyView(DeviceTSL.Property choiceProterty, DevicePropertyAction child) {
        map.clear();
        if (choiceProterty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE)) {
            showColorTemperatureDialog(choiceProterty, Integer.parseInt(HSVutils.subPoint(child.getValue())));
        } else if (choiceProterty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
            showHSVColorHexDialog(choiceProterty, Integer.valueOf(HSVutils.subPoint(child.getValue())));
        } else if (choiceProterty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS)) {
            showBrightnessDialog(choiceProterty, Integer.valueOf(HSVutils.subPoint(child.getValue())));
        } else if (choiceProterty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            showEnumChoiceDialog(choiceProterty, Integer.parseInt(HSVutils.subPoint(child.getValue())));
        }
    }

    /**
     * Holds the pending pick from the light dialogs, keyed by identifier. It is shared by all four
     * dialogs and cleared each time one of them opens, so a pick from an earlier dialog is not
     * applied to another action.
     */
    HashMap<String, Object> map = new HashMap<String, Object>();

    /**
     * 色温
     */
    private void showColorTemperatureDialog(DeviceTSL.Property choiceProterty, int selectIndex) {
        // The picker records each moved value in map; OK applies it only if one was recorded, so
        // pressing OK without touching the picker leaves the action unchanged.
        MxScrenePropertySelectDialog.Builder builder = new MxScrenePropertySelectDialog.Builder(getContext());
        MxScrenePropertySelectDialog dialog = builder.setTitle(choiceProterty.getName())
                .addPickerTemp(selectIndex, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int value) {
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE, value);
                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // A null entry means the picker never reported a value, so the dialog just
                        // closes.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Discards the pending pick so it cannot be applied later by mistake.
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_COLORTEMPERATURE);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 色值
     */
    private void showHSVColorHexDialog(DeviceTSL.Property choiceProterty, int selectIndex) {
        MxScrenePropertySelectDialog.Builder builder = new MxScrenePropertySelectDialog.Builder(getContext());
        MxScrenePropertySelectDialog dialog = builder.setTitle(choiceProterty.getName())
                .addPickerColor(selectIndex, new MxScrenePropertySelectDialog.OnColorSelectLitener() {
                    @Override
                    public void onColorSelected(float[] floats, int color) {
                        // Only the int color is stored; the float array is ignored, and
                        // notifItemAction later writes that int as a decimal string.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX, color);

                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }


    /**
     * 灯光开关
     */
    private void showEnumChoiceDialog(DeviceTSL.Property choiceProterty, int selectIndex) {
        // Rebuilt from the property's specs entries each time the dialog opens. The position the
        // dialog reports indexes into this list, so it must not change between the pick and OK.
        mValueList.clear();
        mValueList.addAll(choiceProterty.getDataType().getSpecs().entrySet());
        MxScrenePropertySelectDialog.Builder builder = new MxScrenePropertySelectDialog.Builder(getContext());
        MxScrenePropertySelectDialog dialog = builder.setTitle(choiceProterty.getName())
                .addEnumValue(selectIndex, mValueList, new MxScrenePropertySelectDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxScrenePropertySelectDialog selectDialog, String value, int position) {
                        // The position is stored rather than the key; notifItemAction maps it back
                        // through mValueList.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH, position);
                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // As with the other dialogs, OK without a pick only closes.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Enum entries for the light-switch dialog, as key and description pairs in the iteration
     * order of the specs map.
     */
    private List<Map.Entry<String, Object>> mValueList = new ArrayList<>();

    /**
     * 亮度
     */
    private void showBrightnessDialog(DeviceTSL.Property choiceProterty, int selectIndex) {
        MxScrenePropertySelectDialog.Builder builder = new MxScrenePropertySelectDialog.Builder(getContext());
        MxScrenePropertySelectDialog dialog = builder.setTitle(choiceProterty.getName())
                .addLightBar(selectIndex, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int value) {
                        // The brightness bar's value is stored as an Integer under the brightness
                        // identifier.
                        map.put(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS, value);

                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        // Without a recorded value OK only closes, leaving the old brightness in
                        // place.
                        if (map.get(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS) != null) {
                            notifItemAction(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(NewSelectDevicePropertyFragment.IDENTIFIER_BRIGHTNESS);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 属性微调之后，更新当前编辑的任务
     */
    private void notifItemAction(String identifier) {
        // For the light switch the stored position is turned back into a spec entry; for example,
        // with mValueList [("0","Off"), ("1","On")] and position 1, the value becomes "1" and the
        // description "On". The other three use the number directly, so brightness 80 sets both
        // value and description to "80".
        String result = String.valueOf(map.get(identifier));
        if (identifier.equals(NewSelectDevicePropertyFragment.IDENTIFIER_LIGHTSWITCH)) {
            editDeviceAction.setValue(mValueList.get((int) map.get(identifier)).getKey());
            editDeviceAction.setValueDescription(mValueList.get((int) map.get(identifier)).getValue().toString());
        } else {
            editDeviceAction.setValue(result);
            editDeviceAction.setValueDescription(result);
        }
        // Replaces the entry at editActionIndex with the changed action, then redraws the list.
        presenter.editAction(editDeviceAction, editActionIndex);
        actionAdapter.notifyDataSetChanged();
    }


    protected BaseTCARecyclerViewAdapter actionAdapter;

    /**
     * Sends each kind of action to its own edit screen. newIntentType 4129 makes onNewIntent treat
     * the returned bundle as a replacement for the entry at editActionIndex.
     */
    protected void editActionItem(TCA tca, int editActionIndex) {
        this.editActionIndex = editActionIndex;
        newIntentType = 4129;
        SceneBaseCreateActivity activity = (SceneBaseCreateActivity) getActivity();
        Bundle argument = new Bundle();
        argument.putInt("CREATE_TYPE_KEY", createType);
        argument.putInt("FLOW_TYPE_KEY", 2);
        if (tca instanceof DeviceServiceAction) {
            DeviceServiceAction child = (DeviceServiceAction) tca;
            // Service-call actions open SelectPropertyChildFragment with property_type 2 and the
            // action attached.
            argument.putInt("property_type", 2);//服务调用
            argument.putParcelable("TCA_DATA_KEY", child);
            activity.mAFragmentManager.addFragment(SelectPropertyChildFragment.class, argument);
        } else if (tca instanceof DevicePropertyAction) {
            editDeviceAction = (DevicePropertyAction) tca;
            // Virtual-button actions reopen the chooser with the current button's value plus the
            // values used by other virtual-button actions in the activity's list, leaving the one
            // being edited out. The list key is left out when no other exists. The cast assumes
            // every virtual-button action is a DevicePropertyAction.
            if (editDeviceAction.isVirtualButtonType()) {//虚拟按钮
                argument.putString("VIRTUAL_BUTTON_VID_DATA_KEY", editDeviceAction.getValue());
                ArrayList<String> list = new ArrayList<>();
                for (TCA tcaAction : ((SceneBaseCreateActivity) getActivity()).getActionList()) {
                    if (tcaAction.isVirtualButtonType()) {
                        DevicePropertyAction devicePropertyAction = (DevicePropertyAction) tcaAction;
                        if (!devicePropertyAction.getValue().equals(editDeviceAction.getValue())) {
                            list.add(devicePropertyAction.getValue());
                        }
                    }
                }
                if (list.size() > 0) {
                    argument.putStringArrayList("VIRTUAL_BUTTON_VID_LIST_KEY", list);
                }
                activity.mAFragmentManager.addFragment(ChooseVirtualFragment.class, argument);
            } else {
                // A cached entry with a TSL lets the edit go ahead at once; otherwise loading is
                // shown and the fetch is left to the subclass.
                ThingAbilityWithTsl entry = activity.findThingAbilityWithTsl(editDeviceAction.getIotId(), 2);
                if (entry == null || entry.getDeviceTSL() == null) {//去获取tsl
                    showLoading();
                    getDeviceTsl(editDeviceAction.getIotId());
                } else {
                    editDeviceProperAction(entry, activity);
                }
            }

        }

    }

    /**
     * Receives the result of an add or edit flow. Any non-null bundle marks the scene as edited,
     * even if newIntentType matches neither branch.
     */
    @Override
    public void onNewIntent(Bundle intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        isEdit = true;
        // Add flow: a list under TCA_DATA_KEY adds each action, otherwise a single parcelable is
        // read. Each action goes both to the presenter and, with addTCAItem(1, ...), to the
        // activity's list, keeping the two in step.
        if (newIntentType == 4128) {
            ArrayList<DevicePropertyAction> tcaList = intent.getParcelableArrayList("TCA_DATA_KEY");
            if (tcaList != null) {//多个任务
                for (DevicePropertyAction action : tcaList) {
                    presenter.addDeviceAction(action);//刷新presenter,UI显示
                    actionAdapter.notifyDataSetChanged();
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(1, action);//刷新activity,用来保存设备
                }
            } else {//单个任务
                TCA devicePropertyTCA = (TCA) intent.getParcelable("TCA_DATA_KEY");
                // A single result that is not a DevicePropertyAction is ignored.
                if (devicePropertyTCA instanceof DevicePropertyAction) {
                    DevicePropertyAction action = (DevicePropertyAction) devicePropertyTCA;
                    presenter.addDeviceAction(action);//刷新presenter,UI显示
                    actionAdapter.notifyDataSetChanged();
                    ((SceneBaseCreateActivity) getActivity()).addTCAItem(1, action);//刷新activity,用来保存设备
                }
            }
        } else if (newIntentType == 4129) {
            // Edit flow: the returned action replaces the entry at the index set by
            // editActionItem.
            TCA devicePropertyTCA = (TCA) intent.getParcelable("TCA_DATA_KEY");
            presenter.editAction(devicePropertyTCA, editActionIndex);
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Create types 3, 5, 6, 7 and 8 prompt only once isEdit is set, and their save calls
     * saveScene. Every other type prompts whenever the presenter holds at least one action, and
     * its save goes through saveAndcheck and then editSceneName. With nothing to save, either
     * branch finishes the activity at once.
     */
    protected void back() {
        if (createType != 3
                && createType != 7
                && createType != 8
                && createType != 6
                && createType != 5
                ) {
            if (presenter.getTcaList() != null && presenter.getTcaList().size() > 0) {
                int negativeColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(MxBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonColor(negativeColor)
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color), new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String value, int position) {
                                dialog.dismiss();
                                // When saveAndcheck returns null the sheet closes and the screen
                                // stays open, with no name step.
                                if (presenter.saveAndcheck() != null) {//保存场景
                                    editSceneName();
                                }
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_back), negativeColor, new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String value, int position) {
                                dialog.dismiss();
                                // Leaves without saving; pending changes are dropped.
                                getActivity().finish();
                            }
                        }).create().show();
            } else {
                // An empty or null action list has nothing to lose, so the activity ends without
                // asking.
                getActivity().finish();
            }
        } else {
            if (isEdit) {
                int negativeColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
                new MxBottomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                        .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(MxBottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonColor(negativeColor)
                        .addItem(getString(R.string.scene_create_scene_back_save_back), ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color), new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String value, int position) {
                                dialog.dismiss();
                                // Saves the scene straight away, without the name step of the
                                // other branch.
                                presenter.saveScene();
                            }
                        })
                        .addItem(getString(R.string.scene_create_scene_back_back), negativeColor, new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String value, int position) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }).create().show();
            } else {
                getActivity().finish();
            }
        }

    }

    /**
     * Opens the icon and color picker with the current choices; request code 1 is what
     * onFragmentResult matches. If the host is not a SceneBaseActivity nothing opens.
     */
    protected void iconChoice() {
        Bundle argument = new Bundle();
        argument.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex);
        argument.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex);
        argument.putInt("CREATE_TYPE_KEY", createType);
        if (getActivity() instanceof SceneBaseActivity) {
            ((SceneBaseActivity) getActivity()).mAFragmentManager.addFragmentForResult(ChoiceIconFragment.class, argument, 1);
        }


    }

    /**
     * 添加场景任务
     */
    protected void addNewAction() {
        // newIntentType 4128 routes the result to the add branch of onNewIntent.
        newIntentType = 4128;
        Bundle argument = new Bundle();
        argument.putInt("CREATE_TYPE_KEY", createType);
        argument.putInt("FLOW_TYPE_KEY", 2);
        // The loop below casts to SceneBaseCreateActivity, so the host has to be one for this
        // method to run.
        SceneBaseActivity activity = (SceneBaseActivity) getActivity();
        //用来判断可选的虚拟按钮
        ArrayList<String> list = new ArrayList<>();
        for (TCA tcaAction : ((SceneBaseCreateActivity) getActivity()).getActionList()) {
            // Unlike editing, every virtual button already in use is passed, since none is being
            // replaced.
            if (tcaAction.isVirtualButtonType()) {
                DevicePropertyAction devicePropertyAction = (DevicePropertyAction) tcaAction;
                list.add(devicePropertyAction.getValue());
            }
        }
        if (list.size() > 0) {
            argument.putStringArrayList("VIRTUAL_BUTTON_VID_LIST_KEY", list);
        }
        activity.mAFragmentManager.addFragment(ChooseTaskTypeFragment.class, argument);
    }

    /**
     * del当前的Action
     */
    protected void delAction(final int position) {
        // Asks before deleting the action at the given position.
        new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.scene_del_action_tips))
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        isEdit = true;
                        // The presenter's list and the activity's list share indexes, so the same
                        // position is removed from both; a VirtualBtnActivity host only has the
                        // presenter's list changed. The position must be valid in each list
                        // touched.
                        presenter.getTcaList().remove(position);
                        if (!(getActivity() instanceof VirtualBtnActivity)) {
                            ((SceneBaseCreateActivity) getActivity()).getActionList().remove(position);
                        }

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
     * Handles the icon picker result from iconChoice.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 1) {//情景图标、颜色选择
            getActivity();
            // Any other result leaves icon, color and isEdit unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // The new icon and color indexes are read and passed to upDataIcon, and the scene
                // is marked edited.
                int mselectIconIndex = data.getInt("SELECT_ICON_INDEX_KEY");
                int mselectColorIndex = data.getInt("SELECT_COLOR_INDEX_KEY");
                isEdit = true;
                upDataIcon(mselectIconIndex, mselectColorIndex);
            }
        }
    }

    /**
     * Runs after saveAndcheck returns non-null in back(); the subclass takes the scene on to
     * naming.
     */
    protected abstract void editSceneName();
}
