package com.belderix.bta.startpage;

import static org.robolectric.Shadows.shadowOf;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.page.home.cooking.MainAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcctCountryExploreTest extends AccountJobsBase {
    @Test
    public void country() {
        MainAty home = launch();
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/countryList");
        android.app.Activity c = next(home);
        await(() -> true);
        System.out.println("SCREEN " + c + " fin=" + c.isFinishing());
        dump(c.getWindow().getDecorView(), "");
        c.findViewById(com.belderix.bta.R.id.btn_select_country).performClick();
        System.out.println("fin=" + c.isFinishing());
    }
    static void dump(android.view.View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + (v.getVisibility() != 0 ? " (hidden)" : "");
        if (v instanceof android.widget.TextView) s += " '" + ((android.widget.TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
