/*
 * Application subclass that runs app-wide setup and tracks whether any activity is visible.
 * onCreate saves the application context, logs a device report and installs a crash handler that
 * chains to the previous one. It then registers activity callbacks and initialises RtkSupport.
 * Foreground tracking keeps a count of started activities minus stopped ones. Crossing zero in
 * either direction calls onEnterFrontground or onEnterBankground once per change and updates the
 * shared isForeground flag. getProcessName finds a process name by pid among the running app
 * processes.
 */
package com.realsil.sdk.support

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView

import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.core.utility.DialogUtils
import com.realsil.sdk.support.utilities.RootHelper

import java.io.File
import java.util.Arrays
import java.util.Locale

open class RealtekApplication : Application() {
    /**
     * Activities currently between onStart and onStop. Zero means no activity is visible.
     */
    private var startedCount = 0
    private val lifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        // Example: the first start moves the count from 0 to 1 while isForeground is false, so
        // onEnterFrontground fires once. A second start (1 to 2) finds the flag already true and
        // fires nothing.
        override fun onActivityStarted(activity: Activity) {
            startedCount++
            if (startedCount > 0) {
                if (!isForeground) {
                    onEnterFrontground()
                }
                isForeground = true
            } else {
                if (isForeground) {
                    onEnterBankground()
                }
                isForeground = false
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        // Example: stopping one of two activities leaves 1, so the app stays in the foreground.
        // Stopping the last one leaves 0, so onEnterBankground fires once. When moving between
        // activities, the new one starts before the old one stops, so the count does not drop to
        // 0.
        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount > 0) {
                if (!isForeground) {
                    onEnterFrontground()
                }
                isForeground = true
            } else {
                if (isForeground) {
                    onEnterBankground()
                }
                isForeground = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Builds a fresh multi-line text on each call. The crash handler calls it too.
     */
    fun getDeviceInfo(): String {
        val sb = StringBuilder()
        val strInfo = String.format(Locale.US, "SDK_INT: %d\nDevice name: %s\nAndroid Version:%s\nManufacture: %s\nModel: %s ",
                Build.VERSION.SDK_INT, Build.DEVICE, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
        sb.append(strInfo)
        // SUPPORTED_ABIS exists from API 21. Older devices report the single CPU_ABI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb.append("\nsupportedABIS: " + Arrays.toString(Build.SUPPORTED_ABIS))
        } else {
            sb.append("\ncupABI: " + Build.CPU_ABI)
        }
        sb.append("\nisRooted:" + RootHelper.isRooted())
        // The WebView package lookup exists from API 26 and returns null when no WebView provider
        // is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pinfo = WebView.getCurrentWebViewPackage()
            if (pinfo != null) {
                sb.append("\nWebView version: " + pinfo.versionName)
            }
        }
        val soLibPath = applicationInfo.nativeLibraryDir
        sb.append("\nnativeLibraryDir=$soLibPath")
        // listFiles returns null when the directory is missing or unreadable, and then no library
        // names are listed.
        val files = File(soLibPath).listFiles()
        if (files != null) {
            for (file in files) {
                sb.append("\n\t" + file.name)
            }
        }
        return sb.toString()
    }

    override fun onCreate() {
        super.onCreate()
        // Stored first, so the companion exposes the context before the rest of startup runs.
        realtekApplicationContext = applicationContext
        ZLogger.d(getDeviceInfo())
        // Replaces the process-wide default handler. It logs the error and shows a toast, then
        // passes the error on to the previously set handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                e.printStackTrace()
                ZLogger.e("UncaughtException: $e")
                ZLogger.d(getDeviceInfo())
                // A null or empty message skips the toast, but the logging above still happens.
                if (!TextUtils.isEmpty(e.message))
                    DialogUtils.getInstance().showToast(e.message)
                previousHandler?.uncaughtException(t, e)
            }
        })
        // Registered here, before any activity starts, so the count begins at zero.
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        RtkSupport.initialize(this, true)
    }

    fun onEnterBankground() {
        ZLogger.v("onEnterBankground")
    }

    fun onEnterFrontground() {
        ZLogger.v("onEnterFrontground")
    }

    override fun onLowMemory() {
        ZLogger.v("onLowMemory")
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        ZLogger.d("onTerminate")
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onTrimMemory(level: Int) {
        ZLogger.d("onTrimMemory, level=$level")
        super.onTrimMemory(level)
    }

    companion object {
        /**
         * Returns null when the system gives no process list or no entry matches the pid.
         */
        fun getProcessName(cxt: Context, pid: Int): String? {
            val am = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = am.runningAppProcesses ?: return null
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
            return null
        }

        /**
         * Written only by the lifecycle callbacks above and read through the companion.
         */
        var isForeground = false
            private set
        /**
         * Null until onCreate has run.
         */
        var realtekApplicationContext: Context? = null
            private set
    }
}
