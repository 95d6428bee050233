/* Stand-in for the Living SDK router's handler interface com.aliyun.iot.aep.component.router.IUrlHandler. */
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle bundle, boolean startActivityForResult, int requestCode);
}
