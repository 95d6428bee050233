/*
 * Checks that a long press on the home shell's add button opens the test page, and that the page
 * lists one row per provisioned mesh node. The test signs in, gives the account a home and runs
 * the launcher's start screen. It then builds the shell directly and waits for its add view before
 * pressing it. The expected row count is read from the mesh helper itself, so the check holds
 * whether or not any node is provisioned.
 */
package com.belderix.bta.page.device.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.HomeActivity;

import localcloud.LocalCloud;
import qk.sdk.mesh.meshsdk.MeshHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A long press on the home page's "+" opens the test page of the phone's mesh nodes. */
@RunWith(RobolectricTestRunner.class)
public class TestPageJobsTest extends AppTestBase {

    @Test
    public void longPressOnAddOpensTheMeshNodeList() {
        signIn("13800000001", "pw123456");
        LocalCloud.get().addHome(LocalCloud.get().accountId("13800000001"), "Flat");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The intent the start screen launches is taken off the queue here and never built.
        shadowOf(start).getNextStartedActivity();
        HomeActivity shell = Robolectric.buildActivity(HomeActivity.class).setup().get(); // the full shell; no route leads there
        await(() -> shell.findViewById(R.id.device_add) != null);
        shell.findViewById(R.id.device_add).performLongClick();
        Intent[] page = new Intent[1];
        await(() -> {
            // Drains every started intent and keeps the last one that names a component, so
            // intents without a component are passed over; the one-element array lets the lambda
            // hand the result out.
            for (Intent i; (i = shadowOf(shell).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) page[0] = i;
            }
            return page[0] != null;
        });
        assertEquals(TestBoneActivity.class.getName(), page[0].getComponent().getClassName());
        TestBoneActivity test = Robolectric.buildActivity(TestBoneActivity.class, page[0]).setup().get();
        // The page's list is the first child of the content frame, so the page sets the
        // RecyclerView directly as its content.
        RecyclerView nodes = (RecyclerView) ((android.view.ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        // A null node collection counts as zero, so the list is then expected to be empty.
        int expected = MeshHelper.INSTANCE.getProvisionNode() == null ? 0 : MeshHelper.INSTANCE.getProvisionNode().size();
        assertEquals(expected, nodes.getAdapter().getItemCount());
    }
}
