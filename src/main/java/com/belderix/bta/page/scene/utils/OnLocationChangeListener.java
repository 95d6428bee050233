/*
 * Lets subclasses implement only onLocationChanged and onTimeOut, which LocationUtil calls when
 * its timer expires. The status and provider callbacks default to empty bodies.
 */
package com.belderix.bta.page.scene.utils;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * 响应位置变化
 */
public abstract class OnLocationChangeListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 开始进行定位,可以弹起定位动画
     */
    public void onStartLocating(){

    }

    /**
     * 总定位过程超时,可以取消定位动画
     */
    public abstract void onTimeOut();
}
