/*
 * Starts the app to home, routes to the country list by URL, picks rows by their visible names and
 * checks what CountryUtils stores. It also builds the dialling-code picker the way the sharing
 * page starts it and checks the code it returns. position maps a shown name to its adapter row, so
 * the tests do not depend on row numbers.
 */
package com.belderix.bta.aep.oa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.model.CountrySort;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.startpage.R;
import com.belderix.bta.startpage.list.main.countryselect.CountryListActivity;
import com.belderix.bta.startpage.list.main.countryselect.CountryModel;
import com.belderix.bta.utils.CountryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking the country or region, and a dialling code (as the sharing page asks for one). */
@RunWith(RobolectricTestRunner.class)
public class CountryJobsTest extends AccountJobsBase {

    /**
     * Rows are either CountryModel items or CountrySort items. CountrySort rows in the HOT group
     * are skipped, so a name listed both among the frequent ones and under its letter resolves to
     * its letter-group row. The test fails when no row shows the name.
     */
    static int position(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String shown = item instanceof CountryModel ? ((CountryModel) item).getCountryName()
                    : item instanceof CountrySort && !CountrySort.HOT.equals(((CountrySort) item).sortLetters) ? ((CountrySort) item).displayName : null;
            if (name.equals(shown)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void countriesAreListedByLetterAndThePickIsKept() {
        MainAty home = launch();
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/countryList");
        CountryListActivity regions = next(home);
        ListView list = regions.findViewById(R.id.country_list);
        ListAdapter rows = list.getAdapter(); // the located country's header comes first
        // Row 1 holds the first country of the alphabetic list, right after the header.
        assertEquals("Afghanistan", ((CountryModel) rows.getItem(1)).getCountryName());
        assertTrue(position(rows, "Germany") < position(rows, "Japan"));
        int germany = position(rows, "Germany");
        // The click uses a null view and the position as id to select the row; the pick only takes
        // effect when the select button is tapped.
        list.performItemClick(null, germany, germany);
        tap(regions, R.id.btn_select_country);
        assertTrue(regions.isFinishing());
        // The pick is stored, so reading it back through the finished screen's context gives
        // Germany's code and abbreviation.
        assertEquals("49", CountryUtils.selectCountryCode(regions));
        assertEquals("DE", CountryUtils.selectDomainAbreviation(regions));

        // the dialling codes, started as the page for sharing with a phone number starts them
        Intent ask = new Intent(home, OpenAccountUIConfigs.MobileResetPasswordLoginFlow.mobileCountrySelectorActvityClazz).putExtra("entrance", "app");
        OAMobileCountrySelectorActivity codes = Robolectric.buildActivity(OAMobileCountrySelectorActivity.class, ask).setup().get();
        ListView codeList = codes.findViewById(com.aliyun.iot.aep.sdk.login.oa.ui.R.id.country_list);
        // Here row 0 is a CountrySort from the frequent group, whereas in the country list row 0
        // is a header.
        assertEquals("China", ((CountrySort) codeList.getAdapter().getItem(0)).displayName); // the frequent ones on top
        int uk = position(codeList.getAdapter(), "United Kingdom");
        codeList.performItemClick(null, uk, uk);
        assertTrue(codes.isFinishing());
        // The dialling picker finishes on the row tap itself, with no confirm button, and returns
        // the code in the countryCode extra.
        assertEquals("44", shadowOf(codes).getResultIntent().getStringExtra("countryCode"));
    }

    // a pick in another server region (from China to Europe) is not taken
    @Test
    public void aCountryOfAnotherServerRegionIsNotTaken() {
        MainAty home = launch();
        // Storing a China selection first means that picking Germany crosses server regions.
        CountryUtils.saveSelectCountryCode(home, "86", "CN");
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/countryList");
        CountryListActivity regions = next(home);
        ListView list = regions.findViewById(R.id.country_list);
        int germany = position(list.getAdapter(), "Germany");
        list.performItemClick(null, germany, germany);
        tap(regions, R.id.btn_select_country);
        // The screen stays open and the stored code is unchanged, so the earlier selection still
        // stands.
        assertFalse(regions.isFinishing());
        assertEquals("86", CountryUtils.selectCountryCode(regions));
    }
}
