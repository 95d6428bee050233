/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMAbstractPnsViewDelegate: called with the
 * view inflated from a layout added to the auth page.
 */
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
