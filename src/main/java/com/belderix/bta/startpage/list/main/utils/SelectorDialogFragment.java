/*
 * Bottom-anchored dialog with a title and confirm and cancel buttons. Texts come from setInfos and
 * listeners from the two setters. onViewCreated applies them once, so they must be set before the
 * view is created to take effect. onActivityCreated stretches the window to screen width at the
 * bottom. showAllowingStateLoss adds the fragment with commitAllowingStateLoss, first setting
 * DialogFragment's private state flags by reflection.
 */
package com.belderix.bta.startpage.list.main.utils;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belderix.bta.startpage.R;

import java.lang.reflect.Field;

/**
 * Des：底部选择弹窗
 * <p>
 */
public class SelectorDialogFragment extends DialogFragment {

    private View.OnClickListener onClickListener;
    private View.OnClickListener onCancleClickListener;
    private TextView btnSure;
    private TextView btnCancel;
    private String sure;
    private String cancle;
    private TextView tv_title;
    /**
     * Defaults to an empty string so the title view gets a value even when setInfos is never
     * called.
     */
    private String title ="";



    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is built; STYLE_NO_TITLE
        // drops the dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.window_background);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View inflate =inflater.inflate(R.layout.fragment_selector_dialog,container,false);
        return inflate;

    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title = view.findViewById(R.id.tv_title);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(onCancleClickListener);
        btnSure = view.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(onClickListener);
        tv_title.setText(title);
        btnSure.setText(sure);
        btnCancel.setText(cancle);
    }

    public void setInfos(String sure,String cancle,String title){
        this.sure = sure;
        this.cancle = cancle;
        this.title = title;
    }
    @Override public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Runs after the dialog has been created, so its window exists and can be adjusted here.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //属性设置
        lp.gravity = Gravity.BOTTOM;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Sets the same flags show() sets before adding the fragment, so the fragment's state
        // matches a normal show.
        setFiled("mDismissed", this, false);
        setFiled("mShownByMe", this, true);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
    /**
     * Commits the caller's transaction here, so the caller must not commit it again; this overload
     * also clears mViewDestroyed.
     */
    public void showAllowingStateLoss(FragmentTransaction ft, String tag) {
        setFiled("mDismissed", this, false);
        setFiled("mShownByMe", this, true);
        ft.add(this, tag);
        setFiled("mViewDestroyed", this, false);
        ft.commitAllowingStateLoss();
    }

    private void setFiled(String name, Object object, Object value) {
        try {
            // getDeclaredField looks only at DialogFragment's own fields; if a name is absent, the
            // exception is printed and the call has no effect.
            Field field = DialogFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnCancleClickListener(View.OnClickListener onClickListener) {
        this.onCancleClickListener = onClickListener;
    }

}
