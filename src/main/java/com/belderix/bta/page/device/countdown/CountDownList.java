/*
 * Holds the timers of a device's CountDownList property: a Target string, a Contents string in
 * CountDown's comma and dash format, the parsed timers, and extra integer properties that sit
 * beside Target and Contents. parseFromProperties builds a live list from a property payload at
 * data.CountDownList.value and parses Contents into timers. parseFromTsl builds a template list
 * from a TSL description, one timer per bool member, with Target and Contents null. toJson
 * rebuilds the property value object, and the Parcel methods carry the whole object through an
 * Android Parcel.
 */
package com.belderix.bta.page.device.countdown;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.ILog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CountDownList implements Parcelable {

    public static final String TAG = "CountDownList";
    /**
     * Target value; null for lists built by parseFromTsl.
     */
    public String target;
    /**
     * Raw Contents text. It is not regenerated from list, so toJson writes this string even after
     * list has been changed.
     */
    public String contents;
    public ArrayList<CountDown> list = new ArrayList<>();
    /**
     * Extra integer keys found next to Target and Contents; from a TSL each bool member identifier
     * maps to 0.
     */
    public Map<String, Integer> standardProperties;
    private static final String CONTENTS_SERIALIZABLE_NAME = "Contents";
    private static final String TARGET_SERIALIZABLE_NAME = "Target";
    public static final String SERIALIZABLE_NAME = "CountDownList";

    /**
     * A null or empty contents gives an empty list, and any parse exception keeps the empty list
     * from the field initializer.
     */
    public CountDownList(String target, String contents, Map<String, Integer> standardProperties) {
        this.target = target;
        this.contents = contents;
        this.standardProperties = standardProperties;
        try {
            list = CountDown.parseFromContents(contents);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads in the same order writeToParcel writes: target, contents, timers, then the map size
     * followed by that many key and value pairs.
     */
    protected CountDownList(Parcel in) {
        target = in.readString();
        contents = in.readString();
        list = in.createTypedArrayList(CountDown.CREATOR);
        int size = in.readInt();
        standardProperties = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Integer value = (Integer) in.readValue(Integer.class.getClassLoader());
            standardProperties.put(key, value);
        }
    }

    /**
     * Expects JSON shaped like {"data":{"CountDownList":{"value":{"Target":...,"Contents":...}}}}.
     * It returns null when data or CountDownList is missing or empty, and when anything throws,
     * including a null argument or a missing value object.
     */
    public static CountDownList parseFromProperties(Object properties) {

        try {
            JSONObject object = (JSONObject) JSON.parse(properties.toString());
            JSONObject data = object.getJSONObject("data");

            if (data == null || data.isEmpty()) {
                return null;
            }

            JSONObject countDownListJs = data.getJSONObject(SERIALIZABLE_NAME);
            if (countDownListJs == null || countDownListJs.isEmpty()) {
                return null;
            }
            JSONObject value = countDownListJs.getJSONObject("value");
            String target = value.getString(TARGET_SERIALIZABLE_NAME);
            String contents = value.getString(CONTENTS_SERIALIZABLE_NAME);

            Map<String, Integer> standardProperties = new HashMap<>();
            // Example: a value of {"Target":"t","Contents":"c","PowerSwitch":1,"Mode":"x"} gives
            // the map {PowerSwitch=1}, because "x" fails Integer.parseInt and is dropped.
            for (Map.Entry<String, Object> valueItem : value.entrySet()) {
                if (!TARGET_SERIALIZABLE_NAME.equals(valueItem.getKey()) &&
                        !CONTENTS_SERIALIZABLE_NAME.equals(valueItem.getKey())) {
                    try {
                        // 额外的标准属性，与Target和Contents同级别，默认value为整型
                        standardProperties.put(valueItem.getKey(), Integer.parseInt(valueItem.getValue().toString()));
                    } catch (Exception ignored) {
                    }

                }
            }

            return new CountDownList(target, contents, standardProperties);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Unlike parseFromProperties, exceptions here are not caught. A null tsl, or a missing code
     * field (a null Integer being unboxed), throws NullPointerException to the caller.
     */
    public static CountDownList parseFromTsl(Object tsl) throws NullPointerException {


        //打印
        String tslStr = tsl.toString();
        // Logs the text in 1000-character chunks. A length of 2500 gives chunks [0,1000),
        // [1000,2000) and [2000,2500); a length of exactly 2000 also logs one empty chunk at
        // [2000,2000).
        for (int i = 0; i <= tslStr.length() / 1000; ++i) {
            int startIdx = i * 1000;
            int endIdx = (i + 1) * 1000;
            if (endIdx > tslStr.length()) {
                endIdx = tslStr.length();
            }
            ILog.d(TAG, tslStr.substring(startIdx, endIdx));
        }

        JSONObject tslJS = JSON.parseObject(tsl.toString());
        int code = tslJS.getInteger("code");
        // Any code other than 200 yields null.
        if (HttpURLConnection.HTTP_OK != code) {
            return null;
        }
        JSONObject data = tslJS.getJSONObject("data");
        JSONArray properties = data.getJSONArray("properties");
        if (properties == null || properties.isEmpty()) {
            ILog.d(TAG, "properties can't be empty in tsl");
            return null;
        }
        // Only the first property whose identifier is CountDownList is used.
        int index = -1;
        for (int i = 0; i < properties.size(); ++i) {
            JSONObject item = properties.getJSONObject(i);
            if (SERIALIZABLE_NAME.equals(item.getString("identifier"))) {
                index = i;
                break;
            }
        }
        if (-1 == index) {
            ILog.d(TAG, "CountDownList can't be empty in tsl");
            return null;
        }
        JSONObject countDown = properties.getJSONObject(index);
        JSONArray specs = countDown.getJSONObject("dataType").getJSONArray("specs");
        if (specs == null || specs.isEmpty()) {
            ILog.d(TAG, "specs can't be empty in tsl");
            return null;
        }
        ArrayList<CountDown> countDownList = new ArrayList<>();
        Map<String, Integer> standardProperties = new HashMap<>();
        for (int i = 0; i < specs.size(); ++i) {
            JSONObject specItem = specs.getJSONObject(i);
            // 因为contents是字符串类型，所以过滤掉
            String specType = specItem.getJSONObject("dataType").getString("type");
            if (!specType.equalsIgnoreCase("bool")) {
                continue;
            }

            // 跳过标准属性Target和Contents
            if (TARGET_SERIALIZABLE_NAME.equals(specItem.getString("identifier")) ||
                    CONTENTS_SERIALIZABLE_NAME.equals(specItem.getString("identifier"))) {
                continue;
            }

            // Each remaining bool member becomes one timer with its identifier, name, type and
            // switch labels, while isRunning keeps its default of 1, timeLeft is 0 and timestamp
            // is null.
            CountDown countDown1 = new CountDown();
            countDown1.identifier = specItem.getString("identifier");
            standardProperties.put(countDown1.identifier, 0);
            countDown1.name = specItem.getString("name");
            countDown1.type = specItem.getJSONObject("dataType").getString("type");
            // 只支持bool类型，遍历zero one字段读取开关显示名称

            Set<Map.Entry<String, Object>> set = specItem.getJSONObject("dataType").getJSONObject("specs").entrySet();
            // Entries whose key is not an integer are skipped without notice.
            for (Map.Entry<String, Object> entrySet : set) {
                try {
                    int key = Integer.parseInt(entrySet.getKey());
                    String value = entrySet.getValue().toString();
                    countDown1.specs.append(key, value);
                } catch (Exception ignored) {
                }
            }
            countDownList.add(countDown1);
        }

        // Built with null contents so the list starts empty, then replaced by the timers built
        // above.
        CountDownList countDownListRes = new CountDownList(null, null, standardProperties);
        countDownListRes.list = countDownList;
        return countDownListRes;
    }

    public static final Creator<CountDownList> CREATOR = new Creator<CountDownList>() {
        @Override
        public CountDownList createFromParcel(Parcel in) {
            return new CountDownList(in);
        }

        @Override
        public CountDownList[] newArray(int size) {
            return new CountDownList[size];
        }
    };

    /**
     * The list itself is not serialized; Contents comes from the contents field.
     * standardProperties must be non-null here, and its entries are added after Target and
     * Contents.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CONTENTS_SERIALIZABLE_NAME, contents);
        jsonObject.put(TARGET_SERIALIZABLE_NAME, target);
        // 处理其它标准属性
        for (Map.Entry entrySet : standardProperties.entrySet()) {
            jsonObject.put(entrySet.getKey().toString(), entrySet.getValue());
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList hands each timer to CountDown.writeToParcel. standardProperties must be
     * non-null because its size is written first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeString(contents);
        dest.writeTypedList(list);
        dest.writeInt(standardProperties.size());
        for (Map.Entry<String, Integer> entry : standardProperties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    /**
     * Shallow copy: the constructor parses contents again, but that list is then replaced by the
     * shared list, and standardProperties is shared as well.
     */
    public CountDownList copy() {
        CountDownList countDownList = new CountDownList(target, contents, standardProperties);
        countDownList.list = list;
        return countDownList;
    }


}
