/*
 * Extra data attached to a message, holding the device it concerns; Serializable so it travels
 * inside the Serializable message rows.
 */
package com.belderix.bta.page.message.data;

import android.text.TextUtils;

import java.io.Serializable;

public class MessageExtData implements Serializable {
    public DeviceData device;

    public static class DeviceData implements Serializable{
        public String productName;
        public String categoryId;
        public String icon;
        public String iotId;
        public String nickName;
        public String status;
        public String productKey;

        /**
         * A non-empty nickName always wins; otherwise a productName with at least three
         * '@'-separated parts gives parts 1 and 2 joined, so "a@b@c" gives "bc", and any other
         * name is returned unchanged. productName must be non-null when nickName is empty.
         */
        public String nameImpl() {
            if (!TextUtils.isEmpty(nickName)) {
                return nickName;
            } else {
                if (productName.contains("@")) {
                    String[] array = productName.split("@");
                    if (array.length > 2) {
                        return array[1] + array[2];
                    }
                }
            }
            return productName;
        }
    }
}
