/*
 * Collects a title, body text and a cancelable flag, then builds either a SimpleDialog in one of
 * two styles or a SimpleAlertDialog with localized cancel and confirm labels. Each build method
 * creates the dialog with a fixed theme, stretches its window to fill the screen, applies the
 * collected values and returns the dialog unshown, or returns null when an exception is thrown.
 * Both build methods clear the stored context and texts in a finally block, so one builder serves
 * a single build call.
 */
package com.belderix.bta.page.message.base.viewcomponent.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.belderix.bta.ILog;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.utils.ResourceUtil;

/**
 * 需要使用build前先设置所需属性和展示样式，未指定有效样式时构建失败返回null
 * 此类会在build内部release
 */
public class SimpleDialogBuilder {
    private static final String TAG = "SimpleDialogBuilder";
    private Context mContext;
    private String mTitle;
    private String mContent;
    /**
     * Passed to setCancelable on the built dialog; defaults to true.
     */
    private boolean cancelable = true;

    public SimpleDialogBuilder(Activity context) {
        mContext = context;
    }

    /**
     * @param cancelable 设置弹出框是否可以点外面关闭
     */
    public SimpleDialogBuilder setOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 设置弹出框标题
     */
    public SimpleDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置弹出框内容
     */
    public SimpleDialogBuilder setContent(String content) {
        mContent = content;
        return this;
    }

    /**
     * 构造简单通用弹出框
     *
     * @param style 弹出框的展示样式，用于区分不同类型的弹出框
     * @return null 构建失败
     */
    public SimpleDialog buildSimpleDialog(SimpleDialog.OnButtonClickListener listener, int style) {
        // Example: STYLE_NORMAL (2) puts cancel and confirm labels on the left and right buttons,
        // STYLE_ALERT (1) puts confirm on the single button, and any other value such as 0 logs an
        // error and falls through to return null.
        SimpleDialog simpleDialog;
        try {
            simpleDialog = new SimpleDialog(mContext, R.style.ilop_message_Dialog);
            // A null window throws inside the try, and the catch then returns null.
            simpleDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            simpleDialog.setCancelable(cancelable);
            // A null listener is skipped, so the dialog keeps no listener and its button clicks do
            // nothing.
            if (listener != null) {
                simpleDialog.setOnButtonClickListener(listener);
            }

            if (SimpleDialog.STYLE_NORMAL == style) {
                initNormalStyle(simpleDialog);
                return simpleDialog;
            } else if (SimpleDialog.STYLE_ALERT == style) {
                initAlertStyle(simpleDialog);
                return simpleDialog;
            } else {
                ILog.e(TAG, "there must have a style to be settled!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the returns above, so mContext, mTitle and mContent
            // are null afterwards even when a dialog was returned.
            release();
        }

        return null;
    }

    /**
     * 构造带着title,且有两个按钮的弹出框
     *
     * @return null 构建失败
     */
    public SimpleAlertDialog buildSimpleAlertDialog(SimpleAlertDialog.OnButtonClickListener listener) {
        SimpleAlertDialog alertDialog;
        try {
            alertDialog = new SimpleAlertDialog(mContext, R.style.ilop_message_Dialog);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.setCancelable(cancelable);
            if (listener != null) {
                alertDialog.setOnButtonClickListener(listener);
            }

            alertDialog.setCancleBtnText(ResourceUtil.getString(R.string.message_cancle));
            alertDialog.setConfirmBtnText(ResourceUtil.getString(R.string.message_word_confirm));
            alertDialog.setTitle(mTitle);
            // setContent ignores null, so with no content set the body keeps its layout state.
            alertDialog.setContent(mContent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Clears the builder only after the title and content above have been read.
            release();
        }

        return alertDialog;
    }

    private void initAlertStyle(SimpleDialog dialog) {
        dialog.initAlertStyle();
        dialog.setTitle(mTitle);
        dialog.setContent(mContent);
        dialog.setBottomSingleBtnText(ResourceUtil.getString(R.string.message_word_confirm));
    }

    private void initNormalStyle(SimpleDialog dialog) {
        dialog.initNormalStyle();
        dialog.setTitle(mTitle);
        dialog.setContent(mContent);
        dialog.setBootomLeftBtnText(ResourceUtil.getString(R.string.message_cancle));
        dialog.setBottomRightBtnText(ResourceUtil.getString(R.string.message_word_confirm));
    }

    /**
     * 释放持有的引用
     */
    private void release() {
        // Drops the Activity reference so the builder does not keep it after building.
        mContext = null;
        mTitle = null;
        mContent = null;
    }
}
