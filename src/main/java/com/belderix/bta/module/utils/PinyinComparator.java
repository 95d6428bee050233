/*
 * Orders DeviceData by sortLetters: "#" sorts before every other value and "@" after every other
 * value; all remaining pairs use String.compareTo.
 */
package com.belderix.bta.module.utils;

import com.belderix.bta.data.find.DeviceData;

import java.util.Comparator;

public class PinyinComparator implements Comparator<DeviceData> {


    @Override
    public int compare(DeviceData o1, DeviceData o2) {
        // o1.sortLetters must be non-null. Equal letters give 0 before the special cases are
        // checked.
        if (o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        } else if (o1.sortLetters.equals("@")
                || o2.sortLetters.equals("#")) {
            return 1;
        } else if (o1.sortLetters.equals("#")
                || o2.sortLetters.equals("@")) {
            return -1;
        } else {
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
    }

}
