/*
 * Loads a saved automation scene from IntelligenceRepository and rebuilds it as typed items in the
 * inherited tcaActionList and tcaConditionOrTriggerList, then tells the view whether the scene is
 * usable. The same presenter also deletes the scene, saves edits and fetches a device's abilities.
 * getAutomationInfo parses actionsJson first. It then reads either the IFTTT layout
 * (conditionsJson plus triggersJson) or the layout built from caConditionsJson and mode, setting
 * tcaType on the way. Two flags filled while parsing actions, plus the scene handed in through
 * setScene, pick which view callbacks run; getAutomationInfo, delAutomation and saveAutomation
 * post their results with ThreadTools.runOnUiThread.
 */
package com.belderix.bta.page.scene.edit.automation;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ble.util.Log;
import com.belderix.bta.ILog;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.create.automation.AbstractCreateAutomationPresenter;
import com.belderix.bta.page.scene.data.ConditionTimeRange;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.data.scene.TimePeriodAction;
import com.belderix.bta.page.scene.network.IoTCallbackAdapter;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.utils.HSVutils;

import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;

/**
 * Presenter for the edit-automation screen; it reuses the lists, tcaType, scene and saveAndcheck
 * inherited from the create-automation presenter, so loading and saving work on the same state.
 */
public class EditAutomationPresenter extends AbstractCreateAutomationPresenter<EditAutomationContract.View> implements EditAutomationContract.Presenter {
    /**
     * Tag passed to ILog when a single action or condition fails to parse.
     */
    protected static final String TAG = "EditAutomationPresenter";

    /**
     * Becomes true as soon as any parsed action ends with status "1"; this class only ever assigns
     * true to it. If it is still false once parsing is done, including when there are no actions
     * at all, the view is told every action is invalid.
     */
    boolean isAllActionHsValid = false;
    /**
     * Becomes true when any counted action has a status other than "1"; this class only ever
     * assigns true to it. Together with the flag above, it decides between the plain success and
     * the automationInvalid callback.
     */
    boolean isOneActionHsInvalid = false;


