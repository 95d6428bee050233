/*
 * Keeps the scene's ordered action list and the scene name, and turns them into a SceneInfo for
 * saving. The view adds actions with addDeviceAction and changes them in place with editAction,
 * addressing each one by its position in the list. saveAndcheck checks the whole list and converts
 * it to platform action requests. It returns null after showing a toast when there is nothing to
 * save or an action is unusable. The view and scene fields are read here but never assigned;
 * sceneName is set only through upDataSceneName.
 */
package com.belderix.bta.page.scene.create.scene;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.data.Action;
import com.belderix.bta.page.scene.data.ActionDeviceInvokeService;
import com.belderix.bta.page.scene.data.ActionDeviceProperty;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.HSVutils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCreateScenePresenter<T extends BaseCreateView> extends BasePresenterImpl implements CreateSceneContract.Presenter {
    /**
     * When non-null, its id is copied into the result, so the save refers to that existing scene.
     */
    protected Scene scene;

    protected T view;
    /**
     * List order is both display order and the order of the saved actions; getTcaList hands out
     * this same list, so callers' changes land here.
     */
    protected List<TCA> tcaActionList = new ArrayList<>();

    @Override
    public SceneInfo saveAndcheck() {
        // Callers must treat a null result as "do not save"; the toast has already told the user
        // why.
        if (tcaActionList.size() == 0) {
            view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_no_action_tips));
            return null;
        }
        // Untyped because it collects Action beans that are only serialized below.
        List actions = new ArrayList();
        for (int i = 0; i < tcaActionList.size(); i++) {
            if (tcaActionList.get(i) instanceof DeviceServiceAction) {
                DeviceServiceAction deviceServiceAction = (DeviceServiceAction) tcaActionList.get(i);
                // Status "2" or "0" stops the whole save at the first such action, even if earlier
                // entries were already converted.
                if ("2".equals(deviceServiceAction.getStatus()) || "0".equals(deviceServiceAction.getStatus())) {
                    view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_action_tips));
                    return null;
                }
                Action action = new Action();
                action.setUri("action/device/invokeService");
                ActionDeviceInvokeService params = new ActionDeviceInvokeService();
                params.setIotId(deviceServiceAction.getIotId());
                params.setServiceName(deviceServiceAction.getIdentifier());
                params.setServiceArgs(deviceServiceAction.getParams());
                params.setIgnoreRepeatedPropertyValue(false);
                action.setParams(params);
                actions.add(action);
            }
            // A separate if rather than else-if; an entry of neither class adds nothing and raises
            // no message.
            if (tcaActionList.get(i) instanceof DevicePropertyAction) {
                DevicePropertyAction devicePropertyAction = (DevicePropertyAction) tcaActionList.get(i);
                if ("2".equals(devicePropertyAction.getStatus()) || "0".equals(devicePropertyAction.getStatus())) {
                    view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_action_tips));
                    return null;
                }
                // Property actions of any other type are left out of the saved actions silently.
                if (devicePropertyAction.getPropertyType() == 1) {
                    Action action = new Action();
                    action.setUri("action/device/setProperty");
                    ActionDeviceProperty params = new ActionDeviceProperty();
                    params.setIotId(devicePropertyAction.getIotId());
                    params.setPropertyName(devicePropertyAction.getIdentifier());
                    // The stored value must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException; it is converted through HSVutils before being sent.
                    if (devicePropertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                        params.setPropertyValue(HSVutils.hexToInt(HSVutils.toHSVHexSanOpcoder(Integer.valueOf(devicePropertyAction.getValue()))));
                    } else {
                        params.setPropertyValue(devicePropertyAction.getTypedValue());
                    }
                    params.setIgnoreRepeatedPropertyValue(false);
                    action.setParams(params);
                    actions.add(action);
                }
            }
        }
        SceneInfo sceneInfo = new SceneInfo();
        // The result carries actions only; conditions and triggers stay null.
        sceneInfo.conditions = null;
        sceneInfo.triggers = null;
        // Round-trips through a JSON string so the beans become plain JSON objects inside a
        // JSONArray.
        sceneInfo.actions = JSONArray.parseArray(JSON.toJSONString(actions));
        sceneInfo.enable = true;
        sceneInfo.icon = view.getChoiceIcon();
        sceneInfo.iconColor = view.getChoiceColor();
        sceneInfo.catalogId = "0";
        sceneInfo.name = sceneName;
        if (scene != null) {
            sceneInfo.sceneId = scene.id;
            // reBind is set only for an existing scene marked oldScene, and is otherwise left at
            // its default.
            if (scene.oldScene)
                sceneInfo.reBind = true;
        }
        return sceneInfo;
    }

    /**
     * Null until upDataSceneName is called; saveAndcheck copies whatever value is current.
     */
    protected String sceneName;

    @Override
    public List<TCA> getTcaList() {
        return tcaActionList;
    }

    @Override
    public void addDeviceAction(TCA deviceAction) {
        tcaActionList.add(deviceAction);
    }

    @Override
    public DevicePropertyAction getDeviceActionInTcaList(int index) {
        // Returns null when the entry is a service action or another type; an index outside the
        // list throws IndexOutOfBoundsException.
        if (tcaActionList != null && tcaActionList.get(index) instanceof DevicePropertyAction)
            return (DevicePropertyAction) tcaActionList.get(index);
        return null;
    }

    @Override
    public void editAction(TCA action, int position) {
        // Copies the edited values onto the stored entry rather than replacing it, so the stored
        // status, identifier and device fields are kept. The entry at position must be the same
        // class as action, or the cast throws or getDeviceActionInTcaList returns null.
        if (action instanceof DeviceServiceAction) {
            DeviceServiceAction deviceInvokeServiceAction = (DeviceServiceAction) action;
            ((DeviceServiceAction) getTcaList().get(position)).setParams(deviceInvokeServiceAction.getParams());
        } else if (action instanceof DevicePropertyAction) {
            DevicePropertyAction devicePropertyAction = (DevicePropertyAction) action;
            // Virtual buttons also carry a display name, image and tint that the user can change.
            if (devicePropertyAction.isVirtualButtonType()) {
                getDeviceActionInTcaList(position).setNickName(devicePropertyAction.getNickName());
                getDeviceActionInTcaList(position).setImageUrl(devicePropertyAction.getImageUrl());
                getDeviceActionInTcaList(position).setVirtualButtonImageColor(devicePropertyAction.getVirtualButtonImageColor());
            }
            getDeviceActionInTcaList(position).setValueDescription(devicePropertyAction.getValueDescription());
            getDeviceActionInTcaList(position).setValue(devicePropertyAction.getValue());
        }
    }

    @Override
    public void upDataSceneName(String newSceneName) {
        sceneName = newSceneName;
    }
}
