/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMAuthUIControlClickListener: clicks on the
 * auth page's own controls.
 */
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
