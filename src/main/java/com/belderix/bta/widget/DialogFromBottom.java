/*
 * Shows a bottom sheet in a PopupWindow: a full-width, 340-unit-high window holding an inflated
 * layout with a close button and a GIF background loaded by Glide. The constructor builds the
 * window and wires the close button. show() first forces the window not to lay out over the status
 * bar and then anchors it at the bottom of the given view's window. show() must not follow
 * dismiss(), because dismiss() discards the window.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.belderix.bta.component.R;
import com.belderix.bta.utils.DensityUtil;

import java.lang.reflect.Field;

public class DialogFromBottom {
    PopupWindow popupWindow;
    private View contentView;
    private Context mContext;
    private ImageView ivClose, ivBg;

    public DialogFromBottom(Context context) {
        this.mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ilop_bottom_view, null, false);
        // The height is 340 passed through DensityUtil.dip2px; the width fills the parent.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 340));
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ilop_add_bottom_bg));
        popupWindow.setOutsideTouchable(true); //设置popwindow点击外部可隐藏
        popupWindow.setTouchable(true);//设置popwindow里的控件可点击
        popupWindow.setAnimationStyle(R.style.DialogFromBottom);
        initView();
    }

    private void initView() {
        ivClose = contentView.findViewById(R.id.iv_close);
        ivBg = contentView.findViewById(R.id.iv_bg);
        Glide.with(mContext).asGif().load(R.drawable.deviceadd_open_ble_bg).into(ivBg);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), the close button hides the window but keeps the field, so
                // show() can be called again.
                popupWindow.dismiss();
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void show(View view) {
        fitPopupWindowOverStatusBar(false);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * popupwindow 是否会覆盖状态栏
     */
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        // Sets PopupWindow's private mLayoutInScreen field by reflection on API 21 and later. If
        // the field is missing or inaccessible, the stack trace is printed and the window keeps
        // its default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
