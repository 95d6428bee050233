/*
 * A LinearLayout placeholder that inflates empty_view into itself and shows a hint text with an
 * icon above it. Both values come from XML attributes, with icon_empty_device as the default icon,
 * and the setters replace them later.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.component.R;

public class EmptyView extends LinearLayout {

    private final TextView tv;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        // This is null when evText is absent, which leaves the hint blank.
        String text = ta.getString(R.styleable.EmptyView_evText);
        int resourceId = ta.getResourceId(R.styleable.EmptyView_evSrc, R.drawable.icon_empty_device);
        ta.recycle();

        // Passing this as the root attaches the layout and returns this view, so the lookup
        // searches the inflated children.
        View inflate = View.inflate(context, R.layout.empty_view, this);
        tv = inflate.findViewById(R.id.tv_empty_hint);

        tv.setText(text);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resourceId), null, null);
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public void setSrc(int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
    }
    /**
     * setCompoundDrawables uses the drawable's current bounds, so the caller must set bounds first
     * or the icon is not laid out at a visible size.
     */
    public void setSrc(Drawable right) {
        tv.setCompoundDrawables(null, right, null, null);
    }
}
