/*
 * Screen for building a new scene: the user adds, edits and long-press deletes actions in a list
 * backed by the presenter's TCA list, picks an icon, then saves. Saving runs
 * presenter.saveAndcheck(); when that returns a non-null result, a dialog proposes a name built
 * from the first action, and confirming it sets the name and calls presenter.saveScene(). The
 * presenter reports back through saveSceneSuccess or saveSceneFail, and both dismiss the loading
 * state; success also posts a sticky update event and finishes the activity. The layout, title and
 * create type returned below are supplied to the base fragment.
 */
package com.belderix.bta.page.scene.create.scene;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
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
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Description: 创建场景Fragment
 */
public class CreateSceneFragment extends AbstractCreateSceneFragment<CreateSceneContract.Presenter>
        implements CreateSceneContract.View {
    private static final String TAG = "CreateSceneFragment";

    @Override
    protected int getLayoutID() {
        return R.layout.scene_fragment_create_scene_layout;
    }

    @Override
    protected String initTitle() {
        return getString(R.string.scene_create_scene_title_name);
    }

    @Override
    protected int initCreateType() {
        return CREATE_SCENE_TYPE;
    }

    @Override
    protected void iniPresenter() {
        // The presenter's constructor calls setPresenter on this view, which stores it in the
        // presenter field, so the new instance needs no other reference here.
        new CreateScenePresenter(this);
    }

    @Override
    public void setPresenter(CreateSceneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected AppCompatImageView initBaseIconView() {
        return root.findViewById(R.id.sceneCreateIconIV);
    }

    @Override
    protected void editSceneName() {
        List<TCA> tcaList = presenter.getTcaList();
        // Stops with a tip when there are no actions, because the proposed name is taken from the
        // first action.
        if (tcaList.size() == 0) {
            showToast(getString(R.string.scene_create_scene_save_no_action_tips));
            return;
        }

        DevicePropertyAction action = presenter.getDeviceActionInTcaList(0);
        String ID;
        String relation = "";
        String compareValue = "";
        // Branches are checked in order, so a property type of 2 wins over a compare symbol and
        // gives only "nick-identifier". A compare symbol gives nick-identifier, a space, the
        // converted symbol and then " - value". A virtual button gives the nick plus the localized
        // execute label. Otherwise nickname Lamp, identifier Power and description On give
        // "Lamp-Power - On".
        if (action.getPropertyType() == 2) {
            ID = action.getNickName() + "-" + action.getIdentifierName();
        } else if (!TextUtils.isEmpty(action.getCompareSymbol())) {
            relation = Util.compareSymbolToString(action.getCompareSymbol());
            ID = action.getNickName() + "-" + action.getIdentifierName() + " ";
            compareValue = " - " + action.getValue();
        } else if (action.isVirtualButtonType()) {
            ID = action.getNickName() + " - " + getString(R.string.scene_list_scene_execute);
        } else {
            ID = action.getNickName() + "-" + action.getIdentifierName() + " - "
                    + action.getValueDescription();
        }

        String sceneName = ID + relation + compareValue;
        // Keeps only the first 64 characters of the proposed name; relation and compareValue stay
        // empty strings outside the compare-symbol branch, so they add nothing in the other cases.
        if (sceneName.length() > 64) {
            sceneName = sceneName.substring(0, 64);
        }
        // Final copy so the confirm listener can compare the user's entry with the proposed name.
        final String titleName = sceneName;

        Map<String, String> propsMap = new HashMap<>();
        propsMap.put("pageName", "scene");
        propsMap.put("pageType", "add");
        // Records that the name dialog appeared; every tracking event on this screen uses the same
        // pageName and pageType props.
        UTUserTrack.record("#intelligence##editNamePageDidAppear", propsMap);

        final MxAlertDialog dialog = new MxAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.scene_edit_scene_title_tv_name))
                .setType(1)
                .setInput(titleName)
                .setInputHint(getString(R.string.scene_edit_scene_title_tv_name))
                .setInputMaxLength(30)
                .setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        // Blank or whitespace-only input shows a toast and returns before dismiss,
                        // so the dialog stays open for another try.
                        String name = dialog.getInputText().trim();
                        if (TextUtils.isEmpty(name)) {
                            showToast(getString(R.string.scene_input_cannot_be_empty));
                            return;
                        }
                        dialog.dismiss();
                        // The name has to be set before saveScene, which sends the scene that
                        // saveAndcheck builds.
                        presenter.upDataSceneName(name);
                        presenter.saveScene();
                        // The modify-name event is recorded only when the user changed the
                        // proposed name.
                        if (!name.equals(titleName)) {
                            Map<String, String> propsMap = new HashMap<>();
                            propsMap.put("pageName", "scene");
                            propsMap.put("pageType", "add");
                            UTUserTrack.record("#intelligence##onModifyName", propsMap);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

    }

    @Override
    protected void initView() {
        super.initView();
        topbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                back();
            }
        });

        topbar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                // A null result from saveAndcheck means the scene is not ready, so the name dialog
                // is not opened.
                if (presenter.saveAndcheck() != null) {
                    editSceneName();
                }
            }
        }));

        createSceneActionCSL = root.findViewById(R.id.createSceneActionCSL);
        createSceneActionCSL.setAddBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TCA> tcaList = presenter.getTcaList();
                // Caps the list at 30 actions; at 30 or more a single toast is shown instead of
                // starting the add flow.
                if (tcaList.size() >= 30) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.scene_action_limit));
                } else {
                    addNewAction();
                }
            }
        });
        actionAdapter = new CreateSceneActionAdapter(presenter.getTcaList());
        actionAdapter.setRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is read from the presenter's list at click time, so the position must
                // index that same list.
                editActionItem((TCA) presenter.getTcaList().get(position), position);
            }
        });

        actionAdapter.setRecyclerViewItemLongClickListener(new SceneRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                delAction(position);
                // Returning true consumes the long press once the action at that position has been
                // deleted.
                return true;
            }
        });
        createSceneActionCSL.setAdapter(actionAdapter);

        createSceneTopIconView = root.findViewById(R.id.createSceneTopIconView);
        createSceneTopIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> propsMap = new HashMap<>();
                propsMap.put("pageName", "scene");
                propsMap.put("pageType", "add");
                UTUserTrack.record("#intelligence##onModifyIcon", propsMap);
                iconChoice();
            }
        });
        // An icon and color are generated only when no icon index has been chosen yet, so an
        // existing choice is left as it is.
        if (selectIconIndex == -1) {
            createIconAndColor();
        }
    }


    @Override
    public void saveSceneFail(String msg) {
        dismissLoading();
        // A null or empty message, such as the null sent after an exception, falls back to the
        // generic save-failure text.
        showToast(TextUtils.isEmpty(msg) ? getString(R.string.scene_create_scene_save_fail) : msg);
    }

    @Override
    public void saveSceneSuccess() {
        dismissLoading();
        showToast(getString(R.string.scene_edit_scene_save_success));
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", "0");
        // Posted sticky with groupId "0", so a subscriber that registers later still receives the
        // update after this activity finishes.
        EventBusUtils.postSticky("update", "create scene", "create", param);
        getActivity().finish();
    }


    /**
     * Device TSL loading is not used on this screen, so this method and the three callbacks after
     * it are left empty.
     */
    @Override
    protected void getDeviceTsl(String iotId) {

    }

    @Override
    public void getDeviceTslSuccess(ThingAbilityWithTsl therAbilityTSL) {
    }

    @Override
    public void getDeviceTslFail() {
    }

    @Override
    public void getSceneInfoSuccess() {
    }
}
