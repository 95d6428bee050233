/*
 * Stores and reads values in one private SharedPreferences file named "SpUtil", cached in a static
 * field after the first call. Primitive values go straight through the editor. Objects, lists and
 * maps are Java-serialized, Base64-encoded and kept as strings through putString. String and
 * object reads check an in-memory isSave flag, so their results can depend on whether putString
 * has run in this process, while the Force variants skip that check. Every write uses commit,
 * which writes synchronously.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 保存和获取数据的类
 */
public class SpUtil {

    /**
     * Created from the Context of the first getSp call and reused for every later call.
     */
    private static SharedPreferences sp;
    /**
     * Kept only in memory and false at each process start; only putString sets it. Until then,
     * a key that is not stored reads as "" from getString, even where a default is given.
     */
    private static boolean isSave = false;

    private static SharedPreferences getSp(Context context) {
        if (sp == null)
            sp = context.getSharedPreferences("SpUtil", Context.MODE_PRIVATE);
        return sp;
    }

    //保存简单数据
    public static void putString(Context context, String key, String data) {
        // Besides writing the value, this sets isSave, after which getString reads from the file
        // even for keys that were never stored.
        Editor editor = getSp(context).edit();
        editor.putString(key, data);
        editor.commit();
        isSave = true;
    }

    /**
     * Writes the same way as putString but leaves isSave unchanged.
     */
    public static void putForceString(Context context, String key, String data) {
        Editor editor = getSp(context).edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Both branches return "" for a missing key, so the isSave check makes no difference to the
     * result of this overload.
     */
    public static String getString(Context context, String key) {
        if (isSave || getSp(context).contains(key))
            return getSp(context).getString(key, "");
        else
            return "";
    }

    /**
     * While isSave is false and key is not stored, this returns "" rather than defaultStr.
     */
    public static String getString(Context context, String key, String defaultStr) {
        // Once isSave is true, a missing key returns defaultStr.
        if (isSave || getSp(context).contains(key))
            return getSp(context).getString(key, defaultStr);
        else
            return "";
    }

    /**
     * Reads straight from the file with no isSave check.
     */
    public static String getForceString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    //保存布尔值
    public static void putBoolean(Context context, String key, boolean data) {
        Editor editor = getSp(context).edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultData) {
        return getSp(context).getBoolean(key, defaultData);
    }

    //保存Long值
    public static void putLong(Context context, String key, long data) {
        Editor editor = getSp(context).edit();
        editor.putLong(key, data);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultData) {
        return getSp(context).getLong(key, defaultData);
    }

    //保存int值
    public static void putInt(Context context, String key, int data) {
        Editor editor = getSp(context).edit();
        editor.putInt(key, data);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultData) {
        return getSp(context).getInt(key, defaultData);
    }

    //保存对象
    public static <T extends Serializable> void putObject(Context context, String key, T obj) {
        // Serialization errors are printed and dropped, so the caller gets no sign that nothing
        // was stored.
        try {
            put(context, key, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取出对象
    public static <T extends Serializable> T getObject(Context context, String key) {
        try {
            // The cast to T is erased at run time, so a stored object of another type fails at the
            // caller's first typed use, not here.
            return (T) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //保存数组
    public static void putList(Context context, String key, List<? extends Serializable> list) {
        try {
            put(context, key, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取出数组
    public static <E extends Serializable> List<E> getList(Context context, String key) {
        try {
            return (List<E>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <E extends Serializable> List<E> getForceList(Context context, String key) {
        try {
            // Goes through getForce, so the isSave flag plays no part in this read.
            return (List<E>) getForce(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //保存Map
    public static <K extends Serializable, V extends Serializable> void putMap(Context context, String key, Map<K, V> map) {
        try {
            put(context, key, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取出Map
    public static <K extends Serializable, V extends Serializable> Map<K, V> getMap(Context context, String key) {
        try {
            return (Map<K, V>) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //保存对象
    private static void put(Context context, String key, Object obj) throws IOException {
        // A null object returns without writing, so any earlier value stored under key stays as it
        // was.
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj); // 将实体序列化
        String objStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)); // 将实体对象转换为字符串
        baos.close();
        oos.close();
        // Storing through putString also sets isSave.
        putString(context, key, objStr);
    }

    //取出对象
    private static Object get(Context context, String key) throws IOException, ClassNotFoundException {
        // Reads through getString, so a key that is not stored gives null.
        String objStr = getString(context, key);
        // An empty stored string also counts as absent and returns null.
        if (TextUtils.isEmpty(objStr)) {
            return null;
        }
        // A string that put did not produce can make decoding or readObject throw. The public
        // callers catch that and return null.
        byte[] buffer = Base64.decode(objStr.getBytes(), Base64.DEFAULT); // 将字符串转换为二进制字节数组
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object s = ois.readObject(); // 从字节数组中还原实体对象
        bais.close();
        ois.close();
        return s;
    }

    private static Object getForce(Context context, String key) throws IOException, ClassNotFoundException {
        String objStr = getForceString(context, key);
        if (TextUtils.isEmpty(objStr)) {
            return null;
        }
        byte[] buffer = Base64.decode(objStr.getBytes(), Base64.DEFAULT); // 将字符串转换为二进制字节数组
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object s = ois.readObject(); // 从字节数组中还原实体对象
        bais.close();
        ois.close();
        return s;
    }


    //根据实体类型删除键值对
    public static void remove(Context cxt, String key, Object object) {
        try {
            // Boolean keys are overwritten with false, and Integer or Float keys with the int -1,
            // rather than deleted. Any other object, including null, removes the key.
            if (object instanceof Boolean) {
                putBoolean(cxt, key, false);
            } else if (object instanceof Integer || object instanceof Float) {
                putInt(cxt, key, -1);
            } else {
                remove(cxt, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据key删除键值对
    public static void remove(Context cxt, String key) {
        SharedPreferences sp = getSp(cxt);
        Editor editor = sp.edit();
        // Commits only when the key exists, so removing an absent key writes nothing.
        if (sp.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    //清除当前SharedPreferences文件的所有数据
    public static void clean(Context cxt) {
        // Clears every key in the file, but isSave keeps its current value.
        getSp(cxt).edit().clear().commit();
    }
}
