/*
 * Checks the conditions for device search in a fixed order (location permission, location service,
 * then Bluetooth through BreezeHelper) and reports the outcome through two LiveData fields.
 * permissionStatus receives a status string from the companion for each failed check and for each
 * on/off change seen by the listeners, while canSearchDevice receives true only when all three
 * checks pass. The location and Breeze/Wi-Fi listeners run the check chain again whenever a
 * provider, Wi-Fi or Bluetooth turns on. The three show…Dialog methods each keep one cached dialog
 * per kind, tied to the activity that asked for it, and their positive buttons open the matching
 * system screen. Events arrive only after addBreezeOrWifiListener and requestLocation have been
 * called; onCleared undoes both.
 */
package com.belderix.bta.module.device.add

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.page.device.add.R
import com.belderix.bta.utils.BreezeHelper
import com.belderix.bta.utils.LocationUtil
import com.belderix.bta.utils.MxAlertDialog
import java.lang.ref.WeakReference

class PermissionVM(application: Application) : AndroidViewModel(application) {
    var bleDialog: MxAlertDialog? = null
    var locationDialog: MxAlertDialog? = null
    var wifiDialog: MxAlertDialog? = null
    /**
     * Held weakly so the dialog's owner can be compared by identity. Once the activity is
     * collected, get() returns null, which never equals a non-null activity, so the next call
     * rebuilds the dialog.
     */
    private var bleDialogOwner: WeakReference<FragmentActivity>? = null
    private var locationDialogOwner: WeakReference<FragmentActivity>? = null
    private var wifiDialogOwner: WeakReference<FragmentActivity>? = null
    private val localeUtil = LocationUtil()
    /**
     * Posted only with true, and only from permissionGranted after all three checks pass.
     */
    val canSearchDevice: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Written with postValue, so posts made before the main thread dispatches merge into one. For
     * example, wifiOn followed at once by blueOff from permissionGranted reaches observers as
     * blueOff only.
     */
    val permissionStatus: MutableLiveData<String> = MutableLiveData()
    /**
     * Location fixes are ignored; the listener is used only for the provider turning on or off.
     */
    private var localeListener: LocationListener? = object : LocationListener {
        override fun onLocationChanged(location: Location) {

        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {
            permissionStatus.postValue(PERMISSION_STATUS_LOCATION_ON)
            // Turning location on runs the whole chain again, which can still stop at Bluetooth.
            permissionGranted()

        }

        override fun onProviderDisabled(provider: String) {
            permissionStatus.postValue(PERMISSION_STATUS_LOCATION_OFF)
        }
    }

    private var breezeOrWifiListener: BreezeHelper.BreezeOrWifiEnableListener? =
        object : BreezeHelper.BreezeOrWifiEnableListener {
            // Wi-Fi is not among the checks in permissionGranted, so its state is reported but
            // never decides canSearchDevice.
            override fun isWifiEnable(isEnable: Boolean): Boolean {
                if (isEnable) {
                    permissionStatus.postValue(PERMISSION_STATUS_WIFI_ON)
                    permissionGranted()
                } else {
                    permissionStatus.postValue(PERMISSION_STATUS_WIFI_OFF)
                }
                return false
            }

            // Bluetooth turning on runs the chain again; it still fails first if location
            // permission or location service is missing.
            override fun isBreezeEnable(isEnable: Boolean): Boolean {
                if (isEnable) {
                    permissionStatus.postValue(PERMISSION_STATUS_BLUE_ON)
                    permissionGranted()
                } else {
                    permissionStatus.postValue(PERMISSION_STATUS_BLUE_OFF)
                }
                return false
            }
        }

    fun addBreezeOrWifiListener() {
        BreezeHelper.getInstance().addBreezeOrWifiEnableListener(breezeOrWifiListener)
    }

    fun requestLocation() {
        // Uses the application context, with localeListener as the receiver; onCleared cancels the
        // request.
        localeUtil.requestLocation(getApplication(), localeListener)
    }

    /**
     * Checks only ACCESS_FINE_LOCATION.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            getApplication(),
            PERMISSION_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasOpenLocation(): Boolean {
        return localeUtil.isLocationEnabled(getApplication())
    }

    /**
     * 依次校验位置权限、定位服务、蓝牙，全部通过后允许搜索设备
     */
    fun permissionGranted() {
        // Each check returns early with its own status, so only the first failure is reported. For
        // example, with the permission granted, location on and Bluetooth off, blueOff is posted
        // and canSearchDevice is left as it was.
        if (!hasLocationPermission()) {
            permissionStatus.postValue(FAILED_STATUS_LOCATION_NO_PERMISSION)
            return
        }
        if (!hasOpenLocation()) {
            permissionStatus.postValue(PERMISSION_STATUS_LOCATION_OFF)
            return
        }
        if (!BreezeHelper.getInstance().breezrIsEnable()) {
            permissionStatus.postValue(PERMISSION_STATUS_BLUE_OFF)
            return
        }
        canSearchDevice.postValue(true)
    }

    fun showWifiDialog(activity: FragmentActivity?) {
        // A null activity makes this call do nothing.
        if (activity == null) return
        // Built on the first call and cached, and rebuilt when a different activity is passed. Later
        // calls with the same activity reuse it, including button actions bound to that activity.
        if (wifiDialog == null || wifiDialogOwner?.get() !== activity) {
            wifiDialogOwner = WeakReference(activity)
            val alertTitle: String = AApplication.getInstance().getString(R.string.component_unopen_wifi)
            val alertDesc: String = AApplication.getInstance().getString(R.string.component_unopen_wifi_desc)
            wifiDialog = MxAlertDialog.Builder(activity)
                .setTitle(alertTitle)
                .setMessage(alertDesc)
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up)) { dialog ->
                    openWifi(activity); dialog.dismiss()
                }
                .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel)) { dialog ->
                    dialog.dismiss()
                }
                .setNegativeButtonTextColor(
                    ContextCompat.getColor(
                        AApplication.getInstance(),
                        R.color.theme_negative_text_color
                    )
                )
                .create()
        }
        // Comparing with false keeps a dialog that is already showing from being shown again.
        if (wifiDialog?.isShowing == false) {
            wifiDialog?.show()
        }
    }

    /**
     * Follows the same caching rule as showWifiDialog, keyed on locationDialogOwner; the positive
     * button sends the user to the location settings through openLocation.
     */
    fun showLocationDialog(activity: FragmentActivity?) {
        if (activity == null) return
        if (locationDialog == null || locationDialogOwner?.get() !== activity) {
            locationDialogOwner = WeakReference(activity)
            val alertTitle: String = AApplication.getInstance().getString(R.string.component_unopened_location_service)
            val alertDesc: String = AApplication.getInstance().getString(R.string.component_unopened_location_service_des)
            locationDialog = MxAlertDialog.Builder(activity)
                .setTitle(alertTitle)
                .setMessage(alertDesc)
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up)) { dialog ->
                    openLocation(activity); dialog.dismiss()
                }
                .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel)) { dialog ->
                    dialog.dismiss()
                }
                .setNegativeButtonTextColor(
                    ContextCompat.getColor(
                        AApplication.getInstance(),
                        R.color.theme_negative_text_color
                    )
                )
                .create()
        }
        if (locationDialog?.isShowing == false) {
            locationDialog?.show()
        }
    }

    /**
     * Follows the same caching rule, keyed on bleDialogOwner; the positive button uses the
     * component_open_up label and asks the system to turn on Bluetooth.
     */
    fun showBleDialog(activity: FragmentActivity?) {
        if (activity == null) return
        if (bleDialog == null || bleDialogOwner?.get() !== activity) {
            bleDialogOwner = WeakReference(activity)
            bleDialog = MxAlertDialog.Builder(activity)
                .setTitle(AApplication.getInstance().getString(R.string.component_unopened_ble_service))
                .setMessage(AApplication.getInstance().getString(R.string.component_unopened_ble_service_des))
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_open_up)) { dialog ->
                    openBlue(activity); dialog.dismiss()
                }
                .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel)) { dialog ->
                    dialog.dismiss()
                }
                .setNegativeButtonTextColor(
                    ContextCompat.getColor(
                        AApplication.getInstance(),
                        R.color.theme_negative_text_color
                    )
                )
                .create()
        }
        if (bleDialog?.isShowing == false) {
            bleDialog?.show()
        }
    }

    fun openBlue(activity: FragmentActivity?) {
        if (activity != null) {
            BreezeHelper.getInstance().openBluetoothBySystem(activity)
        }
    }

    fun openLocation(activity: FragmentActivity?) {
        if (activity != null) {
            localeUtil.remindStartLocateService(activity)
        }
    }

    fun openWifi(activity: FragmentActivity?) {
        if (activity != null) {
            // Opens the system Wi-Fi picker. It is started from the activity, so the intent needs
            // no new-task flag.
            val wifiIntent = Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK)
            activity.startActivity(wifiIntent)
        }
    }

    override fun onCleared() {
        // The listener is removed before its field is set to null, so the reference that was
        // registered is the one that gets removed. Location updates are cancelled before
        // localeListener is dropped.
        BreezeHelper.getInstance().removeListener(breezeOrWifiListener)
        breezeOrWifiListener = null
        localeUtil.cancleLocation()
        localeListener = null
        super.onCleared()
    }

    companion object {
        /**
         * Observers compare permissionStatus against these strings.
         * FAILED_STATUS_LOCATION_NO_PERMISSION is posted only from permissionGranted.
         */
        const val PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val PERMISSION_STATUS_LOCATION_OFF = "locationOff"
        const val PERMISSION_STATUS_LOCATION_ON = "locationOn"
        const val PERMISSION_STATUS_BLUE_OFF = "blueOff"
        const val PERMISSION_STATUS_BLUE_ON = "blueOn"
        const val PERMISSION_STATUS_WIFI_OFF = "wifiOff"
        const val PERMISSION_STATUS_WIFI_ON = "wifiOn"
        const val FAILED_STATUS_LOCATION_NO_PERMISSION = "hasNotLocationPermission"
    }
}
