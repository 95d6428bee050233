/*
 * Screen listing the users a device is shared with, letting the owner remove them or open the
 * add-user screen. onCreate reads deviceName and iotId from the intent, builds the navigation bar
 * and list, shows progress and asks ShareSubUserBusiness for the list. The business then calls
 * back into this activity. A confirmed removal reloads the whole list, and a successful add-user
 * result closes this screen. Every callback returns early once the activity is finishing, so a
 * late network answer does not touch a closing screen.
 */
package com.belderix.bta.page.share.subuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.EmptyView;

import java.util.List;

public class ShareSubUserActivity extends BaseActivity implements ShareSubUserBusiness.ShareSubUserBusinessCallback {
    private ShareSubUserBusiness business;
    private RefreshRecycleViewLayout refreshLayout;
    private ShareSubUserAdapter adapter;

    /**
     * Overwritten in initIntent by the intent extras, which are null when an extra is absent.
     */
    private String deviceName = "";
    private String deviceId = "";

    private static final String TAG = "ShareSubUserActivity";
    private MxUINavigationBar.MxUIBarButtonItem submitItem;
    /**
     * Shared with ShareAddShareUserViewHolder, so both ways of opening the add-user screen report
     * back under the same code.
     */
    public static final int INTENT_ADD_SHARE_USER_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_subuser_activity);
        initAppBar(true);
        business = new ShareSubUserBusiness();
        // The callback must be set before initData issues the first request; otherwise the
        // business drops the result.
        business.setCallback(this);

        // Order matters: initIntent fills deviceId before initView hands it to the adapter and
        // before initData requests with it.
        initIntent();
        initView();
        showProgress();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("iotId");
        ILog.d(TAG,"intent：" + JSON.toJSONString(intent) +
                "\n" + "dn：" + deviceName + "dId："+deviceId);
    }

    private void initView() {
        MxUINavigationBar navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);
        navigationBar.setTitle("设备共享");
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                ActivityCompat.finishAfterTransition(ShareSubUserActivity.this);
            }
        });
        // Navigation bar button that opens the add-user screen for this device.
        submitItem = new MxUINavigationBar.MxUIBarButtonItem(R.string.share_main_add_user, getString(R.string.share_main_add_user), false, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                navigateToAddUser();
            }
        });
        submitItem.setEnable(true);
        navigationBar.addItem(submitItem);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
        // Pull-to-refresh and load-more are switched off, so the list is reloaded only in code,
        // after a removal.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(null);

        // Replaces the refresh layout's empty placeholder with an icon and hint text.
        EmptyView emptyView = new EmptyView(this);
        emptyView.setSrc(R.mipmap.icon_empty_share);
        emptyView.setText("目前没有共享好友哦～");
        refreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        ));

        initRecyclerView();
    }

    private void initRecyclerView() {
        // Tapping a row opens a bottom confirmation dialog. Only the positive button calls
        // removeSharedUser, with the row's device and identity ids.
        adapter = new ShareSubUserAdapter(this, deviceId, refreshLayout.getRecyclerView(), (user) -> {
            new MxBottomDialog.Builder(this)
                    .setTitle(getString(R.string.share_confirm_dialog_delete_shared_user))
                    .setPositiveButton(getString(R.string.ali_sdk_openaccount_confirm), dialog -> {
                        business.removeSharedUser(user.getIotID(), user.getIdentityID());
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), dialog -> dialog.dismiss())
                    .create()
                    .show();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshLayout.getRecyclerView().setLayoutManager(layoutManager);

        refreshLayout.setAdapter(adapter);
    }

    private void initData() {
        business.getSubUserList(deviceId);
    }


    @Override
    public void onReceiveList(List<SubUser> list) {
        if (isFinishing()) {
            return;
        }
        // Hides the spinner shown in onCreate or after a removal. The list may be null, which
        // setList turns into an empty list.
        disProgress();
        adapter.setList(list);
    }

    @Override
    public void onSharedUserRemovedSuccess() {
        if (isFinishing()) {
            return;
        }
        // Instead of removing the row locally, the full list is fetched again so the screen
        // reflects the server's state.
        showProgress();
        initData();
    }

    @Override
    public void onReceiveListFailed(String msg) {
        if (isFinishing()) {
            return;
        }
        disProgress();
        // Clears the adapter so no rows from an earlier load remain after a failure.
        adapter.setList(null);
        // A null message falls back to the generic network error text, but an empty string is
        // shown as is. onRemoveUserFailed also replaces empty text.
        LinkToast.makeText(this, msg == null ? getString(R.string.share_network_error) : msg)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void onRemoveUserFailed(String msg) {
        if (isFinishing()) {
            return;
        }
        LinkToast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.share_network_error) : msg)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-user result closes this screen. Cancelled results or other request
        // codes leave it open without a reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_ADD_SHARE_USER_REQUEST_CODE) {
                finish();
            }
        }
    }

    private void navigateToAddUser() {
        Intent intent = new Intent(this, ShareAddUserActivity.class);
        intent.putExtra("iotId", deviceId);
        startActivityForResult(intent, INTENT_ADD_SHARE_USER_REQUEST_CODE);
    }
}
