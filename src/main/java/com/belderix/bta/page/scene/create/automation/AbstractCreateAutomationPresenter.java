/*
 * Collects an automation's conditions or triggers and its actions as TCA items and turns them into
 * a SceneInfo for saving. The view adds items through addConditionOrTrigger and addTcaAction,
 * edits them in place by index with editCondition and editAction, and sets the name and the
 * all/any mode. saveAndcheck checks that both lists have items and calls dataAssembly, which
 * converts each TCA into an Action tagged with a SceneActionUri, applies the mode rules, rejects
 * items whose status is "0" or "2", and serializes both Action lists to JSON arrays. Every
 * rejection shows a message and returns null.
 */
package com.belderix.bta.page.scene.create.automation;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.ILog;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.create.SceneActionUri;
import com.belderix.bta.page.scene.data.Action;
import com.belderix.bta.page.scene.data.ActionDeviceInvokeService;
import com.belderix.bta.page.scene.data.ActionDeviceProperty;
import com.belderix.bta.page.scene.data.ActionSceneTrigger;
import com.belderix.bta.page.scene.data.ConditionDeviceProperty;
import com.belderix.bta.page.scene.data.ConditionTime;
import com.belderix.bta.page.scene.data.ConditionTimeRange;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.data.scene.TimePeriodAction;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.page.scene.utils.TimeUtil;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.HSVutils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class AbstractCreateAutomationPresenter<T extends BaseCreateView> extends BasePresenterImpl implements CreateAutomationContract.Presenter {
    protected static final String TAG = "AbstractCreateAutomationPresenter";

    /**
     * Both lists are live: the getters return them directly, and dataAssembly may rewrite a
     * TimeAction's cron and timezone inside the first list.
     */
    protected List<TCA> tcaConditionOrTriggerList=new ArrayList<>();
    protected List<TCA> tcaActionList=new ArrayList<>();

    // 65584: 满足全部条件(all), 65585: 满足任一条件(any)
    protected int tcaType= 65584;
    /**
     * Copied into SceneInfo.name unchanged; null if upDataAutomationName was never called.
     */
    protected String automationName;

    /**
     * Used for toasts and for the chosen icon and colour; it must be set before saveAndcheck,
     * which dereferences it.
     */
    protected T view;
    /**
     * Set when an existing scene is edited; when null, dataAssembly treats the automation as new
     * and enables it.
     */
    protected Scene scene;

    @Override
    public void editAction(TCA tca, int i) {
        // The stored item at index i is cast to the class of tca, so both must be the same type;
        // fields are copied onto that stored object so its identity and other fields stay, and a
        // tca of any other type changes nothing.
        if(tca instanceof DeviceServiceAction){
            DeviceServiceAction item = (DeviceServiceAction) tca;
            //before 的数据是之前创建好了的 现在需要根据列表location 更改数据
            ( (DeviceServiceAction) getTcaActionList().get(i)).setParams(item.getParams());
        } else if (tca instanceof DevicePropertyAction) {
            DevicePropertyAction item = (DevicePropertyAction) tca;
            // Virtual button property actions also carry a nickname, image URL and image colour,
            // so those are copied before the value and description every property action takes.
            if (item.isVirtualButtonType()) {
                ((DevicePropertyAction) getTcaActionList().get(i)).setNickName(item.getNickName());
                ((DevicePropertyAction) getTcaActionList().get(i)).setImageUrl(item.getImageUrl());
                ((DevicePropertyAction) getTcaActionList().get(i)).setVirtualButtonImageColor(item.getVirtualButtonImageColor());
            }
            ((DevicePropertyAction) getTcaActionList().get(i)).setValue(item.getValue());
            ((DevicePropertyAction) getTcaActionList().get(i)).setValueDescription(item.getValueDescription());
        } else if (tca instanceof SceneAction) {
            SceneAction item = (SceneAction) tca;
            ((SceneAction) getTcaActionList().get(i)).setSceneId(item.getSceneId());
            ((SceneAction) getTcaActionList().get(i)).setName(item.getName());
            ((SceneAction) getTcaActionList().get(i)).setColor(item.getColor());
            ((SceneAction) getTcaActionList().get(i)).setIcon(item.getIcon());
        } else if (tca instanceof SmsAction) {
            SmsAction item = (SmsAction) tca;
            ((SmsAction) getTcaActionList().get(i)).setSmsContent(item.getSmsContent());
        }

    }

    @Override
    public void editCondition(TCA tca, int i) {
        // Same in-place copy as editAction, for conditions: value and description for device
        // properties, cron for time period and time items, and the compare, unit and location
        // fields of the weather items; other types are ignored.
        if(tca instanceof DevicePropertyAction){
            DevicePropertyAction item = (DevicePropertyAction) tca;
            ((DevicePropertyAction) getTcaConditionOrTriggerList().get(i)).setValue(item.getValue());
            ((DevicePropertyAction) getTcaConditionOrTriggerList().get(i)).setValueDescription(item.getValueDescription());

        }else if(tca instanceof TimePeriodAction){
            TimePeriodAction item = (TimePeriodAction) tca;
            ((TimePeriodAction) getTcaConditionOrTriggerList().get(i)).setCron(item.getCron());

        }else if(tca instanceof TimeAction){
            TimeAction item = (TimeAction) tca;
            ((TimeAction) getTcaConditionOrTriggerList().get(i)).setCron(item.getCron());

        } else if (tca instanceof AtmosphereSunAction) {
            AtmosphereSunAction item = (AtmosphereSunAction) tca;
            ((AtmosphereSunAction) getTcaConditionOrTriggerList().get(i)).setSunStatus(item.getSunStatus());
            ((AtmosphereSunAction) getTcaConditionOrTriggerList().get(i)).setLocationName(item.getLocationName());
            ((AtmosphereSunAction) getTcaConditionOrTriggerList().get(i)).setLocationId(item.getLocationId());

        } else if (tca instanceof AtmosphereHumidityAction) {
            AtmosphereHumidityAction item = (AtmosphereHumidityAction) tca;
            ((AtmosphereHumidityAction) getTcaConditionOrTriggerList().get(i)).setCompareType(item.getCompareType());
            ((AtmosphereHumidityAction) getTcaConditionOrTriggerList().get(i)).setCompareValue(item.getCompareValue());
            ((AtmosphereHumidityAction) getTcaConditionOrTriggerList().get(i)).setLocationName(item.getLocationName());
            ((AtmosphereHumidityAction) getTcaConditionOrTriggerList().get(i)).setLocationId(item.getLocationId());

        } else if (tca instanceof AtmosphereTemperatureAction) {
            AtmosphereTemperatureAction item = (AtmosphereTemperatureAction) tca;
            ((AtmosphereTemperatureAction) getTcaConditionOrTriggerList().get(i)).setCompareType(item.getCompareType());
            ((AtmosphereTemperatureAction) getTcaConditionOrTriggerList().get(i)).setCompareValue(item.getCompareValue());
            ((AtmosphereTemperatureAction) getTcaConditionOrTriggerList().get(i)).setUnitType(item.getUnitType());
            ((AtmosphereTemperatureAction) getTcaConditionOrTriggerList().get(i)).setLocationName(item.getLocationName());
            ((AtmosphereTemperatureAction) getTcaConditionOrTriggerList().get(i)).setLocationId(item.getLocationId());

        }


    }


    @Override
    public SceneInfo saveAndcheck() {
        SceneInfo sceneInfo = null;
        // A null or empty list stops the save with a toast and a null result; conditions are
        // checked first, so with both lists empty only the condition tip is shown.
        if(tcaConditionOrTriggerList==null || tcaConditionOrTriggerList.size()==0){
            view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_no_condition_tips));
        }else if (tcaActionList==null || tcaActionList.size()==0){
            view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_no_action_tips));
        }else {
            // Both branches make the same call; a tcaType other than 65584 or 65585 returns null
            // without any toast.
            if(tcaType==65585){
                sceneInfo=dataAssembly(tcaType);
            }else if (tcaType==65584){
                sceneInfo=dataAssembly(tcaType);
            }
        }
        return sceneInfo;
    }

    protected SceneInfo dataAssembly(int type){
        SceneInfo sceneInfo = new SceneInfo();
        List<Action> listCondition = new ArrayList<>();
        // Flags gathered over the condition loop for the all-mode checks after it: hasTimeRange
        // from time periods, hasTrigger from timers, hasSunTimer from sun status, hasCondition
        // from device properties and all three weather items.
        boolean hasTimeRange = false;
        boolean hasTrigger = false;
        boolean hasSunTimer = false;
        boolean hasCondition = false;

        for (int i = 0; i < tcaConditionOrTriggerList.size(); i++) {
            TCA tca=tcaConditionOrTriggerList.get(i);
            if(tca instanceof DevicePropertyAction){
                DevicePropertyAction propertyAction=(DevicePropertyAction)tca;
                // Only property type 1 becomes a condition; other device property items are logged
                // and left out of the payload without stopping the save.
                if(((DevicePropertyAction)tca).getPropertyType() == 1){
                    // A status of "2" or "0" aborts the whole assembly with a toast and null; the
                    // same check guards device and scene actions below.
                    if ("2".equals(propertyAction.getStatus()) || "0".equals(propertyAction.getStatus())) {
                        view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_condition_tips));
                        return null;
                    }
                    ConditionDeviceProperty conditionDeviceProperty=new ConditionDeviceProperty();
                    conditionDeviceProperty.setPropertyName(propertyAction.getIdentifier());
                    conditionDeviceProperty.setProductKey(propertyAction.getProductKey());
                    conditionDeviceProperty.setDeviceName(propertyAction.getDeviceName());
                    // An empty compare symbol falls back to "=="; then the HSV colour identifier
                    // has its stored value parsed as an int and converted through HSVutils, while
                    // other properties send the typed value. With a symbol set, the typed value is
                    // sent as is, even for the colour identifier.
                    if (TextUtils.isEmpty(propertyAction.getCompareSymbol())) {
                        conditionDeviceProperty.setCompareType("==");
                        if (propertyAction.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                            int intColor = HSVutils.hexToInt(HSVutils.toHSVHexSanOpcoder(Integer.valueOf(propertyAction.getValue())));
                            conditionDeviceProperty.setCompareValue(intColor);
                        } else {
                            conditionDeviceProperty.setCompareValue(propertyAction.getTypedValue());
                        }
                    } else {
                        conditionDeviceProperty.setCompareType(propertyAction.getCompareSymbol());
                        conditionDeviceProperty.setCompareValue(propertyAction.getTypedValue());
                    }

                    Action<ConditionDeviceProperty> action=new Action<>();
                    action.setParams(conditionDeviceProperty);
                    action.setUri(SceneActionUri.CONDITION_DEVICE_PROPERTY);
                    listCondition.add(action);
                    hasCondition = true;
                }else{
                    ALog.e(TAG,"暂只支持设备属性类型");
                }
            }else if(tca instanceof TimePeriodAction){
                // Time ranges are refused in any mode (65585) before anything is built, with a
                // toast and null.
                if (type==65585){
                    view.showToast(Util.getApplication().getString(R.string.scene_create_scene_any_time_range_tips));
                    return null;
                }
                TimePeriodAction timePeriodAction=(TimePeriodAction)tca;
                // If the cron cannot be converted the item is only logged and skipped, so
                // hasTimeRange stays unset; a missing timezone ID falls back to the device
                // default.
                ConditionTimeRange conditionTimeRange=Util.cronToConditionTimeRange(timePeriodAction.getCron());

                if(conditionTimeRange!=null){
                    if(!TextUtils.isEmpty(timePeriodAction.getTimezoneID())){
                        conditionTimeRange.setTimezoneID(timePeriodAction.getTimezoneID());
                    }else {
                        conditionTimeRange.setTimezoneID(TimeZone.getDefault().getID());
                    }

                    Action<ConditionTimeRange> action=new Action<>();
                    action.setParams(conditionTimeRange);
                    action.setUri(SceneActionUri.CONDITION_TIMERANGE_URI);
                    listCondition.add(action);
                    hasTimeRange = true;
                }else{
                    ILog.d(TAG,"时间段数据解析无效");
                }
            }else if(tca instanceof TimeAction){
                TimeAction timeAction=(TimeAction)tca;
                /*cron*/
                ConditionTime conditionTime=new ConditionTime();
                conditionTime.setCron(timeAction.getCron());
                conditionTime.setCronType(timeAction.getCronType());
                // Writes the default timezone back into the list item, so the parse below and
                // later saves use the same ID.
                if (TextUtils.isEmpty(timeAction.getTimezoneID())){
                    timeAction.setTimezoneID(TimeZone.getDefault().getID());
                }




                // A quartz cron is split on single spaces into seconds, minute, hour, day, month,
                // weekday and year; index 6 is read, so fewer than seven fields throws
                // ArrayIndexOutOfBoundsException. For example "0 30 8 5 3 ? Y" builds "Y-3-5
                // 8:30", parsed in the item's timezone.
                if (conditionTime.getCronType().equals("quartz_cron")){
                    String[] toArray=timeAction.getCron().split(" ");
                    /*cron 年*/
                    String cronYear=toArray[6];
                    /*cron 月*/
                    String cronMonth=toArray[4];
                    /*cron 日*/
                    String cronDay=toArray[3];
                    /*cron 时*/
                    String cronHour=toArray[2];
                    /*cron 分*/
                    String cronMinute=toArray[1];

                    String timerTimeString=String.format("%s-%s-%s %s:%s",cronYear,cronMonth,cronDay,cronHour,cronMinute);

                    try {
                        Date timerDate= TimeUtil.parseDate(timerTimeString,"yyyy-MM-dd HH:mm",TimeZone.getTimeZone(timeAction.getTimezoneID()));
                        if(timerDate!=null) {
                            long timerTime = timerDate.getTime();
                            //当前时间
                            long nowTime = new Date().getTime();
                            //当前时间字符串
                            String nowTimeString = TimeUtil.formatDate(nowTime, "yyyy-MM-dd HH:mm");
                            //当前时间Date
                            Date nowDate = TimeUtil.parseDate(nowTimeString, "yyyy-MM-dd HH:mm");
                            // Formatting and reparsing now in the default zone drops seconds and
                            // milliseconds, so a timer set for the current minute counts as past.
                            nowTime = nowDate.getTime();

                            // A one-off time at or before now moves to the same hour and minute on
                            // the next day, found by adding 86400000 ms (24 h) to now and
                            // formatting the result in the item's timezone.
                            if (timerTime <= nowTime) {
                                //明天的日期
                                String tomorrowString = TimeUtil.formatDate(nowTime + 86400000, "yyyy-MM-dd", TimeZone.getTimeZone(timeAction.getTimezoneID()));

                                /*
                                 * 修改时间为第二天定时器
                                 */
                                String tmYear=tomorrowString.split("-")[0];//年
                                String tmMonth=tomorrowString.split("-")[1];//月
                                String tmDay=tomorrowString.split("-")[2];//日
                                // Month and day lose their leading zero only when below 10, e.g.
                                // "03" becomes "3"; "10" is skipped by the check, so its zero is
                                // kept.
                                if (Integer.parseInt(tmMonth)<10){
                                    tmMonth=tmMonth.replace("0","");
                                }
                                if (Integer.parseInt(tmDay)<10){
                                    tmDay=tmDay.replace("0","");
                                }
                                // Rebuilt as "0 minute hour day month ? year". Both the list
                                // item's cron and the condition's cron are replaced here.
                                String tomorrowCron=String.format("0 %s %s %s %s ? %s",cronMinute,cronHour,tmDay,tmMonth,tmYear);

                                timeAction.setCron(tomorrowCron);
                                conditionTime.setCron(tomorrowCron);

                                ALog.d(TAG,tomorrowCron);
                            }
                        }
                    } catch (ParseException e) {
                        // A parse failure is only printed; the original cron is kept and the
                        // condition is still added.
                        e.printStackTrace();
                    }

                }


                // The item's timezone is always filled in by this point because of the fallback
                // above.
                conditionTime.setTimezoneID(timeAction.getTimezoneID());

                Action<ConditionTime> action=new Action<>();
                action.setParams(conditionTime);
                action.setUri(SceneActionUri.CONDITION_TIMER_URI);
                listCondition.add(action);
                // Timers set hasTrigger but not hasCondition, so in all mode a time range next to
                // timers alone is still rejected.
                hasTrigger = true;
            } else if (tca instanceof AtmosphereSunAction) {
                // Weather items are used directly as params, so their own fields are serialized as
                // the condition parameters; only the sun item sets hasSunTimer.
                AtmosphereSunAction action = (AtmosphereSunAction) tca;
                Action<AtmosphereSunAction> action1 = new Action<>();
                action1.setParams(action);
                action1.setUri(SceneActionUri.CONDITION_ILOP_WEATHER_SUNSTATUS);
                listCondition.add(action1);
                hasCondition = true;
                hasSunTimer = true;
            } else if (tca instanceof AtmosphereTemperatureAction) {
                AtmosphereTemperatureAction action = (AtmosphereTemperatureAction) tca;
                Action<AtmosphereTemperatureAction> action1 = new Action<>();
                action1.setParams(action);
                action1.setUri(SceneActionUri.CONDITION_ILOP_WEATHER_TEMPERATURE);
                listCondition.add(action1);
                hasCondition = true;
            } else if (tca instanceof AtmosphereHumidityAction) {
                AtmosphereHumidityAction action = (AtmosphereHumidityAction) tca;
                Action<AtmosphereHumidityAction> action1 = new Action<>();
                action1.setParams(action);
                action1.setUri(SceneActionUri.CONDITION_ILOP_WEATHER_HUMIDITY);
                listCondition.add(action1);
                hasCondition = true;
            } else{
                // Other condition types are logged and skipped instead of failing the save.
                ALog.e(TAG,"未支持的类型");
            }
        }
        // These rules apply only in all mode: a time range needs at least one device or weather
        // condition, and a sun condition cannot sit with a timer or time range; the subclass
        // reports the second case.
        if (type == 65584) {
            if (hasTimeRange && !hasCondition) {
                view.showToast(Util.getApplication().getString(R.string.scene_create_scene_any_time_range_no_device));
                return null;
            }

            if (hasSunTimer && (hasTrigger || hasTimeRange)) {
                showSunAndTimeExclusion();
                return null;
            }
        }

        List<Action> listAction=new ArrayList<>();

        // Actions keep list order; device service, device property and scene actions are rejected
        // on status "0" or "2", SMS actions are not checked, and other TCA types are dropped
        // without a message.
        for (int i = 0; i < tcaActionList.size(); i++) {
            TCA tca=tcaActionList.get(i);
            if(tca instanceof DeviceServiceAction){
                DeviceServiceAction sa=(DeviceServiceAction)tca;
                if ("2".equals(sa.getStatus()) || "0".equals(sa.getStatus())) {
                    view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_action_tips));
                    return null;
                }
                ActionDeviceInvokeService actionDeviceInvokeService=new ActionDeviceInvokeService();
                actionDeviceInvokeService.setIotId(sa.getIotId());
                actionDeviceInvokeService.setServiceArgs(sa.getParams());
                actionDeviceInvokeService.setServiceName(sa.getIdentifier());
                // ignoreRepeatedPropertyValue is false for every action built here: service,
                // property and message.
                actionDeviceInvokeService.setIgnoreRepeatedPropertyValue(false);

                Action action=new Action();
                action.setUri(SceneActionUri.ACTION_DEVICE_INVOKESERVICE);
                action.setParams(actionDeviceInvokeService);
                listAction.add(action);
            }else if(tca instanceof DevicePropertyAction){
                DevicePropertyAction deviceProperty=(DevicePropertyAction)tca;
                if ("2".equals(deviceProperty.getStatus()) || "0".equals(deviceProperty.getStatus())) {
                    view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_action_tips));
                    return null;
                }
                Action action=new Action();
                action.setUri(SceneActionUri.ACTION_DEVICE_SETPROPERTY);

                ActionDeviceProperty actionDeviceProperty=new ActionDeviceProperty();
                actionDeviceProperty.setIotId(deviceProperty.getIotId());
                actionDeviceProperty.setPropertyName(deviceProperty.getIdentifier());
                // The colour identifier gets the same HSVutils conversion as the condition path;
                // any other property sends its typed value.
                if (deviceProperty.getIdentifier().equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                    int intColor = HSVutils.hexToInt(HSVutils.toHSVHexSanOpcoder(Integer.valueOf(deviceProperty.getValue())));
                    actionDeviceProperty.setPropertyValue(intColor);
                } else {
                    actionDeviceProperty.setPropertyValue(deviceProperty.getTypedValue());
                }
                actionDeviceProperty.setIgnoreRepeatedPropertyValue(false);
                action.setParams(actionDeviceProperty);

                listAction.add(action);
            }else if(tca instanceof SmsAction){
                SmsAction sms=(SmsAction)tca;
                Action action=new Action();
                action.setUri(SceneActionUri.ACTION_MQ_SEND);
                // Params are built by hand as a JSON object holding customData.message,
                // ignoreRepeatedPropertyValue and msgTag, not with a params class.
                JSONObject customDataMessage=new JSONObject();
                customDataMessage.put("message",sms.getSmsContent());

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("customData", customDataMessage);
                paramsJson.put("ignoreRepeatedPropertyValue", false); // 重复发送执行动作
                paramsJson.put("msgTag", "IlopBusiness_CustomMsg");
                action.setParams(paramsJson);
                listAction.add(action);
            }else if(tca instanceof SceneAction){
                SceneAction scene=(SceneAction)tca;
                if ("2".equals(scene.getStatus()) || "0".equals(scene.getStatus())) {
                    view.showToast(Util.getApplication().getResources().getString(R.string.scene_create_scene_save_invalid_scene_action_tips));
                    return null;
                }
                ActionSceneTrigger actionSceneTrigger=new ActionSceneTrigger();
                actionSceneTrigger.setSceneId(scene.getSceneId());

                Action action=new Action();
                action.setUri(SceneActionUri.ACTION_SCENE_TRIGGER);
                action.setParams(actionSceneTrigger);

                listAction.add(action);
            }
        }

        // Any type other than 65584 is written as "any"; saveAndcheck only ever passes 65584 or
        // 65585.
        if(type==65584){
            sceneInfo.mode = "all";
        }else{
            sceneInfo.mode = "any";
        }
        sceneInfo.sceneType = "CA";
        sceneInfo.catalogId = "1";
        sceneInfo.iconColor = view.getChoiceColor();
        sceneInfo.icon = view.getChoiceIcon();
        sceneInfo.name = automationName;
        // An edited scene keeps its enable state and id, and an old scene is flagged for
        // rebinding; a new scene starts enabled.
        if (scene != null){
            sceneInfo.enable = scene.enable;
            sceneInfo.sceneId = scene.id;
            if (scene.oldScene) {
                sceneInfo.reBind = true;
            }
        }else {
            sceneInfo.enable = true;
        }

        // Both lists go through a fastjson string and back into JSONArray; the condition array can
        // be empty here if every condition item was skipped.
        sceneInfo.caConditions = JSONArray.parseArray(JSON.toJSONString(listCondition));

        // Only the action conversion is guarded; on an exception the stack trace is printed,
        // actions stays unassigned, and sceneInfo is still returned.
        try {
            sceneInfo.actions = JSONArray.parseArray(JSON.toJSONString(listAction));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sceneInfo;

    }

    /**
     * Called instead of a toast when all mode mixes a sun condition with time items; dataAssembly
     * then returns null.
     */
    protected abstract void showSunAndTimeExclusion();


    @Override
    public int getTCAType() {
        return tcaType;
    }

    @Override
    public void upDataTCAType(int type) {
        // Accepts any int; only 65584 and 65585 lead to a SceneInfo in saveAndcheck.
        tcaType=type;
    }

    @Override
    public void addConditionOrTrigger(TCA tca) {
        // Appends without a duplicate check, so the same TCA added twice becomes two conditions.
        tcaConditionOrTriggerList.add(tca);
    }

    @Override
    public List<TCA> getTcaConditionOrTriggerList() {
        return tcaConditionOrTriggerList;
    }

    @Override
    public List<TCA> getTcaActionList() {
        return tcaActionList;
    }


    @Override
    public void addTcaAction(TCA tca) {
        // Appends without a duplicate check; list order becomes the order of the saved actions.
        tcaActionList.add(tca);
    }

    @Override
    public void upDataAutomationName(String name) {
        // Read only when dataAssembly copies it into the SceneInfo.
        automationName=name;
    }
}
