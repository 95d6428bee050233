/*
 * Wraps Android location services. It reads the last cached network location and reverse-geocodes
 * it to an Address, starts and stops network location updates, and checks permission and whether
 * GPS is enabled. The fields locationManager and mLocationListener are shared: a requestLocation
 * overload fills them, and isLocationEnabled may fill the manager. cancleLocation uses both fields
 * to unregister the listener and then clears them, so it has an effect only after a request.
 */
package com.belderix.bta.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belderix.bta.ILog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
	private static final String TAG = "LocationUtil";

	/**
	 * Returns the first Address the Geocoder finds for the last known network location. It returns
	 * null when there is no location or no match, or when geocoding throws an IOException.
	 */
	public Address getCountryCode(Context context) {
		Location location = getLocationInfo(context.getApplicationContext());
		if (location != null) {
			Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
			List<Address> addressList = null;
			try {
				addressList = geocoder.getFromLocation(location.getLatitude(), // 纬度
                        location.getLongitude(), // 经度
                        1);
				if (addressList != null && addressList.size() > 0) {
					return addressList.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ILog.d(TAG, "解析获取国家码失败");
		return null;
	}


	/**
	 * Reads only the cached last network fix and starts no new request. It returns null when
	 * nothing is cached, when both location permissions are missing, or when the call throws.
	 * Either fine or coarse permission is enough to go on.
	 */
	public Location getLocationInfo(Context context) {
		// 获取地理位置管理器
		LocationManager locationManager;

        //检查权限
		if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ILog.d(TAG, "提示无法定位,请先打开位置权限");
            //没权限不玩了
		} else {
			try {
				locationManager = (LocationManager) context.getApplicationContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 网络定位方式
				if (location != null) {
                    ILog.d(TAG, "获取定位信息成功");
					return location;
				}
			} catch (Exception e) {
                ILog.d(TAG, "获取定位信息出错" + e.getMessage());
			}
		}
        ILog.d(TAG, "获取定位信息失败");
		return null;
	}

	private LocationManager locationManager = null;
	private LocationListener mLocationListener = null;


	/**
	 * 请求网络定位更新
	 * @param context
	 */
	public void requestLocation(Context context){
        //检查权限
		if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ILog.d(TAG, "提示无法定位,请先打开位置权限");
		} else {
			try {
				// The manager is stored in the shared field. The listener ignores every callback,
				// so the request only keeps network updates running until cancleLocation.
				locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				// Updates arrive at least every 1 ms or 1 m of movement. This listener is kept
				// in a field, so cancleLocation removes it.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1l, 1f, mLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
			} catch (Exception e) {
                ILog.d(TAG, "请求定位信息出错" + e.getMessage());
			}
		}
	}

	public void requestLocation(Context context, LocationListener locationListener){
        // The listener is stored before the permission check, so cancleLocation clears it even
        // when no request was made.
        mLocationListener = locationListener;
        //检查权限
		if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ILog.d(TAG, "提示无法定位,请先打开位置权限");
		} else {
			try {
				locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1l, 1f, mLocationListener);
			} catch (Exception e) {
                ILog.d(TAG, "请求定位信息出错" + e.getMessage());
			}
		}
	}

    public void cancleLocation() {
        // Nothing is unregistered when either field is null, but both fields are cleared below in
        // every case.
        if (locationManager != null && mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        locationManager = null;
        mLocationListener = null;
        System.gc();
    }

	public boolean hasLocationPermission(Context context) {
		// Only fine location counts here, whereas the other methods also accept coarse permission.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * GPS定位
	 * @param context
	 * @return
	 */
	public boolean isLocationEnabled(Context context) {
		if (locationManager == null) {
			// Caches the manager in the shared field, which cancleLocation later uses.
			locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void remindStartLocateService(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because the context may not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
