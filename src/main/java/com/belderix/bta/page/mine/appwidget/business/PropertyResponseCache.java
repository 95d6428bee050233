/*
 * Keeps at most ten property lists in memory, one per product key and device name pair, in a
 * single process-wide instance. Each method folds the two strings into the same int key, so put,
 * get and remove reach one entry only when given the same strings.
 */
package com.belderix.bta.page.mine.appwidget.business;

import android.util.LruCache;

import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;

public class PropertyResponseCache {
    /**
     * Volatile so that the double-checked locking below never hands another thread a reference
     * before construction has finished.
     */
    private static volatile PropertyResponseCache sInstance;
    /**
     * Default LruCache sizing counts each entry as one, so storing an eleventh distinct key evicts
     * the least recently used list.
     */
    private LruCache<Integer, ArrayList<PropertyBean>> cache = new LruCache<Integer, ArrayList<PropertyBean>>(10);

    public static PropertyResponseCache getsInstance() {
        if (sInstance == null) {
            synchronized (PropertyResponseCache.class) {
                if (sInstance == null) {
                    sInstance = new PropertyResponseCache();
                }
            }
        }
        return sInstance;
    }

    private PropertyResponseCache() {

    }


    public ArrayList<PropertyBean> remove(String productKey,String deviceName){
        // Key is the productKey hash plus 31 times the deviceName hash, with int overflow
        // wrapping; for example, hashes 5 and 2 give 5 + 62 = 67.
        int key = productKey.hashCode() + deviceName.hashCode() * 31;

        return cache.remove(key);
    }

    public ArrayList<PropertyBean> get(String productKey,String deviceName){
        int key = productKey.hashCode() + deviceName.hashCode() * 31;
        if (cache.get(key) != null)
            return cache.get(key);

        return null;
    }

    public void clear(){
        cache.evictAll();
    }

    public ArrayList<PropertyBean> put(String productKey,String deviceName,ArrayList<PropertyBean> value){
        int key = productKey.hashCode() + deviceName.hashCode() * 31;
        return cache.put(key,value);
    }

}
