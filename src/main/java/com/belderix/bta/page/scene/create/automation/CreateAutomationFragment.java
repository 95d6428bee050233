/*
 * Drives the screen for building a new automation from a list of conditions or triggers and a list
 * of actions, both read from the presenter. iniPresenter builds the presenter, whose constructor
 * hands itself back through setPresenter; initView reads the presenter's lists, so the presenter
 * must be set before initView runs. Tapping save runs presenter.saveAndcheck, then
 * editAutoMationName proposes a name from the first action and opens an input dialog. Confirming
 * the dialog stores the name and calls presenter.saveAutomation. The presenter reports back
 * through saveSceneSuccess or saveSceneFail.
 */
package com.belderix.bta.page.scene.create.automation;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.EventBusUtils;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.ut.UTUserTrack;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class CreateAutomationFragment extends AbstractCreateAutomationFragment<CreateAutomationContract.Presenter> implements CreateAutomationContract.View {
    private static final String TAG = "CreateAutomationFragment";
    /**
     * Header view at the top of the layout; tapping it records an analytics event and opens the
     * icon chooser.
     */
    private View createAutoTopRootView;

    @Override
    protected int initCreateType() {
        return CREATE_AUTOMATION_TYPE;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.scene_fragment_create_auto_layout;
    }

    @Override
    protected String initTitle() {
        return getResources().getString(R.string.scene_create_auto_title_name);
    }

    @Override
    protected void iniPresenter() {
        new CreateAutomationPresenter(this);
    }

    @Override
    protected void getDeviceTsl(String iotId, int flowType) {

    }

    @Override
    public void upDataIcon(int selectIconIndex, int selectColorIndex) {
        upTopIconViwImp(selectIconIndex, selectColorIndex);
    }

    @Override
    protected AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    protected void editAutoMationName() {
        // Actions are checked before conditions, so when both lists are empty only the no-action
        // toast appears.
        if (presenter.getTcaActionList().size() == 0) {
            showToast(getString(R.string.scene_create_scene_save_no_action_tips));
            return;
        }
        if (presenter.getTcaConditionOrTriggerList().size() == 0) {
            showToast(getString(R.string.scene_create_scene_save_no_condition_tips));
            return;
        }

        // The proposed name comes only from the first action; if it matches none of the four types
        // below, the dialog opens with an empty name.
        String automationName = "";

        if (presenter.getTcaActionList().get(0) instanceof DevicePropertyAction) {
            DevicePropertyAction devicePropertyAction = (DevicePropertyAction) presenter.getTcaActionList().get(0);
            // Property type 2 gives nickname and identifier without a value, e.g. "Lamp-Power".
            if (devicePropertyAction.getPropertyType() == 2) {
                automationName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName();
            } else if (!TextUtils.isEmpty(devicePropertyAction.getCompareSymbol())) {
                // A compare symbol is turned into readable text, e.g. nickname "Lamp", identifier
                // "Brightness", value 50 gives "Lamp-Brightness " + symbol text + " - 50".
                String str = Util.compareSymbolToString(devicePropertyAction.getCompareSymbol());
                automationName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName() + " " + str + " - " + devicePropertyAction.getValue();
            } else if (devicePropertyAction.isVirtualButtonType()) {
                automationName = devicePropertyAction.getNickName() + " - " + getString(R.string.scene_list_scene_execute);
            } else {

                // Default property case uses the value description, e.g. "Lamp-Power - On".
                automationName = devicePropertyAction.getNickName() + "-" + devicePropertyAction.getIdentifierName() + " - " + devicePropertyAction.getValueDescription();
            }

        } else if (presenter.getTcaActionList().get(0) instanceof SceneAction) {
            SceneAction sceneAction = (SceneAction) presenter.getTcaActionList().get(0);
            automationName = sceneAction.getName() + "-" + getString(R.string.scene_list_scene_execute);

        } else if (presenter.getTcaActionList().get(0) instanceof SmsAction) {
            automationName = getString(R.string.scene_send_custom_message);
        } else if (presenter.getTcaActionList().get(0) instanceof DeviceMessageAction) {
            DeviceMessageAction deviceMessageAction = (DeviceMessageAction) presenter.getTcaActionList().get(0);
            automationName = getString(R.string.scene_send_device_message);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageName", "automation");
        params.put("pageType", "add");
        UTUserTrack.record("#intelligence##editNamePageDidAppear", params);
        // Copy of the proposed name, kept so the confirm handler can tell whether the user edited
        // it.
        String titleName = automationName;
        // Type 1 dialog with an input field prefilled with the proposed name and capped at 30
        // characters.
        new MxAlertDialog.Builder(getActivity()).setTitle(getString(R.string.scene_edit_auto_title_tv_name))
                .setType(1).setInput(automationName)
                        .setInputHint(getString(R.string.scene_edit_auto_title_tv_name))
                        .setInputMaxLength(30)
                        .setPositiveButton(getString(R.string.component_ok),
                                new MxAlertDialog.OnClickListener() {

                                    @Override
                                    public void onClick(MxAlertDialog dialog) {
                                        // The dialog closes before the input is checked, so an
                                        // empty name only shows a toast and the user must tap save
                                        // again.
                                        dialog.dismiss();
                                        if (TextUtils.isEmpty(dialog.getInputText())) {
                                            showToast(getString(R.string.scene_input_cannot_be_empty));
                                            return;
                                        }
                                        // The name must be stored first, because saveAutomation
                                        // rebuilds the SceneInfo through saveAndcheck and that
                                        // rebuilt object is what gets sent.
                                        presenter.upDataAutomationName(dialog.getInputText());
                                        presenter.saveAutomation();
                                        // The modify-name event is recorded only when the
                                        // confirmed text differs from the proposed name.
                                        if (!dialog.getInputText().equals(titleName)) {
                                            Map<String, String> changeParams = new HashMap<>();
                                            changeParams.put("pageName", "automation");
                                            changeParams.put("pageType", "add");
                                            UTUserTrack.record("#intelligence##onModifyName", changeParams);
                                        }

                                    }
                                }).setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {

            @Override
            public void onClick(MxAlertDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void initView() {
        super.initView();
        topbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                back();
            }
        });

        topbar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save),
                new CustomAction() {

                    @Override
                    public void onClick(View v) {
                        // saveAndcheck returns null when the automation is not valid; in that case
                        // no name dialog opens.
                        SceneInfo sceneInfo = presenter.saveAndcheck();
                        if (sceneInfo != null) {
                            editAutoMationName();
                        }
                    }
                }));

        createAutoConditionCSL = root.findViewById(R.id.createAutoConditionCSL);
        createAutoActionCSL = root.findViewById(R.id.createAutoActionCSL);
        createAutoTopRootView = root.findViewById(R.id.createAutoTopRootView);


        // The adapter is built over the list returned by the presenter, and clicks index back into
        // that same presenter list.
        atuoConitionOrTriggerAdapter = new CreateAtuoConitionOrTriggerAdapter(presenter.getTcaConditionOrTriggerList());

        createAutoConditionCSL.setAdapter(atuoConitionOrTriggerAdapter);


        createAutoConditionCSL.setAddBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Five conditions is the upper limit: with five already present, the add button
                // shows a toast instead of adding.
                if (presenter.getTcaConditionOrTriggerList().size() >= 5) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_condition_limit));
                } else {
                    addNewCondition();
                }
            }
        });
        atuoConitionOrTriggerAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(int position) {
                editConditionItem((TCA) presenter.getTcaConditionOrTriggerList().get(position), position);
            }
        });

        // Long press deletes the item at that position; returning true marks the long press as
        // handled.
        atuoConitionOrTriggerAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delCondition(position);
                return true;
            }
        });

        createAutoConditionCSL.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createModeChenge();
            }
        });

        autoActionAdapter = new CreateAutoActionAdapter(presenter.getTcaActionList());

        createAutoActionCSL.setAdapter(autoActionAdapter);
        autoActionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(int position) {
                editActionItem((TCA) presenter.getTcaActionList().get(position), position);
            }
        });
        autoActionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delAction(position);
                return true;
            }
        });
        createAutoActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Thirty actions is the upper limit, checked the same way as conditions.
                if (presenter.getTcaActionList().size() >= 30) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_action_limit));
                } else {
                    addNewAction();
                }
            }
        });
        createAutoTopRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("pageName", "automation");
                params.put("pageType", "add");
                UTUserTrack.record("#intelligence##onModifyIcon", params);
                iconChoice();
            }
        });
        // createIconAndColor is called only when selectIconIndex is -1; an index already set is
        // kept.
        if (selectIconIndex == -1) {
            createIconAndColor();
        }
    }

    @Override
    public void setPresenter(CreateAutomationContract.Presenter presenter) {
        // Called from the presenter's constructor; every later presenter call in this fragment
        // depends on it.
        this.presenter = presenter;
    }

    @Override
    public void saveSceneFail(String gateWayCallback) {
        dismissLoading();
        // Uses the server's message when present; an empty or null message, including the null
        // sent on a network failure, falls back to the generic failure text.
        showToast(TextUtils.isEmpty(gateWayCallback) ? getString(R.string.scene_create_scene_save_fail) : gateWayCallback);
    }

    @Override
    public void saveSceneSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_save_success));
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", "1");
        // Posted as a sticky event with groupId "1", so subscribers that register after this
        // screen finishes still receive the update.
        EventBusUtils.postSticky("update", "create automation", "create", map);
        getActivity().finish();
    }

    @Override
    public void showSunAndTimeExclusion() {
        // The base class decides how the sun/time exclusion is shown.
        defaultShowSunAndTimeExclusion();
    }

}
