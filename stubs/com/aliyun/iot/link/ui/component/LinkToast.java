/* Stand-in for the Living SDK UI kit's toast com.aliyun.iot.link.ui.component.LinkToast: shows an android.widget.Toast. */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.widget.Toast;

public class LinkToast {
    private final Toast toast;

    private LinkToast(Toast toast) {
        this.toast = toast;
    }

    public static LinkToast makeText(Context context, CharSequence text) {
        return new LinkToast(Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT));
    }

    public static LinkToast makeText(Context context, int resId) {
        return new LinkToast(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
    }

    public LinkToast setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public void show() {
        toast.show();
    }
}
