/*
 * Hosts the batch binding screen. It starts BatchBindingViewModel on the devices passed in its
 * intent and watches the queue only to know whether back needs a confirmation. While open it also
 * watches connectivity. The network callback only logs, while the connectivity broadcast receiver
 * opens a dialog pointing to Wi-Fi settings when Wi-Fi disconnects. onResume closes that dialog if
 * Wi-Fi is back, and onDestroy unregisters both listeners that monitorConnectivity registered.
 */
package com.belderix.bta.module.batch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.batch.DeviceFindGroup;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchBindingActivity extends BaseActivity {

    public static final String PATH = "/page/device/batch-binding";

    public static final String TAG = "NetworkCallback";

    public static final String ARGS_BINDING_DEVICES = "args_binding_devices";

    /**
     * putParcelableArrayList needs an ArrayList, so the group's device list is copied into one.
     * The requestCode lets the caller receive the RESULT_OK set when the screen finishes.
     */
    public static void start(Activity activity, DeviceFindGroup deviceFindGroup, int requestCode) {
        Intent intent = new Intent(activity, BatchBindingActivity.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_BINDING_DEVICES, new ArrayList<>(deviceFindGroup.dataList));
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Computed here separately from BatchBindView's flag. It is true when every entry in the
     * snapshot is 200 or -1, or when the snapshot is null.
     */
    private boolean finished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_binding_activity);
        initAppBar();
        StatusBarUtil.setStatusBarColor(this, 0xff434c56);

        // Listeners registered here are removed in onDestroy.
        monitorConnectivity();

        // Activity scope makes this the instance the fragment also gets through getActivity(), and
        // it survives a configuration change.
        BatchBindingViewModel viewModel = ViewModelProviders.of(this).get(BatchBindingViewModel.class);

        viewModel.liveData.observe(this, new Observer<List<BindingStatus>>() {
            @Override
            public void onChanged(List<BindingStatus> bindingStatuses) {
                if (bindingStatuses != null) {
                    int suc = 0, fail = 0;
                    for (BindingStatus bindingStatus : bindingStatuses) {
                        if (bindingStatus.status.get() == 200) {
                            suc += 1;
                        } else if (bindingStatus.status.get() == -1) {
                            fail += 1;
                        }
                    }
                    // Example: a snapshot [200,-1,1] gives suc 1 and fail 1, and 2 != 3, so
                    // finished is false. An empty list gives 0 == 0 and counts as finished.
                    finished = bindingStatuses.size() == suc + fail;
                } else {

                    finished = true;

                }
            }
        });

        // Binding starts only while the ViewModel holds no queue yet and the intent carries a
        // non-empty device list. Otherwise the screen shows what the ViewModel already holds.
        if (viewModel.liveData.getValue() == null && getIntent().getExtras() != null) {
            ArrayList<DeviceFindData> list = getIntent().getExtras().getParcelableArrayList(ARGS_BINDING_DEVICES);
            if (list != null && !list.isEmpty()) {
                viewModel.onNewIntent(list, this);
            }
        }

    }

    /**
     * registerDefaultNetworkCallback exists only from API 24, so older devices rely on the
     * CONNECTIVITY_ACTION broadcast alone. On newer ones both are registered.
     */
    private void monitorConnectivity() {
        // 监听网络状态改变   7.0 以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(callback);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same SDK check as monitorConnectivity, so only a callback that was registered
        // is unregistered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(callback);
        }
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // An unfinished run goes through the same confirmation dialog as the toolbar back button.
        if (finished) {
            super.onBackPressed();
        } else {
            BatchBindView.doubleCheckToExit(this);
        }
    }

    /**
     * Every callback only writes to the log; none touches the dialog or the binding queue.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            Log.d(TAG, "onLosing: ");
        }

        @Override
        public void onLost(@NonNull Network network) {
            if (network != null) {
                Log.d(TAG, "onLost: " + network.describeContents());
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            if (network != null) {
                Log.d(TAG, "onAvailable: " + network.describeContents());
                Log.d(TAG, "onAvailable: " + network.toString());
            }
        }

        @Override
        public void onUnavailable() {
            Log.d(TAG, "onUnavailable: ");
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            if (network != null) {
                Log.d(TAG, "onCapabilitiesChanged: " + network.describeContents());
            }
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {

            Log.d(TAG, "onLinkPropertiesChanged: ");
        }

    };

    /**
     * The dialog == null check keeps repeated Wi-Fi loss broadcasts from showing the dialog again
     * while one is held.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // wifi断开
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && !netInfo.isConnected() && dialog == null) {
                    showDialog();
                }
            }
        }
    };

    /**
     * Any exception, including one from a null NetworkInfo, is reported as not connected.
     */
    private boolean isWiFiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds the Wi-Fi dialog from creation until one of its buttons or onResume clears it. While
     * it is set, the receiver does not call showDialog.
     */
    private MxAlertDialog dialog = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with Wi-Fi connected, for example from the settings screen, closes a dialog
        // still held.
        if (dialog != null && isWiFiConnected()) {
            Log.d(TAG, "onResume: force dismissing");
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showDialog() {
        // Re-reads the current Wi-Fi state, so no dialog appears if Wi-Fi is connected by the time
        // this runs.
        if (isWiFiConnected()) {
            Log.d(TAG, "showDialog: connecged won't show");
            return;
        }
        if (dialog == null) {
            dialog = new MxAlertDialog.Builder(BatchBindingActivity.this)
                    .setTitle(getString(R.string.componenet_alert_dialog_title_tips)).setMessage(getString(R.string.device_add_wifi_bean))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            // Clearing the field lets a later Wi-Fi loss build and show a fresh
                            // dialog.
                            BatchBindingActivity.this.dialog = null;

                        }
                    }).setPositiveButton(getString(R.string.component_set_up), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            BatchBindingActivity.this.dialog = null;
                            // Opens the system Wi-Fi settings screen. When the user comes back,
                            // onResume checks Wi-Fi again.
                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            startActivity(wifiSettingsIntent);
                        }
                    }).create();
        }

        dialog.show();
    }

}
