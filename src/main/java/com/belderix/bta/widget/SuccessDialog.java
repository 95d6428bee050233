/*
 * Builds a centred dialog that cannot be cancelled, showing a spinning tinted loading icon with
 * text. It can later switch to a success icon and message. The Builder keeps the dialog and its
 * views after create(), so show() and showSuccess() do nothing until create() has run. setText()
 * must come before create(), because create() applies the text.
 */
package com.belderix.bta.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.component.R;

/**
 * 显示成功对话框
 */

public class SuccessDialog extends Dialog {

    public final static long INTENT_DELAY = 1500l;
    public SuccessDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String loadText;
        private TextView tvLoadText;
        private Animation animation;
        private ImageView ivLoadImg;
        SuccessDialog mDialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            loadText = text;
            return this;
        }
        public SuccessDialog create() {

            // Uses the loadingDialog style and the loading layout, sized to wrap its content.
            SuccessDialog loadingDialog = new SuccessDialog(context, R.style.loadingDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null);
            loadingDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
            // Neither the back key nor an outside touch closes it, so it stays until dismissed in
            // code.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            //初始化界面控件
            ivLoadImg = view.findViewById(R.id.iv_load_img);
            tvLoadText = view.findViewById(R.id.tv_load_text);
            ivLoadImg.setImageDrawable(tint(R.drawable.icon_loading));
            // The animation is loaded here but attached to the icon only in show().
            animation = AnimationUtils.loadAnimation(context,R.anim.ilop_restart_rotate);

            //初始化数据

            tvLoadText.setText(loadText);
            mDialog = loadingDialog;
            return loadingDialog;
        }

        /**
         * 修改图片颜色
         * @param res
         * @return
         */
        private Drawable tint(int res){
            int colorMain = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
            return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), res), colorMain);
        }

        public void show(){
            if(mDialog != null){
                mDialog.show();
                // Attaches the rotation after showing so the icon spins while the dialog is
                // visible.
                ivLoadImg.setAnimation(animation);
            }
        }
        public void showSuccess(String showText){
            // Acts only while the dialog is showing. It stops the spin and swaps in the tinted
            // success icon.
            if(mDialog != null && mDialog.isShowing() && ivLoadImg != null){
                tvLoadText.setText(showText);
				ivLoadImg.clearAnimation();
                ivLoadImg.setImageDrawable(tint(R.drawable.icon_load_sucess));
            }
        }

        /**
		 * 隐藏
         */
        public void dis() {
            // Clears the icon animation even when the dialog was not showing.
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if(ivLoadImg != null){
                ivLoadImg.clearAnimation();
            }
        }
        /**
         * Full teardown: dismisses the dialog, then cancels the animation and drops it, so a later
         * show() attaches null.
         */
        public void destroy(){
            dis();
            if(animation != null){
                animation.cancel();
                animation = null;
            }
        }
    }
}
