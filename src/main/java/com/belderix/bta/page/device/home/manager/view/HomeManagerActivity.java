/*
 * Runs the home manager screen: it lists the user's homes, opens a detail screen when a row is
 * tapped, and creates new homes through a name dialog. The activity attaches itself to
 * HomeManagerPresenter, which calls back into the view methods here; the presenter is created
 * before the first list request and detached in onDestroy. mHomeDatas is shared by reference with
 * the adapter, so every change to it is followed by updateAdapter. Results from the detail screen
 * are merged into this list in onActivityResult, and additions are broadcast over EventBus.
 */
package com.belderix.bta.page.device.home.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.data.HomeUpdateMessage;
import com.belderix.bta.page.device.home.manager.adapter.HomeManagerAdapter;
import com.belderix.bta.page.device.home.detail.view.HomeDetailActivity;
import com.belderix.bta.page.device.home.manager.presenter.HomeManagerPresenter;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeManagerActivity extends BaseActivity implements View.OnClickListener, IHomeManagerView {
    private MxUINavigationBar mTopBar;
    private LinkStatusView mLinkStatus;
    private RecyclerView mHomeRecyclerList;
    private TextView mAddHomeText;
    private HomeManagerAdapter mHomeManagerAdapter;
    private HomeManagerPresenter homeManagerPresenter;
    private List<HomeData> mHomeDatas = new ArrayList<>();
    /**
     * Request code that ties detail-screen results back to onActivityResult.
     */
    private final int HOME_DETAIL_REQUEST = 0x200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_home_manager);
        // 主题
        initAppBar();
        setAppBarColorWhite();

        // 初始化控件
        mTopBar = findViewById(R.id.top_bar);
        mLinkStatus = findViewById(R.id.link_status_view);
        mHomeRecyclerList = findViewById(R.id.device_home_manager_rv);
        mAddHomeText = findViewById(R.id.device_add_home_tv);
        // 设置导航
        mTopBar.setTitle(R.string.device_home_familymanagement);
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                HomeManagerActivity.this.finish();
            }
        });

        mLinkStatus.setDefaultErrorView(R.string.device_load_error, R.string.device_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry reruns the full list load through the presenter.
                homeManagerPresenter.showHomeListInfo();
            }
        });
        //点击事件
        mAddHomeText.setOnClickListener(this);
        mHomeRecyclerList.setOnClickListener(this);

        // The presenter must exist and be attached before showHomeListInfo at the end of onCreate,
        // so its callbacks have a view to update.
        homeManagerPresenter = new HomeManagerPresenter();

        homeManagerPresenter.attachView(this);

        //家庭适配器
        mHomeManagerAdapter = new HomeManagerAdapter(mHomeDatas);
        mHomeManagerAdapter.setOnItemClickListener(new HomeManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up by position in the current mHomeDatas, which after showHomeListView is
                // the same list the adapter holds, so positions line up.
                jumpHomeDetail(mHomeDatas.get(position));
            }
        });
        // The list itself does not scroll vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mHomeRecyclerList.setLayoutManager(layoutManager);
        mHomeRecyclerList.setAdapter(mHomeManagerAdapter);

        homeManagerPresenter.showHomeListInfo();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_add_home_tv) {
            // At most 10 homes: with 10 already listed, tapping add shows a limit toast; with 9,
            // the name dialog opens.
            if (mHomeDatas.size() >= 10) {
                showToast(getResources().getString(R.string.device_home_up));
            } else {
                showSaveHomeDialog();
            }

        }
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }

    @Override
    public void showToast(String toast) {
        LinkToast.makeText(this, toast).show();
    }

    @Override
    public void showErrorView() {
        mLinkStatus.showErrorView();
    }

    @Override
    public void showHomeListView(List<HomeData> homeDatas) {
        // The fetched list replaces the field and is handed to the adapter, so both reference the
        // same list from here on.
        this.mHomeDatas = homeDatas;
        mLinkStatus.showContentView();
        mHomeManagerAdapter.updateAdapter(mHomeDatas);
    }

    @Override
    public void addHomeList(HomeData homeData) {
        mHomeDatas.add(homeData);
        mHomeManagerAdapter.updateAdapter(mHomeDatas);
        // Opens the new home's detail screen right away; since the add happened first, the HomeNum
        // passed there already counts the new home.
        jumpHomeDetail(homeData);
        //发布EventBus通知
        HomeUpdateMessage homeUpdateMessage = new HomeUpdateMessage();
        homeUpdateMessage.setHomeId(homeData.getHomeId());
        homeUpdateMessage.setHomeName(homeData.getName());
        homeUpdateMessage.setType(HomeUpdateMessage.TYPE.ADD);
        // Tells other EventBus subscribers that a home was added, with its id and name.
        EventBus.getDefault().post(homeUpdateMessage);

    }

    private void showSaveHomeDialog() {
        // Builds an input dialog whose field is capped at 15 characters. Save rejects blank or
        // whitespace-only text with a centered toast; otherwise it closes the dialog and sends the
        // text as typed, not trimmed, to the presenter.
        MxAlertDialog mxAlertDialog = new MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.device_home_name))
                .setType(1)
                .setInputMaxLength(15)
                .setNegativeButton(getString(R.string.component_cancel), (dialog) -> {
                    dialog.clearFocus();
                    dialog.dismiss();
                }).setPositiveButton(getString(R.string.component_save), (mxAlertDialog1) -> {
                    if (TextUtils.isEmpty(mxAlertDialog1.getInputText().trim())) {
                        LinkToast.makeText(HomeManagerActivity.this, R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                    } else {
                        mxAlertDialog1.dismiss();
                        mxAlertDialog1.clearFocus();
                        homeManagerPresenter.addHomeInfo(mxAlertDialog1.getInputText());
                    }

                })
                .create();
        mxAlertDialog.show();
    }

    private void jumpHomeDetail(HomeData homeData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("HomeData", homeData);
        // Passes the home and the current home count to the detail page, which is opened for a
        // result under HOME_DETAIL_REQUEST.
        bundle.putInt("HomeNum", mHomeDatas.size());
        Router.getInstance().toUrl(this, "ilop://com.chinafsl.smart/page/device/homedetail", bundle, HOME_DETAIL_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HOME_DETAIL_REQUEST) {
            // 8193: home deleted, 8194: home edited
            if (resultCode == HomeDetailActivity.HOME_DELETE_SUCCESS && data != null) {
                String homeId = data.getStringExtra("HomeId");

                // Removes the first home whose id matches; breaking right after the remove stops
                // the loop from going on over the modified list.
                for (HomeData homeData : mHomeDatas) {
                    if (homeData.getHomeId().equals(homeId)) {
                        mHomeDatas.remove(homeData);
                        break;
                    }
                }
            } else if (resultCode == HomeDetailActivity.HOME_UPDATE_SUCCESS && data != null) {
                HomeData homeData = data.getParcelableExtra("HomeData");
                if (homeData != null) {
                    // Copies the edited fields onto the matching item in place, so the list object
                    // and the item's position stay unchanged.
                    for (HomeData homeData1 : mHomeDatas) {
                        if (homeData1.getHomeId().equals(homeData.getHomeId())) {
                            homeData1.setName(homeData.getName());
                            homeData1.setCountry(homeData.getCountry());
                            homeData1.setLocationId(homeData.getLocationId());
                            homeData1.setCity(homeData.getCity());
                            homeData1.setProvince(homeData.getProvince());
                            homeData1.setDistrict(homeData.getDistrict());
                            homeData1.setAddress(homeData.getAddress());
                            homeData1.setRoomCnt(homeData.getRoomCnt());
                            break;
                        }
                    }
                }
            }
            // Runs for any result under this request code, including cancelled ones, so the rows
            // always reflect the current list.
            mHomeManagerAdapter.updateAdapter(mHomeDatas);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        homeManagerPresenter.detachView();
        homeManagerPresenter.uninitPresenter();
    }
}
