package com.belderix.bta.utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same top bar as the provisioning pages' TopBarView (back, title, description), under the
 * name the firmware upgrade pages use.
 */
public class TopBarView extends com.belderix.bta.page.deviceadd.qrcode.view.TopBarView {

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
