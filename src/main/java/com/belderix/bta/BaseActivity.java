package com.belderix.bta;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.LoadingDialog;
import com.belderix.bta.widget.upload.photo.IOnResultListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's activities: app bar set-up, a shared loading dialog, and EventBus
 * registration for activities that have @Subscribe methods (registered on the first onStart,
 * unless the activity registered itself, and kept until onDestroy).
 */
public class BaseActivity extends AppCompatActivity {

    private LoadingDialog mLoadingDialog;
    private IOnResultListener mOnResultListener;
    protected final String TAG = getClass().getSimpleName();
    /** Request code of the runtime-permission requests the screens make. */
    public static final int REQUEST_PERMISSION = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // no @Subscribe methods in this activity
            }
        }
    }

    @Override
    protected void onDestroy() {
        disProgress();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Activity results are passed on to this listener too (e.g. the photo chooser's).
     */
    public void setOnResultListener(IOnResultListener listener) {
        this.mOnResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnResultListener != null) {
            mOnResultListener.onResult(requestCode, resultCode, data);
        }
    }

    protected void initAppBar() {
        initAppBar(true);
    }

    /**
     * Sets up the layout's MxUINavigationBar, if it has one: back finishes the page and is shown
     * only when showBack is true.
     */
    protected void initAppBar(boolean showBack) {
        MxUINavigationBar bar = findNavigationBar(findViewById(android.R.id.content));
        if (bar != null) {
            setNavigationBack(bar);
            View back = bar.findViewById(R.id.ui_nav_bar_nav_back);
            if (back != null) {
                back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * White status bar with dark icons, or a dimmed bar where dark icons are not supported.
     */
    protected void setAppBarColorWhite() {
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Back on this bar closes the page.
     */
    protected void setNavigationBack(MxUINavigationBar bar) {
        if (bar != null) {
            bar.setNavigationBackAction(view -> onBackPressed());
        }
    }

    private long mLastTouchDown;

    /**
     * A touch that starts within this many ms of the previous one is dropped (0: none is).
     */
    public long getTimeOfFastClick() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (now - mLastTouchDown < getTimeOfFastClick()) {
                return true;
            }
            mLastTouchDown = now;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showProgress() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void disProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Text shown in the loading dialog (once showProgress has created it).
     */
    public void setProgressMessage(String message) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgressMesssage(message);
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    protected void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private static MxUINavigationBar findNavigationBar(View view) {
        if (view instanceof MxUINavigationBar) {
            return (MxUINavigationBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MxUINavigationBar bar = findNavigationBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
