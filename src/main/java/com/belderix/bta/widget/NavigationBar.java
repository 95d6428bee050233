/*
 * Custom title bar that inflates its own layout into this RelativeLayout and configures it from
 * XML attributes for title, action text, icon, icon tint and background color. Every constructor
 * chains to the three-argument one, which reads the attributes before init because init applies
 * the stored values to the inflated views. After construction, callers change text through the
 * setters, reach the child views through the getters, and attach click handlers to the back
 * button, the action text or any child by id.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.bta.component.R;

@Deprecated
public class NavigationBar extends RelativeLayout {

    private TextView mTitleView;
    private TextView mActionView;
    private ImageView mIconView;
    private String mTitle;
    private String mActionText;
    
    private int mIconRes;
    private int mBackgroundColor;
    private int mIconTintColor;

    private View backBtnView;
    public NavigationBar(Context context) {
        this(context, null);

    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttrs(context, attrs);
        init();
    }

    private void obtainAttrs(Context context, AttributeSet attrs) {
        // Attributes absent from XML fall back to null strings, icon 0, a white background and
        // tint 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        mTitle = typedArray.getString(R.styleable.NavigationBar_title);
        mActionText = typedArray.getString(R.styleable.NavigationBar_actionText);
        mIconRes = typedArray.getResourceId(R.styleable.NavigationBar_icon, 0);
        mBackgroundColor = typedArray.getColor(R.styleable.NavigationBar_backgroundColor, 0xffffffff);
        mIconTintColor = typedArray.getColor(R.styleable.NavigationBar_iconTint, 0);

        // Recycled once every value has been copied into fields, so the array is not used after
        // this point.
        typedArray.recycle();
    }

    public void setActionViewEnable(boolean enabled){
        if (mActionView != null)
            mActionView.setEnabled(enabled);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_top_bar_layout, this);
        backBtnView = findViewById(R.id.navigation_back);
        mIconView = findViewById(R.id.navigation_icon);
        mTitleView = findViewById(R.id.navigation_title_tv);
        mActionView = findViewById(R.id.navigation_action_tv);

        // A null title leaves the title view empty.
        mTitleView.setText(mTitle);

        if (TextUtils.isEmpty(mActionText)) {
            // INVISIBLE rather than GONE, so the action view keeps its space in the layout.
            mActionView.setVisibility(INVISIBLE);
        } else {
            mActionView.setText(mActionText);
        }

        // 0 means no tint; opaque colors are negative ints
        if (mIconTintColor != 0) {
            mIconView.setColorFilter(mIconTintColor);
        }

        // Resource ids are positive and 0 is the fallback for a missing icon, so without the
        // attribute the icon set in the layout stays.
        if (mIconRes > 0) {
            mIconView.setImageResource(mIconRes);
        }

        // Always applied, so without the attribute the bar is white.
        setBackgroundColor(mBackgroundColor);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getActionView() {
        return mActionView;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setActionText(CharSequence text) {
        // Shows the action view again in case init hid it for lack of action text.
        mActionView.setVisibility(VISIBLE);
        mActionView.setText(text);
    }

    /**
     * Overload taking a child id; an id not found under this bar is ignored.
     */
    public void setOnClickListener(int id, OnClickListener listener) {
        View view = findViewById(id);
        if (null != view) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnActionButtonClickListener(View.OnClickListener onActionButtonClickListener) {
        mActionView.setOnClickListener(onActionButtonClickListener);
    }

    public void setOnBackBtnClickListener(View.OnClickListener onBackBtnClickListener){
        backBtnView.setOnClickListener(onBackBtnClickListener);
    }
}
