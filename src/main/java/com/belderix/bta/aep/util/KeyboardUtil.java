/*
 * Opens or closes the soft keyboard through InputMethodManager; both helpers return without doing
 * anything when the view or context is null.
 */
package com.belderix.bta.aep.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for an input view.
 */
public class KeyboardUtil {

    public static void showInput(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The view is focused first so the keyboard opens for it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInput(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, so any view attached to the same window will
            // do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
