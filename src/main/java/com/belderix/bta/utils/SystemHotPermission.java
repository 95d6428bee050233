/*
 * Provides a lazily created single instance whose isHotPermission check returns false for every
 * Context passed in.
 */
package com.belderix.bta.utils;

import android.content.Context;

public class SystemHotPermission {

    private static SystemHotPermission single = null;

    public static SystemHotPermission getInstance(){
        if(single == null){
            single = new SystemHotPermission();
        }
        return  single;
    }

    public boolean isHotPermission(Context context){
        return false;
    }
}
