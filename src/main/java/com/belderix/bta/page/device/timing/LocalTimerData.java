/*
 * Converts a device's LocalTimer property between JSON and a list of LocalTimer objects. fromJSON
 * and fromSubEvent parse a query response or an event through the private parseLocalTimer, which
 * maps the known timer keys to fields and keeps other keys as properties. toJSON uses the public
 * parseLocalTimer to write them back, shaped by the shared properties data held by LocalTimingApi.
 */
package com.belderix.bta.page.device.timing;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalTimerData {
    /**
     * Timers in the order they appear in the LocalTimer value array; empty until parseLocalTimer
     * fills it.
     */
    List<LocalTimer> items = new ArrayList<>();

    LocalTimerData() {

    }

    /**
     * Three outcomes: a code other than 200 gives an empty LocalTimerData, a 200 response gives
     * the parsed timers, and any exception, such as a missing code unboxed from null, gives null.
     */
    static LocalTimerData fromJSON(String dataStr){
        LocalTimerData data = new LocalTimerData();

        try {
            JSONObject root = JSON.parseObject(dataStr);
            int code = root.getInteger("code");
            if(code != 200){
                return data;
            }

            JSONObject dataValue = root.getJSONObject("data");
            parseLocalTimer(dataValue, data);
            return data;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Expects the timers under items.LocalTimer; an absent LocalTimer returns null rather than
     * empty data, and a missing items object throws, which also yields null.
     */
    static LocalTimerData fromSubEvent(String dataStr){
        LocalTimerData data = new LocalTimerData();
        try {
            JSONObject root = JSON.parseObject(dataStr);
            JSONObject eventValue = root.getJSONObject("items");
            JSONObject localTimer = eventValue.getJSONObject("LocalTimer");
            if(localTimer == null){
                return null;
            }
            parseLocalTimer(root.getJSONObject("items"), data);
            return data;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Values are cast straight from the parsed JSON, so a value of another type, such as a string
     * Enable, throws ClassCastException, which both callers turn into a null result.
     */
    private static void parseLocalTimer(JSONObject itemContent, LocalTimerData targetData){
        for (String key: itemContent.keySet()) {
            if(key.equals("LocalTimer")){
                JSONObject item = itemContent.getJSONObject(key);
                JSONArray itemValue = item.getJSONArray("value");
                for (int i=0;i< itemValue.size(); i++) {
                    JSONObject valueItem = itemValue.getJSONObject(i);
                    LocalTimer timerObject = new LocalTimer();
                    for (String subKey: valueItem.keySet()) {
                        if(subKey.equals("Timer")){
                            timerObject.timer = (String)valueItem.get(subKey);

                        }else if(subKey.equals("Enable")){
                            timerObject.enable = (int)valueItem.get(subKey);

                        }else if(subKey.equals("IsValid")){
                            timerObject.valid = (int)valueItem.get(subKey);

                        }else if(subKey.equals("Targets")){
                            timerObject.targets = (String)valueItem.get(subKey);

                        }else if(subKey.equals("TimezoneOffset")){
                            //时区
                            timerObject.timezoneOffset = (int)valueItem.get(subKey);

                        }else{
                            // Any other key, normally a device property the timer sets, lands
                            // here; these keys later become the Targets list when serializing.
                            timerObject.property.put(subKey, valueItem.get(subKey));
                        }
                    }
                    targetData.items.add(timerObject);
                }
            }
        }
    }

    static String toJSON(String iotId, LocalTimerData data){
        JSONObject root = new JSONObject();

        root.put("iotId", iotId);

        JSONObject jsonObject = parseLocalTimer(data);
        root.put("items", jsonObject);
        return root.toJSONString();
    }

    public static JSONObject parseLocalTimer(LocalTimerData data){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        for (LocalTimer changeTimer:data.items) {
            JSONObject valueItem = new JSONObject();
            List<String> targetsArr = new ArrayList<>();
            // Property keys are copied first so the fixed keys written below replace any property
            // sharing their name.
            for (String subKey: changeTimer.property.keySet()) {
                valueItem.put(subKey,  changeTimer.property.get(subKey));
                targetsArr.add(subKey);
            }

            String targets = "";
            if(targetsArr.size() > 0){
                // Targets is rebuilt from the property keys in HashMap order, so properties
                // PowerSwitch and LightSwitch give a two-name comma list in no fixed order; the
                // parsed targets field is not used.
                targets = TextUtils.join(",",targetsArr);
            }
            valueItem.put("Timer", changeTimer.timer);
            valueItem.put("Enable", changeTimer.enable);
            valueItem.put("IsValid", changeTimer.valid);
            if(LocalTimingApi.getInstance().getPropertiesData().hasTarget){
                valueItem.put("Targets", targets);
            }
            if(LocalTimingApi.getInstance().getPropertiesData().hasTimezone){
                valueItem.put("TimezoneOffset", changeTimer.timezoneOffset);
            }

            // Each declared property absent from the item gets a default. bool and enum get 0.
            // int, float and double get the spec "min", or 0 without one: a min of "16" gives 16.
            // float and double keep a decimal min such as "0.5" as written.
            for (PropertiesData.Property property : LocalTimingApi.getInstance().getPropertiesData().list) {
                if (valueItem.containsKey(property.identifier))
                    continue;
                String miniValue = property.specs.get("min");
                if (miniValue == null)
                    miniValue = "0";
                // Property types other than bool, enum, int, float and double match no branch and
                // are left out of the item.
                if ("bool".equals(property.type) || "enum".equals(property.type)) {
                    valueItem.put(property.identifier, Integer.valueOf(0));
                } else if ("int".equals(property.type)) {
                    // A min that is not a whole number, such as "0.5", makes parseInt throw
                    // NumberFormatException out of this method.
                    valueItem.put(property.identifier, Integer.valueOf(Integer.parseInt(miniValue)));
                } else if ("float".equals(property.type) || "double".equals(property.type)) {
                    valueItem.put(property.identifier, new BigDecimal(miniValue));
                }
            }

            jsonArray.add(valueItem);
        }
        jsonObject.put("LocalTimer", jsonArray);
        return  jsonObject;
    }


    static class LocalTimer{
        String timer = "";
        int enable = 0;
        int valid = 0;
        /**
         * -1 stays when the parsed timer had no TimezoneOffset, and is written back as is when
         * hasTimezone is set.
         */
        int timezoneOffset = -1;
        String targets = "";
        Map<String, Object> property = new HashMap<>();
    }
}
