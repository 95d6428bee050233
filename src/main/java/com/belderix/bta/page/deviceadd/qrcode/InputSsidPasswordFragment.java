/*
 * Runs the Wi-Fi name and password step of device provisioning. It fills the SSID from the current
 * connection and the password from the per-network store in PWDHelper. updateUi fills the fields
 * and wires the next-step button; it runs when the view is created, on every resume, and whenever
 * the connectivity receiver sees Wi-Fi connect. A disconnect, or any non-Wi-Fi network, clears the
 * SSID and disables the button through emptySsid. A click first runs the host ProvisionActivity's
 * Wi-Fi, location-permission and location-service checks, then a 5 GHz or weak-signal warning, and
 * only then checkInput, which saves the password and hands both values to the activity. The
 * receiver is registered in onResume and unregistered in onPause, so those two calls must stay
 * paired.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.view.WiFiInputView;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputSsidPasswordFragment extends BaseFragment {
    private static final String TAG = "provision-InputSsidPasswordFragment";
    private WiFiInputView wiFiInputView;

    /**
     * Button taken from wiFiInputView; updateUi and emptySsid keep it enabled only while Wi-Fi is
     * connected.
     */
    private TextView mNextStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_inputssidpwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MxUINavigationBar mTopBar = view.findViewById(R.id.device_add_top_bar);
        mTopBar.setTitle(getString(R.string.page_devoce_add_sdk_setting_network));
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                activity.onBackPressed();
            }
        });
        wiFiInputView = view.findViewById(R.id.wifi_input);
        mNextStep = wiFiInputView.getmNextStep();
        String titleStr = getString(R.string.native_device_title_choose_wifi);
        // isContainChinese throws on an empty title; the catch then keeps the layout's default
        // text size, and the text is still set below.
        try {
            // A title with any Chinese character or matched full-width punctuation gets 28sp; all
            // others get 24sp.
            if (isContainChinese(titleStr)) {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wiFiInputView.getTvTitle().setText(titleStr);
        ((TextView) wiFiInputView.getTvDesc()).setText(getString(R.string.native_device_subtitle_enter_wifi_desc));

        updateUi();
    }


    /**
     * Confirming the 5 GHz warning goes on to checkInput anyway; cancel only dismisses, which
     * leaves the user on this page.
     */
    void show5G() {
        String title = getActivity().getResources().getString(R.string.componenet_alert_dialog_title_tips);
        String message = getActivity().getResources().getString(R.string.deviceadd_5g_message);

        MxAlertDialog alert = new MxAlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getActivity().getResources().getString(R.string.native_device_comfirm), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        checkInput();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.native_device_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        alert.show();
    }

    /**
     * Same flow as show5G: confirm still submits through checkInput, and cancel only closes the
     * dialog.
     */
    void showLowRssi() {
        String title = getActivity().getResources().getString(R.string.deviceadd_low_rssi_title);
        String message = getActivity().getResources().getString(R.string.deviceadd_low_rssi_message);

        MxAlertDialog alert = new MxAlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getActivity().getResources().getString(R.string.native_device_comfirm), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        checkInput();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.native_device_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        alert.show();
    }

    /**
     * When the fragment is detached, getActivity is null and wifiConnected stays false, so the
     * SSID is cleared and the button disabled; the cast requires the host to be a
     * ProvisionActivity.
     */
    void updateUi() {
        boolean wifiConnected = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            wifiConnected = ((ProvisionActivity) activity).wifiConnected();
        }
        if (wifiConnected) {
            String ssid = AddDeviceBiz.getInstance().getCurrentSsid(getActivity());
            wiFiInputView.setSsidToWifi(ssid);
            // Prefills the password saved for the current SSID plus BSSID, or "" when none is
            // stored.
            wiFiInputView.setPassword(PWDHelper.getPwd(getActivity()));
        } else {
            wiFiInputView.setSsidToWifi("");
        }
        // Each call installs a new listener, replacing the one from the previous updateUi.
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = AddDeviceBiz.getInstance().getWifiType(getActivity());
                int rssi = AddDeviceBiz.getInstance().getWifiRssid(getActivity());

                // 检查WiFi是否开启
                // 检查位置权限是否开启
                // 检查底层定位服务是否开启
                // 如果这3项有任何一项需要处理就会返回true
                ProvisionActivity activity = (ProvisionActivity) getActivity();
                // The non-short-circuit | makes all three checks run even when an earlier one
                // already needs handling, so every prompt is raised at once; true means at least
                // one needed user action, and the user must tap again afterwards.
                boolean result = activity.tryOpenWifi() | activity.tryRequestLocationPermission();
                result = result | activity.tryEnalbleLocaitonService();
                if (result) {
                    // 以上三项任何一项不满足要求，都不继续走逻辑，result为true
                    return;
                }

                // 检查是否是5G Wi-Fi
                // 检查wifi信号，如果信号太弱，也告警
                // 如果以上两项有满足告警条件，则不继续往下走逻辑
                boolean wifi5G = WiFiFreqType.WIFI_5G.value().equals(type);
                // On 5 GHz the warning is shown without looking at signal strength.
                if (wifi5G) {
                    show5G();
                } else {
                    if (((ProvisionActivity) getActivity()).wifiConnected()) {
                        // Example: an rssi of -80 is below -75, so the weak-signal dialog shows
                        // and its confirm button submits; an rssi of -70 goes straight to
                        // checkInput. The check applies only while connected.
                        if (-75 > rssi) {
                            showLowRssi();
                            return;
                        }
                    }
                    checkInput();
                }

            }
        });
        // Set after the fields, so the button state matches the connection state that was just
        // read.
        mNextStep.setEnabled(wifiConnected);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the fields for network changes that happened while the fragment was paused and
        // the receiver was unregistered.
        updateUi();

        // 监听WiFi状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on every resume; onPause unregisters it, and unregistering a receiver that is
        // not registered throws.
        getActivity().registerReceiver(mWifiBr, intentFilter);

        ALog.d(TAG, "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ALog.d(TAG, "onHiddenChanged");
    }

    /**
     * The null guards let the receiver call this even when the views are not bound.
     */
    void emptySsid() {
        if (null != wiFiInputView) {
            wiFiInputView.setSsidToWifi("");
        }
        if (null != mNextStep) {
            mNextStep.setEnabled(false);
        }
    }

    /**
     * Saves the password under the network connected at this moment, then hides the keyboard and
     * passes SSID, password and the source tag "input" to the activity.
     */
    private void checkInput() {
        String ssid = wiFiInputView.getSsid();
        String password = wiFiInputView.getPassword();

        PWDHelper.savePwd(getActivity(), password);
        hideKeyboardFrom(getActivity(), mNextStep);
        ((ProvisionActivity) getActivity()).onSsidPasswordReady(ssid, password, "input");
    }

    private final BroadcastReceiver mWifiBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Only CONNECTED and DISCONNECTED Wi-Fi states change the UI; intermediate states such
            // as connecting leave it as it is.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    updateUi();
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    // empty the ssid
                    emptySsid();
                }
            } else if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                // empty the ssid
                emptySsid();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mWifiBr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Any failure, for example a null view or service, is caught and printed, so the keyboard may
     * just stay open.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断字符串是否包含中文字符或中文标点
     */
    private boolean isContainChinese(String str) throws Exception {

        // Empty or null input throws instead of returning false; the caller in onViewCreated
        // relies on catching this.
        if (TextUtils.isEmpty(str)) {
            throw new Exception("str context is empty!");
        }
        // The class covers the CJK range U+4E00 to U+9FA5 and listed full-width punctuation;
        // inside brackets the | characters are literal, so an ASCII pipe also counts as a match.
        String regEx = "[\\u4e00-\\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find succeeds on the first matching character anywhere in the string.
        if (m.find()) {
            return true;
        }
        return false;
    }

}
