package com.belderix.bta.page.home.cooking;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.R;
import com.belderix.bta.page.home.cooking.fragment.vm.MainVM;
import com.belderix.bta.page.device.DeviceJobsBase;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The switch on a device's row of the home screen (kitchen appliances can only be switched off from here). */
@RunWith(RobolectricTestRunner.class)
public class QuickSwitchJobsTest extends DeviceJobsBase {

    static View toggle(MainAty main) {
        ViewGroup list = main.findViewById(R.id.rv_tab);
        return list.getChildAt(0).findViewById(R.id.iv_device_status);
    }

    @Test
    public void switchOnTheHomeScreenTurnsTheDeviceOff() {
        String iotId = addDevice("pkOven", "Oven", null, map("PowerSwitch", 1));
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        MainVM vm = new ViewModelProvider(main).get(MainVM.class);
        await(() -> vm.getDeviceData().get(0).powerOn()); // the row has read the device's state
        boolean[] redrawn = {false}; // the row is redrawn on the main thread once the device answers
        ((RecyclerView) main.findViewById(R.id.rv_tab)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                redrawn[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        toggle(main).performClick();
        await(() -> Integer.valueOf(0).equals(property(iotId, "PowerSwitch")) && redrawn[0]);
    }

    // a device that is off is not switched on from the home screen
    @Test
    public void switchDoesNothingForADeviceThatIsOff() {
        String iotId = addDevice("pkOven", "Oven", null, map("PowerSwitch", 0));
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        long before = LocalCloud.get().device(iotId).getLongValue("gmtModified");
        toggle(main).performClick();
        await(() -> true);
        assertEquals(before, LocalCloud.get().device(iotId).getLongValue("gmtModified"));
        assertEquals(0, property(iotId, "PowerSwitch"));
    }
}
