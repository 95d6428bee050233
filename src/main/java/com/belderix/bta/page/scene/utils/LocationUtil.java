/*
 * Keeps one process-wide helper that gets a network-provider location for listeners. A cached
 * last-known fix answers the caller at once. Otherwise the caller joins mLocationListeners, one
 * internal LocationListener is subscribed for updates, and a 30-second timer is armed on the main
 * looper. The internal listener passes each fix to every waiting listener. The timer calls
 * onTimeOut only if the shared mIsTimeOut flag is still set, and any fix clears that flag.
 * Listeners stay registered until removeLocationListener, which stops updates once the list is
 * empty.
 */
package com.belderix.bta.page.scene.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.belderix.bta.ILog;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {

    private static final String TAG = "LocationUtil";

    /**
     * requestLocation is the only place that adds listeners and removeLocationListener the only
     * place that removes them. A listener therefore keeps receiving fixes after its first one and
     * after a timeout. Adding the same listener twice means it is notified twice.
     */
    private List<OnLocationChangeListener> mLocationListeners = new ArrayList<>();

    /**
     * Set when the timer is armed. Cleared by the first fix or when the timer fires.
     */
    private boolean mIsTimeOut;

    private Handler mHandler;

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsTimeOut) {
                // The loop runs over a copy, so a listener can remove itself inside onTimeOut
                // without a ConcurrentModificationException.
                for (OnLocationChangeListener listener : new ArrayList<>(mLocationListeners)) {
                    listener.onTimeOut();
                }
            }
            mIsTimeOut = false;
        }
    };

    /**
     * 定位总超时时间
     */
    private static final int LOCATING_TIME_OUT_DURATION = 30 * 1000;

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        return LocationUtil.SingletonHolder.Instance;
    }

    /**
     * Instance is built when this holder class is first initialised, on the first getInstance
     * call. Class initialisation guarantees a single instance.
     */
    static class SingletonHolder {
        static final LocationUtil Instance = new LocationUtil();
    }

    /**
     * getLastKnownLocation and requestLocationUpdates throw SecurityException without a location
     * permission, so check hasLocationPermission first. With a null LocationManager the listener
     * is never called.
     */
    public void requestLocation(Context context, OnLocationChangeListener listener) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.getProviders(true);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A cached fix answers right away without adding the listener, so that caller gets no
            // further updates and no timeout.
            if (location != null) {
                //不为空,显示地理位置经纬度
                listener.onLocationChanged(location);
                return;
            }
            mLocationListeners.add(listener);
            // Asks for updates at most 1 ms and 1 m apart. It always registers the same internal
            // listener object, and re-registering a listener replaces its earlier request. No
            // Looper is passed, so the calling thread must have one, as the main thread does.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, locationListener);
            startTimeOutCountDown();
        } else {
            ILog.d(TAG, "requestLocation failed");
        }
    }

    /**
     * 启动定位倒计时
     */
    private void startTimeOutCountDown() {
        if (mHandler == null) {
            // Created on the main looper, so the timeout callback runs on the main thread whatever
            // thread called requestLocation.
            mHandler = new Handler(Looper.getMainLooper());
        }
        mIsTimeOut = true;
        mHandler.removeCallbacks(mCountDownRunnable);
        mHandler.postDelayed(mCountDownRunnable, LOCATING_TIME_OUT_DURATION);
    }

    /**
     * Stops updates for every listener at once but leaves the list intact. A pending timeout still
     * fires, because mIsTimeOut stays set.
     */
    public void cancelLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Accepts any LocationListener. Once the list is empty, updates are cancelled using the
     * context from Util.getApplication().
     */
    public void removeLocationListener(LocationListener listener) {
        mLocationListeners.remove(listener);
        ILog.d(TAG, "listener count:" + mLocationListeners.size());
        if (mLocationListeners.isEmpty()) {
            this.cancelLocation(Util.getApplication());
        }
    }

    /**
     * 是否启用了定位服务
     */
    public boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // True if either GPS or the network provider is on, although requestLocation uses only the
        // network provider.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean hasLocationPermission(Context context) {

        ILog.d(TAG, "ACCESS_FINE_LOCATION:" + ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) + "  ACCESS_COARSE_LOCATION:" + ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));

        // Either the fine or the coarse grant is enough.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean isLocationPermissionDenied(Context context) {
        // True if either permission is denied. With only coarse granted, both this method and
        // hasLocationPermission return true.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) ||
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Clearing the flag cancels the pending timeout. The posted runnable still runs but
            // does nothing.
            mIsTimeOut = false;
            for (LocationListener listener : new ArrayList<>(mLocationListeners)) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // This callback and the next two loop over the live list, unlike onLocationChanged, so
            // listeners must not add or remove entries from inside them.
            for (LocationListener listener : mLocationListeners) {
                listener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (LocationListener listener : mLocationListeners) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (LocationListener listener : mLocationListeners) {
                listener.onProviderDisabled(provider);
            }
        }
    };
}
