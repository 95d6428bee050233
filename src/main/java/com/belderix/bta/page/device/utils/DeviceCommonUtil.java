/*
 * Helpers for showing devices: loading an icon with Glide, toggling a Bluetooth badge, mapping
 * status codes and virtual-device tags to labels, downloading a bitmap, and reading the IoT
 * identity. Labels come from AApplication's resources and are "" when no label applies. The
 * methods share no state.
 */
package com.belderix.bta.page.device.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.device.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DeviceCommonUtil {

    /**
     * A null view is ignored. The placeholder shows while loading, and DiskCacheStrategy.ALL keeps
     * both the source image and the transformed image in the disk cache.
     */
    public static void showDeviceImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        //设置Glide的占位图和缓存策略
        RequestOptions options = new RequestOptions().
                placeholder(R.drawable.component_device_icon_default).
                diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    /**
     * 判断是否BLE
     */
    public static boolean isBle(ImageView iconBle, String deviceNetType) {
        // Case-insensitive match; null or any other type hides the badge and returns false, so
        // iconBle itself must not be null.
        if ("NET_BT".equalsIgnoreCase(deviceNetType)) {
            iconBle.setVisibility(View.VISIBLE);
            return true;
        }
        iconBle.setVisibility(View.GONE);
        return false;
    }

    /**
     * Only NONACTIVATED produces a label; FORBIDDEN and the three network states all give "".
     */
    private static String getOwner(ImageView view, int status) {
        String statusText = "";
        switch (status) {
            case DeviceConstUtils.FORBIDDEN:
                break;
            case DeviceConstUtils.NETWORK_DISABLE:
            case DeviceConstUtils.LOCAL_BLE_ENABLE:
            case DeviceConstUtils.NETWORK_ENABLE:
                break;
            case DeviceConstUtils.NONACTIVATED:
                statusText = view.getContext().getResources().getString(R.string.home_share_device);
                break;

        }

        return statusText;
    }

    /**
     * "VIRTUAL_SHADOW" or "VIRTUAL", in any case, gives the virtual-device label; null, empty or
     * other values give "".
     */
    public static String getVirtual(String virtual) {
        if (!TextUtils.isEmpty(virtual)) {
            if (virtual.equalsIgnoreCase("VIRTUAL_SHADOW") || virtual.equalsIgnoreCase("VIRTUAL")) {
                return AApplication.getInstance().getResources().getString(R.string.home_virtual_device);
            }
        }

        return "";
    }

    /**
     * ONLINE (1) and ONLINE_LOCAL (2) fall to default and return "", so online devices show no
     * status text, while 3 shows the offline label.
     */
    public static String getStatus(int status) {
        String statusText = "";

        switch (status) {
            case DeviceConstUtils.FORBIDDEN://冻结
                statusText = AApplication.getInstance().getResources().getString(R.string.home_forbidden);
                break;
            case DeviceConstUtils.NETWORK_DISABLE://均不在线网络
                statusText = AApplication.getInstance().getResources().getString(R.string.home_offline);
                break;
            case DeviceConstUtils.NONACTIVATED://未激活
                statusText = AApplication.getInstance().getResources().getString(R.string.home_not_active);
                break;
            default:
                break;
        }
        return statusText;
    }

    /**
     * Downloads on a new thread but joins it at once, so the caller blocks for the whole download.
     * Any exception is printed and gives null. An interrupt during the wait restores the interrupt
     * flag and returns whatever bitmap[0] holds at that point.
     */
    public static Bitmap getBitmap(String url) {
        // A one-element array lets the worker hand back its result, and join makes the write
        // visible to the caller.
        final Bitmap[] bitmap = {null};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URLConnection conn = null;
                InputStream is = null;
                BufferedInputStream bis = null;
                try {
                    URL myFileURL = new URL(url);
                    //获得连接
                    conn = myFileURL.openConnection();
                    // A URL without an HTTP or HTTPS scheme fails this cast and ends in the catch,
                    // so the method returns null.
                    int lenght = ((HttpURLConnection) conn).getContentLength();
                    conn.connect();
                    //获取输入流
                    is = conn.getInputStream();
                    // A known content length sizes the buffer; an unknown length (-1) falls back
                    // to the default buffer size.
                    bis = lenght > 0 ? new BufferedInputStream(is, lenght) : new BufferedInputStream(is);
                    //根据输入流创建一个bitmap对象
                    bitmap[0] = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Repeats the closes so the streams are released even when an exception
                    // skipped the closes above; closeQuietly discards any IOException.
                    closeQuietly(bis);
                    closeQuietly(is);
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return bitmap[0];
    }

    /**
     * Null-tolerant close that swallows IOException.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null when no credential manager instance is available; otherwise returns its current
     * identity.
     */
    public static String getIdentity() {
        IoTCredentialManageImpl iotCredentialManage = IoTCredentialManageImpl.getInstance(AApplication.getInstance());
        if (iotCredentialManage == null) {
            return null;
        }
        return iotCredentialManage.getIoTIdentity();
    }
}
