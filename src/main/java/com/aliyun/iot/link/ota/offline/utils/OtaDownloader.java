/*
 * Downloads a firmware image described by a query response into the app's files directory under
 * "ota_off_firmware" and verifies its MD5. The constructor deletes and recreates that directory,
 * so earlier downloads are wiped before startDownload runs. startDownload works on a new thread.
 * It names the file from the MD5 of the version string and reuses an existing file whose MD5
 * matches the server value. Otherwise it streams the URL into a ".tmp" file, renames it into place
 * and checks the MD5. Progress and the result go to the listener on that background thread, and
 * cancel sets a flag that the read loop checks.
 */
package com.aliyun.iot.link.ota.offline.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ota 固件下载到本地
 */
public class OtaDownloader {

    private final static String TAG = "OtaDownloader";
    private final static boolean DEBUG_LOCAL = true;

    /**
     * When true, only the post-download MD5 check is skipped; the reuse check on an existing file
     * still compares MD5s.
     */
    private static boolean IGNORE_MD5_CHECK = false;

    private OtaFirmwareQueryApi.Response mFirmwareInfo;

    // 存储的文件
    private File mFile;

    private File mFirmwareDir;
    /**
     * Shared between cancel(), called from the caller's thread, and the download thread that reads
     * it before each chunk.
     */
    private AtomicBoolean mCanceled;
    private IDownlodListener mListener;
    private Context context;

    public OtaDownloader(OtaFirmwareQueryApi.Response firmware, IDownlodListener listener, Context context) {
        this.mFirmwareInfo = firmware;
        this.mListener = listener;
        this.context = context;
        this.mCanceled = new AtomicBoolean(false);

        // The directory must be assigned before cleanDownloadData, which reads mFirmwareDir. That
        // call removes the directory itself as well as its contents, so it is created again
        // afterwards.
        this.mFirmwareDir = createDir();
        cleanDownloadData();
        this.mFirmwareDir = createDir();
    }


    public static final char[] HEXDIGIT = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Writes each byte as two uppercase hex digits, a space after every group bytes, and a "0x"
     * prefix. For example, {0x0A, 0xFF} with group 1 gives "0x0A FF". Null or empty input returns
     * "empty data." with no prefix.
     */
    private String toHexString(byte[] bytes, int group) {
        String out = "";

        if (bytes == null || bytes.length == 0) {
            return "empty data.";
        }

        int len = bytes.length;
        for (int i = 0; i < len; ++i) {
            // Masking maps negative bytes to 0..255 so the digit lookups stay in range; byte -1
            // becomes 255, which gives "FF".
            int B = 0x00ff & bytes[i];

            out += HEXDIGIT[B / 16];
            out += HEXDIGIT[B % 16];
            if (group == 1 || ((i+1) % group == 0 || group == 1) && i > 0) {
                out += " ";
            }
        }
        return "0x" + out.trim();
    }

    private String md5(byte[] data){
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] md5Bytes = messageDigest.digest();
            // A group of 100 is larger than the 16-byte digest, so no spaces are added.
            // substring(2) drops "0x", leaving 32 uppercase hex characters. If MD5 is unavailable
            // the result is "".
            return toHexString(md5Bytes, 100).substring(2);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The name depends only on the version, so the same version always maps to the same path, for
     * example "MD5_" plus 32 hex characters plus ".bin". A null version throws
     * NullPointerException.
     */
    public String localFileName(String version) {
        return "MD5_" + md5(version.getBytes()) + ".bin";
    }

    File createDir() {
        // mkdir's result is ignored, so an already existing directory is simply returned.
        File dir = new File(context.getFilesDir().getAbsolutePath(), "ota_off_firmware");
        dir.mkdir();
        return dir;
    }

    public void cleanDownloadData() {
        deleteRecursive(this.mFirmwareDir);
    }

