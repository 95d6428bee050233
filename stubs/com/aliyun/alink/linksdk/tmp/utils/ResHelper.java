/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.utils.ResHelper: reads a raw resource as UTF-8 text. */
package com.aliyun.alink.linksdk.tmp.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResHelper {
    public static String getRawDeviceModel(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
