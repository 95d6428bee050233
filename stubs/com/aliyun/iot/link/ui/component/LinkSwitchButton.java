/* Stand-in for the Living SDK UI kit's switch com.aliyun.iot.link.ui.component.LinkSwitchButton: an android.widget.Switch. */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class LinkSwitchButton extends Switch {
    private OnCheckedChangeListener listener;

    public LinkSwitchButton(Context context) {
        super(context);
    }

    public LinkSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** notify false sets the state without calling the listener; animate is ignored. */
    public void setChecked(boolean checked, boolean animate, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
