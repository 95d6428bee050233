/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.utility) DialogUtils: toasts on the main
 * thread with the context given at RtkSupport.initialize().
 */
package com.realsil.sdk.core.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();
    private Context context;

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToast(final String text) {
        final Context ctx = context;
        if (ctx != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show());
        }
    }
}
