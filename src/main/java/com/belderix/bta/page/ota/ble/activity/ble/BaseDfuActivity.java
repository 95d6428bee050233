/*
 * Base screen for firmware-update activities that talk to a Realsil GATT DFU adapter. On create it
 * sets the app bar color and initializes the DFU settings singleton if it does not exist yet. It
 * lazily builds one DfuConfig and one GattDfuAdapter per activity. On destroy it aborts and closes
 * that adapter, but only if getDfuHelper created it.
 */
package com.belderix.bta.page.ota.ble.activity.ble;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.page.ota.ble.R;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

public abstract class BaseDfuActivity extends BaseActivity {

    private final String TAG = "breezeOTA";

    protected DfuConfig mDfuConfig;
    protected BinInfo mBinInfo;

    /**
     * Stays null until getDfuHelper is first called, and onDestroy relies on that null to skip
     * teardown.
     */
    private GattDfuAdapter mDfuHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarColorWhite();
        // Initializes the settings singleton only once, so later activities reuse the existing
        // instance instead of re-creating it.
        if (SettingsHelper.Companion.getInstance() == null) {
            SettingsHelper.Companion.initialize(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDfuHelper != null) {
            // Abort runs before close so any transfer still in progress is stopped before the
            // adapter is released.
            mDfuHelper.abort();
            mDfuHelper.close();
        }
    }

    protected void printLog(String msg) {

    }

    protected DfuConfig getDfuConfig() {
        if (mDfuConfig == null) {
            mDfuConfig = new DfuConfig();
        }
        return mDfuConfig;
    }

    public GattDfuAdapter getDfuHelper() {
        if (mDfuHelper == null) {
            mDfuHelper = GattDfuAdapter.getInstance(this);
        }
        return mDfuHelper;
    }

    /**
     * Obtains a message carrying only the given what code from the handler's pool and queues it; a
     * null handler takes the printLog path instead.
     */
    protected void sendMessage(Handler handler, int what) {
        if (null != handler) {
            handler.sendMessage(handler.obtainMessage(what));
        } else {
            printLog("handler is null");
        }
    }

    protected Drawable tintThemeColor(int res){
        // Resolves the theme color and the drawable through the application context, then returns
        // the drawable tinted with that color.
        int mainColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), res), mainColor);
    }
}
