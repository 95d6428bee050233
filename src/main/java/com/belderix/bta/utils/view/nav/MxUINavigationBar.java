/*
 * Builds every child in code inside one FrameLayout at least 48dp tall: a clickable back row, a
 * single-line title, a horizontal row for button items and a 1 px divider. Button items live in
 * mItems. refreshItems rebuilds the whole row from that list whenever the list or the bar colour
 * changes, while updateItem rebinds existing views in place. Colour flows from setTextColor, or
 * from android:textColor in the layout, into mItemColor, which items without their own colour use.
 * A back tap runs navigationBackAction when one is set; otherwise it calls onBackPressed on the
 * activity found by unwrapping the context.
 */
package com.belderix.bta.utils.view.nav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar: a back button (with optional text) on the left, a centred title, a row of button
 * items on the right and an optional divider at the bottom. By default back finishes the hosting
 * activity.
 */
public class MxUINavigationBar extends FrameLayout {

    private final LinearLayout mBackLayout;
    private final TextView mBackText;
    private final TextView mTitle;
    private final LinearLayout mItemLayout;
    private final View mDivider;
    /**
     * The order of this list matches the order of the children of mItemLayout after each
     * refreshItems; updateItem relies on that index match.
     */
    private final List<MxUIBarButtonItem> mItems = new ArrayList<>();
    private MxUIBarItem.Action navigationBackAction;
    private int mItemColor = Color.BLACK;
    /**
     * Starts gray, but setTextColor sets it to the same value as mItemColor, after which disabled
     * text items differ only by their 0.4 alpha.
     */
    private int mDisabledItemColor = Color.GRAY;

    public MxUINavigationBar(Context context) {
        this(context, null);
    }

