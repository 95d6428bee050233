/* Stand-in for the Aliyun thing-model SDK's disk cache com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper: one file per key under the app's cache folder. */
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DiskLruHelper {
    private final File dir;

    public DiskLruHelper(String cacheName, int appVersion) {
        dir = new File(AApplication.getInstance().getCacheDir(), cacheName + "_v" + appVersion);
    }

    public synchronized void saveValue(String key, String value) {
        if (key == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /** The stored text, or null. */
    public synchronized String getString(String key) {
        File f = key == null ? null : file(key);
        if (f == null || !f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void clearCache() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, sb.toString());
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
