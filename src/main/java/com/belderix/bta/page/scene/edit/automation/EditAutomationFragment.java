/*
 * Screen for editing an existing automation: it loads the automation through the presenter, shows
 * its conditions and actions in two lists, and lets the user rename it, change its icon, add, edit
 * or remove items, then save or delete it. setArguments has to run first, since it takes the Scene
 * that onViewCreated passes to the presenter before asking for the automation's details. Each
 * presenter request is answered by a View callback here that hides the loading indicator and
 * either shows a toast or, after a save or delete, posts a sticky update event and closes the
 * activity.
 */
package com.belderix.bta.page.scene.edit.automation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.create.automation.AbstractCreateAutomationFragment;
import com.belderix.bta.page.scene.create.automation.CreateAtuoConitionOrTriggerAdapter;
import com.belderix.bta.page.scene.create.automation.CreateAutoActionAdapter;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.intelligence.data.SceneExtraData;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.EventBusUtils;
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

public class EditAutomationFragment extends AbstractCreateAutomationFragment<EditAutomationContract.Presenter> implements EditAutomationContract.View {
    private static final String TAG = "EditAutomationFragment";

    private View createAutoTopRootView;
    private String sceneIconUrl;
    private String scneneIconColor;
    private View editSceneNameBtn;
    private TextView editAutoDelTv;
    private TextView editSceneNameTv;

    private String sceneID;
    private Scene scene;
    /**
     * Position of the scene in the home list, or -1 when the arguments carry no SceneExtraData;
     * delAutomationSuccess attaches a position to the delete event only when this is not -1.
     */
    private int sceneHomeDataIndex = -1;

