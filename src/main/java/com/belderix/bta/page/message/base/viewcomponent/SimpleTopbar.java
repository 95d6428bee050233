/*
 * Builds a title bar by inflating a layout into this FrameLayout and offers setters for the title,
 * the back icon and a right-hand text menu. A mode switch shows either the back area alone, the
 * back area plus an edit button, or cancel and save buttons in place of the back area. The bar is
 * its own click listener for the back area and the three mode buttons, and routes each click by
 * view id. The back area triggers the hosting Activity's back press, while edit, save and cancel
 * forward to listeners stored by the matching setters.
 */
package com.belderix.bta.page.message.base.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.bta.page.message.R;

public class SimpleTopbar extends FrameLayout implements View.OnClickListener {
    /**
     * Values accepted by setMode; any other value is handled like MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_SAVE = 2;

    private TextView mTitle;
    private ImageView mBackIcon;
    private View mTopbar;
    private View mBackArea;
    private TextView mRightMenu;
    private TextView mCancel;
    private TextView mSave;
    private TextView mEdit;
    /**
     * Callbacks that onClick forwards to; each may stay null, and then that button's click does
     * nothing.
     */
    private OnClickListener onCancelClickListener;
    private OnClickListener onSaveClickListener;
    private OnClickListener onEditClickListener;

    private Context context;

    public SimpleTopbar(Context context) {
        this(context, null);
    }

    public SimpleTopbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTopbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called only from the three-argument constructor, which the other two chain to, so every
     * instance is inflated and wired the same way.
     */
    private void initView(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns the root passed in, so mTopbar is this view
        // itself and the later findViewById calls on this search the same tree.
        mTopbar = LayoutInflater.from(context).inflate(R.layout.ilop_message_view_topbar, this, true);
        mBackArea = mTopbar.findViewById(R.id.topbar_backarea_framelayout);
        mBackIcon = mTopbar.findViewById(R.id.topbar_backicon_imageview);
        mTitle = mTopbar.findViewById(R.id.topbar_title_textview);
        mRightMenu = mTopbar.findViewById(R.id.topbar_rightmenu_textview);
        mCancel = findViewById(R.id.topbar_cancel_textview);
        mSave = findViewById(R.id.topbar_save_textview);
        mEdit = findViewById(R.id.topbar_edit_textview);
        // All four views share this bar as listener, and onClick tells them apart by id.
        mBackArea.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mEdit.setOnClickListener(this);

        // Starts with cancel, save and edit hidden and the back area shown.
        setMode(MODE_NORMAL);
    }

    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        mTitle.setText(title);
    }

    /**
     * Ids of zero or below are ignored and the current text stays.
     */
    public void setTitle(int titleRes) {
        if (titleRes <= 0) {
            return;
        }
        mTitle.setText(titleRes);
    }

    public void setBackIcon(int backIconRes) {
        if (backIconRes <= 0) {
            return;
        }
        mBackIcon.setImageResource(backIconRes);
    }

    public void setBackIcon(Drawable backIconDrawable) {
        if (backIconDrawable == null) {
            return;
        }
        mBackIcon.setImageDrawable(backIconDrawable);
    }

    /**
     * 右侧按钮文字
     */
    public void setRightMenuText(String menuText) {
        if (menuText == null) {
            return;
        }
        mRightMenu.setText(menuText);
    }

    /**
     * 右侧按钮字体颜色
     *
     * @param color 颜色
     */
    public void setRightMenuTextColor(int color) {
        mRightMenu.setTextColor(color);
    }

    /**
     * 右侧按钮背景
     *
     * @param resId resources id
     */
    public void setRightMenuBg(int resId) {
        mRightMenu.setBackgroundResource(resId);
    }

    public void setRightMenuText(int menuTextRes) {
        if (menuTextRes <= 0) {
            return;
        }
        mRightMenu.setText(menuTextRes);
    }

    /**
     * 右侧按钮
     *
     * @param onClickListener 右侧按钮的点击回调
     */
    public void setRightMenuOnClickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so the menu cannot be cleared through here; a non-null one
        // also makes the menu visible, and this is the only place in this class that shows it.
        if (onClickListener == null) {
            return;
        }
        mRightMenu.setVisibility(View.VISIBLE);
        mRightMenu.setOnClickListener(onClickListener);
    }

    /**
     * 对外设置回退区域的点击回调
     */
    public void setBackAreaOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        // Replaces this bar as the back area's listener, so the default back press in onClick no
        // longer runs for taps there; null is ignored and keeps the default.
        mBackArea.setOnClickListener(onClickListener);
    }

    /**
     * 设置右侧按钮可不可用
     *
     * @param flag 右侧按钮是否可用
     */
    public void setRightMenuEnable(boolean flag) {
        mRightMenu.setEnabled(flag);
    }

    /**
     * 设置topbar模式
     */
    public void setMode(int mode) {
        // Example: MODE_SAVE shows cancel and save and hides the back area; MODE_EDIT shows edit
        // next to the back area; any other value, such as 0 or 5, hides all three buttons and
        // shows the back area.
        if (MODE_EDIT == mode) {
            mCancel.setVisibility(View.GONE);
            mSave.setVisibility(View.GONE);
            mEdit.setVisibility(View.VISIBLE);
            mBackArea.setVisibility(View.VISIBLE);
        } else if (MODE_SAVE == mode) {
            mCancel.setVisibility(View.VISIBLE);
            mSave.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.GONE);
            mBackArea.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.GONE);
            mSave.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mBackArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the listener; the edit view already points at this bar, so it may be set before
     * or after setMode.
     */
    public void setOnEditClickListener(OnClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void setOnSaveClickListener(OnClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    public void setOnCancelClickListener(OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.topbar_backarea_framelayout) {
            Context context1 = getContext();
            // The back press runs only when the bar's own Context is an Activity; any other
            // Context makes the tap do nothing.
            if (context1 instanceof Activity) {
                ((Activity) context1).onBackPressed();
            }
        } else if (i == R.id.topbar_save_textview) {
            if (onSaveClickListener != null) {
                onSaveClickListener.onClick(view);
            }
        } else if (i == R.id.topbar_edit_textview) {
            if (onEditClickListener != null) {
                onEditClickListener.onClick(view);
            }
        } else if (i == R.id.topbar_cancel_textview) {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(view);
            }
        }
    }
}
