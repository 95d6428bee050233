package com.belderix.bta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belderix.bta.utils.StatusBarUtil;

/**
 * Base of the app's fragments: the host's loading dialog, status bar colour and back handling.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * True when the fragment is no longer attached to a living activity, so a late callback
     * must not touch its views.
     */
    protected boolean isFragmentGone() {
        FragmentActivity activity = getActivity();
        return !isAdded() || isDetached() || activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    public void disProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).disProgress();
        }
    }

    public void setProgressMessage(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setProgressMessage(message);
        }
    }

    protected void setAppBarColorWhite() {
        StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE);
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
    }

    protected void setAppBarColor(int color) {
        StatusBarUtil.setStatusBarColor(getActivity(), color);
    }

    /**
     * Called when this fragment is back on top after the one above it went away; true means the
     * back event was consumed.
     */
    public boolean onBack() {
        return false;
    }
}
