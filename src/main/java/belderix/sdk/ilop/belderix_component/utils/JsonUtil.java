package belderix.sdk.ilop.belderix_component.utils;

import com.google.gson.Gson;

/**
 * JSON text to and from objects (Gson).
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String string(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Throws on malformed JSON; a null or empty text gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Like fromJson, but malformed JSON gives null instead of throwing.
     */
    public static <T> T object(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
