/*
 * Builds log directory and file names from the package name (dots turned into underscores) and the
 * current date, and appends lines to a per-day run.log file under a BELDERIX_LOG folder. The root
 * is external storage when mounted and writable, else the data directory, and is cached in
 * SYSTEM_FILE_ROOT_PATH on first use.
 */
package com.belderix.logcat.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belderix.logcat.base_log_save.BaseLogCollect;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MxLogFileUtil {

    public static final String BELDERIX_LOG_DIR_NAME = "BELDERIX_LOG";
    /**
     * Set lazily by the root-path getters and reused afterwards; being public and mutable,
     * assigning it from outside redirects every later path.
     */
    public static String SYSTEM_FILE_ROOT_PATH;

    public static String getDefaultAllLogFileName(Context context) {
        final String appName = getAppName(context);
        // The date-stamped fallback is used only when the converted package name is empty; for
        // package "com.a.b" the result is "com_a_b_APP_LOG".
        return (!TextUtils.isEmpty(appName) ? appName + "_APP_LOG" : "BELDERIX_LOG_" + getDate());
    }

    public static String getDefaultTodayLogFileName(Context context) {
        final String appName = getAppName(context);
        return appName + "_" + getDate() + "_Log";
    }

    public static String getDefaultAnrLogFileName(Context context) {
        final String appName = getAppName(context);
        return (!TextUtils.isEmpty(appName) ? appName + "_APP_ANR_LOG" : "BELDERIX_LOG_" + getDate());
    }

    public static String getAllLogFileRootDir() {
        if (SYSTEM_FILE_ROOT_PATH == null) {
            SYSTEM_FILE_ROOT_PATH = getRootPath().getAbsolutePath();
        }
        return SYSTEM_FILE_ROOT_PATH + "/" + BELDERIX_LOG_DIR_NAME + "/";
    }

    /**
     * 存储anr路径的文件夹
     */
    public static String getAnrLogFileRootPath() {
        if (SYSTEM_FILE_ROOT_PATH == null) {
            SYSTEM_FILE_ROOT_PATH = getRootPath().getAbsolutePath();
        }
        // Returns the same folder as getAllLogFileRootDir, so ANR logs and ordinary logs share one
        // directory.
        return SYSTEM_FILE_ROOT_PATH + "/" + BELDERIX_LOG_DIR_NAME + "/";
    }


    public static String getTodayLogFilePath(Context context) {
        final StringBuilder sb = new StringBuilder();
        // Yields "<root>/BELDERIX_LOG/com_a_b_APP_LOG/" for package "com.a.b"; the trailing slash
        // lets callers append a name directly.
        sb.append(getAllLogFileRootDir())
                .append(getDefaultAllLogFileName(context)).append("/");
        return sb.toString();
    }


    public static String getRandomNum() {
        // Range is 0 to 99999 inclusive, with no zero padding.
        return String.valueOf(new Random().nextInt(100000));
    }

    public static String getTimeFlag(Context context) {
        String appName = getAppName(context);
        // Only dashes and dots are replaced, so the spaces, colons and the two trailing spaces
        // from getTime stay in the flag.
        return ("/" + appName + "_" + getTime() + "_").replace("-", "_").replace(".", "_");
    }

    public static String getDateFlag(Context context) {
        String appName = getAppName(context);
        return ("/" + appName + "_" + getDate() + "_").replace("-", "_").replace(".", "_");
    }

    public static String getTime() {
        // A new formatter per call, using the default locale and time zone.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss  ");
        return dateFormat.format(new Date());
    }

    public static String getDate() {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    public static String getPid(Context context) {
        return context.getApplicationInfo().processName.replace("-", "_").replace(".", "_");
    }


    /**
     * 将日志追加写入run.log文件
     */
    public static void writeTofile(Context context, String log, String extraName) {
        //过滤到这个log
        if (log.contains("Reading a NULL string not supported here.")) {
            // Lines holding this message are dropped entirely and never reach the file.
            return;
        }
        log = log + "\r\n";
        try {
            // The last segment "<app>_<date>_Log" is created as a directory by mkdirs below, not
            // as a file.
            String path = getTodayLogFilePath(context) + getDefaultTodayLogFileName(context);
            File file1 = new File(path);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            // getDateFlag begins with "/", so with extraName "crash" the name becomes
            // "/com_a_b_yyyy_MM_dd_crash_run.log" inside that directory.
            String fileName = getDateFlag(context) + (TextUtils.isEmpty(extraName) ? "" : extraName + "_") + "run" + ".log";
            File file = new File(path + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                // Device info is prepended only when the file does not yet exist, so each day's
                // file gets one header.
                log = BaseLogCollect.collectDeviceInfo(context).toString() + "\n" + log;
                file.createNewFile();
            }
            // Opened in append mode; the bytes use the platform default charset.
            FileOutputStream outputStream = new FileOutputStream(file, true);
            try {
                outputStream.write(log.getBytes());
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers get no signal that the line was
            // lost.
            e.printStackTrace();
        }
    }


    public static File getRootPath() {
        if (sdCardIsAvailable()) {
            return Environment.getExternalStorageDirectory(); /*sd card*/
        } else {
            return Environment.getDataDirectory(); /*/data*/
        }
    }

    public static boolean sdCardIsAvailable() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File sd = new File(Environment.getExternalStorageDirectory().getPath());
            // True only when storage is mounted and its directory is writable.
            return sd.canWrite();
        } else
            return false;
    }

    public static String getInternalCacheDirectory(Context context, String directoryName) {
        File file;
        if (TextUtils.isEmpty(directoryName)) {
            file = context.getCacheDir();
        } else {
            file = new File(context.getFilesDir(), directoryName);
        }
        // On mkdirs failure the error is logged, but the path is still returned.
        if (!file.exists() && !file.mkdirs()) {
            MxLogUtil.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return file.getAbsolutePath();
    }

    public static boolean deleteFile(File oldPath) {
        if (oldPath != null) {
            // True when nothing exists at the path or a regular file was deleted; directories give
            // false.
            return !oldPath.exists()
                    ||  oldPath.isFile() && oldPath.delete();

        }
        return false;
    }

    public static boolean isNullString(String str) {
        // The literal text "null" counts as null too.
        return str == null || str.length() == 0 || "null".equals(str);
    }


    public static String getAppName(Context context) {
        return context.getPackageName().replace(".", "_");
    }


}
