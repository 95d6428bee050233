/*
 * Shows one home's name, location, room count and device count, and lets the user rename the home,
 * change its location, open room management or delete it. The screen receives the home and the
 * number of homes through the starting intent, then asks HomeDetailPresenter for fresh details.
 * The presenter calls back into the IHomeDetailView methods here, which update mHomeData and the
 * labels. Successful changes are posted as HomeUpdateMessage events on the default EventBus and
 * flagged in mUpdated, so leaving the screen returns the edited HomeData to the caller.
 */
package com.belderix.bta.page.device.home.detail.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.data.HomeUpdateMessage;
import com.belderix.bta.page.device.home.detail.presenter.HomeDetailPresenter;
import com.belderix.bta.page.device.room.manager.view.RoomManagerActivity;
import com.belderix.bta.utils.LanguageUtils;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class HomeDetailActivity extends BaseActivity implements IHomeDetailView, View.OnClickListener {

    public final String TAG = "ilop://com.chinafsl.smart/page/device/homedetail";


    /**
     * Local copy of the home. It is replaced by the server data on load, patched in place after
     * each edit, and returned to the caller when mUpdated is set.
     */
    private HomeData mHomeData = new HomeData();

    /**
     * Number of homes the caller has; deletion is refused while this is 1 or less. Bundle.getInt
     * gives 0 when the extra is absent, which also blocks deletion.
     */
    private int homeNum= 1;

    private MxUINavigationBar mTopBar;

    private LinkStatusView mLinkStatus;

    private TextView mHomeNameTv,mHomeLocationTv,mHomeRoomTv,mHomeDeviceTv,mHomeDelete;

    private LinearLayout mHomeNameLl, mHomeLocationLl, mHomeRoomLl;

    private HomeDetailPresenter homeDetailPresenter;

    /**
     * Result code sent back together with the deleted home's id.
     */
    public static final int HOME_DELETE_SUCCESS = 8193;

    /**
     * Result code sent back with the edited HomeData when the user leaves the screen.
     */
    public static final int HOME_UPDATE_SUCCESS = 8194;

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    public static final int HOOM_LOCATION_QUESTION = 0x0011;

    /**
     * Request code for room management, matched in onActivityResult together with
     * RoomManagerActivity.UPDATE_ROOM_SUCCESS.
     */
    public static final int ROOM_MANAGER_REQUEST = 8195;
    /**
     * Set by any successful rename, relocation or room change; setResult uses it to decide whether
     * a result is returned.
     */
    private boolean mUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_home_detail);
        initAppBar();
        setAppBarColorWhite();
        homeDetailPresenter = new HomeDetailPresenter();
        // Attached before initView because initView starts the detail request at once, and that
        // request's callbacks need the view.
        homeDetailPresenter.initPresenter();
        homeDetailPresenter.attachView(this);
        initView();
    }


    private void initView() {
        // Reads the home passed by the caller, so the title and name show before the server
        // answers.
        mHomeData = getIntent().getExtras().getParcelable("HomeData");
        homeNum= getIntent().getExtras().getInt("HomeNum");
        mTopBar = findViewById(R.id.top_bar);
        mHomeNameTv = findViewById(R.id.device_home_name);
        mHomeLocationTv = findViewById(R.id.device_home_location);
        mHomeRoomTv = findViewById(R.id.device_home_room_manager);
        mHomeDeviceTv = findViewById(R.id.device_home_device);
        mHomeDelete = findViewById(R.id.device_delete_home_tv);
        mHomeNameLl = findViewById(R.id.ll_home_name);
        mHomeLocationLl = findViewById(R.id.ll_home_location);
        mHomeRoomLl = findViewById(R.id.ll_home_room);
        mLinkStatus = findViewById(R.id.link_status_view);

        if (mHomeData != null) {
            mTopBar.setTitle(mHomeData.getName());
            mHomeNameTv.setText(mHomeData.getName());
        }

        // First load: success calls getHomeDetailSuccess, and failure shows the status view's
        // error page.
        homeDetailPresenter.getHomeDetailInfo(mHomeData.getHomeId());

        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {

                // The toolbar arrow and the system back key both go through setResult, so edits
                // are returned either way.
                setResult();
            }
        });
        mLinkStatus.setDefaultErrorView(R.string.device_load_error, R.string.device_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                homeDetailPresenter.getHomeDetailInfo(mHomeData.getHomeId());
            }
        });
        mHomeNameLl.setOnClickListener(this);
        mHomeLocationLl.setOnClickListener(this);
        mHomeRoomLl.setOnClickListener(this);
        mHomeDelete.setOnClickListener(this);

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
    public void showToast(String msg) {
        LinkToast.makeText(this,msg).show();
    }

    @Override
    public void showErrorView() {
        mLinkStatus.showErrorView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_home_name) {
            showUpdateHomeDialog();
        } else if (view.getId() == R.id.ll_home_location){

            // Opens the city picker; its answer arrives in onActivityResult under
            // HOOM_LOCATION_QUESTION.
            Router.getInstance().toUrlForResult(HomeDetailActivity.this, "https://com.belderix.bta/page/scene/selectCity", HOOM_LOCATION_QUESTION, null);

        } else if (view.getId() == R.id.ll_home_room) {

            Bundle bundle = new Bundle();
            bundle.putString("homeId", mHomeData.getHomeId());
            bundle.putString("homeName", mHomeData.getName());
            // Room management receives the home id and name; its room-count result is handled in
            // onActivityResult.
            Router.getInstance().toUrl(this, "belderix://com.belderix.bta/page/device/manage_room", bundle, ROOM_MANAGER_REQUEST);


        } else if (view.getId() == R.id.device_delete_home_tv) {

            // When homeNum is 1 (or 0 because the extra was missing), only an information dialog
            // is shown and nothing is deleted.
            if (homeNum<=1){
                new MxAlertDialog.Builder(HomeDetailActivity.this)
                        .setMessage(getResources().getString(R.string.device_home_unable_delete))
                        .setNegativeButton(getResources().getString(R.string.component_know), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                new MxAlertDialog.Builder(HomeDetailActivity.this)
                        .setTitle(getString(R.string.home_delete_title))
                        .setMessage(getString(R.string.device_home_familyanddevice))
                        .setNegativeButton(getResources().getString(R.string.home_cancel), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                                // Deletion starts only after the user confirms; on success
                                // deleteHomeSuccess closes the screen.
                                homeDetailPresenter.deleteHomeData(mHomeData.getHomeId());
                            }
                        }).create().show();
            }

        }

    }

    /**
     * 显示修改家庭名字dlg
     */
    private void showUpdateHomeDialog() {
        // Input dialog prefilled with the current name and limited to 15 characters.
        new MxAlertDialog.Builder(HomeDetailActivity.this)
                .setTitle(getString(R.string.device_home_name))
                .setType(1)
                .setInput(mHomeData.getName())
                .setInputMaxLength(15)
                .setNegativeButton(getString(R.string.component_cancel), dialog -> {
                    // 先取消edittext的焦点，再关闭。
                    dialog.clearFocus();
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.component_save), dialog -> {
                    // Trimmed so that whitespace-only input counts as empty; for example "  Home "
                    // becomes "Home".
                    String newName = dialog.getInputText().trim();
                    if (TextUtils.isEmpty(newName)) {
                        LinkToast.makeText(HomeDetailActivity.this,R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                        // Returns without dismissing, so the dialog stays open for another try.
                        return;
                    }
                    // An unchanged name, such as a trimmed "Home" when the home is already "Home",
                    // sends no request but still closes the dialog.
                    if (!newName.equals(mHomeData.getName())) {
                        homeDetailPresenter.updateHomeName(mHomeData.getHomeId(),newName,mHomeData.getLocationId());
                    }

                    // Closes at once; the rename result arrives later, either through
                    // updateNameSuccess or as a toast.
                    dialog.dismiss();
                }).create().show();
    }

    @Override
    public void updateNameSuccess(String name) {

        // Patches the local copy so that a later setResult returns the new name.
        mHomeData.setName(name);
        mTopBar.setTitle(name);
        mHomeNameTv.setText(name);
        mUpdated = true;
        HomeUpdateMessage homeUpdateMessage = new HomeUpdateMessage();
        homeUpdateMessage.setType(HomeUpdateMessage.TYPE.NAME);
        homeUpdateMessage.setHomeId(mHomeData.getHomeId());
        homeUpdateMessage.setHomeName(name);
        // Broadcasts the rename to any subscriber of HomeUpdateMessage.
        EventBus.getDefault().post(homeUpdateMessage);
    }

    @Override
    public void updateLocationSuccess(String locationId,String country, String province, String city, String district,String address) {

        mHomeData.setLocationId(locationId);
        mHomeData.setCountry(country);
        mHomeData.setCity(city);
        mHomeData.setProvince(province);
        mHomeData.setDistrict(district);
        mHomeData.setAddress(address);
        // Label order depends on the app language. For country A, province B and city C, Chinese
        // shows "ABC" and other languages show "CBA", joined with no separator.
        String locale = LanguageUtils.GetAppLocal().getLanguage();

        if (locale.equals(Locale.CHINESE.getLanguage())) {
//            中文：国家 + 行政区域 + 地理位置
            mHomeLocationTv.setText(country + province + city);

        } else {
//          English: 地理位置 + 行政区域 + 国家
            mHomeLocationTv.setText(city + province + country);

        }
        mUpdated = true;
        HomeUpdateMessage homeUpdateMessage = new HomeUpdateMessage();
        homeUpdateMessage.setType(HomeUpdateMessage.TYPE.LOCATION);
        homeUpdateMessage.setHomeId(mHomeData.getHomeId());
        homeUpdateMessage.setLocationId(locationId);
        // The event carries only the home id and the new location id.
        EventBus.getDefault().post(homeUpdateMessage);

    }

    @Override
    public void deleteHomeSuccess(String homeId) {

        // The deleted id goes back under the HomeId extra with HOME_DELETE_SUCCESS, whatever the
        // value of mUpdated.
        setResult(HOME_DELETE_SUCCESS,new Intent().putExtra("HomeId", homeId));
        finish();
        // finish only schedules the close, so this toast is still shown.
        showToast(getResources().getString(R.string.home_delete_group_success));

        //删除家庭成功后，发送家庭删除消息。
        HomeUpdateMessage homeUpdateMessage = new HomeUpdateMessage();
        homeUpdateMessage.setType(HomeUpdateMessage.TYPE.DELETE);
        homeUpdateMessage.setHomeId(homeId);
        EventBus.getDefault().post(homeUpdateMessage);
    }

    @Override
    public void getHomeDetailSuccess(HomeData homeData) {
        mLinkStatus.showContentView();
        // Replaces the local copy entirely with the server's object, so later edits and the
        // returned result build on it.
        mHomeData = homeData;
        mTopBar.setTitle(mHomeData.getName());
        mHomeNameTv.setText(mHomeData.getName());
        // The location label is written only when country, province and city are all non-empty;
        // otherwise it keeps its previous text.
        if (!TextUtils.isEmpty(mHomeData.getCountry()) && !TextUtils.isEmpty(mHomeData.getProvince()) && !TextUtils.isEmpty(mHomeData.getCity())) {

            if (LanguageUtils.GetAppLocal().getLanguage().equals(Locale.CHINESE.getLanguage())) {
//            中文：国家 + 行政区域 + 地理位置
                mHomeLocationTv.setText(mHomeData.getCountry() + mHomeData.getProvince() + mHomeData.getCity());

            } else {
//          English: 地理位置 + 行政区域 + 国家
                mHomeLocationTv.setText(mHomeData.getCity() + mHomeData.getProvince() + mHomeData.getCountry());

            }
        }

        mHomeRoomTv.setText(String.format(getResources().getString(R.string.device_home_defaultrooms), mHomeData.getRoomCnt()));
        mHomeDeviceTv.setText(String.format(getResources().getString(R.string.device_devices_num),mHomeData.getDeviceCnt()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Room changes count only when room management returns UPDATE_ROOM_SUCCESS.
        if (requestCode == ROOM_MANAGER_REQUEST && resultCode == RoomManagerActivity.UPDATE_ROOM_SUCCESS ) {

            if (data!=null) {

                Bundle bundle = data.getBundleExtra("RoomData");

                if (bundle != null) {
                    // A missing RoomCnt key gives 0.
                    int roomCnt = bundle.getInt("RoomCnt");
                    mHomeData.setRoomCnt(roomCnt);

                    mHomeRoomTv.setText(String.format(getResources().getString(R.string.device_home_defaultrooms), mHomeData.getRoomCnt()));
                }
            } else {
                // When no data comes back, the counts are reloaded from the server instead.
                homeDetailPresenter.getHomeDetailInfo(mHomeData.getHomeId());
            }

            mUpdated = true;
        } else if(requestCode == HOOM_LOCATION_QUESTION && data!= null) {
            // Missing extras become empty strings, so the joined label never contains the text
            // "null".
            String locationId = data.getStringExtra("locationId") == null ? ("") : data.getStringExtra("locationId");
            String country = data.getStringExtra("countryName") == null ? ("") : data.getStringExtra("countryName");
            String city = data.getStringExtra("administrativeAreaName") == null ? ("") : data.getStringExtra("administrativeAreaName");
            String province = data.getStringExtra("locationName") == null ? ("") : data.getStringExtra("locationName");
            // administrativeAreaName is passed in the province slot and locationName in the city
            // slot, while district and address are sent as null.
            homeDetailPresenter.updateHomeLocation(mHomeData.getHomeId(),locationId,country,city,province,null,null);

            // The label is set at once from the picked values, before the server answers;
            // updateLocationSuccess writes the same text again in the same order.
            String locale = LanguageUtils.GetAppLocal().getLanguage();
            if (locale.equals(Locale.CHINESE.getLanguage())) {
//            中文：国家 + 行政区域 + 地理位置
                mHomeLocationTv.setText(country + city + province);

            } else {
//          English: 地理位置 + 行政区域 + 国家
                mHomeLocationTv.setText(province + city + country);

            }
            // Only the country is stored here; the rest of mHomeData is updated in
            // updateLocationSuccess.
            mHomeData.setCountry(country);
        }
    }

    private void setResult() {
        // With no changes, no result is set and the caller receives Android's default canceled
        // result.
        if (mUpdated) {
            Intent intent = new Intent();
            // The cast selects the Parcelable overload of putExtra, matching how initView reads
            // HomeData.
            intent.putExtra("HomeData", (Parcelable) mHomeData);
            setResult(HOME_UPDATE_SUCCESS, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the result is set before the screen finishes.
        setResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view, then releases the presenter, undoing the setup order in onCreate.
        homeDetailPresenter.detachView();
        homeDetailPresenter.uninitPresenter();
    }
}
