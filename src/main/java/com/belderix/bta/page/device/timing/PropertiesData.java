/*
 * Parses a device model (TSL) JSON reply into the local timer's slot count and the list of
 * properties a timer can set. fromJSON scans the properties for the one whose identifier is
 * LocalTimer and reads its slot size and item specs. It also flags whether Targets and
 * TimezoneOffset exist, and keeps the remaining non-text, non-date fields except Enable, Timer and
 * IsValid.
 */
package com.belderix.bta.page.device.timing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PropertiesData {
    /**
     * Maximum slot count, taken from dataType.specs.size; stays 0 when no LocalTimer property is
     * found.
     */
    int size;
    /**
     * True when the timer item defines Targets, which lets a timer set only some properties.
     */
    boolean hasTarget = false;
    boolean hasTimezone = false;
    List<Property> list = new ArrayList<>();

    static PropertiesData fromJSON(String tslData) {
        PropertiesData data = new PropertiesData();
        try {
            JSONObject jsonObject = JSON.parseObject(tslData.toString());
            // A non-200 code yields empty data rather than null, so it is not treated as a parse
            // failure but as zero slots.
            if(jsonObject.getInteger("code") != 200) {
                return data;
            }
            JSONObject resultDataObject = jsonObject.getJSONObject("data");
            JSONArray propertiesArray = resultDataObject.getJSONArray("properties");
            for(int i = 0; i< propertiesArray.size(); i++) {
                final JSONObject tempObject = propertiesArray.getJSONObject(i);
                if(!"LocalTimer".equals(tempObject.getString("identifier"))) {
                    continue;
                }
                data.size = tempObject.getJSONObject("dataType").getJSONObject("specs").getInteger("size");
                JSONArray specsArray = tempObject.getJSONObject("dataType").getJSONObject("specs").getJSONObject("item").getJSONArray("specs");
                for(int j = 0; j < specsArray.size(); j++) {
                    final JSONObject specsTempObject = specsArray.getJSONObject(j);
                    final String identifier = specsTempObject.getString("identifier");
                    final String name = specsTempObject.getString("name");
                    final String type = specsTempObject.getJSONObject("dataType").getString("type");
                    final JSONObject jspecs = specsTempObject.getJSONObject("dataType").getJSONObject("specs");
                    Map<String, String> specs = new HashMap<String, String>();
                    // Every spec value is kept as a string, such as enum labels keyed by value or
                    // a unit entry.
                    for(String key : jspecs.keySet()){
                        specs.put(key, jspecs.getString(key));
                    }
                    if("Targets".equals(identifier)) {
                        data.hasTarget = true;
                    }
                    if("TimezoneOffset".equals(identifier)) {
                        data.hasTimezone = true;
                    }
                    // Control fields and text or date fields are left out, so only user-settable
                    // properties reach the list; the Targets and TimezoneOffset flags are set
                    // before this filter runs.
                    if(type.equals("text")
                            || type.equals("date")
                            || identifier.equals("Enable")
                            || identifier.equals("Timer")
                            || identifier.equals("IsValid")
                            || identifier.equals("TimezoneOffset")
                    ) {
                        continue;
                    }
                    Property item = new Property(identifier, type, name, specs);
                    data.list.add(item);
                }
            }
            return data;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One settable property: its identifier, data type name, display name and spec strings.
     */
    static class Property {
        String identifier;
        String type;
        String name;
        Map<String, String> specs;
        Property(String identifier, String type, String name, Map<String, String> specs) {
            this.identifier = identifier;
            this.type = type;
            this.name = name;
            this.specs = specs;
        }
    }
}
