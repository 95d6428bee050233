/*
 * Keeps the in-memory state of a scene being created: ThingAbilityWithTsl entries looked up by
 * product key and device type, plus two TCA lists, one for triggers or conditions and one for
 * actions. Callers add items with addTCAItem, passing TRIGGER_OR_CONDITION or ACTION, and read
 * them back through getters that return the live lists. editAction later overwrites selected
 * fields of an existing action, found by its index.
 */
package com.belderix.bta.page.scene.create;

import com.belderix.bta.page.scene.base.SceneBaseActivity;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.data.scene.TCA;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneBaseCreateActivity extends SceneBaseActivity {
    public static final String CREATE_SCENE_DATA_EXTRA_KEY = "CREATE_SCENE_DATA_EXTRA_KEY";
    public static final String CREATE_SCENE_DATA_KEY = "CREATE_SCENE_DATA_KEY";
    public static final int TRIGGER_OR_CONDITION = 0;
    /**
     * Values for the TCAType-marked parameter of addTCAItem; any other int falls through the
     * switch and adds nothing.
     */
    public static final int ACTION = 1;

    /**
     * Returned directly by getThingAbilityWithTslList, so callers share and can change this map.
     */
    private Map<String, ThingAbilityWithTsl> mThingAbilityWithTslMap = new HashMap<>();
    private List<TCA> mTriggerOrConditionList = new ArrayList<>();
    private List<TCA> mActionList = new ArrayList<>();

    public Map<String, ThingAbilityWithTsl> getThingAbilityWithTslList(){
        return mThingAbilityWithTslMap;
    }

    /**
     * Joins the two key parts, so productKey "pk" with deviceType 2 becomes "pk<>2"; add and find
     * must build the key the same way to match.
     */
    private static final String separator = "<>";
    public void addThingAbilityWithTsl(String productKey, int deviceType, ThingAbilityWithTsl thingAbilityWithTsl){
        mThingAbilityWithTslMap.put(productKey + separator + deviceType, thingAbilityWithTsl);
    }

    public ThingAbilityWithTsl findThingAbilityWithTsl(String productKey, int deviceType){
        return mThingAbilityWithTslMap.get(productKey + separator + deviceType);
    }

    public void addTCAItem(@TCAType int type, TCA tca){
        switch (type){
            case TRIGGER_OR_CONDITION:
                mTriggerOrConditionList.add(tca);
                break;
            case ACTION:
                mActionList.add(tca);
                break;
        }
    }

    public List<TCA> getTriggerList(){
        return mTriggerOrConditionList;
    }

    public List<TCA> getActionList(){
        return mActionList;
    }

    /**
     * Source-only marker for the TRIGGER_OR_CONDITION/ACTION argument; it lists no allowed values,
     * so nothing limits the int at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TCAType{

    }

    /**
     * 取action列表中对应位置的设备属性action
     * @param position tca列表对应位置下标
     * @return 不是设备属性action时返回null
     */
    public DevicePropertyAction getDeviceActionInTcaList(int position){
        // position must lie inside the action list or get throws; a non-property action at that
        // index gives null.
        if(mActionList != null && mActionList.get(position) instanceof DevicePropertyAction){
            DevicePropertyAction item = (DevicePropertyAction) mActionList.get(position);
            return  item;
        }
        return null;
    }

    /**
     * 更改action
     * @param tcaPosition action在集合中的location
     */
    public void editAction(TCA tca, int tcaPosition){
        // Copies the edited values onto the item already stored at tcaPosition instead of
        // replacing it, so the list keeps the same object; service actions take the new params,
        // property actions the new value and its description, and other TCA types change nothing.
        if(tca instanceof DeviceServiceAction){
            DeviceServiceAction item = (DeviceServiceAction) tca;
            //before 的数据是之前创建好了的 现在需要根据列表location 更改数据
            ((DeviceServiceAction) mActionList.get(tcaPosition)).setParams(item.getParams());
        }else if(tca instanceof DevicePropertyAction){
            DevicePropertyAction item = (DevicePropertyAction) tca;

            getDeviceActionInTcaList(tcaPosition).setValueDescription(item.getValueDescription());
            getDeviceActionInTcaList(tcaPosition).setValue(item.getValue());

        }
    }

}
