/*
 * Edits a scene. setArguments takes the scene from the bundle and seeds the title, id and icon
 * fields before any view exists, and initView binds an adapter to the presenter's action list and
 * wires save, add, edit, long-press delete, rename, icon and delete controls. The presenter owns
 * that list: the fragment indexes it for item edits and the 30-action limit, and once scene info
 * loads it appends it to the host activity's action list. Results return through the View
 * callbacks, which hide loading and toast; save and delete successes also post a sticky event,
 * refresh the scene widget and finish the activity.
 */
package com.belderix.bta.page.scene.edit.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.create.scene.AbstractCreateSceneFragment;
import com.belderix.bta.page.scene.create.scene.CreateSceneActionAdapter;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.intelligence.data.SceneExtraData;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.EventBusUtils;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemLongClickListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.ut.UTUserTrack;
import com.belderix.bta.utils.AppWidgetHelper;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class EditSceneFragment extends
        AbstractCreateSceneFragment<EditSceneContract.Presenter>
        implements EditSceneContract.View {
    private static final String TAG = "EditSceneFragment";
    /**
     * Set only in setArguments, and read by setPresenter and onViewCreated, so arguments must be
     * set before either runs.
     */
    private Scene scene;
    private String sceneID;
    private String sceneIconUrl;
    private String scneneIconColor;
    /**
     * -1 means no home-list position was passed, and delSceneSuccess then posts its delete event
     * with null params.
     */
    private int sceneHomeDataIndex = -1;

    private View editSceneNameBtn;
    private TextView editSceneDelTv;
    private TextView editSceneNameTv;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // A missing extra-data entry leaves sceneHomeDataIndex at -1.
        if (args != null) {
            SceneExtraData extraData = (SceneExtraData) args.getSerializable("CREATE_SCENE_DATA_EXTRA_KEY");
            if(extraData != null){
                sceneHomeDataIndex = extraData.position;
            }
            scene = (Scene) args.getSerializable("CREATE_SCENE_DATA_KEY");
            // title is inherited and is read later by initTitle, the name label and the rename
            // dialog.
            title = scene.name;
            sceneID = scene.id;
            sceneIconUrl = scene.icon;
            scneneIconColor = scene.iconColor;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        editSceneNameBtn = root.findViewById(R.id.editSceneNameBtn);
        editSceneDelTv = root.findViewById(R.id.editSceneDelTv);
        topbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                back();
            }
        });
        editSceneNameTv = root.findViewById(R.id.editSceneNameTv);
        // Points the inherited list field at this layout's own editSceneActionCSL view.
        createSceneActionCSL = root.findViewById(R.id.editSceneActionCSL);
        createSceneTopIconView = root.findViewById(R.id.createSceneTopIconView);
        createSceneTopIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("pageName", "scene");
                params.put("pageType", "edit");
                UTUserTrack.record("#intelligence##onModifyIcon",params);
                iconChoice();
            }
        });

        // The adapter shows the list getTcaList returns, and getSceneInfoSuccess refreshes it once
        // the scene's actions are loaded.
        actionAdapter = new CreateSceneActionAdapter(presenter.getTcaList());
        createSceneActionCSL.setAdapter(actionAdapter);

        topbar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save),new CustomAction() {
            @Override
            public void onClick(View v) {
                presenter.saveScene();
            }
        }));

        createSceneActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 30 actions are allowed. With 30 in the list the button only toasts the
                // limit, and with 29 it opens the add flow.
                if(presenter.getTcaList().size() >= 30){
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_action_limit));
                }else {
                    addNewAction();
                }
            }
        });

        actionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes the presenter's list directly, so adapter rows must
                // keep that list's order.
                editActionItem((TCA) presenter.getTcaList().get(position), position);
            }
        });

        actionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                // A long press deletes the action at that position, and returning true marks the
                // event as handled.
                delAction(position);
                return true;
            }
        });

        editSceneNameTv.setText(title);
        // The icon is drawn from the color and URL copied out of the scene in setArguments.
        editSceneIconInit(scneneIconColor, sceneIconUrl);

        editSceneDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation. Only the positive button shows loading and calls
                // delScene, whose result arrives in delSceneSuccess or delSceneFail.
                new MxBottomDialog.Builder(getActivity()).setTitle(getString(R.string.scene_edit_scene_del_dialog_title))
                        .setPositiveButton(getString(R.string.scene_edit_scene_del_dialog_del), new MxBottomDialog.OnClickListener() {
                            @Override
                            public void onClick(MxBottomDialog dialog) {
                                dialog.dismiss();
                                showLoading();
                                presenter.delScene();
                            }
                        }).setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        editSceneNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSceneName();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
        presenter.setScene(scene);
        presenter.getSceneInfo(sceneID, scene.oldScene);
    }

    @Override
    protected AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.scene_fragment_edit_scene_layout;
    }

    @Override
    protected int initCreateType() {
        return EDIT_SCENE_TYPE;
    }

    @Override
    protected String initTitle() {
        return title;
    }

    @Override
    protected void iniPresenter() {
        // The new presenter is not stored here; the presenter field is filled only when
        // setPresenter is called.
        new EditScenePresenter(this);
    }

    @Override
    public void setPresenter(EditSceneContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.upDataSceneName(scene.name);
    }

    @Override
    public void getSceneInfoFail() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_get_scene_info_fail));
    }

    @Override
    public void getSceneInfoSuccess() {
        dismissLoading();
        if(getActivity() == null || ((SceneBaseCreateActivity)getActivity()).getActionList() == null){
            return;
        }
        if(getActivity() instanceof VirtualBtnActivity){
            ((VirtualBtnActivity)getActivity()).getActionList().addAll(presenter.getTcaList());
        } else {
            ((SceneBaseCreateActivity)getActivity()).getActionList().addAll(presenter.getTcaList());
        }
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void getDeviceTslSuccess(ThingAbilityWithTsl thingAbilityWithTsl) {
        dismissLoading();
        if(activity.isFinishing()){
            return;
        }
        SceneBaseCreateActivity baseActivity = (SceneBaseCreateActivity) getActivity();
        baseActivity.addThingAbilityWithTsl(editDeviceAction.getIotId(), 2, thingAbilityWithTsl);
        editDeviceProperAction(thingAbilityWithTsl, baseActivity);
    }

    @Override
    public void getDeviceTslFail() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_get_scene_info_fail));
    }

    @Override
    public void sceneInvalid() {
        showToast(getString(R.string.scene_device_invalid_tips));
    }

    @Override
    public void delSceneFail(String msg) {
        dismissLoading();
        showToast(TextUtils.isEmpty(msg) ?  getString(R.string.scene_edit_scene_del_fail) : msg);
    }

    @Override
    public void delSceneSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_del_success));
        Map<String, Object> params = null;
        if(sceneHomeDataIndex != -1){
            params = new HashMap<>();
            params.put("position", sceneHomeDataIndex);
            params.put("groupId", "0");
        }
        EventBusUtils.postSticky("update", "delete scene", "delete", params);
        AppWidgetHelper.updateSceneWidgetList(getContext());
        getActivity().finish();
    }

    @Override
    public void upDataSceneFail(String msg) {
        dismissLoading();
        showToast(TextUtils.isEmpty(msg) ?  getString(R.string.scene_create_scene_save_fail) : msg);
        AppWidgetHelper.updateSceneWidgetList(getContext());
    }

    @Override
    public void upDataSceneSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_save_success));
        EventBusUtils.postSticky("update", "edit scene");
        AppWidgetHelper.updateSceneWidgetList(getContext());
        getActivity().finish();
    }

    @Override
    public void allActionInvalid() {
        new MxAlertDialog.Builder(getActivity()).setMessage(getString(R.string.scene_edit_scene_invalid))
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
                presenter.delScene();
            }
        }).setTitle(getString(R.string.componenet_alert_dialog_title_tips)).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    protected void getDeviceTsl(String iotId){
        presenter.getDeviceTsl(iotId);
    }

    @Override
    protected void editSceneName() {
        String titleName = title;
        if(titleName.length() > 64){
            titleName = titleName.substring(0, 64);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageName", "scene");
        params.put("pageType", "edit");
        UTUserTrack.record("#intelligence##editNamePageDidAppear",params);
        // Copied into an effectively final local so the dialog listener can read it.
        String finalTitleName = titleName;
        // type 1 shows the dialog with a text input
        new MxAlertDialog.Builder(getActivity()).setTitle(getString(R.string.scene_edit_scene_title_tv_name)).setType(1).setInput(titleName)
                .setInputHint(getString(R.string.scene_edit_scene_title_tv_name)).setInputMaxLength(30)
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        String name = dialog.getInputText().trim();
                        if(!TextUtils.isEmpty(name)){
                            dialog.dismiss();
                            isEdit = true;
                            title = name;
                            presenter.upDataSceneName(title);
                            topbar.setTitle(title);
                            editSceneNameTv.setText(title);
                            // The rename is recorded only when the new name differs from the
                            // prefilled text, so re-confirming the same name records nothing.
                            if(!name.equals(finalTitleName)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("pageName", "scene");
                                params.put("pageType", "edit");
                                UTUserTrack.record("#intelligence##onModifyName", params);
                            }
                        }else {
                            showToast(getString(R.string.scene_input_cannot_be_empty));
                        }
                    }
                }).setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
