/*
 * Gives every item a 1dp divider in one fixed colour, except the first item, which has none.
 * Subclasses must still supply setInset.
 */
package com.belderix.bta.page.scene.widget.divider;

import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;

public abstract class ListInsetColorDecoration implements InsetColorDecoration {

    @Override
    public int getHeight(int position) {
        // Adapter position 0 returns 0, so no divider appears above the list.
        if (position == 0) {
            return 0;
        } else {
            return DimensionUtil.dip2px(1);
        }
    }

    @Override
    public int getColor(int position) {
        return Util.getApplication().getResources().getColor(R.color.component_color_EDEDED);
    }
}
