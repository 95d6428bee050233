/*
 * Collects the Wi-Fi name and password a mesh device will be given, then opens
 * MeshProvisionActivity with them. The SSID is taken from the phone's current Wi-Fi connection and
 * the password is prefilled through PWDHelper. A connectivity receiver, registered in onResume and
 * unregistered in onPause, refreshes these fields and keeps the Next button enabled only while
 * Wi-Fi is connected. Tapping Next first checks the band and signal strength of the current
 * network and may show a warning dialog. Any path that goes ahead runs checkInput, which saves the
 * password and launches provisioning with the uuid, key and productKey from the fragment
 * arguments.
 */
package com.belderix.bta.module.device.add.combo.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.data.local.WifiBean;
import com.belderix.bta.event.SetWifiByMesh;
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment;
import com.belderix.bta.page.deviceadd.qrcode.PWDHelper;
import com.belderix.bta.page.deviceadd.qrcode.view.WiFiInputView;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MyUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ComboWifiFragment extends BaseFragment {
    private WiFiInputView wiFiInputView;
    private MyUtils myUtils = new MyUtils();
    private static final String TAG = "ComboWifiFragment";
    private TextView mNextStep;
    private String mUUid, mKey, mProductKey;
    private boolean mHadConnected;
    private MxProduct mMxProduct;
    /**
     * Connected Wi-Fi refills the fields through updateUi. A Wi-Fi disconnect, no active network,
     * or an active network of another type clears the SSID and disables Next. Other Wi-Fi states,
     * such as connecting, leave the screen unchanged.
     */
    private final BroadcastReceiver mWifiBr = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
                    updateUi();
                } else if (mWifi.getState() == NetworkInfo.State.DISCONNECTED) {
                    emptySsid();
                }
            } else if (mWifi == null || mWifi.getType() != ConnectivityManager.TYPE_WIFI) {
                emptySsid();
            }
        }
    };

    /**
     * Null checks let this run even when the views have not been looked up.
     */
    void emptySsid() {
        if (wiFiInputView != null) {
            wiFiInputView.setSsidToWifi("");
        }
        if (mNextStep != null) {
            mNextStep.setEnabled(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_inputssidpwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化NavigationBar
        MxUINavigationBar navigationBar = view.findViewById(R.id.device_add_top_bar);
        navigationBar.setTitle(getString(R.string.page_device_add_setting_network));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                activity.onBackPressed();
            }
        });
        // Arguments are required: requireNonNull throws NullPointerException with the given
        // message when none were set, while a missing key only yields null or false.
        Bundle bundle = getArguments();
        Objects.requireNonNull(bundle, "bundle must be not null");
        mUUid = bundle.getString("uuid");
        mKey = bundle.getString("key");
        mProductKey = bundle.getString("productKey");
        mHadConnected = bundle.getBoolean("hasConnected", false);
        mMxProduct = ProductConfig.getMxProductByProductKey(mProductKey);
        wiFiInputView = view.findViewById(R.id.wifi_input);
        mNextStep = wiFiInputView.getmNextStep();
        //动态设置 componentTitle的大小和内容
        String titleText = getString(R.string.native_device_title_choose_wifi);
        // Title size depends on myUtils.isContainChinese for the title text: 28sp when it reports
        // true, 24sp otherwise. An exception leaves the layout's size, and the text is still set
        // below.
        try {
            if (myUtils.isContainChinese(titleText)) {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wiFiInputView.getTvTitle().setText(titleText);
        // 动态设置componentDesc的内容
        wiFiInputView.getTvDesc().setText(getString(R.string.native_device_subtitle_enter_wifi_desc));
        // Fills the fields once on creation; later changes arrive through the receiver and
        // onResume.
        updateUi();
    }

    /**
     * Shown when the current network reports the 5 GHz band. Confirm dismisses the dialog and
     * continues through checkInput anyway; cancel only dismisses it, leaving the user on this
     * page.
     */
    void show5G() {
        String title = getActivity().getResources().getString(R.string.componenet_alert_dialog_title_tips);
        String msg = getActivity().getResources().getString(R.string.deviceadd_5g_message);
        new MxAlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getActivity().getResources().getString(R.string.native_device_comfirm),
                        new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                                checkInput();

                            }
                        })
                .setNegativeButton(getActivity().getResources().getString(R.string.native_device_cancel),
                        new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Offers the same confirm-or-cancel choice as show5G, used when the signal is weak.
     */
    void showLowRssi() {
        String title = getActivity().getResources().getString(R.string.deviceadd_low_rssi_title);
        String msg = getActivity().getResources().getString(R.string.deviceadd_low_rssi_message);
        new MxAlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getActivity().getResources().getString(R.string.native_device_comfirm),
                        new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                                checkInput();

                            }
                        })
                .setNegativeButton(getActivity().getResources().getString(R.string.native_device_cancel),
                        new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Treats a detached fragment (no activity) as not connected, so the SSID is cleared and Next
     * is disabled. Each call sets a new click listener on Next, replacing the one from the
     * previous call.
     */
    void updateUi() {
        boolean isWifiConnected = false;
        if (getActivity() != null) {
            isWifiConnected = myUtils.wifiConnected(getActivity());
        }
        if (isWifiConnected) {
            String ssid = AddDeviceBiz.getInstance().getCurrentSsid(getActivity());
            wiFiInputView.setSsidToWifi(ssid);
            // The password is read back through PWDHelper, the same helper checkInput saves the
            // entered password through.
            String pwd = PWDHelper.getPwd(getActivity());
            wiFiInputView.setPassword(pwd);
        } else {
            wiFiInputView.setSsidToWifi("");
        }
        // Band and signal are read when Next is tapped, not when the fields were filled.
        mNextStep.setOnClickListener((View v) -> {
            String wifiType = AddDeviceBiz.getInstance().getWifiType(getActivity());
            int rssi = AddDeviceBiz.getInstance().getWifiRssid(getActivity());
            // The 5 GHz check comes first, so a weak 5 GHz network shows only the 5G dialog.
            // Otherwise an RSSI below -75 warns: -80 shows the dialog, while -75 or stronger goes
            // straight to checkInput.
            if (WiFiFreqType.WIFI_5G.value().equals(wifiType)) {
                this.show5G();
            } else if (myUtils.wifiConnected(getActivity()) && -75 > rssi) {
                this.showLowRssi();
            } else {
                this.checkInput();
            }
        });
        mNextStep.setEnabled(isWifiConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
        // Registered here and unregistered in onPause, so the receiver is active only between
        // those two callbacks; updateUi runs first so the screen is current even before any
        // broadcast arrives.
        IntentFilter it = new IntentFilter();
        it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mWifiBr, it);

        ALog.d(TAG, "onResume");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ALog.d(TAG, "onHiddenChanged");
    }

    /**
     * Stores the typed password through PWDHelper, hides the soft keyboard using the Next button's
     * window, then moves on to provisioning.
     */
    private void checkInput() {
        wiFiInputView.getSsid();
        String pwd = wiFiInputView.getPassword();
        PWDHelper.savePwd(getActivity(), pwd);
        myUtils.hideKeyboardFrom(getActivity(), mNextStep);
        bindWifiByMesh();
    }

    /**
     * Does nothing without fragment arguments or a host activity. The SSID and password are read
     * from the input view at this moment and packed with the gateway flag into a WifiBean extra,
     * next to the uuid, key and productKey from the arguments.
     */
    private void jumpToConnMesh(boolean isMeshGateway) {
        if (getArguments() == null) {
            return;
        }
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            Intent intent = new Intent(getActivity(), MeshProvisionActivity.class);
            intent.putExtra("uuid", mUUid);
            intent.putExtra("key", mKey);
            intent.putExtra("productKey", mProductKey);
            intent.putExtra("wifiBean", new WifiBean(wiFiInputView.getSsid(), wiFiInputView.getPassword(), isMeshGateway));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Always asks for the gateway variant by passing true.
     */
    private void bindWifiByMesh() {
        if (getArguments() == null) {
            return;
        }
        jumpToConnMesh(true);
    }

    private void setWifiFinish(boolean success) {
        EventBus.getDefault().post(new SetWifiByMesh(success));
        activity.finish();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        super.onPause();
        getActivity().unregisterReceiver(mWifiBr);
    }
}
