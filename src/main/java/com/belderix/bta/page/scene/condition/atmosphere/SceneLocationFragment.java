/*
 * Base for scene-condition screens that need the device location. requestLocation checks the
 * permission and the location service, asks for whatever is missing, and otherwise hands the
 * subclass's listener to LocationUtil. A missing permission or service reports a null location to
 * the listener at once. A granted permission result, or a return from system settings in onResume,
 * calls requestLocation again with the stored listener. The settings dialog is skipped while a
 * sibling SceneLocationFragment shows one, and otherwise appears only when the stored config flag
 * is "1" or the caller forces it.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.page.scene.utils.LocationUtil;
import com.belderix.bta.page.scene.utils.OnLocationChangeListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.MxAlertDialog;

import java.util.List;

public abstract class SceneLocationFragment extends SceneBaseTcaFragment {

    /**
     * Config key; the dialog appears only while its value is "1", and cancelling the dialog clears
     * it to an empty string.
     */
    public static final String SHOULD_REQUEST_LOCATION_PERMMSION =
            "should_request_location_permission";

    /**
     * Kept so that permission results and onResume can retry with the listener the subclass first
     * passed.
     */
    private OnLocationChangeListener mLocationListener;
    /**
     * Set when the user heads to system settings from the dialog so that onResume restarts
     * locating; it is not cleared here, so each later resume restarts locating too.
     */
    private boolean isRequestPermission = false;
    private int PERMISSION_REQUEST_CODE = 99;
    /**
     * True while this fragment's dialog is open; siblings read it through isDialogShow to avoid
     * stacking dialogs.
     */
    private boolean isDialogShow = false;

    public void requestLocation(OnLocationChangeListener onLocationChangeListener) {
        mLocationListener = onLocationChangeListener;
        if (!LocationUtil.getInstance().hasLocationPermission(getMActivity())) {
            ILog.d(TAG, "no locating permission");
            // When isLocationPermissionDenied is true, the dialog is offered, and its positive
            // button opens this app's settings page; otherwise the system permission prompt is
            // requested.
            if (LocationUtil.getInstance().isLocationPermissionDenied(getMActivity())) {
                showRequestLocationPermissionDialog(false);
            } else {
                requestLocationPermission();
            }
            // The null is sent right away, without waiting for the prompt, so the caller treats
            // this attempt as failed; a later grant retries through onRequestPermissionsResult.
            mLocationListener.onLocationChanged((Location) null);

        } else if (!LocationUtil.getInstance().isLocationServiceEnable(getMActivity())) {
            // With the service off, the dialog's positive button opens the location source
            // settings, unless the permission is denied by the time it is clicked.
            showRequestLocationPermissionDialog(false);
            mLocationListener.onLocationChanged((Location) null);
            ILog.d(TAG, "locating disabled");
        } else {
            // Only this path registers with LocationUtil; the other paths report null themselves.
            LocationUtil.getInstance().requestLocation(getMActivity(), onLocationChangeListener);
        }
    }

    private void requestLocationPermission() {
        // Coarse and fine location are requested together under PERMISSION_REQUEST_CODE.
        String[] mPermisstions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermissions(mPermisstions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // One granted entry is enough: results of [denied, granted] still retry locating with
            // the stored listener.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//需要使用的权限被授予了，则进行通知
                    requestLocation(mLocationListener);
                    return;
                }
            }
        }
        // Reached when nothing was granted or the request code differs; this is only logged, so
        // the listener keeps the null it already got.
        ILog.d(TAG, "permission denied");

    }

    protected void showRequestLocationPermissionDialog(boolean force) {
        ALog.d(TAG, "showRequestLocationPermissionDialog");
        // Scans every fragment in the same FragmentManager, this one included, and returns if any
        // SceneLocationFragment already has its dialog up.
        if (getFragmentManager() != null) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof SceneLocationFragment) {
                    if (((SceneLocationFragment) fragment).isDialogShow()) {
                        ALog.d(TAG, "dialog already shown");
                        return;
                    } else continue;
                }
            }
        }
        if ("1".equals(AConfigure.getInstance().getSpConfig(SHOULD_REQUEST_LOCATION_PERMMSION)) || force) {//判断是否需要弹窗
            // Every call in this class passes force false, so the stored flag alone decides; the
            // flag is set before show so that a sibling checking meanwhile sees the open dialog.
            isDialogShow = true;
            MxAlertDialog dialog = new MxAlertDialog.Builder(getMActivity())
                    .setTitle(getString(R.string.scene_location_authority_dialog_title))
                    .setMessage(getString(R.string.scene_location_authority_dialog_mesaage))
                    .setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            isDialogShow = false;
                            // Clearing the flag stops later unforced calls from showing the dialog
                            // again.
                            AConfigure.getInstance()
                                    .updateSpConfig(SHOULD_REQUEST_LOCATION_PERMMSION, "");
                        }
                    })
                    .setPositiveButton(getString(R.string.scene_location_authority_dialog_ok_btn_st), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            Intent mIntent;
                            dialog.dismiss();
                            isDialogShow = false;
                            // Makes onResume retry locating once the user comes back from
                            // settings.
                            isRequestPermission = true;
                            //申请定位权限
                            if (LocationUtil.getInstance().isLocationPermissionDenied(getMActivity())) {
                                // A denied permission sends the user to this app's details page;
                                // otherwise the location source settings are opened for the
                                // disabled service.
                                Uri packageURI = Uri.parse("package:" + getMActivity().getPackageName());
                                mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            } else mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            //跳转到系统的设置界面
                            startActivity(mIntent);
                        }
                    }).create();
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener gets onStartLocating before the retry.
        if (isRequestPermission && mLocationListener != null) {
            mLocationListener.onStartLocating();
            requestLocation(mLocationListener);
        }


    }

    @Override
    public void onDetach() {
        // Removes the stored listener from LocationUtil before detaching; the listener is still
        // null here if requestLocation never ran.
        LocationUtil.getInstance().removeLocationListener(mLocationListener);
        super.onDetach();
    }

    public boolean isDialogShow() {
        return isDialogShow;
    }
}
