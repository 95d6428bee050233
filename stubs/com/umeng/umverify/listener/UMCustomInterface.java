/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMCustomInterface: click on a custom view
 * added to the auth page.
 */
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMCustomInterface {
    void onClick(Context context);
}
