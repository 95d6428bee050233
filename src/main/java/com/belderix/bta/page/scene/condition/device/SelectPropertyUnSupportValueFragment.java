/*
 * Placeholder screen for property types without a value picker: shows only the property name as
 * its title, with no save button.
 */
package com.belderix.bta.page.scene.condition.device;

import android.view.View;

import com.belderix.bta.scene.R;

public class SelectPropertyUnSupportValueFragment extends SelectPropertyValueFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.scene_select_unsupport_value;
    }

    @Override
    protected void initView(View view) {
        getTopBar().setTitle(mProperty.getName());
    }
}