    public MxUINavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MxUINavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(48));

        mBackLayout = new LinearLayout(context);
        mBackLayout.setId(R.id.ui_nav_bar_nav_back);
        mBackLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBackLayout.setPadding(dp(12), 0, dp(12), 0);
        ImageView backIcon = new ImageView(context);
        backIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        mBackLayout.addView(backIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mBackText = new TextView(context);
        mBackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mBackText.setVisibility(GONE);
        mBackLayout.addView(mBackText);
        addView(mBackLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        // The listener reads navigationBackAction at click time, so an action set after
        // construction still takes effect.
        mBackLayout.setOnClickListener(v -> {
            if (navigationBackAction != null) {
                navigationBackAction.invoke(v);
            } else {
                // With no activity in the context chain, a back tap without an action does
                // nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 72dp margins on each side keep the centred title clear of the back row and items, and
        // long titles end in an ellipsis.
        titleParams.leftMargin = dp(72);
        titleParams.rightMargin = dp(72);
        addView(mTitle, titleParams);

        mItemLayout = new LinearLayout(context);
        mItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        mDivider = new View(context);
        mDivider.setBackgroundColor(0x1F000000);
        // The divider height is 1 raw pixel, not 1dp, so it stays a hairline at any density.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));

        // A layout on a dark page gives the bar a light android:textColor.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        // The colour changes only when the attribute is present, so bars without it keep black
        // items and a gray disabled colour.
        if (a.hasValue(0)) {
            setTextColor(a.getColor(0, Color.BLACK));
        }
        a.recycle();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers, such as a theme wrapper around an activity, until an
        // Activity appears; a chain that ends in a non-wrapper context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Colour of the title, the back arrow, its text and the items that have no colour of their own.
     */
    public void setTextColor(int color) {
        // Both colours take the same value. The back icon is child 0 of mBackLayout because it was
        // added first, and refreshItems recreates the item views so they pick up the new colour.
        mItemColor = color;
        mDisabledItemColor = color;
        mTitle.setTextColor(color);
        mBackText.setTextColor(color);
        ((ImageView) mBackLayout.getChildAt(0)).setColorFilter(color);
        refreshItems();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setNavigationBackAction(MxUIBarItem.Action action) {
        this.navigationBackAction = action;
    }

    public MxUIBarItem.Action getNavigationBackAction() {
        return navigationBackAction;
    }

    /**
     * Text beside the back arrow; null or empty hides it.
     */
    public void setNavigationText(CharSequence text) {
        mBackText.setText(text);
        // The text is set even when it is empty, and only its visibility depends on emptiness.
        mBackText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setDisplayDividerEnable(boolean enable) {
        mDivider.setVisibility(enable ? VISIBLE : GONE);
    }

    public void addItem(MxUIBarButtonItem item) {
        mItems.add(item);
        refreshItems();
    }

    /**
     * Puts item at index, replacing the item there (or appending past the end).
     */
    public void setItem(MxUIBarButtonItem item, int index) {
        // An index at or past the end appends instead, e.g. with two items setItem(x, 5) puts x at
        // index 2; a negative index reaches set and throws IndexOutOfBoundsException.
        if (index < mItems.size()) {
            mItems.set(index, item);
        } else {
            mItems.add(item);
        }
        refreshItems();
    }

    /**
     * Redraws the item created with this id after its title, icon, action or enabled state
     * changed.
     */
    public void updateItem(int id) {
        // Items made with the title-only or icon constructors all carry View.NO_ID, so
        // updateItem(View.NO_ID) rebinds every one of them.
        for (int i = 0; i < mItems.size(); i++) {
            MxUIBarButtonItem item = mItems.get(i);
            // The child-count check skips items that have no view yet.
            if (item.id == id && i < mItemLayout.getChildCount()) {
                // Rebinding reuses the existing view, so an item's view type (text or image)
                // chosen at creation stays until the next refreshItems.
                item.bind(mItemLayout.getChildAt(i), mItemColor, mDisabledItemColor);
            }
        }
    }

    private void refreshItems() {
        // Every add, set or colour change drops all item views and their listeners and creates
        // fresh ones.
        mItemLayout.removeAllViews();
        for (MxUIBarButtonItem item : mItems) {
            View view = item.createView(getContext());
            item.bind(view, mItemColor, mDisabledItemColor);
            mItemLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A text or icon button on the right of the bar.
     */
    public static class MxUIBarButtonItem extends MxUIBarItem {
        private final int id;
        private String title;
        private Drawable icon;
        private boolean enable = true;
        private MxUIBarItem.Action action;
        /**
         * Boxed so that null means "use the bar's colour".
         */
        private Integer textColor;

        public MxUIBarButtonItem(String title, MxUIBarItem.Action action) {
            // Title-only items get View.NO_ID and start enabled.
            this(View.NO_ID, title, true, action);
        }

        /**
         * Icon items have a null title and keep the default enable = true.
         */
        public MxUIBarButtonItem(Drawable icon, MxUIBarItem.Action action) {
            this.id = View.NO_ID;
            this.icon = icon;
            this.action = action;
        }

        public MxUIBarButtonItem(int id, String title, boolean enable, MxUIBarItem.Action action) {
            this.id = id;
            this.title = title;
            this.enable = enable;
            this.action = action;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setAction(MxUIBarItem.Action action) {
            this.action = action;
        }

        View createView(Context context) {
            // An icon takes precedence: an item with an icon gets an ImageView and its title is
            // never shown.
            if (icon != null) {
                ImageView imageView = new ImageView(context);
                // Icons get 12dp of side padding, and text items 16dp.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                imageView.setPadding(padding, 0, padding, 0);
                return imageView;
            }
            TextView textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            return textView;
        }

        /**
         * For text items the colour is chosen in order: the disabled colour if the item is
         * disabled, else the item's own textColor, else the bar colour; e.g. an enabled item with
         * its own colour shows that colour even after setTextColor on the bar.
         */
        void bind(View view, int barColor, int disabledColor) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(icon);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(title);
                ((TextView) view).setTextColor(!enable ? disabledColor : textColor != null ? textColor : barColor);
            }
            view.setEnabled(enable);
            // Disabled items are also dimmed to 40% opacity, which is the only visible difference
            // once the disabled colour equals the bar colour.
            view.setAlpha(enable ? 1f : 0.4f);
            view.setOnClickListener(v -> {
                // The enable field is read at click time, so after setEnable(false) without
                // updateItem, taps do nothing while the view still looks enabled.
                if (enable && action != null) {
                    action.invoke(v);
                }
            });
        }
    }
}
