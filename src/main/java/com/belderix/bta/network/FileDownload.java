/*
 * Downloads a URL on a new background thread into the app's files directory under a given name,
 * and reports the outcome to a listener. The data streams into a uniquely named cache file, which
 * is renamed onto the target once complete. The listener gets 0 on success, 601 when the rename
 * fails, 602 on an IOException and 603 on an Error. It is called on the download thread, not the
 * main thread.
 */
package com.belderix.bta.network;

import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownload {

    /**
     * The listener is called without a null check, so mListener must be non-null. localName is
     * resolved under getFilesDir().
     */
    public void download(final String downloadUrl, final String localName, final FileDownloadListener mListener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d("Downloader", "download url:" + downloadUrl);
                File downloadFile = new File(AApplication.getInstance().getFilesDir(), localName);
                // Any existing target is deleted before the download starts, so a failed download
                // leaves no file under that name.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                // Download into a temporary cache file first, then move it into place
                File tmpFile = new File(AApplication.getInstance().getCacheDir(), "file_" + System.currentTimeMillis() + ".tmp");
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL(downloadUrl);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(tmpFile);
                    // Copies in chunks of up to 1024 bytes until read returns -1.
                    byte[] buffer = new byte[1024];
                    int bufferLength = -1;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bufferLength);
                    }
                    // The streams are closed before the rename so all bytes are on disk first. The
                    // finally block closes them again through closeQuietly, which ignores any
                    // IOException.
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    // renameTo returns false rather than throwing, and that result is mapped to
                    // code 601.
                    boolean ret = tmpFile.renameTo(downloadFile);
                    if (ret) {
                        mListener.onResult(0, "");
                    } else {
                        mListener.onResult(601, "");
                    }
                    // A temp file left behind by a failed rename is removed here, and again in
                    // finally for the exception paths.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mListener.onResult(602, e.getMessage());
                } catch (Error e) {
                    e.printStackTrace();
                    mListener.onResult(603, e.getMessage());
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Null is skipped, and an IOException from close is swallowed, so cleanup never overrides the
     * result already reported.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface FileDownloadListener {

        /**
         * errorCode is 0 on success; message is empty except on the 602 and 603 paths, where it
         * carries the exception's message.
         */
        void onResult(int errorCode, String message);

    }

}
