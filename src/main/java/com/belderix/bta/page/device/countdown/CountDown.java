/*
 * Models one countdown timer: the property it drives, the switch value to apply, a run flag, the
 * seconds left and a millisecond timestamp. Timers move through three formats. The first is a
 * compact dash-separated string, handled by toContentStr and parseFromContentStr, with
 * parseFromContents splitting a comma list. The second is a JSON metadata string, handled by
 * metadata and parseFromMetadata, which also carries name, type and specs. The third is an Android
 * Parcel. The compact string drops name, type and specs, so timers parsed from it start with empty
 * specs. currentTimeLeft works out the live remaining seconds from timeLeft and timestamp.
 */
package com.belderix.bta.page.device.countdown;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.ILog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class CountDown implements Parcelable {

    public static final String TAG = "CountDown";
    public static final int DEFAULT_TIME_SETTINGS = 5 * 60;
    public String identifier;
    public String name;
    /**
     * Key that currentSwitch looks up in specs to find the display string of the target switch
     * value.
     */
    public int powerSwitch;
    public String type;
    /**
     * Maps integer switch values to display names; copy() shares this same instance.
     */
    public SparseArray<String> specs;
    public int isRunning = 1;
    /**
     * Seconds remaining as of timestamp; currentTimeLeft subtracts the time elapsed since then.
     */
    public int timeLeft;
    /**
     * Epoch milliseconds as decimal text; a null or non-numeric value makes currentTimeLeft return
     * 0.
     */
    public String timestamp;


    public CountDown() {
        specs = new SparseArray<>();
    }

    /**
     * Must read in exactly the order writeToParcel writes: identifier, name, specs, type,
     * isRunning, timeLeft, powerSwitch, timestamp.
     */
    protected CountDown(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        specs = in.readSparseArray(String.class.getClassLoader());
        type = in.readString();
        isRunning = in.readInt();
        timeLeft = in.readInt();
        powerSwitch = in.readInt();
        timestamp = in.readString();
    }

    /**
     * Example: with timeLeft 300 and a timestamp 120500 ms in the past, pastSec is 120 and the
     * result is 180. A future timestamp, or one that fails to parse, gives 0.
     */
    public int currentTimeLeft() {
        try {
            long now = System.currentTimeMillis();
            long timeStampLong = Long.parseLong(timestamp);
            long pastMilliSec = now - timeStampLong;
            // Integer division truncates toward zero, so a timestamp up to 999 ms in the future
            // gives pastSec 0 and is not caught by the check below.
            int pastSec = (int) (pastMilliSec / 1000);

            if (pastSec < 0) {
                return 0;
            }

            // The local variable shadows the field and clamps to 0 once the timer has expired.
            int timeLeft = Math.max(0, this.timeLeft - pastSec);

            if (timeLeft == 0) {
                ILog.d(TAG, "timeStamp: " + timestamp + ", pastSec: " + pastMilliSec / 1000 + ", timeLeft: " + this.timeLeft);
            }

            return timeLeft;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null when specs is empty or has no entry for powerSwitch.
     */
    public String currentSwitch() {
        if (specs.size() == 0) {
            return null;
        } else
            return specs.get(powerSwitch, null);
    }

    //比较除了name，specs以外的参数（倒计时本身的参数），不要和name, specs一起比。
    public boolean attributeEquals(CountDown o) {

        // Returns false when o or its identifier is null. specs are compared only by size, never
        // by content, and a null o.specs matches only a null local specs. type and timestamp take
        // no part in the comparison.
        if (o == null || o.identifier == null) {
            return false;
        }
        boolean specsEquals = true;
        if (o.specs == null) {
            if (specs != null) {
                return false;
            }
        } else {
            if (o.specs.size() != specs.size()) {
                specsEquals = false;
            }
        }
        return o.identifier.equals(identifier) &&
                o.powerSwitch == powerSwitch &&
                o.timeLeft == timeLeft &&
                o.isRunning == isRunning &&
                specsEquals;
    }

    /**
     * Example: identifier PowerSwitch, powerSwitch 1, isRunning 1, timeLeft 300 and timestamp 5000
     * give PowerSwitch-1-1-300-5000. The string parses back only if the identifier contains no '-'
     * or ','.
     */
    public String toContentStr() {
        return identifier + '-' +
                powerSwitch + '-' +
                isRunning + '-' +
                timeLeft + '-' +
                timestamp;
    }

    /**
     * Returns null for empty input, for a field count other than five, or when a numeric field is
     * not an integer. The timestamp is not validated here, and name, type and specs stay unset.
     */
    static public CountDown parseFromContentStr(String contentStr) {

        if (TextUtils.isEmpty(contentStr)) {
            return null;
        }
        // String.split drops trailing empty parts, so an input such as a-1-1-300- yields four
        // parts and is rejected.
        String[] splitStr = contentStr.split("-");
        if (5 != splitStr.length) {
            return null;
        }
        try {
            CountDown timer = new CountDown();
            timer.identifier = splitStr[0];
            timer.powerSwitch = Integer.parseInt(splitStr[1]);
            timer.isRunning = Integer.parseInt(splitStr[2]);
            timer.timeLeft = Integer.parseInt(splitStr[3]);
            timer.timestamp = splitStr[4];
            return timer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entries that fail to parse are skipped without notice. The method never returns null; empty
     * or null input gives an empty list.
     */
    static ArrayList<CountDown> parseFromContents(String contents) {

        ArrayList<CountDown> res = new ArrayList<>();

        if (!TextUtils.isEmpty(contents)) {
            String[] splitStr = contents.split(",");
            for (String contentStr : splitStr) {
                CountDown timer = parseFromContentStr(contentStr);
                if (timer != null) {
                    res.add(timer);
                }
            }

        }
        return res;
    }

    public static final Creator<CountDown> CREATOR = new Creator<CountDown>() {
        @Override
        public CountDown createFromParcel(Parcel in) {
            return new CountDown(in);
        }

        @Override
        public CountDown[] newArray(int size) {
            return new CountDown[size];
        }
    };

    /**
     * fastjson serializes the object's fields, then specs is replaced with an object keyed by the
     * stringified integer keys, skipping null values; for example {0:Off,1:On} becomes
     * {"0":"Off","1":"On"}. Returns null if any step throws.
     */
    public String metadata() {
        try {
            JSONObject res = (JSONObject) JSON.toJSON(this);
            JSONObject specsObj = new JSONObject();
            for (int i = 0; i < specs.size(); ++i) {
                if (specs.valueAt(i) != null) {
                    specsObj.put(String.valueOf(specs.keyAt(i)), specs.valueAt(i));
                }
            }
            res.put("specs", specsObj);
            return res.toJSONString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inverse of metadata. A missing integer field makes getInteger return null, and unboxing it
     * throws; a missing specs object or null input also throws. Every such case is caught and
     * returns null.
     */
    public static CountDown parseFromMetadata(String metadata) {
        CountDown countDown = new CountDown();
        try {
            JSONObject jsObj = JSON.parseObject(metadata);
            countDown.identifier = jsObj.getString("identifier");
            countDown.timestamp = jsObj.getString("timestamp");
            countDown.powerSwitch = jsObj.getInteger("powerSwitch");
            countDown.timeLeft = jsObj.getInteger("timeLeft");
            countDown.isRunning = jsObj.getInteger("isRunning");
            countDown.type = jsObj.getString("type");
            countDown.name = jsObj.getString("name");
            JSONObject specsObj = jsObj.getJSONObject("specs");
            Set<Map.Entry<String, Object>> set = specsObj.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                int specsKey = Integer.parseInt(entry.getKey());
                // Values are turned into text with toString, so a numeric JSON value becomes its
                // decimal text.
                String specsVal = entry.getValue().toString();
                countDown.specs.put(specsKey, specsVal);
            }
        } catch (Exception e) {
            return null;
        }
        return countDown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeSparseArray(specs);
        dest.writeString(type);
        dest.writeInt(isRunning);
        dest.writeInt(timeLeft);
        dest.writeInt(powerSwitch);
        dest.writeString(timestamp);
    }

    /**
     * Shallow copy: specs is shared, so editing specs on the copy also changes the original.
     */
    public CountDown copy() {
        CountDown countDown = new CountDown();
        countDown.identifier = identifier;
        countDown.timeLeft = timeLeft;
        countDown.powerSwitch = powerSwitch;
        countDown.type = type;
        countDown.specs = specs;
        countDown.timestamp = timestamp;
        countDown.name = name;
        countDown.isRunning = isRunning;
        return countDown;
    }
}
