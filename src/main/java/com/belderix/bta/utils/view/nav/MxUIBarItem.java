package com.belderix.bta.utils.view.nav;

import android.view.View;

/**
 * An item shown in an MxUINavigationBar; Action runs when it is tapped.
 */
public class MxUIBarItem {

    public interface Action {
        void invoke(View view);
    }
}
