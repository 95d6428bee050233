/*
 * Keeps one device's local timer slots in memory and writes changes back through the panel SDK.
 * init fetches the device model (TSL) and the current properties in parallel and waits for both.
 * It then pads, trims and sorts the slot list with handleLocalTimer and indexes the timer's
 * property definitions by identifier; later property pushes rerun the same step. Create, edit,
 * toggle and delete each work on a copy of the slot list and hand it to saveTimer, which sends it
 * to the device or a control group and copies it into the live list only on success. The remaining
 * helpers turn cron strings, repeat values and property values into display text.
 */
package com.belderix.bta.page.device.timing;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.belderix.bta.page.device.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class LocalTimingApi {

    public static final String TAG = "LocalTimingApi";

    private String iotid;
    private PanelDevice panelDevice;
    private PanelGroup panelGroup = null;
    private PropertyUpdateListener propertyUpdateListener;

    /**
     * Set by the two fetch callbacks on SDK threads and read after the latch wait in init; the
     * countDown/await pair makes these writes visible to the waiting thread.
     */
    private boolean localTimerResult;
    private boolean tslResult;

    /**
     * Property definitions keyed by identifier; cleared on each init and filled only after both
     * fetches succeed, so convertProperty finds nothing before that.
     */
    private Map<String, PropertiesData.Property> identifierProperty = new HashMap<>();
    PropertiesData propertiesData;
    LocalTimerData localTimerData;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and since it is shared,
     * each init replaces the previous device's data.
     */
    private static class SingletonHolder {
        private static final LocalTimingApi INSTANCE = new LocalTimingApi();
    }

    static LocalTimingApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * ThreeTen must be initialised with the application context before timezoneOffset resolves a
     * ZoneId.
     */
    private LocalTimingApi(){
        AndroidThreeTen.init(AApplication.getInstance());
    }

    void setPropertyUpdateListener(PropertyUpdateListener listener) {
        propertyUpdateListener = listener;
    }

    /**
     * Resets both data objects, the flags and the index before anything is fetched, so getters
     * return empty values until the fetch ends. The callback receives false when either fetch
     * fails or returns data that cannot be parsed.
     */
    void init(String iotid, InitCallback callback) {
        propertiesData = new PropertiesData();
        localTimerData = new LocalTimerData();
        localTimerResult = false;
        tslResult = false;
        identifierProperty.clear();

        this.iotid = iotid;
        this.panelDevice = new PanelDevice(iotid);
        this.panelDevice.init(null, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // The wait runs on a pool thread because await blocks until both SDK callbacks
                // have counted down.
                ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // One count per fetch; the order in which the two callbacks arrive does
                        // not matter.
                        final CountDownLatch countDownLatch = new CountDownLatch(2);

                        panelDevice.getTslByCache(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                // fromJSON returns null on a parse error, which is turned into a
                                // failed result here.
                                propertiesData = PropertiesData.fromJSON(o.toString());
                                tslResult = b;
                                if(propertiesData == null) {
                                    tslResult=false;
                                }
                                countDownLatch.countDown();
                            }
                        });

                        panelDevice.getProperties(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                localTimerData = LocalTimerData.fromJSON(o.toString());
                                localTimerResult = b;
                                if(localTimerData == null) {
                                    localTimerResult=false;
                                }
                                countDownLatch.countDown();
                            }
                        });

                        try {
                            countDownLatch.await();
                            // A failure is reported directly on this pool thread, while success is
                            // posted to the main thread below.
                            if(!tslResult || ! localTimerResult) {
                                callback.initStatus(false);
                                return;
                            }
                            // Runs before the index is built and before the callback fires, so
                            // callers see slots already padded to the model size and sorted.
                            handleLocalTimer();
                            for (PropertiesData.Property item : propertiesData.list) {
                                identifierProperty.put(item.identifier, item);
                            }

                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.initStatus(tslResult && localTimerResult);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Subscribed once per init; each matching push replaces the whole slot list.
                panelDevice.subAllEvents(new IPanelEventCallback() {

                    @Override
                    public void onNotify(String s, String s1, Object o) {
                        // Only pushes for the current device on the property-down topic are
                        // handled.
                        if(!s.equals(LocalTimingApi.this.iotid)) return;
                        if(!"/app/down/thing/properties".equals(s1)) return;
                        LocalTimerData temp = LocalTimerData.fromSubEvent(o.toString());
                        // Pushes are ignored when the last fetch left localTimerData or propertiesData null.
                        if(localTimerData == null || propertiesData == null) return;
                        if(temp == null) return;

                        // The pushed list replaces the old one outright and is padded, trimmed and
                        // sorted like the fetched one; the listener is called on the SDK's
                        // callback thread, not posted to the main thread.
                        localTimerData = temp;
                        handleLocalTimer();
                        if(propertyUpdateListener != null) {
                            propertyUpdateListener.onPropertyUpdate();
                        }
                    }
                }, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                    }
                });
            }
        });
    }

    /**
     * Pads the list with disabled, invalid slots up to the model's slot count, trims each slot's
     * property map to the names in targets, then puts valid slots first. Example: a size of 5 and
     * 3 fetched slots gives two padded slots.
     */
    private void handleLocalTimer() {
        while (localTimerData.items.size() < propertiesData.size) {
            LocalTimerData.LocalTimer localTimer = new LocalTimerData.LocalTimer();
            localTimer.enable = 0;
            localTimer.valid = 0;
            localTimerData.items.add(localTimer);
        }

        for(int i = 0; i < localTimerData.items.size(); ++i) {
            final LocalTimerData.LocalTimer item = localTimerData.items.get(i);
            // Slots with no targets keep their property map unchanged.
            if(TextUtils.isEmpty(item.targets)) continue;
            String [] items = item.targets.split(",");
            Map<String, Object> newProperty = new HashMap<>();
            for(String targetName : items) {
                // Names in targets without a value are dropped: targets "A,B" with only A set
                // leaves just A.
                if(item.property.get(targetName) != null) {
                    newProperty.put(targetName, item.property.get(targetName));
                }
            }
            item.property = newProperty;
        }

        // Descending by valid, so with values 0 and 1 every valid slot precedes every free one.
        // Collections.sort is stable, so equal slots keep their order, and the indexes used by
        // edit, toggle and delete refer to this order.
        Collections.sort(localTimerData.items, new Comparator<LocalTimerData.LocalTimer>() {

            @Override
            public int compare(LocalTimerData.LocalTimer o1, LocalTimerData.LocalTimer o2) {
                if(o1.valid > o2.valid) {
                    return -1;
                }else if(o1.valid < o2.valid) {
                    return 1;
                }else {
                    return 0;
                }
            }
        });
    }

    /**
     * Counts slots whose valid is 1, not the list length, which includes the padded free slots.
     */
    int getLocalTimerSize() {
        if(localTimerData == null)  return 0;
        int length = 0;
        for(LocalTimerData.LocalTimer localTimer : localTimerData.items) {
            if(localTimer.valid == 1) {
                length++;
            }
        }
        return length;
    }

    /**
     * Slot capacity read from the model; 0 before the model is loaded or when parsing failed.
     */
    int getLocalTimerMaxSize() {
        if(propertiesData == null) return 0;
        return propertiesData.size;
    }

    /**
     * Never returns null; an empty object is created and kept when needed.
     */
    LocalTimerData getLocalTimerData() {
        if(localTimerData == null) localTimerData = new LocalTimerData();
        return localTimerData;
    }

    PropertiesData getPropertiesData() {
        if(this.propertiesData == null) this.propertiesData = new PropertiesData();
        return this.propertiesData;
    }

    PropertiesData.Property getIdentifierProperty(String identifier) {
        return this.identifierProperty.get(identifier);
    }

    interface InitCallback {
        void initStatus(boolean success);
    }

    interface PropertyUpdateListener {
        void onPropertyUpdate();
    }

    /**
     * When the model declares Targets, a timer may set any subset of properties; otherwise every
     * listed property needs a non-null value. propertiesData must be non-null here.
     */
    boolean checkSaveData(LocalTimerData.LocalTimer data) {
        if(propertiesData.hasTarget) return true;
        for(PropertiesData.Property property : propertiesData.list) {
            if(data.property.get(property.identifier) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the minute and hour fields of a cron string: "30 7 * * 1" gives "07:30". Null or fewer
     * than two fields gives an empty string; non-numeric fields throw NumberFormatException.
     */
    String convertTime(String cron) {
        if(cron == null) return "";
        String [] item = cron.split(" ");
        if(item.length < 2) {
            return "";
        }
        int hour = Integer.parseInt(item[1]);
        int minute = Integer.parseInt(item[0]);

        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Builds a five-field cron with day-of-month and month left as *: ("30", "7", "1,2,3,4,5")
     * gives "30 7 * * 1,2,3,4,5".
     */
    String convert2Cron(String minute, String hour, String week) {
        return TextUtils.join(" ", new String[] {minute, hour, "*", "*", week});
    }

    /**
     * An empty cron, or one without exactly five fields, means run once with value "*"; otherwise
     * the fifth field is the repeat value and is named by convertRepeatValue2Name.
     */
    TimingCreateMode.NameValueItem convertCron2Repeat(Context context, String cron) {
        String once = context.getString(R.string.scene_execute_once);
        TimingCreateMode.NameValueItem item = new TimingCreateMode.NameValueItem();
        if(TextUtils.isEmpty(cron)) {
            item.name = once;
            item.value = "*";
            return item;
        }

        String [] segments = cron.split(" ");
        String repeatValue = "*";
        String name = once;
        if(segments.length == 5) {
            repeatValue = segments[4];
            name = convertRepeatValue2Name(context, repeatValue);
        }
        item.name = name;
        item.value = repeatValue;
        return item;
    }

    /**
     * Preset values must match exactly, so "5,4,3,2,1" falls to the custom branch and lists each
     * day. Custom output puts a space after each day, e.g. "1,3" gives Monday, a space, Wednesday
     * and a space; an unknown token adds only a space.
     */
    String convertRepeatValue2Name(Context context, String value) {
        String once = context.getString(R.string.scene_execute_once);

        if(TextUtils.isEmpty(value)) {
            return once;
        }

        String everyDay = context.getString(R.string.scene_everyday);
        String workDay = context.getString(R.string.scene_workday);
        String weekend = context.getString(R.string.scene_weekend);
        String customize = context.getString(R.string.scene_customize);
        StringBuilder name = new StringBuilder();
        if("*".equals(value)) {
            name = new StringBuilder(once);
        }else if("1,2,3,4,5,6,7".equals(value)) {
            name = new StringBuilder(everyDay);
        }else if("1,2,3,4,5".equals(value)) {
            name = new StringBuilder(workDay);
        }else if("6,7".equals(value)) {
            name = new StringBuilder(weekend);
        }else {
            String [] items = value.split(",");
            for(String week : items) {
                if("1".equals(week)) {
                    name.append(context.getString(R.string.scene_week_monday));
                }else if("2".equals(week)) {
                    name.append(context.getString(R.string.scene_week_tuesday));
                }else if("3".equals(week)) {
                    name.append(context.getString(R.string.scene_week_wednesday));
                }else if("4".equals(week)) {
                    name.append(context.getString(R.string.scene_week_thursday));
                }else if("5".equals(week)) {
                    name.append(context.getString(R.string.scene_week_friday));
                }else if("6".equals(week)) {
                    name.append(context.getString(R.string.scene_week_saturday));
                }else if("7".equals(week)) {
                    name.append(context.getString(R.string.scene_week_sunday));
                }
                name.append(" ");
            }
        }
        return name.toString();
    }

    private String convertPropertyValue(PropertiesData.Property item, Object value) {
        // bool and enum values map to their label through specs, keyed by the value's string form:
        // value 1 looks up "1", and a missing key returns null.
        if(item.type.equals("bool") || item.type.equals("enum")) {
            return item.specs.get(String.valueOf(value));
        } if(item.type.equals("int") || item.type.equals("float") || item.type.equals("double")) {
            String unit = item.specs.get("unit");
            if(unit == null) {
                unit = "";
            }
            if(value instanceof BigDecimal) {
                value = String.valueOf(((BigDecimal)value).setScale(2, BigDecimal.ROUND_HALF_UP));
            }else if(value instanceof Float) {
                value = String.valueOf(BigDecimal.valueOf((float)value).setScale(2, BigDecimal.ROUND_HALF_UP));
            }else if(value instanceof Double) {
                value = String.valueOf(BigDecimal.valueOf((double)value).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
            return value + unit;
        }
        // Any other type yields an empty value.
        return "";
    }

    /**
     * Each entry becomes "name value", and entries are joined by commas with the trailing comma
     * removed. The order follows the HashMap and is not fixed; identifiers missing from the index
     * are skipped.
     */
    String convertProperty(LocalTimerData.LocalTimer item) {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Object> entry : item.property.entrySet()) {
            PropertiesData.Property property = getIdentifierProperty(entry.getKey());
            if(property == null) continue;

            sb.append(property.name).append(" ").append(convertPropertyValue(property, entry.getValue())).append(",");
        }
        if(sb.toString().endsWith(",")) {
           sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        return sb.toString();
    }

    /**
     * Copies each slot and its property map one level deep, so edits on the copy leave the live
     * list untouched; the map values themselves are shared.
     */
    private static List<LocalTimerData.LocalTimer> copyItems(List<LocalTimerData.LocalTimer> items) {
        List<LocalTimerData.LocalTimer> copy = new ArrayList<>();
        for (LocalTimerData.LocalTimer item : items) {
            LocalTimerData.LocalTimer c = new LocalTimerData.LocalTimer();
            c.timer = item.timer;
            c.enable = item.enable;
            c.valid = item.valid;
            c.timezoneOffset = item.timezoneOffset;
            c.targets = item.targets;
            c.property = new HashMap<>(item.property);
            copy.add(c);
        }
        return copy;
    }

    /**
     * The list and its LocalTimer objects are copied, so localTimerData changes only when the save succeeds. Returns
     * false when every slot is valid. After the sort, the first free slot comes after all valid
     * ones.
     */
    boolean createLocalTimer(String controlGroupId, Map<String, Object> map, String repeat, IPanelCallback callback) {
        LocalTimerData tmp = new LocalTimerData();
        tmp.items = copyItems(localTimerData.items);
        for(LocalTimerData.LocalTimer item : tmp.items) {
            if(item.valid == 0) {
                item.valid = 1;
                item.enable = 1;
                item.timer = repeat;
                item.timezoneOffset = timezoneOffset();
                item.property.clear();
                for(String key : map.keySet()) {
                    // requireNonNull throws on a null value before anything is sent.
                    item.property.put(key, Objects.requireNonNull(map.get(key)));
                }
                // Only the first free slot is filled; the method returns right after starting the
                // save.
                saveTimer(controlGroupId, tmp, callback);
                return true;
            }
        }
        return false;
    }

    /**
     * index points into the sorted live list, and an out-of-range index throws
     * IndexOutOfBoundsException. The slot is marked valid and enabled even if it was free.
     */
    void editLocalTimer(String controlGroupId, int index, Map<String, Object> map, String repeat, IPanelCallback callback) {
        LocalTimerData tmp = new LocalTimerData();
        tmp.items = copyItems(localTimerData.items);
        LocalTimerData.LocalTimer item = tmp.items.get(index);
        item.valid = 1;
        item.enable = 1;
        item.timer = repeat;
        item.timezoneOffset = timezoneOffset();
        item.property.clear();
        for(String key : map.keySet()) {
            item.property.put(key, Objects.requireNonNull(map.get(key)));
        }
        saveTimer(controlGroupId, tmp, callback);
    }

    /**
     * Current UTC offset of the default zone in seconds, e.g. 28800 for UTC+8; 0 if the zone
     * cannot be resolved.
     */
    private int timezoneOffset() {
        try {
            Instant instant = Instant.now();
            TimeZone tz = new GregorianCalendar().getTimeZone();
            ZoneId zone = ZoneId.of(tz.getID());
            ZonedDateTime zdt = instant.atZone(zone);
            int seconds = zdt.getOffset().getTotalSeconds();
            ALog.d(TAG,"timezoneOffset(): ZoneId:" + tz.getID() + ", getTotalSeconds: " + seconds);
            return seconds;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Flips enable on the copy; any value other than 1 becomes 1. Returns without calling back
     * when no data exists.
     */
    void triggerLocalTimer(String controlGroupId, int index, IPanelCallback callback) {
        if(localTimerData == null) return;
        LocalTimerData tmp = new LocalTimerData();
        tmp.items = copyItems(localTimerData.items);
        LocalTimerData.LocalTimer item = tmp.items.get(index);
        item.enable = item.enable == 1 ? 0 : 1;

        saveTimer(controlGroupId, tmp, callback);
    }

    /**
     * Frees the slot by clearing valid and enable; its timer and properties stay in the saved
     * data. The list is not re-sorted here, so the freed slot keeps its position until the next
     * handleLocalTimer run.
     */
    void delLocalTimer(String controlGroupId, int index, IPanelCallback callback) {
        if(localTimerData == null) return;
        LocalTimerData tmp = new LocalTimerData();
        tmp.items = copyItems(localTimerData.items);
        LocalTimerData.LocalTimer item = tmp.items.get(index);
        item.enable = 0;
        item.valid = 0;

        saveTimer(controlGroupId, tmp, callback);
    }

    /**
     * An empty, null or "null" group id sends the list to the single device; any other id sends it
     * to the control group. Both paths copy the saved slots into the live list only when the SDK
     * reports success, and both post the result to the main thread.
     */
    private void saveTimer(String controlGroupId, LocalTimerData tmpLocalTimerData, IPanelCallback panelCallback) {
        if (controlGroupId == null || controlGroupId.length() == 0 || "null".equals(controlGroupId)) {
            panelDevice.setProperties(LocalTimerData.toJSON(iotid, tmpLocalTimerData), new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    if(b) {
                        // Collections.copy overwrites element by element into the live list, which
                        // then holds the copy's slot objects; the copy was made from this list
                        // with the same length.
                        Collections.copy(localTimerData.items, tmpLocalTimerData.items);
                    }
                    if(panelCallback !=null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                panelCallback.onComplete(b, o);
                            }
                        });
                    }
                }
            });
        } else {
            try {
                // One PanelGroup is kept and retargeted with setGroupId instead of being rebuilt
                // for each save.
                if (panelGroup == null) {
                    panelGroup = new PanelGroup(controlGroupId);
                } else {
                    panelGroup.setGroupId(controlGroupId);
                }

                Map<String, Object> tmp = new HashMap<>();
                tmp.put("controlGroupId", controlGroupId);
                // The payload is an object with controlGroupId and items, where items are built
                // from the copied slots.
                tmp.put("items", LocalTimerData.parseLocalTimer(tmpLocalTimerData));
                panelGroup.setGroupProperties(JSON.toJSONString(tmp), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        if(b) {
                            Collections.copy(localTimerData.items, tmpLocalTimerData.items);
                        }
                        if(panelCallback !=null) {
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    panelCallback.onComplete(b, o);
                                }
                            });
                        }
                    }
                }, null);
                
            } catch (Exception e) {
                // Errors on this path reach the callback synchronously on the calling thread,
                // unlike the posted SDK results.
                if(panelCallback != null) panelCallback.onComplete(false, e.getLocalizedMessage());
            }
        }
    }
}
