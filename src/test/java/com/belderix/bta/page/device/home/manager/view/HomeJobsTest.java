/*
 * Robolectric tests of the home list and the home detail page, driven from the home shell and
 * checked against the local cloud's "homes" table. `openHomeList` taps the shell's home name, then
 * the footer of the popup that lists the homes, and returns the next started activity. The tests
 * cover creating a home, the ten-home limit, renaming and deleting a home, and the refusal to
 * delete the only home.
 */
package com.belderix.bta.page.device.home.manager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.HomeJobsBase;
import com.belderix.bta.page.device.home.detail.view.HomeDetailActivity;
import com.belderix.bta.page.home.HomeActivity;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home list, creating a home, and editing or deleting one. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeJobsBase {

    /** The home page's home name, then "home management" under the list of homes. */
    private static HomeManagerActivity openHomeList() {
        HomeActivity shell = homeShell();
        TextView name = shell.findViewById(R.id.device_page_home_home_name_tv);
        // The name is awaited before the tap because the popup lists the homes that the shell has
        // loaded.
        await(() -> name.getText().length() > 0);
        name.performClick();
        // The popup is the latest one that the application shadow recorded.
        PopupWindow homes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        homes.getContentView().findViewById(R.id.footer_item_view).performClick();
        return next(shell);
    }

    @Test
    public void theListShowsTheHomesAndCreatesANewOne() {
        account("Flat");
        HomeManagerActivity list = openHomeList();
        await(() -> shows(list, "Flat"));
        list.findViewById(R.id.device_add_home_tv).performClick();
        // Types "Cottage" into the dialog and confirms it.
        confirmDialog("Cottage");
        await(() -> homeId("Cottage") != null);
        // Row 1 is the new home, since "Flat" was inserted first; its owner must be the signed-in
        // account.
        assertEquals(LocalCloud.get().accountId(PHONE), LocalCloud.get().rows("homes").get(1).getString("ownerId"));
        await(() -> shows(list, "Cottage"));
        // Creating a home goes on to open that home's detail page.
        HomeDetailActivity detail = next(list); // the new home's page opens
        assertEquals("Cottage", ((TextView) detail.findViewById(R.id.device_home_name)).getText().toString());
    }

    // at most ten homes
    @Test
    public void anEleventhHomeIsRefused() {
        String acc = account("Home 1");
        // Adds homes 2 through 10, nine in all, for a total of ten.
        for (int i = 2; i <= 10; i++) LocalCloud.get().addHome(acc, "Home " + i);
        HomeManagerActivity list = openHomeList();
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.device_home_manager_rv);
        // Waits until the adapter holds all ten homes, so the add tap meets the full list.
        await(() -> rv.getAdapter().getItemCount() == 10);
        list.findViewById(R.id.device_add_home_tv).performClick();
        // The limit toast appears and the table keeps ten rows.
        assertEquals(list.getString(R.string.device_home_up), ShadowToast.getTextOfLatestToast());
        assertEquals(10, LocalCloud.get().rows("homes").size());
    }

    @Test
    public void aHomeIsRenamedAndDeleted() {
        String acc = account("Flat");
        LocalCloud.get().addHome(acc, "Cottage");
        HomeManagerActivity list = openHomeList();
        await(() -> shows(list, "Cottage"));
        tapText(list, "Cottage");
        HomeDetailActivity detail = next(list);
        detail.findViewById(R.id.ll_home_name).performClick();
        confirmDialog("Beach house");
        TextView name = detail.findViewById(R.id.device_home_name);
        await(() -> "Beach house".contentEquals(name.getText()));
        assertNotNull(homeId("Beach house"));

        detail.findViewById(R.id.device_delete_home_tv).performClick();
        // Confirms the delete dialog without typing any text.
        confirmDialog(null);
        await(detail::isFinishing);
        assertNull(homeId("Beach house"));
        // Hands the finished detail page's result back to the list, and `settle` lets the list
        // refresh before it is checked.
        returnResult(detail, list);
        settle();
        assertFalse(shows(list, "Beach house"));
        assertTrue(shows(list, "Flat"));
    }

    // the last home stays
    @Test
    public void theOnlyHomeCannotBeDeleted() {
        account("Flat");
        HomeManagerActivity list = openHomeList();
        await(() -> shows(list, "Flat"));
        tapText(list, "Flat");
        HomeDetailActivity detail = next(list);
        detail.findViewById(R.id.device_delete_home_tv).performClick();
        confirmDialog(null); // the dialog only explains
        // The detail page stays open and the "Flat" row survives.
        assertFalse(detail.isFinishing());
        assertNotNull(homeId("Flat"));
    }
}
