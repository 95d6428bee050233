package belderix.sdk.ilop.belderix_component.ilop.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup;
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;

/**
 * Process-wide state of the mesh devices and groups of the current home: last heartbeat and
 * switch value per mesh uuid, the control groups by room, their master nodes by iotId.
 */
public class DeviceDataCenter {
    /** A mesh device silent for this long (ms) counts as offline. */
    public static final long HEART_BEAT_CHECK_PERIOD = 60 * 1000L;

    private static final DeviceDataCenter INSTANCE = new DeviceDataCenter();

    /** mesh uuid -> time of its last message (ms). */
    private final Map<String, Long> deviceHeatBeatMap = new ConcurrentHashMap<>();
    /** mesh uuid -> last "0100" (switch) value, e.g. "01". */
    private final Map<String, String> deviceSwitchMap = new ConcurrentHashMap<>();
    /** room id ("defaultRoom" when none) -> control groups in that room. */
    private final HashMap<String, ArrayList<MxDeviceGroup>> groupHashMap = new HashMap<>();
    /** iotId of a group's master device -> that node. */
    private final HashMap<String, MxGroupNode> groupMasterNodeHashMap = new HashMap<>();
    /** iotIds of every device that belongs to a group. */
    private final List<String> groupNodeIotIdList = new ArrayList<>();
    /** virtual button id -> button. */
    private final HashMap<String, VirtualBtnBean> virtualBtnMapHashMap = new HashMap<>();

    public static DeviceDataCenter getInstance() {
        return INSTANCE;
    }

    public boolean isDeviceOnline(String uuid) {
        if (uuid == null) {
            return false;
        }
        Long last = deviceHeatBeatMap.get(uuid.toUpperCase());
        if (last == null) {
            last = deviceHeatBeatMap.get(uuid);
        }
        return last != null && System.currentTimeMillis() - last < HEART_BEAT_CHECK_PERIOD;
    }

    public Map<String, Long> getDeviceHeatBeatMap() {
        return deviceHeatBeatMap;
    }

    public Map<String, String> getDeviceSwitchMap() {
        return deviceSwitchMap;
    }

    public HashMap<String, ArrayList<MxDeviceGroup>> getGroupHashMap() {
        return groupHashMap;
    }

    public HashMap<String, MxGroupNode> getGroupMasterNodeHashMap() {
        return groupMasterNodeHashMap;
    }

    public List<String> getGroupNodeIotIdList() {
        return groupNodeIotIdList;
    }

    public HashMap<String, VirtualBtnBean> getVirtualBtnMapHashMap() {
        return virtualBtnMapHashMap;
    }
}
