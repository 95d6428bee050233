/*
 * Builds a modal loading dialog whose window wraps its content, sits centered with nothing
 * darkened behind it, and cannot be dismissed by the back key or an outside touch;
 * setProgressMesssage shows or hides its message line.
 */
package com.belderix.bta.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belderix.bta.component.R;

public class LoadingDialog extends Dialog {

    private TextView tvProgressMesssage;

    public LoadingDialog(Context context) {
        // Theme 0 lets Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }
    /**
     * 初始化数据
     */
    private void init() {
        Window window = getWindow();
        if (window != null) {
            // The no-title feature must be requested before setContentView, which is why it comes
            // before the layout is set below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.ilop_mine_loading_dialog);
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.ilop_mine_loading_dialog_shape);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  //设置宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度
        layoutParams.gravity = Gravity.CENTER;
        // 0 means the content behind the dialog is not darkened at all.
        layoutParams.dimAmount = 0.00f;
        window.setAttributes(layoutParams);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /***
     * 初始化控件
     */
    private void initView(){
        tvProgressMesssage = findViewById(R.id.ilop_mine_loading_message);
    }

    public void setProgressMesssage(String messsage){
        // Null or empty text hides the message view as GONE, so it takes no space in the dialog.
        if(TextUtils.isEmpty(messsage)){
            tvProgressMesssage.setVisibility(View.GONE);
            return;
        }
        tvProgressMesssage.setVisibility(View.VISIBLE);
        tvProgressMesssage.setText(messsage);
    }
}
