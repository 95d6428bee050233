/*
 * Lets the user choose when a timer repeats: once, every day, workdays, weekends or a custom set
 * of days, each stored as a week string such as "*" or "6,7". The current choice arrives in the
 * week URL query, and selectWeek tracks it. Save returns selectWeek under WEEK_KEY with RESULT_OK,
 * while Back closes without a result. Picking the custom row opens a day picker for a result. The
 * picked value is used, or the previous choice comes back if the picker is cancelled or returns
 * empty. Every change rebuilds the list and its adapter.
 */
package com.belderix.bta.page.device.timing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class TimingRepeatAct extends BaseActivity {
    /**
     * Intent extra key under which Save returns the chosen week string.
     */
    static final String WEEK_KEY = "week_key";
    static final int CUSTOM_REQ_CODE = 1;
    MxUINavigationBar navigationBar;
    RecyclerView recyclerView;
    String selectWeek;

    /**
     * The choice held before the most recent row click, kept so a cancelled or empty custom pick
     * can restore it.
     */
    String lastSelectWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_timing_repeat);
        setAppBarColorWhite();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Uri uri = getIntent().getData();
        if (uri != null) {
            selectWeek = uri.getQueryParameter("week");
        }
        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.home_save), new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                Intent data = new Intent();
                // selectWeek is null if no week query was given and no row was clicked.
                data.putExtra(WEEK_KEY, selectWeek);
                setResult(RESULT_OK, data);
                finish();
            }
        }));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reads "select_key". An empty value falls back to lastSelectWeek. For
        // example, an empty pick after choosing custom restores the earlier "6,7".
        if (resultCode == RESULT_OK) {
            String week = data.getStringExtra("select_key");
            selectWeek = TextUtils.isEmpty(week) ? lastSelectWeek : week;
            initData();
        } else if (requestCode == CUSTOM_REQ_CODE) {
            selectWeek = lastSelectWeek;
            initData();
        }
    }

    void initData() {
        String[] nameList = new String[5];
        nameList[0] = getString(R.string.scene_execute_once);
        nameList[1] = getString(R.string.scene_everyday);
        nameList[2] = getString(R.string.scene_workday);
        nameList[3] = getString(R.string.scene_weekend);
        nameList[4] = getString(R.string.scene_customize);
        String[] valueList = new String[5];
        valueList[0] = "*";
        valueList[1] = "1,2,3,4,5,6,7";
        valueList[2] = "1,2,3,4,5";
        valueList[3] = "6,7";
        valueList[4] = "";
        // Defaults to the first row, so a null selectWeek shows "execute once" as checked.
        int checkIdx = 0;
        if (this.selectWeek != null) {
            switch (this.selectWeek) {
                case "*":
                    checkIdx = 0;
                    break;
                case "1,2,3,4,5,6,7":
                    checkIdx = 1;
                    break;
                case "1,2,3,4,5":
                    checkIdx = 2;
                    break;
                case "6,7":
                    checkIdx = 3;
                    break;
                // Any unmatched string, including "", selects the custom row and becomes its
                // value. For example, "1,3,5" checks custom with the value 1,3,5.
                default:
                    checkIdx = 4;
                    valueList[4] = this.selectWeek;
                    break;
            }
        }
        final List<TimingCreateMode.NameValueItem> list = new ArrayList<>();
        for (int i = 0; i < nameList.length; i++) {
            // Exactly one item is created checked: the one whose index equals checkIdx.
            list.add(new TimingCreateMode.NameValueItem(nameList[i], valueList[i], checkIdx == i));
        }
        final TextCheckAdapter adapter = new TextCheckAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // All items are unchecked first, so only one row can end up checked.
                for (TimingCreateMode.NameValueItem item : list) {
                    item.isCheck = false;
                }
                String value = list.get(position).value;
                // The old value is saved before selectWeek is overwritten, so onActivityResult can
                // restore it.
                lastSelectWeek = selectWeek;
                selectWeek = value;
                // the last item opens the custom week picker
                if (position == list.size() - 1) {
                    // selectWeek here is the custom item's value. It is "" unless the incoming
                    // choice was already custom, for example time=1,3. The custom row is not
                    // checked here. Its state comes from initData after the picker returns.
                    String url = "ilop://com.chinafsl.smart/page/device/repeat_custom?time=" + selectWeek;
                    Router.getInstance().toUrlForResult(TimingRepeatAct.this, url, CUSTOM_REQ_CODE);
                } else {
                    list.get(position).isCheck = true;
                    // Only the fixed rows are checked straight away. A redraw is enough because
                    // the same item objects back the adapter.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


}
