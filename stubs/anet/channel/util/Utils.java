/* Stand-in for the Alibaba network SDK's anet.channel.util.Utils: its application context. */
package anet.channel.util;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class Utils {
    public static Context context = AApplication.getInstance();
}
