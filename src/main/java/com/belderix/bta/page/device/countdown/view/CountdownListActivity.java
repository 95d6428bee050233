/*
 * Lists a device's countdowns from the CountDownList in the launching Intent, handing the device
 * id and the list to PropertyListAdapter. It also subscribes to all panel events of the device,
 * with callbacks that do nothing. When an editor started with REQUEST_SET_COUNTDOWN returns
 * RESULT_OK, the list it returns replaces the adapter's list. The adapter is detached on destroy.
 */
package com.belderix.bta.page.device.countdown.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.countdown.CountDownList;
import com.belderix.bta.page.device.countdown.adapter.PropertyListAdapter;
import com.belderix.bta.utils.InsetDividerDecoration;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * CountdownListActivity.java 定时列表
 */
public class CountdownListActivity extends BaseActivity {
    public static final String TAG = "CountdownListActivity";

    public static final String ARGS_IOT_ID = "ARGS_IOT_ID";
    public static final String ARGS_COUNTDOWN_LIST = "ARGS_COUNTDOWN_LIST";
    /**
     * Request code used by CountdownActivity.edit; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_SET_COUNTDOWN = 0x1234;

    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private PropertyListAdapter adapter;

    /**
     * Starts the list screen without expecting a result.
     */
    public static void start(final Context context, final String iotId, final CountDownList countDownList) {
        Intent intent = new Intent(context, CountdownListActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ilop_device_activity_property_list);
        this.setAppBarColorWhite();

        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);

        setToolbar();
        setRecyclerView();
    }

    private void setRecyclerView() {
        CountDownList countDownList = getIntent().getParcelableExtra(ARGS_COUNTDOWN_LIST);
        String iotId = getIntent().getStringExtra(ARGS_IOT_ID);

        adapter = new PropertyListAdapter(iotId, countDownList);

        // Subscribes to every event of the device; the notifications and the completion result are
        // received but not acted on here.
        PanelDevice panelDevice = new PanelDevice(iotId);
        panelDevice.subAllEvents(new IPanelEventCallback() {
            @Override
            public void onNotify(String iotId, String event, Object value) {

            }
        }, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        final InsetDividerDecoration itemDecoration = new InsetDividerDecoration(this, getResources().getDimensionPixelOffset(R.dimen.count_down_list_item_start_inset));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Rows are filled from the list entries of the same CountDownList passed to the adapter's
        // constructor.
        adapter.setNewData(countDownList.list);
    }


    private void setToolbar() {
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        navigationBar.setTitle(getString(R.string.device_countdown));
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter removes the rows' pending countdown ticks.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results, such as leaving the editor without saving, leave the list unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_SET_COUNTDOWN == requestCode) {
            CountDownList countDownList = data.getParcelableExtra(ARGS_COUNTDOWN_LIST);
            ILog.d(TAG, "onActivityResult: " + JSON.toJSONString(countDownList));
            // The adapter receives the whole returned list, including the target and contents set
            // by the editor after saving.
            adapter.setCountDownList(countDownList);
        }
    }
}
