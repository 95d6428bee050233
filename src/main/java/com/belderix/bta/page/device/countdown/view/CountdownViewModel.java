/*
 * Builds and sends countdown settings for one device. merge lines up the thing-model countdown
 * entries with the values the device reports, matching them by identifier. updateCountDownList
 * works on a copy of the held list and rebuilds its comma-joined contents string with the new
 * entry first. setProperties then wraps that list as the "CountDownList" item and sends it through
 * the PanelDevice that the constructor creates. The result comes back through Callback.
 */
package com.belderix.bta.page.device.countdown.view;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.countdown.CountDown;
import com.belderix.bta.page.device.countdown.CountDownList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountdownViewModel {

    public static final String TAG = "CountdownViewModel";

    private final PanelDevice panelDevice;
    private final String iotId;

    private CountDownList countDownList;

    /**
     * The list passed in becomes the base that every updateCountDownList call copies from, and
     * this field is never reassigned here.
     */
    CountdownViewModel(String iotId, CountDownList countDownList) {
        this.iotId = iotId;
        this.countDownList = countDownList;
        ILog.d(TAG, "iotId: " + iotId);
        ILog.d(TAG, "countDownList: " + JSON.toJSONString(countDownList));
        panelDevice = new PanelDevice(iotId);
    }

    /**
     * 合并属性到物模型
     */
    public static ArrayList<CountDown> merge(CountDownList tsl, CountDownList property) {
        // A null thing model gives an empty list. A null property list returns the thing model's
        // own list object, not a new list.
        if (tsl == null) {
            return new ArrayList<>();
        }
        if (property == null) {
            return tsl.list;
        }

        // The result follows the thing model's order, and reported entries whose identifier is not
        // in the thing model are left out. For example, model [A, B] and reported [B] give [model
        // A, reported B].
        ArrayList<CountDown> arr = new ArrayList<>();
        // 按照物模型一一合并
        for (int i = 0; i < tsl.list.size(); i++) {
            CountDown countDown = tsl.list.get(i);
            boolean merged = false;
            for (int j = 0; j < property.list.size(); j++) {
                CountDown data = property.list.get(j);
                if (!data.identifier.equals(countDown.identifier)) {
                    continue;
                }
                // The reported object itself is changed in place: it takes the model's name, type
                // and specs, and its other fields are kept.
                merged = true;
                // 合并属性
                data.name = countDown.name;
                data.type = countDown.type;
                data.specs = countDown.specs;
                arr.add(data);
                // Only the first reported entry with a matching identifier is used.
                break;
            }
            if (!merged) {
                // 属性列表中不存在则直接添加物模型中的属性数据
                arr.add(countDown);
            }
        }
        return arr;
    }

    /**
     * 创建倒计时
     * @param identity 功能标识符
     * @param contents 倒计时信息
     * @param callback 结果回调
     */
    void updateCountDownList(String identity, String contents, Callback callback) {

        // All changes go to the copy, so the held list's contents and target are not reassigned by
        // this method.
        CountDownList newCountDownList = this.countDownList.copy();
        String  oldContents = newCountDownList.contents;

        // 拆分成数组比较
        String[] oldContentsArr;
        // Null contents give no old entries. An empty string splits into [""], which has one part,
        // so it is dropped as out of date.
        if(oldContents !=null ){
            oldContentsArr = newCountDownList.contents.split(",");
        }else{
            oldContentsArr = new String[]{};
        }

        ILog.d(TAG, "oldContents: " + Arrays.toString(oldContentsArr));
        List<String> contentsArr = new ArrayList<>();
        // The new entry always comes first, ahead of any kept old entries.
        contentsArr.add(contents);
        // 保留未过期且不属于当前标识符的旧内容
        int len = oldContentsArr.length;
        for (int i = 0; i < len; i++) {
            String content = oldContentsArr[i];
            if (!isContentDeprecated(content)) {
                String oldIdentifier = content;
                // Only entries whose identifier part equals identity are dropped.
                // Example: old "A-1-2-3-4,B-5-6-7-8", identity "A" gives "<new>,B-5-6-7-8".
                if (oldIdentifier.startsWith(identity + "-")) {
                    continue;
                }
            contentsArr.add(oldIdentifier);
            }
        }
        // For example, kept entries ["<new>", "B-5-6-7-8"] join to "<new>,B-5-6-7-8".
        newCountDownList.contents = TextUtils.join(",", contentsArr.toArray());
        newCountDownList.target = identity;
        // The joined contents and the identity are passed along so the callback can report what
        // was sent.
        setProperties(newCountDownList.contents, identity, newCountDownList.toJson(), callback);
    }

    /**
     * 检查内容是否过期
     */
    private boolean isContentDeprecated(String content) {
        // An entry counts as current only if it has exactly five dash-separated parts. For
        // example, "A-1-2-3-4" is kept and "A-1-2" is dropped. A null entry throws and is also
        // treated as out of date.
        try {
            String[] s = content.split("-");
            return s.length != 5;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * The payload has the shape {"iotId": ..., "items": {"CountDownList": <list json>}}.
     */
    private void setProperties(String contents, String identity, JSONObject newCountDownList, Callback callback) {
        ILog.d(TAG, "newContents: " + newCountDownList);
        Map<String, Object> item = new HashMap<>(1);
        item.put("CountDownList", newCountDownList);
        Map<String, Object> obj = new HashMap<>(2);
        obj.put("iotId", iotId);
        obj.put("items", item);
        panelDevice.setProperties(JSON.toJSONString(obj), new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                if (callback == null) {
                    return;
                }
                try {
                    // A null or non-JSON result goes to onFailed(null), whatever the success flag
                    // says. Otherwise the flag picks between onCompleted and onFailed, and the
                    // failure message comes from "localizedMsg".
                    JSONObject data = JSON.parseObject(result.toString());
                    String errorMsg = data.getString("localizedMsg");
                    if (success) {
                        callback.onCompleted(contents, identity);
                        return;
                    }
                    callback.onFailed(errorMsg);
                } catch (Exception ignored) {
                    callback.onFailed(null);
                }
            }
        });
    }

    interface Callback {
        void onCompleted(String contents, String identity);

        void onFailed(String msg);
    }
}
