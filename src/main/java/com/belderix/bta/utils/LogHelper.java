/*
 * Buffers log entries in memory and saves them to two rotating files in the app's files directory,
 * and can merge both files into one timestamped copy. init must run first, because it sets the
 * file handles, creates the pool and sets start; every public entry except init and clearFileData
 * does nothing until then. putLogInfo either queues the entry's text (mode 0) and flushes the
 * queue when the byte total would pass CACHE_SIZE, or appends the entry straight to a file.
 * chooseLogFile picks the target file for each write and rotates when both files are full. The
 * export paths (getLogFile, updateLogCloud, putThrowable) flush the queue first, so cached entries
 * are on disk before the files are read or a stack trace is appended.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.bean.LogBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps logs in two files under the app files directory, ilop1.log and ilop2.log, and rotates
 * between them. Every public entry except clearFileData runs its work on one single-thread
 * executor, so the queue and the cache counter are only changed from that thread.
 */
public class LogHelper {
    private static final String TAG = "LogHelper";
    /**
     * Directory set by init; chooseLogFile rebuilds both file handles from it after a rotation.
     */
    private static File file_data;
    private static File file_log1, file_log2;
    private static String device_id;//设备ID
    /**
     * Each file is capped at half of this: 10,485,760 / 2 = 5,242,880 bytes.
     */
    private static final long FILE_SIZE = 1024 * 1024 * 10;//两个日志文件合计的大小
    /**
     * 512,000 bytes, measured with getBytes() in the platform default charset.
     */
    private static final long CACHE_SIZE = 500 * 1024;//缓存的大小为500K,超过这个就要将其写入文件
    /**
     * Only putLogInfo adds to this and only putLogInfo resets it after a flush; the other flush
     * paths empty the queue but leave the counter as it is.
     */
    private static long current_cache_size = 0;//当前的缓存大小
    /**
     * Holds each entry's toString() result, drained oldest first by writeLogFromCacheToFile.
     */
    private static Queue queue = new ConcurrentLinkedQueue();
    /**
     * 0, the default for a static int, means queue entries; any other value writes each entry
     * directly.
     */
    private static int SAVE_MODE;
    /**
     * Created once by init; a later init call reuses the existing executor.
     */
    private static ExecutorService pool = null;
    private static boolean start = false;//记录是否初始化

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Calling init again rebuilds the file handles and resets device_id, but the queue and
        // counter keep their contents.
        file_data = context.getFilesDir();
        file_log1 = new File(file_data + "/ilop1.log");
        file_log2 = new File(file_data + "/ilop2.log");
        createLogFile();
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor();
        }
        device_id = "";
        start = true;
    }

    /**
     * 向队列添加日志数据
     */
    public static void putLogInfo(final LogBean logBean) {
        if (start) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // TextUtils.isEmpty is also true for null, so every entry gets a non-null ID.
                    if (TextUtils.isEmpty(device_id)) {
                        device_id = "";
                    }
                    logBean.setDeviceID(device_id);
                    if (SAVE_MODE == 0) {
                        // Example: with 511,900 bytes cached and a 200-byte entry, 512,100 >
                        // 512,000, so the queue is written out and the counter reset first; the
                        // entry is then queued and the counter becomes 200.
                        if (current_cache_size + logBean.toString().getBytes().length > CACHE_SIZE) {
                            writeLogFromCacheToFile();
                            current_cache_size = 0;
                        }
                        queue.offer(logBean.toString());
                        current_cache_size += logBean.toString().getBytes().length;
                    } else {
                        // Direct mode bypasses the queue, so entries queued earlier stay there
                        // until the next flush.
                        writeLogToFile(logBean.toString());
                    }
                }
            });
        }
    }

    /**
     * 设置日志采集模式,默认是缓存模式
     *
     * @param save_mode 模式
     */
    public static void setSaveMode(int save_mode) {
        // Calls made before init are ignored, so the mode stays 0.
        if (start) {
            SAVE_MODE = save_mode;
        }
    }

    /**
     * 创建日志文件
     */
    private static void createLogFile() {
        // A failed create is only logged; length() on a missing file returns 0, and writeToFile's
        // "rw" mode creates the file on first write.
        if (!file_log1.exists()) {
            try {
                file_log1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "创建本地日志文件失败");
            }
        }
        if (!file_log2.exists()) {
            try {
                file_log2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "创建本地日志文件失败");
            }
        }
    }

    /**
     * 写入log到日志文件中
     */
    private static void writeLogToFile(String message) {
        // A null result means the rotation could not delete ilop1, and the message is dropped.
        if (chooseLogFile(message) != null) {
            writeToFile(chooseLogFile(message), message);
        }
    }

    /**
     * 选择合适的日志文件存储数据
     */
    private static File chooseLogFile(String message) {
        if (!file_log1.exists()) {
            createLogFile();
        }
        // Example: ilop1 at 5,242,800 bytes plus a 100-byte message gives 5,242,900 > 5,242,880,
        // so ilop2 is tried.
        if (file_log1.length() + message.getBytes().length > FILE_SIZE / 2) {
            if (!file_log2.exists()) {
                createLogFile();
            }
            if (file_log2.length() + message.getBytes().length > FILE_SIZE / 2) {
                // Both files are full: the oldest half is discarded, the full ilop2 becomes ilop1,
                // and a new empty ilop2 receives the write.
                if (file_log1.delete()) {
                    file_log2.renameTo(file_log1);
                    file_log1 = new File(file_data + "/ilop1.log");
                    file_log2 = new File(file_data + "/ilop2.log");
                    createLogFile();
                    return file_log2;
                } else {
                    // ilop1 could not be deleted, so neither file is rotated and the caller writes
                    // nothing.
                    return null;
                }
            } else {
                return file_log2;
            }
        } else {
            return file_log1;
        }
    }

    /**
     * 将日志信息写入到日志文件中
     *
     * @param file    日志文件
     * @param message 日志数据
     */
    private static void writeToFile(File file, String message) {
        // Seeking to the current length makes every write an append; "rw" creates the file if it
        // does not exist.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long fileLength = file.length();
            raf.seek(fileLength);
            // Encoded as UTF-8, while the size checks use the default charset.
            raf.write(message.getBytes("utf-8"));
            raf.close();
        } catch (FileNotFoundException e) {
            // Failures are only printed, so that message is lost.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将缓存的日志数据写入到文件中
     */
    private static void writeLogFromCacheToFile() {
        // Each entry goes through writeLogToFile separately, so a rotation can happen partway
        // through a flush.
        while (!queue.isEmpty()) {
            Object obj = queue.poll();
            if (obj != null) {
                String log = obj.toString();
                writeLogToFile(log);
            }
        }
    }

    /**
     * 关闭线程池
     */
    private void closePool() {
        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /**
     * 强制日志从缓存写入文件
     */
    public static void forceWriteLogFromCacheToFile() {
        if (start) {
            // Runs after every entry already handed to the pool, so those entries are part of the
            // flush.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    writeLogFromCacheToFile();
                }
            });
        }
    }

    /**
     * 获取日志文件，合并保存到外部存储的Log目录
     *
     * @param context 上下文
     */
    public static void getLogFile(final Context context) {
        if (start) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    writeLogFromCacheToFile();
                    try {
                        // The merged copy goes to a Log folder under the external storage root; a
                        // null result shows no toast.
                        File file = getFile(Environment.getExternalStorageDirectory().getCanonicalFile() + "/Log");
                        if (file != null) {
                            // The pool thread has no looper, so the toast is posted to the main
                            // thread.
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "日志文件保存在：" + file.getPath(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 合并日志文件，并通过监听返回结果
     *
     * @param listener 结果的监听事件
     */
    public static void updateLogCloud(final Context context, final onUpdateLogCloudListener listener) {
        if (start) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    writeLogFromCacheToFile();
                    // The copy goes to a Log folder inside the app's own files directory.
                    File file = getFile(context.getFilesDir() + "/Log");
                    if (file != null) {
                        // The listener is called on the pool thread, not on the main thread.
                        listener.success(file);
                    } else {
                        listener.fail();
                    }
                }
            });
        }
    }

    public interface onUpdateLogCloudListener {

        void success(File file);

        void fail();
    }

    /**
     * 清空日志文件
     */
    public static void clearFileData() {
        // Runs on the caller's thread and leaves the queue and counter unchanged; the files come
        // back on the next write through chooseLogFile or writeToFile's "rw" mode.
        if (file_log1 != null) {
            file_log1.delete();
        }
        if (file_log2 != null) {
            file_log2.delete();
        }
    }

    /**
     * 合并数据到指定文件中
     */
    private static File getFile(String pathPriFix) {
        // Only a warning: the merge goes ahead whatever the storage state is.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w(TAG, "检测到你的手机没有插入SD卡，请插入SD后再试！");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // The name has one-second resolution, so two merges in the same second share one file, and
        // the FileOutputStream below truncates it.
        String FileName = "ilop_" + formatter.format(curDate) + ".log";
        try {
            File dir = new File(pathPriFix);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File save = new File(dir, FileName);
            if (!save.exists()) {
                save.createNewFile();
            }
            // ilop1 is copied before ilop2, and rotation moves the full ilop2 to ilop1, so older
            // entries come first in the copy.
            try (FileOutputStream mergedOut = new FileOutputStream(save)) {
                FileChannel mergedChannel = mergedOut.getChannel();
                // A missing log file throws FileNotFoundException, an IOException, so the method
                // returns null.
                try (FileInputStream fi_1 = new FileInputStream(file_log1)) {
                    FileChannel fc_1 = fi_1.getChannel();
                    fc_1.transferTo(0, fc_1.size(), mergedChannel);
                    fc_1.close();
                }
                try (FileInputStream fi_2 = new FileInputStream(file_log2)) {
                    FileChannel fc_2 = fi_2.getChannel();
                    fc_2.transferTo(0, fc_2.size(), mergedChannel);
                    fc_2.close();
                }
                mergedOut.close();
                mergedChannel.close();
            }
            return save;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "合并文件出错,ERROR:" + e.getMessage());
            return null;
        }
    }

    /**
     * Runs its work on the pool and blocks the calling thread until it is done. The entries handed
     * to the pool before it (a crash's own ILog.e) run first, then the cache is flushed so they
     * land before the stack trace: all is written when it returns, before the process ends.
     */
    public static void putThrowable(Throwable throwable) {
        if (start) {
            try {
                pool.submit(() -> {
                    writeLogFromCacheToFile();
                    // Only the message length picks the file (String.valueOf turns a null message
                    // into "null"); the header and every trace line are then appended to the file
                    // it returns.
                    File file = chooseLogFile(String.valueOf(throwable.getMessage()));
                    if (file != null) {
                        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                            StackTraceElement[] stackElements = throwable.getStackTrace();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                            String message = formatter.format(curDate) + "  " + "设备ID" + "\n";
                            long fileLength = file.length();
                            raf.seek(fileLength);
                            raf.write(message.getBytes());
                            // Each stack frame is written as UTF-8 and followed by CRLF.
                            for (int i = 0; i < stackElements.length; i++) {
                                raf.write(stackElements[i].toString().getBytes("utf-8"));
                                raf.writeBytes("\r\n");
                            }
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