    /**
     * Children are deleted first because File.delete does not remove a non-empty directory.
     */
    void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public void startDownload() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mFirmwareInfo == null) {
                    Log.w(TAG, "null firmware info.");
                    return;
                }

                ALog.d(TAG, "try to download info:" + mFirmwareInfo);
                // An empty name can only come from md5 returning "" when the algorithm is missing.
                String fileName = localFileName(mFirmwareInfo.getVersion());

                if (TextUtils.isEmpty(fileName)) {
                    Log.w(TAG, "can not calculate file name.");
                    return;
                }
                File file = new File(mFirmwareDir, fileName);

                if (file.exists()) {

                    String md5 = md5(file);
                    ALog.d(TAG, "server md5:" + mFirmwareInfo.getMd5());
                    ALog.d(TAG, "local  md5:" + md5);
                    // The comparison ignores case by upper-casing both sides. A match skips the
                    // network entirely and reports success at once.
                    if (md5.toUpperCase().equals(mFirmwareInfo.getMd5().toUpperCase())) {
                        Log.v(TAG, "file has downloaded successfully, file:" + file);
                        mFile = file;
                        mListener.onResult(IDownlodListener.CODE_SUCCESS, "");
                        return;
                    } else {
                        Log.w(TAG, "file content md5 unmatch, delete it. file:" + file);
                        file.delete();
                        download(mFirmwareInfo.getUrl());
                    }

                } else {
                    download(mFirmwareInfo.getUrl());
                }
            }

            private void download(String url) {
                ALog.d(TAG, "download url:" + url);
                // Any file at the final name is removed first. New bytes go to a ".tmp" file and
                // take the final name only after the read completes, so a partial download never
                // sits under that name.
                File file = new File(mFirmwareDir, localFileName(mFirmwareInfo.getVersion()));
                file.delete();
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL uRL = new URL(url);
                    URLConnection urlConnection = uRL.openConnection();
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    File target = new File(mFirmwareDir, localFileName(mFirmwareInfo.getVersion())
                            + ".tmp");
                    fileOutputStream = new FileOutputStream(target);
                    int read = 0;
                    int fileDone = 0;
                    byte[] buf = new byte[READ_SIZE];
                    // Cancel is checked before each read, so it takes effect after the current
                    // chunk of at most READ_SIZE (1024) bytes.
                    while (!mCanceled.get() && (read = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, read);
                        fileDone += read;
                        int fileSize = 0;
                        try {
                            // The server size is parsed on every chunk; if it is not a number,
                            // progress is reported with a total of 0.
                            fileSize = Integer.parseInt(mFirmwareInfo.getSize());
                        } catch (Exception e) {

                            ALog.e(TAG, "file size:"+mFirmwareInfo.getSize()+"--file size error:" + e.getMessage());
                        }
                        mListener.OnProgress(fileDone, fileSize);
                        Log.v(TAG, "download: " + fileDone + "/" + mFirmwareInfo.getSize());
                    }

                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // A canceled download reports 603 and deletes the temporary file without
                    // renaming it.
                    if (mCanceled.get()) {
                        ALog.d(TAG, "download has cancled.");
                        mListener.onResult(603, "download has canceled.");
                        target.delete();
                        return;
                    }
                    target.renameTo(file);
                    ALog.d(TAG, "rename file:" + file + " exist?" + file.exists());
                    mFile = file;
                    ALog.d(TAG, "ota file is ready. file:" + mFile);

                    // The MD5 is computed over the whole file, which toByteArray loads into
                    // memory.
                    String md5 = md5(mFile);
                    // On a mismatch the code reports 603, but the file stays on disk and mFile
                    // remains set.
                    if (!IGNORE_MD5_CHECK && !mFirmwareInfo.getMd5().equalsIgnoreCase(md5)) {
                        Log.w(TAG, "md5 check unmatch. expected:" + mFirmwareInfo.getMd5() + " but actual:" + md5);
                        mListener.onResult(603, "ota md5 don't match.");
                    } else {
                        ALog.d(TAG, "md5 check match.");
                        mListener.onResult(IDownlodListener.CODE_SUCCESS, "");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // I/O failures report 604, while an Error such as OutOfMemoryError reports
                    // 603.
                    mListener.onResult(604, e.getMessage());
                } catch (Error e) {
                    e.printStackTrace();
                    mListener.onResult(603, e.getMessage());
                } finally {
                    // The streams may already be closed above; closing an already closed Closeable
                    // has no effect, so this second close is harmless.
                    closeQuietly(inputStream);
                    closeQuietly(fileOutputStream);
                }

            }
        }.start();
    }

    public File getFirmwarFile() {
        return mFile;
    }

    public void cancel() {
        this.mCanceled.set(true);
    }

    private final String md5(File file) {
        return md5(toByteArray(file));
    }

    /**
     * The buffer is sized from file.length(). If reading fails, the error is only printed and the
     * partly filled buffer is returned, so the MD5 then covers that partial data.
     */
    private final byte[] toByteArray(File file) {
        byte[] buf = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] tempBuf = new byte[READ_SIZE];
            int read = 0;
            int destPos = 0;
            while ((read = fileInputStream.read(tempBuf)) != -1) {
                System.arraycopy(tempBuf, 0, buf, destPos, read);
                destPos += read;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }

        return buf;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * One chunk size is shared by the network read loop and the file read in toByteArray.
     */
    private final int READ_SIZE = 1024;


    /**
     * onResult receives CODE_SUCCESS, 603 for cancel, MD5 mismatch or an Error, and 604 for an I/O
     * failure. Both methods are called on the download thread, not the main thread.
     */
    public interface IDownlodListener {
        int CODE_SUCCESS = 0;
        int CODE_ERROR = -1;

        public void OnProgress(int done, int total);

        public void onResult(int errorCode, String message);

    }

}