    /**
     * Reads the scene being edited from the bundle and copies its name, id, icon and icon colour
     * into the fields that initView and onViewCreated use. A non-null bundle has to hold a Scene
     * under CREATE_SCENE_DATA_KEY, because its fields are read without a check, while the
     * SceneExtraData entry is optional.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            SceneExtraData sceneExtraData = (SceneExtraData) bundle.getSerializable("CREATE_SCENE_DATA_EXTRA_KEY");
            if (sceneExtraData != null) sceneHomeDataIndex = sceneExtraData.position;
            scene = (Scene) bundle.getSerializable("CREATE_SCENE_DATA_KEY");
            title = scene.name;
            sceneID = scene.id;
            sceneIconUrl = scene.icon;
            scneneIconColor = scene.iconColor;
        }
    }

    /**
     * Opens a text dialog prefilled with the current name and capped at 30 characters. The name
     * held when the dialog opens is kept in sceneName, so the modify-name event below is recorded
     * only when the confirmed text differs from it.
     */
    @Override
    protected void editAutoMationName() {
        String sceneName = title;

        Map<String, String> argument = new HashMap<>();
        argument.put("pageName", "automation");
        argument.put("pageType", "edit");
        UTUserTrack.record("#intelligence##editNamePageDidAppear", argument);

        new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.scene_edit_auto_title_tv_name))
                .setType(1)
                .setInput(sceneName)
                .setInputHint(getString(R.string.scene_edit_auto_title_tv_name))
                .setInputMaxLength(30)
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        String input = dialog.getInputText();
                        // Empty input shows a toast and returns before dismiss, so the dialog
                        // stays open for another try.
                        if (TextUtils.isEmpty(input)) {
                            showToast(getString(R.string.scene_input_cannot_be_empty));
                            return;
                        }
                        // A valid name goes to the presenter, the top bar and the name label, and
                        // isEdit marks the screen as changed.
                        title = input;
                        dialog.dismiss();
                        isEdit = true;
                        presenter.upDataAutomationName(title);
                        topbar.setTitle(title);
                        editSceneNameTv.setText(title);

                        if(!dialog.getInputText().equals(sceneName)){
                            Map<String, String> argument = new HashMap<>();
                            argument.put("pageName", "automation");
                            argument.put("pageType", "edit");
                            UTUserTrack.record("#intelligence##onModifyName", argument);
                        }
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


    /**
     * Builds on the base view setup: the top bar with back and save, the condition and action
     * sections with their adapters, and the rename, icon and delete controls.
     */
    @Override
    protected void initView() {
        super.initView();
        topbar.setTitle(title);

        // Gives the presenter the name from the arguments up front, the same call the rename
        // dialog makes after a change.
        presenter.upDataAutomationName(title);

        topbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                back();
            }
        });
        topbar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View view) {
                // saveAutomation runs only when saveAndcheck returns non-null; a null result stops
                // the save at this point.
                if (presenter.saveAndcheck() != null)
                    presenter.saveAutomation();

            }
        }));

        createAutoTopRootView = root.findViewById(R.id.createAutoTopRootView);

        createAutoConditionCSL = root.findViewById(R.id.createAutoConditionCSL);

        createAutoActionCSL = root.findViewById(R.id.createAutoActionCSL);


        editSceneNameBtn = root.findViewById(R.id.editSceneNameBtn);
        editAutoDelTv = root.findViewById(R.id.editAutoDelTv);
        editSceneNameTv = root.findViewById(R.id.editSceneNameTv);
        editSceneNameTv.setText(title);
        editSceneNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAutoMationName();
            }
        });


        // The adapters are built on the lists the presenter returns, and the click handlers below
        // look items up in those lists by position.
        atuoConitionOrTriggerAdapter = new CreateAtuoConitionOrTriggerAdapter(presenter.getTcaConditionOrTriggerList());

        createAutoConditionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At most five conditions: pressing add with five already present shows the limit
                // toast instead of calling addNewCondition.
                if (presenter.getTcaConditionOrTriggerList().size() >= 5) {

                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_condition_limit));
                    return;
                }
                addNewCondition();
            }
        });


        createAutoActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same guard for actions, with a cap of thirty.
                if (presenter.getTcaActionList().size() >= 30) {

                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_action_limit));
                    return;
                }

                addNewAction();
            }
        });


        // Tapping the condition section's title calls createModeChenge from the base class.
        createAutoConditionCSL.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createModeChenge();
            }
        });

        createAutoConditionCSL.setAdapter(atuoConitionOrTriggerAdapter);

        // A long press removes the condition at that position; returning true consumes the event.
        atuoConitionOrTriggerAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delCondition(position);
                return true;
            }
        });

        atuoConitionOrTriggerAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                editConditionItem(presenter.getTcaConditionOrTriggerList().get(position), position);
            }
        });


        autoActionAdapter = new CreateAutoActionAdapter(presenter.getTcaActionList());
        createAutoActionCSL.setAdapter(autoActionAdapter);
        autoActionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {

                editActionItem(presenter.getTcaActionList().get(position), position);
            }
        });

        autoActionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delAction(position);
                return true;
            }
        });


        // Delete asks for confirmation first; after OK the loading indicator stays up until
        // delAutomationSuccess or delAutomationFail dismisses it.
        editAutoDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MxAlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.scene_edit_auto_del_dialog_title))
                        .setPositiveButton(getString(R.string.scene_edit_scene_del_dialog_del), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                                showLoading();
                                presenter.delAutomation();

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
        });

        // Tapping the header records the modify-icon event, then opens the icon choice.
        createAutoTopRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> argument = new HashMap<>();
                argument.put("pageName", "automation");
                argument.put("pageType", "edit");
                UTUserTrack.record("#intelligence##onModifyIcon", argument);

                iconChoice();
            }
        });

        // Shows the icon and colour copied from the scene in setArguments.
        editSceneIconInit(scneneIconColor, sceneIconUrl);

    }

    /**
     * Order matters here: the scene goes to the presenter before getAutomationInfo, which takes
     * the scene id and the oldScene flag. The loading indicator shown here is cleared by
     * getAutomationInfoSuccess or getAutomationInfoFail.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setScene(scene);
        showLoading();
        presenter.getAutomationInfo(sceneID,scene.oldScene);
    }

    @Override
    protected AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.scene_fragment_edit_auto_layout;
    }

    /**
     * Returns the name taken from the scene in setArguments.
     */
    @Override
    protected String initTitle() {
        return title;
    }

    /**
     * The presenter is created with this view but not kept here; the presenter field is assigned
     * in setPresenter.
     */
    @Override
    protected void iniPresenter() {
        new EditAutomationPresenter(this);
    }

    @Override
    protected int initCreateType() {
        return EDIT_AUTOMATION_TYPE;
    }


    /**
     * Forwards the base class's TSL request; the answer comes back through getDeviceTslSuccess or
     * getDeviceTslFail.
     */
    @Override
    protected void getDeviceTsl(String deviceId, int flowType) {
        presenter.getDeviceTsl(deviceId, flowType);
    }

    @Override
    public void getAutomationInfoFail() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_get_scene_info_fail));
    }


    /**
     * Picks the condition section's title from the presenter's TCA type, appends the loaded
     * actions and triggers to the host activity's lists, then refreshes both adapters so they
     * redraw from the presenter's lists. The host has to be a SceneBaseCreateActivity for the
     * casts to succeed.
     */
    @Override
    public void getAutomationInfoSuccess() {
        dismissLoading();
        // 65584: every condition has to be met
        if (presenter.getTCAType() == 65584) {
            String title_name = getString(R.string.scene_create_top_title_name_all_condition);
            createAutoConditionCSL.setTitle(title_name);
        } else {
            String title_name = getString(R.string.scene_create_top_title_name_any_condition);
            createAutoConditionCSL.setTitle(title_name);
        }
        ((SceneBaseCreateActivity) getActivity()).getActionList().addAll(presenter.getTcaActionList());
        ((SceneBaseCreateActivity) getActivity()).getTriggerList().addAll(presenter.getTcaConditionOrTriggerList());
        atuoConitionOrTriggerAdapter.notifyDataSetChanged();
        autoActionAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the fetched TSL in the host activity under the iotId of editDeviceAction and the flow
     * value, then opens the matching editor: 2 goes to the action property editor and any other
     * value to the condition property editor. editDeviceAction must already point at the device
     * being edited when the request returns.
     */
    @Override
    public void getDeviceTslSuccess(ThingAbilityWithTsl thingAbilityWithTsl, int action) {
        dismissLoading();
        ((SceneBaseCreateActivity) getActivity()).addThingAbilityWithTsl(editDeviceAction.getIotId(), action, thingAbilityWithTsl);
        if (action == 2) {
            editDevicePropertyAction(thingAbilityWithTsl, editDeviceAction);
        } else {
            editDevicePropertyCondition(thingAbilityWithTsl, editDeviceAction);

        }
    }

    @Override
    public void getDeviceTslFail() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_get_scene_info_fail));
    }

    /**
     * Only warns; the loading indicator is not touched here.
     */
    @Override
    public void automationInvalid() {
        showToast(getString(R.string.scene_device_invalid_tips));
    }

    /**
     * Shows the reason when one is given, otherwise the generic delete-failure text.
     */
    @Override
    public void delAutomationFail(String reason) {
        dismissLoading();
        showToast(TextUtils.isEmpty(reason) ? getString(R.string.scene_edit_scene_del_fail) : reason);
    }

    /**
     * Posts a sticky "update" event of type delete, then closes the activity. The map stays null
     * when the home-list position is unknown; otherwise it carries that position and the group id
     * "1".
     */
    @Override
    public void delAutomationSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_del_success));
        Map map = null;
        if (sceneHomeDataIndex != -1) {
            map = new HashMap<>();
            map.put("position", sceneHomeDataIndex);
            map.put("groupId", "1");
        }
        EventBusUtils.postSticky("update", "delete automation", "delete", map);
        getActivity().finish();
    }


    /**
     * After a save, posts a sticky edit-automation update event and closes the activity.
     */
    @Override
    public void upDataAutomationSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_save_success));
        EventBusUtils.postSticky("update", "edit automation");
        getActivity().finish();
    }

    /**
     * Falls back to the create-scene save-failure text when the reason is empty.
     */
    @Override
    public void upDataAutomationFail(String reason) {
        dismissLoading();
        showToast(TextUtils.isEmpty(reason) ? getString(R.string.scene_create_scene_save_fail) : reason);
    }

    /**
     * When every action is invalid, offers to delete the whole automation; OK takes the same
     * delete path as the delete button, with loading shown until a delete callback arrives.
     */
    @Override
    public void allActionInvalid() {
        new MxAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.scene_edit_auto_invalid))
                .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog dialog) {
                dialog.dismiss();
                showLoading();
                presenter.delAutomation();
            }
        }).setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .create()
                .show();
    }

    /**
     * Uses the base class's default exclusion message.
     */
    @Override
    public void showSunAndTimeExclusion() {
        defaultShowSunAndTimeExclusion();
    }

    @Override
    public void setPresenter(EditAutomationContract.Presenter presenter) {
        this.presenter = presenter;
    }


}
