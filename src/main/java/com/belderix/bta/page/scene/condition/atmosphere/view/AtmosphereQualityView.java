/*
 * Lets atmosphere condition pickers share one method that builds their Android view.
 */
package com.belderix.bta.page.scene.condition.atmosphere.view;

import android.content.Context;
import android.view.View;

public interface AtmosphereQualityView {

    View createView(Context context);
}
