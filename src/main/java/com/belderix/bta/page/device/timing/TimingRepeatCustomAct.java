/*
 * Lets the user pick custom weekdays for a repeating timer and returns them as one comma-separated
 * string. onCreate reads the preselected values from the "time" query parameter of the launching
 * URI into selectValue and sets up the navigation bar. initData then builds a checkable weekday
 * list, whose starting checks come from isSelect. Tapping a row flips that item's isCheck flag.
 * The save action runs onSave, which joins the checked values, moves Sunday ("7") to the end and
 * returns the result with setResult under SELECT_KEY.
 */
package com.belderix.bta.page.device.timing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class TimingRepeatCustomAct extends BaseActivity {

    RecyclerView recyclerView;
    MxUINavigationBar navigationBar;
    /**
     * Extra key under which onSave hands the joined weekday values back to the caller.
     */
    static final String SELECT_KEY = "select_key";
    /**
     * Weekday values the caller preselected, split from the URI's "time" parameter; an empty
     * parameter gives an empty array, so nothing starts checked.
     */
    String[] selectValue;
    /**
     * Row items shown by the adapter; their isCheck flags are the only selection state, read by
     * onSave.
     */
    List<TimingCreateMode.NameValueItem> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_timing_repeat);
        setAppBarColorWhite();
        Uri uri = getIntent().getData();
        if (uri != null) {
            String time = uri.getQueryParameter("time");
            if (!TextUtils.isEmpty(time)) {
                if (time != null) {
                    // For example "1,3,7" becomes ["1","3","7"]; the values are not trimmed, so
                    // "1, 3" yields " 3", which no row will match.
                    selectValue = time.split(",");
                }
            } else {
                selectValue = new String[0];
            }
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle(getResources().getString(R.string.device_custom));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {

                finish();
            }
        });
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.home_save), new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                onSave();
            }
        }));
        initData();
    }

    void initData() {
        String[] weeksStr = getResources().getStringArray(R.array.weekdays);
        // Values pair by index with R.array.weekdays, so the array's first label gets "7" (Sunday)
        // and the next six get "1" (Monday) through "6" (Saturday).
        String[] weeksValue = new String[]{"7", "1", "2", "3", "4", "5", "6"};
        list = new ArrayList<>();
        // With any other label count the list stays empty and no adapter is set, since the index
        // pairing with weeksValue would no longer line up.
        if (weeksStr.length != 7) {
            return;
        }
        for (int i = 0; i < weeksStr.length; i++) {
            TimingCreateMode.NameValueItem valueItem = new TimingCreateMode.NameValueItem(weeksStr[i], weeksValue[i], isSelect(weeksValue[i]));
            list.add(valueItem);
        }

        TextCheckAdapter adapter = new TextCheckAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The click mutates the shared list item in place, and notifyDataSetChanged
                // redraws every row to show the new check state.
                list.get(pos).isCheck = !list.get(pos).isCheck;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Linear scan of selectValue using exact string equality.
     */
    boolean isSelect(String value) {
        for (String item : selectValue) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    private void onSave() {
        StringBuilder builder = new StringBuilder();
        for (TimingCreateMode.NameValueItem item : list) {
            if (item.isCheck) {
                builder.append(item.value);
                builder.append(",");
            }
        }

        //选择星期日
        if (builder.toString().startsWith("7,")) {
            // Sunday is first in the list, so when it is checked the string always starts with
            // "7,". For example "7,1,3," becomes "1,3," and then "1,3,7"; Sunday alone, "7,",
            // becomes "7".
            builder = new StringBuilder(builder.toString().replaceFirst("7,", ""));
            builder.append("7");
        }

        // An empty string means no day was checked, so a toast asks for at least one day and the
        // page stays open.
        if (TextUtils.isEmpty(builder.toString())) {
            LinkToast.makeText(this, R.string.scene_please_choose_one_at_least).show();
            return;
        }
        StringBuilder select = builder;
        // Without Sunday a trailing comma is left and is cut here, so "1,3," becomes "1,3"; a
        // string that ends in "7" after the Sunday move has no comma to cut.
        if (builder.toString().endsWith(",")) {
            select = new StringBuilder(select.substring(0, builder.length() - 1));
        }
        Intent intent = new Intent();
        intent.putExtra(SELECT_KEY, select.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
