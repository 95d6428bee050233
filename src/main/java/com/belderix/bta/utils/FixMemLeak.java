/*
 * Clears references to views that the system InputMethodManager holds in private fields, so that a
 * finished screen's views can be collected. Both methods reach the fields by name through
 * reflection. A field that does not exist or cannot be set is logged and skipped, so the calls
 * make no change on platform versions that lack it.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class FixMemLeak {

    /**
     * 清除输入法管理器中 mLastSrvView 变量的引用，避免内存泄漏
     *
     * @param context
     */
    public static void fixHuaweiLeak(Context context) {
        // 只对华为处理
        if (!"HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return;
        }
        // Reached only when Build.MANUFACTURER matches the vendor named above, ignoring case.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }

        // This single field is nulled without checking which context its view belongs to.
        final String arr[] = new String[]{"mLastSrvView"};

        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                Field f = imm.getClass().getDeclaredField(param);
                if (null == f) {
                    continue;
                }

                f.setAccessible(true);
                f.set(imm, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Fields are visited in this order, and the loop stops at the first one holding a view
        // from another context, so later fields keep their values even if they point into
        // destContext.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);

                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                obj_get = f.get(imm);

                // A null or non-View value is skipped, and the loop goes on to the next field.
                if (obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    Context context = v_get.getContext();
                    // Identity comparison: the view's context must be the very object passed in,
                    // so pass the Activity whose views should be released.
                    if (context == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
