/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshTypeConverters: the Room
 * converters that store range lists as JSON text.
 */
package no.nordicsemi.android.meshprovisioner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each range as a JSON array of two-field objects, such as
 * [{"lowAddress":1,"highAddress":32767}], and gives null for a null list or text. Malformed text,
 * or an entry that lacks either field, throws IllegalArgumentException here.
 */
public class MeshTypeConverters {
    private static String toJson(List<int[]> pairs, String first, String second) {
        try {
            JSONArray array = new JSONArray();
            for (int[] pair : pairs) {
                array.put(new JSONObject().put(first, pair[0]).put(second, pair[1]));
            }
            return array.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<int[]> fromJson(String json, String first, String second) {
        List<int[]> pairs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                pairs.add(new int[]{o.getInt(first), o.getInt(second)});
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return pairs;
    }

    public static String allocatedUnicastRangeToJson(List<AllocatedUnicastRange> ranges) {
        if (ranges == null) {
            return null;
        }
        List<int[]> pairs = new ArrayList<>();
        for (AllocatedUnicastRange r : ranges) {
            pairs.add(new int[]{r.getLowAddress(), r.getHighAddress()});
        }
        return toJson(pairs, "lowAddress", "highAddress");
    }

    public static List<AllocatedUnicastRange> fromJsonToAllocatedUnicastRanges(String json) {
        if (json == null) {
            return null;
        }
        List<AllocatedUnicastRange> ranges = new ArrayList<>();
        for (int[] p : fromJson(json, "lowAddress", "highAddress")) {
            ranges.add(new AllocatedUnicastRange(p[0], p[1]));
        }
        return ranges;
    }

    public static String allocatedGroupRangeToJson(List<AllocatedGroupRange> ranges) {
        if (ranges == null) {
            return null;
        }
        List<int[]> pairs = new ArrayList<>();
        for (AllocatedGroupRange r : ranges) {
            pairs.add(new int[]{r.getLowAddress(), r.getHighAddress()});
        }
        return toJson(pairs, "lowAddress", "highAddress");
    }

    public static List<AllocatedGroupRange> fromJsonToAllocatedGroupRanges(String json) {
        if (json == null) {
            return null;
        }
        List<AllocatedGroupRange> ranges = new ArrayList<>();
        for (int[] p : fromJson(json, "lowAddress", "highAddress")) {
            ranges.add(new AllocatedGroupRange(p[0], p[1]));
        }
        return ranges;
    }

    public static String allocatedSceneRangeToJson(List<AllocatedSceneRange> ranges) {
        if (ranges == null) {
            return null;
        }
        List<int[]> pairs = new ArrayList<>();
        for (AllocatedSceneRange r : ranges) {
            pairs.add(new int[]{r.getFirstScene(), r.getLastScene()});
        }
        return toJson(pairs, "firstScene", "lastScene");
    }

    public static List<AllocatedSceneRange> fromJsonToAllocatedSceneRanges(String json) {
        if (json == null) {
            return null;
        }
        List<AllocatedSceneRange> ranges = new ArrayList<>();
        for (int[] p : fromJson(json, "firstScene", "lastScene")) {
            ranges.add(new AllocatedSceneRange(p[0], p[1]));
        }
        return ranges;
    }
}