    /**
     * Stores the view in the inherited field and registers this presenter with it, so the view can
     * call back into the presenter as soon as it is built.
     */
    public EditAutomationPresenter(EditAutomationContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Fetches one scene by id and fills the shared lists from its JSON. Example: an edit request
     * (isEdit true) sends a null status, and any other request sends "1". On success the items are
     * parsed and one of the success or invalid callbacks is posted; a non-200 code, null data or a
     * transport failure ends in getAutomationInfoFail.
     */
    @Override
    public void getAutomationInfo(String id, boolean isEdit) {
        String status = "1";
        if (isEdit) {
            status = null;
        }
        // Every view update from this callback is posted with ThreadTools.runOnUiThread rather
        // than made inline.
        IntelligenceRepository.getInstance().getSceneInfo(id, status, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel model) {
                // Only a 200 code with non-null data is parsed; anything else goes to the fail
                // branch at the bottom.
                if (model.code == 200 && model.data != null) {
                    // The payload is serialised and re-parsed, so data can be any object whose
                    // toString is a JSON object.
                    JSONObject info = JSONObject.parseObject(model.data.toString());
                    JSONArray actionJSONArray = null;
                    JSONArray conditionJSONArray = null;
                    if (info != null) {
                        actionJSONArray = info.getJSONArray("actionsJson");
                    }


                    // Each element is parsed from its string form, so an element stored either as
                    // a JSON string or as a nested object becomes a JSONObject here.
                    if (actionJSONArray != null && actionJSONArray.size() > 0) {
                        for (int i = 0; i < actionJSONArray.size(); i++) {
                            JSONObject action = JSONObject.parseObject(actionJSONArray.getString(i));
                            if (action != null) {
                                String uri = action.getString("uri");
                                // This local status shadows the outer request status; from here on
                                // it is the per-action status the server returned.
                                String status = action.getString("status");
                                // Each action is parsed inside its own try. A failure, such as a
                                // missing params object, a null uri or a non-numeric colour value,
                                // logs the error and skips only that action. A validity flag
                                // already set for that action stays set.
                                try {

                                    // The exact invokeService check must come before the broader
                                    // contains("device") branch, because this uri also contains
                                    // "device" and would otherwise be parsed as a property action.
                                    if (uri.equals("action/device/invokeService")) {
                                        DeviceServiceAction tmpA = new DeviceServiceAction();
                                        tmpA.setUri(uri);
                                        tmpA.setStatus(status);
                                        // An action with status "1" marks the scene as having a
                                        // valid action; any other value, including null, marks one
                                        // as invalid.
                                        if (status.equals("1")) {
                                            isAllActionHsValid = true;
                                        } else {
                                            isOneActionHsInvalid = true;
                                        }
                                        JSONObject params = action.getJSONObject("params");
                                        tmpA.setDeviceName(params.getString("deviceName"));
                                        tmpA.setNickName(params.getString("deviceNickName"));
                                        tmpA.setProductKey(params.getString("productKey"));

                                        tmpA.setIotId(params.getString("iotId"));
                                        tmpA.setIdentifier(params.getString("serviceName"));
                                        tmpA.setIdentifierName(params.getString("localizedServiceName"));
                                        tmpA.setImageUrl(params.getString("productImage"));
                                        // serviceArgs is read as a plain Map, keeping the
                                        // service's argument names and values as the server sent
                                        // them.
                                        tmpA.setParams(params.getObject("serviceArgs", Map.class));
                                        // Property type 2 is set only on service invocations;
                                        // property actions below use 1.
                                        tmpA.setPropertyType(2);

                                        tcaActionList.add(tmpA);
                                    } else if (uri.contains("device")) {
                                        DevicePropertyAction tmpA = new DevicePropertyAction();
                                        tmpA.setUri(uri);
                                        tmpA.setStatus(status);
                                        if (status.equals("1")) {
                                            isAllActionHsValid = true;
                                        } else {
                                            isOneActionHsInvalid = true;
                                        }
                                        JSONObject params = action.getJSONObject("params");
                                        String productKey = params.getString("productKey");
                                        // The product configuration is looked up by productKey. A
                                        // product whose node type is "GATEWAY" marks the action as
                                        // a virtual button; an unknown product leaves it as an
                                        // ordinary device.
                                        MxProduct mxProductByProductKey = ProductConfig.getMxProductByProductKey(productKey);
                                        if (mxProductByProductKey != null) {
                                            if ("GATEWAY".equals(mxProductByProductKey.getNode_type())) {
                                                tmpA.setVirtualButtonType(true);
                                            }
                                        }
                                        if (tmpA.isVirtualButtonType()) {
                                            // For virtual buttons, propertyValue is used as the
                                            // key into the virtual button map. A hit replaces the
                                            // nickname, image and colour with the button's own
                                            // name, icon and label colour; a miss falls back to
                                            // the device nickname and product image like an
                                            // ordinary device.
                                            String propertyValue = params.getString("propertyValue");
                                            VirtualBtnBean virtualBtnBean = (VirtualBtnBean) DeviceDataCenter.getInstance().getVirtualBtnMapHashMap().get(propertyValue);
                                            if (virtualBtnBean != null) {
                                                tmpA.setNickName(virtualBtnBean.getName());
                                                tmpA.setImageUrl(virtualBtnBean.getIcon());
                                                tmpA.setVirtualButtonImageColor(virtualBtnBean.getLabel_color());
                                            } else {
                                                tmpA.setNickName(params.getString("deviceNickName"));
                                                tmpA.setImageUrl(params.getString("productImage"));
                                            }
                                        } else {
                                            tmpA.setNickName(params.getString("deviceNickName"));
                                            tmpA.setImageUrl(params.getString("productImage"));
                                        }

                                        // The property name is stored both as propertyName and as
                                        // identifier, so later code can read it through either
                                        // accessor.
                                        tmpA.setPropertyName(params.getString("propertyName"));
                                        tmpA.setDeviceName(params.getString("deviceName"));
                                        tmpA.setIotId(params.getString("iotId"));
                                        tmpA.setIdentifier(params.getString("propertyName"));
                                        // A missing localized name or value description becomes an
                                        // empty string rather than null, so the view can show
                                        // these fields without null checks.
                                        if (params.containsKey("localizedPropertyName")) {
                                            tmpA.setIdentifierName(params.getString("localizedPropertyName"));
                                        } else {
                                            tmpA.setIdentifierName("");
                                        }
                                        if (params.containsKey("localizedCompareValueName")) {
                                            tmpA.setValueDescription(params.getString("localizedCompareValueName"));
                                        } else {
                                            tmpA.setValueDescription("");
                                        }
                                        tmpA.setCompareSymbol(params.getString("compareType"));

                                        // For the HSV colour property, the stored value is an
                                        // integer string: it is parsed with Integer.valueOf,
                                        // turned into hex with intToHex, and passed to HEXtoColor,
                                        // and the result is kept as a string. A value that is not
                                        // an integer throws here and drops the action through the
                                        // catch below.
                                        if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                            tmpA.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("propertyValue")))));
                                        } else {
                                            tmpA.setValue(params.getString("propertyValue"));
                                        }

                                        // Only the exact setProperty uri is tagged with property
                                        // type 1.
                                        if (uri.equals("action/device/setProperty")) {
                                            tmpA.setPropertyType(1);
                                        }
                                        tcaActionList.add(tmpA);
                                    } else if (uri.equals("action/mq/send")) {
                                        JSONObject params = action.getJSONObject("params");
                                        String msgTag = params.getString("msgTag");
                                        if (!TextUtils.isEmpty(msgTag)) {
                                            if ("IlopBusiness_CustomMsg".equals(msgTag)) {
                                                if (status.equals("1")) {
                                                    isAllActionHsValid = true;
                                                } else {
                                                    isOneActionHsInvalid = true;
                                                }
                                                SmsAction smsAction = new SmsAction();
                                                // The SMS text comes from customData.message. A
                                                // missing customData throws and is caught below,
                                                // skipping this action.
                                                JSONObject customData = params.getJSONObject("customData");
                                                String smsContent = customData.getString("message");
                                                smsAction.setSmsContent(smsContent);
                                                smsAction.setUri(uri);
                                                tcaActionList.add(smsAction);
                                            }
                                        }

                                    } else if (uri.equals("action/scene/trigger")) {
                                        // For scene-trigger actions the stored status is
                                        // recomputed before it is used. If params has "valid",
                                        // true gives "1" and false gives "2". Without "valid", a
                                        // missing "name" gives "2", and otherwise the server
                                        // status stays. Example: params {"valid":false} gives "2"
                                        // and sets isOneActionHsInvalid.
                                        SceneAction tmp = new SceneAction();
                                        tmp.setUri(uri);
                                        JSONObject params = action.getJSONObject("params");
                                        if (params.containsKey("valid")) {
                                            if (params.getBoolean("valid")) {
                                                status = "1";
                                            } else {
                                                status = "2";
                                            }
                                        } else {
                                            if (!params.containsKey("name")) {
                                                status = "2";
                                            }
                                        }
                                        tmp.setStatus(status);
                                        if (status.equals("1")) {
                                            isAllActionHsValid = true;
                                        } else {
                                            isOneActionHsInvalid = true;
                                        }
                                        // The icon, colour, target scene id and name are copied so
                                        // the view can render the linked scene; any missing field
                                        // is stored as null.
                                        tmp.setIcon(params.getString("icon"));
                                        tmp.setColor(params.getString("iconColor"));
                                        tmp.setSceneId(params.getString("sceneId"));
                                        tmp.setName(params.getString("name"));
                                        tcaActionList.add(tmp);
                                    }
                                } catch (Exception e) {
                                    // Only this action is lost; the loop continues with the next
                                    // one and keeps everything already added.
                                    e.printStackTrace();
                                    ILog.d(TAG, e.toString());
                                }
                            }

                        }
                    }

                    String sceneType = info.getString("sceneType");
                    // An empty sceneType or "IFTTT" selects the layout with separate condition and
                    // trigger objects. Any other sceneType uses caConditionsJson together with
                    // mode.
                    if (TextUtils.isEmpty(sceneType) || sceneType.equals("IFTTT")) {
                        // IFTTT scenes keep conditions and triggers in separate JSON objects
                        JSONObject conditionJSONObject = JSONObject.parseObject(info.getString("conditionsJson"));
                        // These flags record what the conditions and triggers contain. They drive
                        // the tcaType choice and the later removal of a time range when a timer is
                        // also present.
                        boolean hasTimer = false;
                        boolean hasTimeRange = false;
                        boolean hasCondition = false;
                        if (conditionJSONObject != null) {
                            conditionJSONArray = conditionJSONObject.getJSONArray("items");
                        }
                        if (conditionJSONArray != null && conditionJSONArray.size() > 0) {
                            for (int i = 0; i < conditionJSONArray.size(); i++) {
                                // Conditions are read from the "items" array. Only timeRange,
                                // timer and device-property uris are turned into items; any other
                                // uri is ignored.
                                JSONObject condition = conditionJSONArray.getJSONObject(i);
                                String conditionUri = condition.getString("uri");
                                String conditionStatus = condition.getString("status");
                                // A time range keeps the server's cron, timezone and cronType
                                // unchanged, with its condition uri.
                                if (conditionUri.equals("condition/timeRange")) {
                                    hasCondition = true;
                                    hasTimeRange = true;
                                    JSONObject params = condition.getJSONObject("params");
                                    TimePeriodAction timePeriodAction = new TimePeriodAction();
                                    timePeriodAction.setCron(params.getString("cron"));
                                    timePeriodAction.setTimezoneID(params.getString("timezoneID"));
                                    timePeriodAction.setCronType(params.getString("cronType"));
                                    timePeriodAction.setUri(conditionUri);
                                    tcaConditionOrTriggerList.add(timePeriodAction);


                                } else if (conditionUri.equals("condition/timer")) {
                                    // A timer condition sets both hasCondition and hasTimer, and
                                    // is kept as a TimeAction with its own cron fields.
                                    hasCondition = true;
                                    hasTimer = true;
                                    JSONObject params = condition.getJSONObject("params");
                                    TimeAction timeAction = new TimeAction();
                                    timeAction.setCron(params.getString("cron"));
                                    timeAction.setTimezoneID(params.getString("timezoneID"));
                                    timeAction.setCronType(params.getString("cronType"));
                                    timeAction.setUri(conditionUri);
                                    tcaConditionOrTriggerList.add(timeAction);

                                } else if (conditionUri.equals("condition/device/property")) {
                                    // A device-property condition is copied field by field into a
                                    // DevicePropertyAction with property type 1.
                                    hasCondition = true;
                                    JSONObject params = condition.getJSONObject("params");
                                    DevicePropertyAction tmpC = new DevicePropertyAction();

                                    tmpC.setStatus(conditionStatus);
                                    tmpC.setUri(conditionUri);

                                    tmpC.setIotId(params.getString("iotId"));
                                    tmpC.setDeviceName(params.getString("deviceName"));
                                    tmpC.setProductKey(params.getString("productKey"));
                                    tmpC.setNickName(params.getString("deviceNickName"));
                                    tmpC.setIdentifier(params.getString("propertyName"));
                                    // The value comes from propertyValue when that key exists and
                                    // from compareValue otherwise. The HSV colour property is
                                    // converted the same way as for actions in both cases.
                                    if (params.containsKey("propertyValue")) {
                                        if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                            tmpC.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("propertyValue")))));
                                        } else {
                                            tmpC.setValue(params.getString("propertyValue"));
                                        }
                                    } else {
                                        if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                            tmpC.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("compareValue")))));
                                        } else {
                                            tmpC.setValue(params.getString("compareValue"));
                                        }
                                    }

                                    //直接覆盖，有就有没有就用空的了
                                    if (params.containsKey("localizedPropertyName")) {
                                        // If the key is present its value is used; otherwise an
                                        // empty string, so the view never sees null here.
                                        tmpC.setIdentifierName(params.getString("localizedPropertyName"));
                                    } else {
                                        tmpC.setIdentifierName("");
                                    }
                                    if (params.containsKey("localizedCompareValueName")) {
                                        tmpC.setValueDescription(params.getString("localizedCompareValueName"));
                                    } else {
                                        tmpC.setValueDescription("");
                                    }
                                    tmpC.setCompareSymbol(params.getString("compareType"));
                                    tmpC.setImageUrl(params.getString("productImage"));

                                    tmpC.setPropertyType(1);
                                    tmpC.setUri(conditionUri);
                                    tcaConditionOrTriggerList.add(tmpC);

                                }
                            }
                        }


                        // Triggers are read from their own "items" array and added to the same
                        // list as conditions.
                        JSONObject triggerJSONObject = JSONObject.parseObject(info.getString("triggersJson"));
                        JSONArray triggerJSONArray = null;
                        boolean hasTrigger = false;
                        if (triggerJSONObject != null) {
                            triggerJSONArray = triggerJSONObject.getJSONArray("items");
                        }
                        if (triggerJSONArray != null && triggerJSONArray.size() > 0) {
                            for (int i = 0; i < triggerJSONArray.size(); i++) {
                                JSONObject trigger = triggerJSONArray.getJSONObject(i);
                                String tiggerUri = trigger.getString("uri");
                                String triggerStatus = trigger.getString("status");
                                // Only timer and device-property triggers are kept; any other
                                // trigger uri is ignored and does not set hasTrigger.
                                if (tiggerUri.equals("trigger/timer")) {
                                    hasTrigger = true;
                                    JSONObject params = trigger.getJSONObject("params");
                                    TimeAction timeAction = new TimeAction();
                                    timeAction.setCron(params.getString("cron"));
                                    timeAction.setTimezoneID(params.getString("timezoneID"));
                                    timeAction.setCronType(params.getString("cronType"));
                                    // A timer trigger is stored under the condition timer uri, so
                                    // later code sees it exactly like a timer condition. It also
                                    // sets hasTimer, which takes part in the time-range pruning
                                    // below.
                                    timeAction.setUri("condition/timer");
                                    tcaConditionOrTriggerList.add(timeAction);
                                    hasTimer = true;

                                } else if (tiggerUri.equals("trigger/device/property")) {
                                    // A device-property trigger is rebuilt like a device-property
                                    // condition and also stored under the condition uri. Only its
                                    // origin in hasTrigger tells the two apart.
                                    hasTrigger = true;
                                    JSONObject params = trigger.getJSONObject("params");
                                    DevicePropertyAction tmpT = new DevicePropertyAction();

                                    tmpT.setStatus(triggerStatus);
                                    tmpT.setUri("condition/device/property");

                                    tmpT.setIotId(params.getString("iotId"));
                                    tmpT.setDeviceName(params.getString("deviceName"));
                                    tmpT.setProductKey(params.getString("productKey"));
                                    tmpT.setNickName(params.getString("deviceNickName"));
                                    tmpT.setIdentifier(params.getString("propertyName"));
                                    if (params.containsKey("propertyValue")) {
                                        if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                            tmpT.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("propertyValue")))));
                                        } else {
                                            tmpT.setValue(params.getString("propertyValue"));
                                        }
                                    } else {
                                        // When propertyValue is absent, compareValue is used, and
                                        // colour properties are converted as above.
                                        if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                            tmpT.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("compareValue")))));
                                        } else {
                                            tmpT.setValue(params.getString("compareValue"));
                                        }
                                    }

                                    //直接覆盖，有就有没有就用空的了
                                    if (params.containsKey("localizedPropertyName")) {
                                        // If the key is present its value is used; otherwise an
                                        // empty string.
                                        tmpT.setIdentifierName(params.getString("localizedPropertyName"));
                                    } else {
                                        tmpT.setIdentifierName("");
                                    }
                                    if (params.containsKey("localizedCompareValueName")) {
                                        tmpT.setValueDescription(params.getString("localizedCompareValueName"));
                                    } else {
                                        tmpT.setValueDescription("");
                                    }
                                    tmpT.setCompareSymbol(params.getString("compareType"));
                                    tmpT.setImageUrl(params.getString("productImage"));

                                    tmpT.setPropertyType(1);
                                    tcaConditionOrTriggerList.add(tmpT);
                                }
                            }
                        }
                        // tcaType becomes 65585 only when at least one trigger and no condition
                        // were found. Every other case becomes 65584, including one with neither.
                        // Example: a single timer trigger gives 65585, and a timer trigger plus a
                        // time-range condition gives 65584.
                        if (hasTrigger && !hasCondition) {
                            tcaType = 65585;
                        } else {
                            tcaType = 65584;
                        }
                        // a timer together with a time range: drop the first time range
                        if (hasTimeRange && hasTimer) {
                            // Only the first TimePeriodAction in the list is removed. The break
                            // right after remove stops the loop before the shifted indexes are
                            // read. Example: [TimePeriodAction, TimeAction] becomes [TimeAction].
                            for (int i = 0; i < tcaConditionOrTriggerList.size(); i++) {
                                if (tcaConditionOrTriggerList.get(i) instanceof TimePeriodAction) {
                                    tcaConditionOrTriggerList.remove(i);
                                    break;
                                }
                            }

                        }

                    } else {
                        // In this layout the type comes from mode. "all" gives 65584, and any
                        // other value, including a missing mode, gives 65585. No time-range
                        // pruning is done on this path.
                        String conditonType = info.getString("mode");
                        if ("all".equals(conditonType)) {
                            tcaType = 65584;
                        } else {
                            tcaType = 65585;
                        }
                        // caConditionsJson is a JSON array string. If it is null or empty the
                        // array stays null and no conditions are added.
                        String conditionStr = info.getString("caConditionsJson");
                        if (!TextUtils.isEmpty(conditionStr)) {
                            conditionJSONArray = JSONArray.parseArray(conditionStr);
                        }
                        if (conditionJSONArray != null && conditionJSONArray.size() > 0) {
                            for (int i = 0; i < conditionJSONArray.size(); i++) {
                                // Each condition is parsed in its own try. A failing one is logged
                                // at error level and skipped, and the rest are still read.
                                try {
                                    JSONObject condition = JSONObject.parseObject(conditionJSONArray.getString(i));

                                    String uri = condition.getString("uri");
                                    String status = condition.getString("status");

                                    if (uri.equals("condition/timeRange")) {
                                        // Time-range params are mapped onto ConditionTimeRange and
                                        // turned into a cron string by Util.timeRangeToCron.
                                        // Unlike the IFTTT path, cronType is not set on this item.
                                        ConditionTimeRange object = condition.getObject("params", ConditionTimeRange.class);
                                        String cron = Util.timeRangeToCron(object);
                                        TimePeriodAction timePeriodAction = new TimePeriodAction();
                                        timePeriodAction.setCron(cron);
                                        timePeriodAction.setTimezoneID(object.getTimezoneID());
                                        timePeriodAction.setUri(uri);
                                        tcaConditionOrTriggerList.add(timePeriodAction);

                                    } else if (uri.equals("condition/timer")) {
                                        // A timer condition keeps the cron, timezone and cronType
                                        // the server sent.
                                        JSONObject params = condition.getJSONObject("params");
                                        TimeAction timeAction = new TimeAction();
                                        timeAction.setCron(params.getString("cron"));
                                        timeAction.setTimezoneID(params.getString("timezoneID"));
                                        timeAction.setCronType(params.getString("cronType"));
                                        timeAction.setUri(uri);
                                        tcaConditionOrTriggerList.add(timeAction);

                                    } else if (uri.equals("condition/device/property")) {
                                        // A device-property condition gets the same field copy as
                                        // in the IFTTT path: empty strings for missing localized
                                        // fields, and the value from propertyValue or else
                                        // compareValue.
                                        JSONObject params = condition.getJSONObject("params");
                                        DevicePropertyAction tmpC = new DevicePropertyAction();

                                        tmpC.setStatus(status);
                                        tmpC.setIotId(params.getString("iotId"));
                                        tmpC.setDeviceName(params.getString("deviceName"));
                                        tmpC.setProductKey(params.getString("productKey"));
                                        tmpC.setNickName(params.getString("deviceNickName"));
                                        tmpC.setIdentifier(params.getString("propertyName"));
                                        if (!params.containsKey("localizedPropertyName")) {
                                            tmpC.setIdentifierName("");
                                        } else {
                                            tmpC.setIdentifierName(params.getString("localizedPropertyName"));
                                        }
                                        if (!params.containsKey("localizedCompareValueName")) {
                                            tmpC.setValueDescription("");
                                        } else {
                                            tmpC.setValueDescription(params.getString("localizedCompareValueName"));
                                        }

                                        if (!params.containsKey("propertyValue")) {
                                            if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                                tmpC.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("compareValue")))));
                                            } else {

                                                tmpC.setValue(params.getString("compareValue"));
                                            }

                                        } else {
                                            if (params.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                                // Logs the colour value in hex before it is
                                                // converted, so the stored integer can be compared
                                                // with the result.
                                                Log.d("=====hsvHex", Integer.toHexString(params.getIntValue("propertyValue")));
                                                tmpC.setValue("" + HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(params.getString("propertyValue")))));
                                            } else {
                                                tmpC.setValue(params.getString("propertyValue"));
                                            }


                                        }
                                        tmpC.setCompareSymbol(params.getString("compareType"));
                                        tmpC.setImageUrl(params.getString("productImage"));
                                        tmpC.setPropertyType(1);
                                        tmpC.setUri(uri);

                                        tcaConditionOrTriggerList.add(tmpC);

                                    } else if (uri.equals("condition/ilop/weather/sunstatus")) {

                                        // Weather conditions are mapped straight from params onto
                                        // the matching class by field name. The uri is then set
                                        // because params does not carry it.
                                        AtmosphereSunAction atmosphereSunAction = JSON.parseObject(condition.getJSONObject("params").toJSONString(), AtmosphereSunAction.class);
                                        atmosphereSunAction.setUri(uri);
                                        tcaConditionOrTriggerList.add(atmosphereSunAction);

                                    } else if (uri.equals("condition/ilop/weather/humidity")) {

                                        // Humidity conditions are mapped the same way, with the
                                        // uri set afterwards.
                                        AtmosphereHumidityAction atmosphereHumidityAction = JSON.parseObject(condition.getJSONObject("params").toJSONString(), AtmosphereHumidityAction.class);
                                        atmosphereHumidityAction.setUri(uri);
                                        tcaConditionOrTriggerList.add(atmosphereHumidityAction);

                                    } else if (uri.equals("condition/ilop/weather/temperature")) {

                                        // Temperature conditions are mapped the same way, with the
                                        // uri set afterwards.
                                        AtmosphereTemperatureAction atmosphereTemperatureAction = JSON.parseObject(condition.getJSONObject("params").toJSONString(), AtmosphereTemperatureAction.class);
                                        atmosphereTemperatureAction.setUri(uri);
                                        tcaConditionOrTriggerList.add(atmosphereTemperatureAction);

                                    }
                                } catch (Exception e) {
                                    // Only this condition is dropped; the ones already added
                                    // remain in the list.
                                    e.printStackTrace();
                                    ILog.e(TAG, e.toString());
                                }
                            }

                        }
                    }


                    //数据可以填全后更新至UI
                    if (!isAllActionHsValid) {
                        // Checked in this order. No valid action (also when there are no actions)
                        // shows success plus allActionInvalid. Otherwise, any invalid action shows
                        // success plus automationInvalid. Otherwise, a scene that is neither valid
                        // nor oldScene also gets automationInvalid. Only the remaining case is a
                        // plain success. Example: statuses "1" and "2" take the second branch.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getAutomationInfoSuccess();
                                view.allActionInvalid();
                            }
                        });

                    } else {
                        if (isOneActionHsInvalid) {
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.getAutomationInfoSuccess();
                                    view.automationInvalid();
                                }
                            });

                        } else {
                            // This reads the scene given through setScene, so setScene must run
                            // before this response arrives.
                            if (!scene.valid && !scene.oldScene) {
                                ThreadTools.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.getAutomationInfoSuccess();
                                        view.automationInvalid();
                                    }
                                });


                            } else {
                                ThreadTools.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.getAutomationInfoSuccess();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // A non-200 code or null data ends here. The null check skips the update when
                    // the view is gone.
                    ThreadTools.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (view != null) {
                                view.getAutomationInfoFail();
                            }
                        }
                    });

                }
            }

            // A transport failure reports the same failure callback as a bad response.
            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (view != null) {
                            view.getAutomationInfoFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the scene whose id delAutomation deletes and whose valid and oldScene flags
     * getAutomationInfo checks.
     */
    @Override
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Shows loading, then fetches the device's abilities with its TSL. The type argument is passed
     * back unchanged on success, so the view can tell which request answered. The adapter is built
     * with the application context from Util.
     */
    @Override
    public void getDeviceTsl(String iotId, int type) {
        view.showLoading();
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, type, new IoTCallbackAdapter<ThingAbilityWithTsl>(Util.getApplication()) {

            @Override
            protected void onResponse(ThingAbilityWithTsl thingAbilityWithTsl) {
                view.getDeviceTslSuccess(thingAbilityWithTsl, type);
            }

            // The adapter's own failure handling runs first, then the view is told the fetch
            // failed.
            @Override
            public void onFailureOverrideThis(Exception e) {
                super.onFailureOverrideThis(e);

                view.getDeviceTslFail();
            }
        });
    }

    /**
     * Deletes the scene by the id of the stored scene, so setScene must have been called. A 200
     * code reports success. Any other code passes the server message to delAutomationFail, and a
     * transport failure passes null.
     */
    @Override
    public void delAutomation() {
        IntelligenceRepository.getInstance().deleteScene(scene.id, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel result) {
                if (result.code == 200) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.delAutomationSuccess();
                            }
                        }
                    });

                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.delAutomationFail(result.message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.delAutomationFail(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * saveAndcheck builds the SceneInfo from the current lists, or returns null. On null nothing
     * else happens and no loading is shown. Otherwise the scene is updated: a 200 code reports
     * success, another code passes localizedMsg to upDataAutomationFail, and a transport failure
     * passes null.
     */
    @Override
    public void saveAutomation() {
        SceneInfo sceneInfo = saveAndcheck();
        if (sceneInfo != null) {
            view.showLoading();
            IntelligenceRepository.getInstance().updateScene(sceneInfo, new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {

                    if (result.code == 200) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.upDataAutomationSuccess();
                                }
                            }
                        });

                    } else {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.upDataAutomationFail(result.localizedMsg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.upDataAutomationFail(null);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Hook called by the base presenter; it only forwards the sun-and-time exclusion notice to the
     * view.
     */
    @Override
    protected void showSunAndTimeExclusion() {
        view.showSunAndTimeExclusion();
    }

}
