package com.belderix.bta;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {
    /** The router's R names the app's name by a fixed id: the linked resources must hold it there. */
    @Test
    public void fixedAppNameIdResolvesToTheAppName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name), app.getString(com.aliyun.alink.router.R.string.app_name));
    }
}
