/*
 * Builds and drives the home screen of the device section: a title row with the selected home's
 * name, a weather strip, a horizontal row of scenes, and a tab pager with one child fragment per
 * room or special tab. The view is inflated once and cached in rootView. The main presenter is
 * created together with three sub-presenters for weather, scenes and rooms, which report back
 * through the view contracts this fragment implements. Queries such as selectHomeQuery and the
 * room and scene list queries come back through callbacks like showHome, showTabs and
 * upDataUserHomeScene. EventBus messages, accepted only while the fragment is registered between
 * resume and destroy, trigger re-queries for the selected home and switch an edit mode. Edit mode
 * hides the weather strip, pins the app bar, blocks tab switching and disables pull-to-refresh.
 */
package com.belderix.bta.page.device.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.ILog;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneEventMessage;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.event.UserHomeDataRefreshEvent;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.mesh.UpdateGroupEvent;
import com.belderix.bta.page.device.home.alltab.AllDevcieTabFragment;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.data.HomeUpdateMessage;
import com.belderix.bta.page.device.home.event.TabFragmentMessage;
import com.belderix.bta.page.device.home.event.UserHomeRefreshEventMessage;
import com.belderix.bta.page.device.home.room.HomeRoomContract;
import com.belderix.bta.page.device.home.room.HomeRoomPresenter;
import com.belderix.bta.page.device.home.room.device.UserHomeRoomDeviceFragment;
import com.belderix.bta.page.device.home.scene.HomeSceneContract;
import com.belderix.bta.page.device.home.scene.HomeScenePresenter;
import com.belderix.bta.page.device.home.share.UserHomeShareDeviceFragment;
import com.belderix.bta.page.device.home.virtualbtn.UserHomeVirtualBtnFragment;
import com.belderix.bta.page.device.home.weather.HomeWeatherContract;
import com.belderix.bta.page.device.home.weather.HomeWeatherPresenter;
import com.belderix.bta.page.device.module.adapter.DeviceSceneItemAdapter;
import com.belderix.bta.page.device.module.mydevice.EventAllSelectMsg;
import com.belderix.bta.page.device.module.mydevice.view.AppBarBehavior;
import com.belderix.bta.page.device.room.data.RoomData;
import com.belderix.bta.page.device.utils.VagueBitmapUtil;
import com.belderix.bta.page.device.view.TabViewPager;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.VpSwipeRefreshLayout;
import com.belderix.bta.widget.SceneExecutionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeFragment extends BaseFragment implements UserHomeContract.View, HomeWeatherContract.View, HomeSceneContract.View, HomeRoomContract.View {

    private static final String TAG = "UserHomeFragment";
    /**
     * Main presenter, shared by every callback and listener below; it exists only after the first
     * onCreateView, which is why the event handlers null-check it before use.
     */
    public UserHomeContract.Presenter presenter;
    /**
     * Scroll range read from the app bar in each offset callback; it is the divisor that turns an
     * offset into a collapse fraction.
     */
    private int totalScrollRange;
    ///////////////////Common///////////////////////
    private View rootView;
    /**
     * Created lazily by the first upDataUserHomeScene call; while it is null, the scene row is
     * treated as having no items.
     */
    private DeviceSceneItemAdapter sceneAdapter;
    private UserHomeTabAdapter tabAdapter;
    /**
     * Child fragments in tab order, cleared and refilled by showTabs; entry i belongs to the i-th
     * RoomData and is pager page i, which onActivityResult relies on when it forwards results to
     * the current page.
     */
    private List<Fragment> tabFragmentList;
    private VpSwipeRefreshLayout refrresh;
    /////////////////////Weather/////////////////////
    private View weather_view;
    private View device_page_home_weather_view;
    private TextView device_page_home_weather_tv, device_page_home_no_weather_tv;
    private View device_page_home_no_weather_view;
    private TextView tvTemperatureUnit, tv_air_quality, tv_weather;

    /////////////////////TitleBar/////////////////////
    private ImageView mAddDevice, device_add_img, device_page_home_name_img;
    private RelativeLayout rlTitleDefault;
    private TextView device_page_home_home_name_tv;
    private LinearLayout device_page_home_top_title_view;
    /////////////////////Scene/////////////////////
    private RecyclerView mRecycle;
    private HomeWeatherContract.Presenter weatherPresenter;
    private HomeSceneContract.Presenter homeScenePresenter;
    private HomeRoomContract.Presenter homeRoomPresenter;

    /////////////////////Appbar & Vagua & Tab /////////////////////
    private ImageView mVagua;
    private LinearLayout llTab;
    private TabLayout mTab;
    private LinearLayout mContentLayout;
    private TabViewPager tabViewPager;
    private AppBarBehavior appBarBehavior;
    private AppBarLayout appBarLayout;
    private View mAddGroup;
    /**
     * Starts at a value no real offset takes, so the first offset callback is never dropped as a
     * repeat.
     */
    private int mLastAppBarOffset = Integer.MAX_VALUE;
    /**
     * Stays true until the home-name width cap has been applied once by the global layout listener
     * in initView.
     */
    private boolean isNeedMaxWidth = true;

    /////////////////////editview/////////////////////
    private View rlTitleEditor;
    private TextView mDeviceAll, mDeviceFinish;
    /**
     * Tag sent by the child fragment that last opened or closed edit mode; it is echoed in the
     * select-all and finish events this fragment posts.
     */
    private String editFragmentTag;
    private int editFragmentType;
    /**
     * Read once in initView and used twice: as the height of the spacer view and as the full tab
     * top margin when the app bar is collapsed.
     */
    private int statusBarHeight;


    /**
     * Registration guard: onResume can run many times, but the fragment registers with the bus
     * only while this is true, and cleanEventBus sets it back.
     */
    protected boolean isNeedInitEventBus = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment instance; a cached rootView is returned
        // as it is, so views, presenters and the first home query are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_page_home_fragment_layout, container, false);
            initView(rootView);
            isNeedMaxWidth = true;
            presenter = new UserHomePresenter();
            presenter.initPresenter();
            // Each sub-presenter is given this fragment as its view and registered with the main
            // presenter before attachView and the first query.
            weatherPresenter = new HomeWeatherPresenter(this);
            homeScenePresenter = new HomeScenePresenter(this);
            homeRoomPresenter = new HomeRoomPresenter(this);
            presenter.addWeatherPresenter(weatherPresenter);
            presenter.addScenePresenter(homeScenePresenter);
            presenter.addRoomPresenter(homeRoomPresenter);
            presenter.attachView(this);
            // The spinner shows before the first query starts; stopRefreshing hides it again.
            refrresh.setRefreshing(true);
            presenter.selectHomeQuery();
        }
        return rootView;
    }

    /**
     * Registers with the default EventBus only once per cycle, however many times the fragment is
     * resumed.
     */
    private void initEventBus() {
        if (isNeedInitEventBus) {
            isNeedInitEventBus = false;
            ALog.d("EventMessage", "首页开启了EventBus 接收");
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets the guard before unregistering so a later onResume registers again.
     */
    private void cleanEventBus() {
        ALog.d("EventMessage", "首页关闭了EventBus 接收");
        isNeedInitEventBus = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 虚拟按钮事件
     *
     * @param msgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVirtualEvent(UserHomeDataRefreshEvent msgEvent) {
        // Reloads the room list of the selected home; nothing happens before a home is selected.
        if (presenter != null && presenter.homeselectGet() != null) {
            presenter.userHomeRoomListQuery(presenter.homeselectGet().getHomeId());
        }
    }

    /**
     * 分组事件
     *
     * @param msgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupEvent(UpdateGroupEvent msgEvent) {
        // A group change reloads the room list in the same way as a virtual-button change.
        if (presenter != null && presenter.homeselectGet() != null) {
            presenter.userHomeRoomListQuery(presenter.homeselectGet().getHomeId());
        }
    }

    /**
     * 房间消息更新 回调
     *
     * @param roomUpdateEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUpdateMessageEvent(RoomUpdateEvent roomUpdateEvent) {
        // Device updates and room updates both lead to the same room list reload for the selected
        // home; other types and a null event do nothing.
        if (roomUpdateEvent != null) {
            if (roomUpdateEvent.getType() == RoomUpdateEvent.TYPE.DEVICE_UPDATE) {
                ALog.d("EventMessage", "首页收到了房间设备更新的通知");
                if (presenter != null && presenter.homeselectGet() != null) {
                    presenter.userHomeRoomListQuery(presenter.homeselectGet().getHomeId());
                }
            } else if (roomUpdateEvent.getType() == RoomUpdateEvent.TYPE.ROOM_UPDATE) {
                ALog.d("EventMessage", "首页收到了房间更新的通知");
                if (presenter != null && presenter.homeselectGet() != null) {
                    presenter.userHomeRoomListQuery(presenter.homeselectGet().getHomeId());
                }
            }
        }
    }

    /**
     * 家更新 回调
     *
     * @param homeUpdateMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeUpdateMessageEvent(HomeUpdateMessage homeUpdateMessage) {
        // Each known type passes the home id plus its own payload, such as the name or location
        // id, to its own presenter call; unknown types and a null message do nothing.
        if (homeUpdateMessage != null) {
            if (homeUpdateMessage.getType() == HomeUpdateMessage.TYPE.NAME) {
                ALog.d("EventMessage", "首页收到了家修改了名称");
                if (presenter != null) {
                    presenter.homeUpDataForName(homeUpdateMessage.getHomeId(), homeUpdateMessage.getHomeName());
                }
            } else if (homeUpdateMessage.getType() == HomeUpdateMessage.TYPE.LOCATION) {
                ALog.d("EventMessage", "首页收到了家更新来地址");
                if (presenter != null) {
                    presenter.homeUpDataForLocation(homeUpdateMessage.getHomeId(), homeUpdateMessage.getLocationId());
                }
            } else if (homeUpdateMessage.getType() == HomeUpdateMessage.TYPE.ADD) {
                ALog.d("EventMessage", "首页收到了创建家");
                if (presenter != null) {
                    presenter.homeUpDataForAdd(homeUpdateMessage.getHomeId(), homeUpdateMessage.getHomeName());
                }
            } else if (homeUpdateMessage.getType() == HomeUpdateMessage.TYPE.DELETE) {
                ALog.d("EventMessage", "首页收到了删除家");
                if (presenter != null) {
                    presenter.homeUpDataForDel(homeUpdateMessage.getHomeId());
                }
            }
        }
    }

    /**
     * 场景 回调
     *
     * @param sceneEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSceneEvent(SceneEventMessage sceneEvent) {
        // Only the type "update", in any letter case, reloads the scene list, and only once a home
        // has been selected.
        if (sceneEvent != null && sceneEvent.type.equalsIgnoreCase("update")) {
            if (presenter != null && presenter.hasUserHomeSelect() && presenter.homeselectGet() != null) {
                ALog.d("EventMessage", "首页");
                presenter.userHomeSceneListQuery(presenter.homeselectGet().getHomeId());
            }
        }
    }

    /**
     * 房间或者共享设备消息 回调
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userHomeMessageEvent(TabFragmentMessage messageEvent) {
        // Child tabs use this message for three things: allowing refresh, entering or leaving edit
        // mode, and removing the share tab.
        if (messageEvent != null) {
            if (messageEvent.type.equals("MESSAGE_TYPE_UPDATAREFRESH")) {
                Map<String, Object> extraData = messageEvent.extraData;
                // The canRefresh flag from the child is only a request; upDataCanRes still checks
                // where the title bar sits.
                Boolean canRefresh = (Boolean) extraData.get("canRefresh");
                upDataCanRes(canRefresh);
            } else if (messageEvent.type.equals("MESSAGE_TYPE_EDIT")) {
                // Edit messages carry edit_flag, fragment_tag and fragment_type; the tag and type
                // are kept so the edit bar's buttons can address the child that started editing.
                Map<String, Object> extraData = messageEvent.extraData;
                boolean isEditData = (boolean) extraData.get("edit_flag");
                String fragemenTag = (String) extraData.get("fragment_tag");
                int fragmentType = (int) extraData.get("fragment_type");
                editFragmentTag = fragemenTag;
                editFragmentType = fragmentType;
                if (isEditData) {
                    ALog.d("EventMessage", "首页收到了一个开启编辑态的消息:" + fragemenTag);
                    upDataEditView(true);
                } else {
                    ALog.d("EventMessage", "首页收到了一个取消编辑态的消息:" + fragemenTag);
                    upDataEditView(false);
                }
            } else if (messageEvent.type.equals("MESSAGE_TYPE_REMORE_SHARE_VIEW")) {
                // The share tab is removed only when it sits at index 1 in both the fragment list
                // and the presenter's room tabs and there are more than two tabs. For example,
                // tabs [all, share, room A] become [all, room A], and showTabs then rebuilds every
                // page from the shorter list.
                if (tabFragmentList != null && tabFragmentList.size() > 2 && tabFragmentList.get(1) instanceof UserHomeShareDeviceFragment) {
                    ALog.d("EventMessage", "首页收到了一个移除共享设备的消息");
                    if (presenter == null) {
                        return;
                    }
                    if (presenter.tabsGet() != null && presenter.tabsGet().size() > 2 && presenter.tabsGet().get(1).getRoomId().equals("SHARE_DEVICE_TAB_ROOM_ID")) {
                        presenter.tabsGet().remove(1);
                        presenter.upDataHasShareTab(false);
                        showTabs(presenter.tabsGet());
                    }
                }
            }
        }
    }

    /**
     * 更新编辑态
     *
     * @param isEdit
     */
    public void upDataEditView(boolean isEdit) {
        // Enters or leaves edit mode for the whole screen; child edit messages and editFinish call
        // it.
        ALog.d(TAG, "DeviceFragment onClickLongIsEdit isEdit:" + isEdit);
        // The presenter holds the edit flag that the offset listener, onBack and onDestroy read
        // back.
        presenter.upDataEditState(isEdit);
        //2.更新天气
        if (isEdit) {
            device_page_home_weather_view.setVisibility(View.GONE);
        } else {
            device_page_home_weather_view.setVisibility(View.VISIBLE);
        }
        //3.更新头部滑动
        View appBarChildAt = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams barParams = (AppBarLayout.LayoutParams) appBarChildAt.getLayoutParams();
        if (isEdit) {
            barParams.setScrollFlags(0);
        } else {
            barParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            appBarChildAt.setLayoutParams(barParams);
        }
        //4.设置Tab
        LinearLayout tabStrip = ((LinearLayout) mTab.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(!isEdit);
            }
        }
        //5.设置title
        rlTitleDefault.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // The scene row hides while editing and comes back afterwards only when the adapter has
        // items, so an empty scene list stays hidden.
        if (isEdit && mRecycle != null && mRecycle.getVisibility() == View.VISIBLE) {
            mRecycle.setVisibility(View.GONE);
        } else if (!isEdit) {
            if (sceneAdapter != null) {
                if (sceneAdapter != null && sceneAdapter.getItemCount() > 0) {
                    mRecycle.setVisibility(View.VISIBLE);
                }
            }
        }
        rlTitleEditor.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tabViewPager.setScroll(!isEdit);
        // While editing, the refresh container gets a 53dp bottom margin and refresh is disabled;
        // leaving edit mode resets the margin to zero and re-enables refresh.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) refrresh.getLayoutParams();
        if (isEdit) {
            params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getResources().getDisplayMetrics()));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        refrresh.setLayoutParams(params);
        refrresh.setEnabled(!isEdit);

    }

    /**
     * 渲染刷新
     *
     * @param canRefresh
     */
    private void upDataCanRes(boolean canRefresh) {
        //判断刷新状态
        if (refrresh != null) {
            // Even when the child allows refresh, it is enabled only while the title bar's top is
            // at least 10dp. On a screen with density 3, 10dp is 30px: a top of 29px or 0 disables
            // refresh, and 30px enables it. A false request always disables it.
            if (canRefresh) {
                int top = rlTitleDefault.getTop();
                //title bar 距顶部不小于 10dp 时才允许刷新
                if (top > 0 && (!(top < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())))) {
                    ALog.d(TAG, "setCanRefreshing : true");
                    refrresh.setEnabled(true);
                } else {
                    refrresh.setEnabled(false);
                    ALog.d(TAG, "setCanRefreshing : false");
                }
            } else {
                refrresh.setEnabled(false);
            }

        }
    }

    /**
     * 处理MVP层分离网络模块 回调
     */
    private void presenterDetachView() {
        // Sub-presenters detach first, then the main presenter; each one is null-checked because
        // they exist only after onCreateView.
        if (weatherPresenter != null) {
            weatherPresenter.detachView();
        }
        if (homeScenePresenter != null) {
            homeScenePresenter.detachView();
        }

        if (homeRoomPresenter != null) {
            homeRoomPresenter.detachView();
        }
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /////////////////////LifeCycle/////////////////////
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but initEventBus does nothing while the subscription is already
        // active.
        initEventBus();
    }

    @Override
    public void onDestroy() {
        // The fragment detaches its presenters and unregisters from the bus before calling super;
        // an edit flag still set in the presenter is cleared.
        presenterDetachView();
        cleanEventBus();
        if (presenter != null && presenter.editStateGet()) {
            presenter.upDataEditState(false);
        }
        super.onDestroy();
    }


    /**
     * Finds every view once and then runs the init helpers, which attach listeners to the fields
     * filled here.
     */
    private void initView(View rootView) {
        ALog.d(TAG, "initView");
        mContentLayout = rootView.findViewById(R.id.ll_content);
        // A spacer the height of the status bar is inserted at index 0 of the content layout so
        // the title row starts below the status bar.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        View statusView = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(layoutParams);
        mContentLayout.addView(statusView, 0);
        device_page_home_top_title_view = rootView.findViewById(R.id.device_page_home_top_title_view);
        device_page_home_home_name_tv = rootView.findViewById(R.id.device_page_home_home_name_tv);
        device_page_home_name_img = rootView.findViewById(R.id.device_page_home_name_img);
        device_page_home_name_img.setImageDrawable(tint(R.drawable.device_ic_home_open));
        rlTitleDefault = rootView.findViewById(R.id.rl_title_default);
        device_page_home_weather_view = rootView.findViewById(R.id.device_page_home_weather_view);
        weather_view = rootView.findViewById(R.id.weather_view);
        device_page_home_weather_tv = rootView.findViewById(R.id.device_page_home_weather_tv);
        tvTemperatureUnit = rootView.findViewById(R.id.tv_weather_unit);
        tv_air_quality = rootView.findViewById(R.id.tv_air_quality);
        tv_weather = rootView.findViewById(R.id.tv_weather);
        device_page_home_no_weather_view = rootView.findViewById(R.id.device_page_home_no_weather_view);
        device_page_home_no_weather_tv = rootView.findViewById(R.id.device_page_home_no_weather_tv);
        mAddDevice = rootView.findViewById(R.id.device_add);
        mAddDevice.setImageDrawable(tint(R.drawable.scene_main_add));
        refrresh = rootView.findViewById(R.id.srl_refresh);
        appBarLayout = rootView.findViewById(R.id.app_bar);
        rlTitleEditor = rootView.findViewById(R.id.rl_title_editor);
        mDeviceAll = rootView.findViewById(R.id.device_all_tv);
        mDeviceFinish = rootView.findViewById(R.id.device_finish_tv);
        mRecycle = rootView.findViewById(R.id.rv_device_scene);
        mVagua = rootView.findViewById(R.id.iv_vagua);
        llTab = rootView.findViewById(R.id.ll_tab);
        mTab = rootView.findViewById(R.id.tabDeviceGroup);
        mAddGroup = rootView.findViewById(R.id.device_add_group);
        device_add_img = rootView.findViewById(R.id.device_add_img);
        device_add_img.setImageDrawable(tint(R.drawable.device_ic_home_more));

        tabViewPager = rootView.findViewById(R.id.vp_device_page);
        // After layout, caps the home-name text at the title row width minus the arrow icon and
        // 7dp. For example, a 300px row and a 48px icon at density 3 (7dp is 21px) leave 231px.
        // The cap is applied once, while the fragment is added, after which isNeedMaxWidth turns
        // the body off.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获得Viewd的宽度
                if (isNeedMaxWidth) {
                    // getResources needs the fragment to be attached, so the measurement waits
                    // until isAdded is true.
                    if (isAdded()) {
                        int topViewWidth = device_page_home_top_title_view.getWidth();
                        int homeImgWidth = device_page_home_name_img.getWidth();
                        int dvalue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
                        int maxWidth = topViewWidth - homeImgWidth - dvalue;
                        device_page_home_home_name_tv.setMaxWidth(maxWidth);
                        isNeedMaxWidth = false;
                    }
                }
            }
        });
        initAppBarView();
        initRefrresh();
        initHomeTitleView();
        initWeather();
        initTabView();
        initEditView();
        initAddGroupView();
    }

    /**
     * Loads the drawable through the application context and recolours it with the home-top icon
     * colour using IlopCommon.tintDrawable.
     */
    private Drawable tint(int id) {
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_home_top_add_icon_color);
        Drawable drawable = ContextCompat.getDrawable(AApplication.getInstance(), id);
        return IlopCommon.tintDrawable(drawable, color);
    }

    private void initAddGroupView() {
        mAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more popup needs the selected home's id and name, so the click is ignored
                // before a home is selected; the popup is anchored at device_add_img.
                if (presenter == null || presenter.homeselectGet() == null) {
                    return;
                }
                UserHomeTabMorePopupWindow morePopupWindow = new UserHomeTabMorePopupWindow(getContext(), presenter.homeselectGet().getHomeId(), presenter.homeselectGet().getName());
                morePopupWindow.showTabMorePopupWindow(device_add_img);
            }
        });
    }

    private void initEditView() {
        mDeviceAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is broadcast on the bus with the tag of the child that opened edit
                // mode.
                EventAllSelectMsg eventAllSelectMsg = new EventAllSelectMsg();
                eventAllSelectMsg.isAll = true;
                eventAllSelectMsg.fragmentTag = editFragmentTag;
                ALog.d("EventMessage", "首页发送了一个全选事件 tag:" + editFragmentTag);
                EventBus.getDefault().post(eventAllSelectMsg);
            }
        });
        mDeviceFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFinish();
            }
        });
    }

    /**
     * Posts a finish event tagged for the editing child, then leaves edit mode locally; the Finish
     * button and onBack both end editing through this method.
     */
    private void editFinish() {
        EventAllSelectMsg eventAllSelectMsg = new EventAllSelectMsg();
        eventAllSelectMsg.isFinish = true;
        eventAllSelectMsg.fragmentTag = editFragmentTag;
        ALog.d("EventMessage", "首页发送了一个完成事件 tag:" + editFragmentTag);
        EventBus.getDefault().post(eventAllSelectMsg);
        if (sceneAdapter != null && sceneAdapter.getItemCount() > 0) {

        }
        upDataEditView(false);
    }

    private void initAppBarView() {
        // The app bar's params are replaced so it uses the custom AppBarBehavior at full width and
        // wrapped height.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appBarBehavior = new AppBarBehavior();
        layoutParams.setBehavior(appBarBehavior);
        appBarLayout.setLayoutParams(layoutParams);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Updates are skipped once the fragment is gone, and also when the offset has not
                // changed since the last callback.
                if (isFragmentGone()) {
                    return;
                }

                if (mLastAppBarOffset == verticalOffset) {
                    return;
                }
                mLastAppBarOffset = verticalOffset;
                ALog.d(TAG, "addOnOffsetChangedListener onOffsetChanged verticalOffset:" + verticalOffset + " mIsEdit:" + presenter.editStateGet());
                // Refresh is allowed only when the bar is fully expanded (offset 0) and the screen
                // is not in edit mode.
                if (verticalOffset == 0 && !presenter.editStateGet()) {
                    refrresh.setEnabled(true);
                } else {
                    refrresh.setEnabled(false);
                }
                totalScrollRange = appBarLayout.getTotalScrollRange();
                // The fraction runs from 0 when expanded to 1 when collapsed; an offset of -150
                // with a range of 300 gives 0.5. With a zero range the float division gives NaN or
                // infinity, so the fraction is set to 0.
                float fraction = (float) Math.abs(verticalOffset) / totalScrollRange;
                // 防止totalScrollRange为0抛异常
                if (totalScrollRange == 0) {
                    fraction = 0;
                }
                // tab高度和PaddingBottom
                float minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, AApplication.getInstance().getResources().getDisplayMetrics());
                float maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, AApplication.getInstance().getResources().getDisplayMetrics());
                float maxPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, AApplication.getInstance().getResources().getDisplayMetrics());
                // As the bar collapses, the tab row grows from 34dp to 54dp and its bottom padding
                // from 0 to 6dp; at a fraction of 0.5 that is 44dp and 3dp. The top margin
                // likewise grows up to the full status bar height, so the pinned tabs clear the
                // status bar.
                float tabHeight = minHeight + (maxHeight - minHeight) * fraction;
                float tabPaddingBottom = maxPadding * fraction;
                // tab的Margin
                int tabLayoutTopMargin = (int) (statusBarHeight * fraction);

                // The sizes are applied only when llTab's params are AppBarLayout params, meaning
                // llTab sits directly in the app bar.
                if (llTab.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) llTab.getLayoutParams();
                    params.height = (int) tabHeight;
                    llTab.setPadding(0, 0, 0, (int) tabPaddingBottom);
                    ALog.d(TAG, "tabPaddingBottom=" + tabPaddingBottom);
                    params.setMargins(0, tabLayoutTopMargin, 0, 0);
                    llTab.setLayoutParams(params);
                }
                if (!presenter.editStateGet()) {
                    if (sceneAdapter != null && sceneAdapter.getItemCount() > 0) {

                    }
                }

            }
        });
    }


    /**
     * Sets a generated blur bitmap as the tab background when isSetView forces it or when
     * VagueBitmapUtil reports that the percentage needs a new image. A null bitmap leaves the
     * background unchanged, and any exception is logged.
     */
    private void setTabVagua(int baseColor, int percentValue, boolean isSetView) {
        try {
            if ((isSetView || VagueBitmapUtil.judgeModifyVague(percentValue))) {
                Bitmap bitmap = VagueBitmapUtil.setViewBackground(baseColor, percentValue);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    mVagua.setBackground(drawable);
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }

    }

    private void initTabView() {
        // The selected tab's name turns bold and the unselected one's turns normal; reselection
        // changes nothing.
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Inflates the custom tab view the first time, then styles its name at 16sp with the
     * TabLayout's own colour list and sets the title from the adapter by position. It relies on
     * tabAdapter, which showTabs creates before wiring the tabs to the pager.
     */
    private void setTabStyle(TabLayout.Tab tab, boolean isSelected) {
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.device_fragment_tablayout);
        }
        View customView = tab.getCustomView();
        TextView name = customView.findViewById(R.id.device_tablayout_name);
        name.setTextColor(mTab.getTabTextColors());
        name.setTextSize(16);
        if (isSelected) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            name.setTypeface(Typeface.DEFAULT);
        }
        name.setText(tabAdapter.getPageTitle(tab.getPosition()));
    }

    private void initHomeTitleView() {
        mAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add popup takes the selected home's id and name, so the click is ignored
                // before a home is selected.
                if (presenter != null && presenter.homeselectGet() != null) {
                    UserHomeTabAddPopupWindow tabAddPopupWindow = new UserHomeTabAddPopupWindow(getContext(), presenter.homeselectGet().getHomeId(), presenter.homeselectGet().getName());
                    tabAddPopupWindow.showTabMorePopupWindow(mAddDevice);
                }
            }
        });
        //长按进入测试页面
        mAddDevice.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press opens a test page through the router; returning false leaves the long
            // press unconsumed, so the tap listener above can still fire when the finger lifts.
            @Override
            public boolean onLongClick(View v) {
                Router.getInstance().toUrl(getActivity(), "https://com.belderix.bta/page/device/test_bone");
                return false;
            }
        });
        device_page_home_home_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home picker opens when a home is selected and the home list is not empty;
                // otherwise the router opens the home list page.
                if (presenter.homeselectGet() != null && presenter.homeListGet() != null && presenter.homeListGet().size() > 0) {
                    showChengeHomeView(presenter.homeListGet(), presenter.homeselectGet().getHomeId());
                } else {
                    //跳转到家列表
                    Router.getInstance().toUrl(getActivity(), "ilop://com.chinafsl.smart/page/device/homelist");
                }
            }
        });
        device_page_home_name_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon behaves the same as the home name text.
                if (presenter.homeselectGet() != null && presenter.homeListGet() != null && presenter.homeListGet().size() > 0) {
                    showChengeHomeView(presenter.homeListGet(), presenter.homeselectGet().getHomeId());
                } else {
                    //跳转到家列表
                    Router.getInstance().toUrl(getActivity(), "ilop://com.chinafsl.smart/page/device/homelist");
                }
            }
        });


    }


    private void initRefrresh() {
        // The spinner travels from 20dp to 50dp below the top; with scale set to true it grows as
        // it appears.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int startHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        refrresh.setProgressViewOffset(true, startHeight, height);
        refrresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.belderix.bta.component.R.color.theme_main_color));

        refrresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ALog.d(TAG, "onRefresh() called");
                // Tells listeners that a refresh has started; stopRefreshing posts the matching
                // message with isRefresh set to false.
                UserHomeRefreshEventMessage msg = new UserHomeRefreshEventMessage();
                msg.isRefresh = true;
                EventBus.getDefault().post(msg);

                //产品配置为空时重新下载
                if (TextUtils.isEmpty(MxConfigPreference.INSTANCE.getProductConfigList())) {
                    MXIlopHelper.INSTANCE.downloadMxProduct();
                }
                presenter.selectHomeQuery();
            }
        });
    }

    private void initWeather() {
        device_page_home_weather_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only when the weather view or the no-weather prompt is
                // visible; it uses request code 0x11, which onActivityResult handles.
                if (weather_view.getVisibility() == View.VISIBLE || device_page_home_no_weather_view.getVisibility() == View.VISIBLE) {
                    ALog.d(TAG, "跳转家地址设置");
                    if (isAdded()) {
                        Router.getInstance().toUrlForResult(getActivity(), "https://com.belderix.bta/page/scene/selectCity", 0x11, null);
                    }
                }
            }
        });
    }

    @Override
    public void showToast(String message) {
        // Toasts show only while the fragment is resumed and attached; errors thrown while showing
        // are caught and printed.
        if (activity != null && isResumed() && isAdded()) {
            try {
                LinkToast.makeText(activity, message).setGravity(Gravity.CENTER).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 执行场景
     *
     * @param sceneId
     * @param position
     */
    @Override
    public void executeScene(String sceneId, int position) {
        // The row's child index is its adapter position minus the first visible position; scene 5
        // with scene 3 first visible is child 2. The row becomes unclickable and its animation
        // starts with a callback that makes it clickable again, then the presenter runs the scene.
        // Exceptions thrown while locating the row or calling the presenter are caught and
        // printed.
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycle.getLayoutManager();
            RecyclerView.ViewHolder childViewHolder = mRecycle.getChildViewHolder(mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition()));
            if (childViewHolder != null && childViewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                DeviceSceneItemAdapter.DeviceItemViewHolder myViewHolder = (DeviceSceneItemAdapter.DeviceItemViewHolder) childViewHolder;
                if (myViewHolder.ivDeviceExceute != null) {
                    //设置为不可点击
                    myViewHolder.itemView.setClickable(false);
                    myViewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(this, position));
                    ALog.d(TAG, "execute");
                    myViewHolder.ivDeviceExceute.execute();
                }
            }
            presenter.executeScene(sceneId, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示家选择窗口
     *
     * @param checkHomeID
     */
    @Override
    public void showChengeHomeView(List<HomeData> homeList, String checkHomeID) {
        // Nothing happens without a current home id or with an empty home list.
        if (TextUtils.isEmpty(checkHomeID)) {
            return;
        }
        if (homeList == null || (homeList != null && homeList.size() <= 0)) {
            return;
        }
        UserHomeSelectPopupWindow homeSelectPopupWindow = new UserHomeSelectPopupWindow(getActivity(), homeList, checkHomeID, new UserHomeSelectPopupWindow.DialogItemClickCallBack() {
            @Override
            public void goHomeManagerClick() {
                Router.getInstance().toUrl(getActivity(), "ilop://com.chinafsl.smart/page/device/homelist");
            }

            @Override
            public void homeItemClick(int which) {
                // Picking the home already shown does nothing. Picking another home shows the
                // spinner, asks the presenter to switch, and stores that home as the current home
                // id.
                if (!homeList.get(which).getHomeId().equals(checkHomeID)) {
                    ILog.d(TAG, "切换家--->" + homeList.get(which).getHomeId());
                    //1.显示正在刷新
                    if (refrresh != null && !refrresh.isRefreshing()) {
                        refrresh.setRefreshing(true);
                    }
                    presenter.userHomeChange(homeList.get(which));
                    MXPreference.INSTANCE.setCurrentHomeId(homeList.get(which).getHomeId());
                }
            }
        });
        homeSelectPopupWindow.showTabMorePopupWindow(device_page_home_top_title_view);
    }

    @Override
    public boolean onBack() {
        // Back while editing ends edit mode and is consumed, so the screen stays open.
        if (presenter != null && presenter.editStateGet()) {
            editFinish();
            return true;
        }
        return super.onBack();
    }

    /**
     * 显示家 - 头部
     *
     * @param data
     */
    @Override
    public void showHome(HomeData data) {
        // Shows the home's name in the title and switches the mesh network key to the one stored
        // for this home.
        device_page_home_home_name_tv.setText(data.getName());
        ILog.d(TAG, "home name:" + data.getName() + ",homeId:" + data.getHomeId());
        MeshSDK.INSTANCE.setCurrentNetworkKey(MXPreference.INSTANCE.getNetKeyByHome(data.getHomeId()));
        // The previous home id is read before it is overwritten so a change can be detected: a
        // different home makes the presenter set its network key, while the same home only reloads
        // the mesh.
        String intialHomeId = MXPreference.INSTANCE.getCurrentHomeId();
        MXPreference.INSTANCE.setCurrentHomeId(data.getHomeId());
        if (!intialHomeId.equals(data.getHomeId())) {
            presenter.setNetworkKeyByHomeId(data.getHomeId());
        } else {
            presenter.loadMesh();
        }
    }

    /**
     * 停止刷新
     */
    @Override
    public void stopRefreshing() {
        // Hides the spinner and posts the refresh-ended message that pairs with the one posted in
        // onRefresh.
        ALog.d(TAG, "stopRefreshing");
        refrresh.setRefreshing(false);
        UserHomeRefreshEventMessage msg = new UserHomeRefreshEventMessage();
        msg.isRefresh = false;
        EventBus.getDefault().post(msg);
    }


    /**
     * 显示房间滚动Tab
     *
     * @param roomDataList
     */
    @Override
    public void showTabs(List<RoomData> roomDataList) {
        // Rebuilds every tab fragment from roomDataList. The three special room ids each map to
        // their own fragment type, and any other id maps to a room fragment that also receives
        // ROOM_ID_KEY; every fragment receives HOME_ID_KEY.
        llTab.setVisibility(View.VISIBLE);
        if (tabFragmentList == null) {
            tabFragmentList = new ArrayList<>();
        } else if (tabFragmentList.size() > 0) {
            tabFragmentList.clear();
        }

        HomeData homeData = presenter.homeselectGet();
        // Without a selected home id no fragments are built, and an existing adapter is reset to
        // an empty room list.
        if (homeData != null && !TextUtils.isEmpty(homeData.getHomeId())) {
            for (RoomData roomData : roomDataList) {
                if (roomData.getRoomId().equals("ALL_DEVICE_TAB_ROOM_ID")) {
                    //所有设备
                    AllDevcieTabFragment allDevcieTabFragment = new AllDevcieTabFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("HOME_ID_KEY", homeData.getHomeId());
                    allDevcieTabFragment.setArguments(args2);
                    tabFragmentList.add(allDevcieTabFragment);
                } else if (roomData.getRoomId().equals("SHARE_DEVICE_TAB_ROOM_ID")) {
                    //共享设备
                    UserHomeShareDeviceFragment shareDeviceFragment = new UserHomeShareDeviceFragment();
                    Bundle args3 = new Bundle();
                    args3.putString("HOME_ID_KEY", homeData.getHomeId());
                    shareDeviceFragment.setArguments(args3);
                    tabFragmentList.add(shareDeviceFragment);
                } else if (roomData.getRoomId().equals("VIRTUAL_BUTTON_TAB_ROOM_ID")) {
                    //虚拟按钮
                    UserHomeVirtualBtnFragment roomDeviceFragment = new UserHomeVirtualBtnFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("HOME_ID_KEY", homeData.getHomeId());
                    roomDeviceFragment.setArguments(args2);
                    tabFragmentList.add(roomDeviceFragment);
                } else {
                    //房间
                    UserHomeRoomDeviceFragment roomDeviceFragment = new UserHomeRoomDeviceFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("HOME_ID_KEY", homeData.getHomeId());
                    args2.putString("ROOM_ID_KEY", roomData.getRoomId());
                    roomDeviceFragment.setArguments(args2);
                    tabFragmentList.add(roomDeviceFragment);
                }
            }

            // The first call creates the adapter, binds the tabs to the pager, applies the tab
            // spacing, and keeps two pages cached on each side of the current one.
            if (tabAdapter == null) {
                tabAdapter = new UserHomeTabAdapter(getChildFragmentManager(), tabFragmentList, roomDataList);
                tabViewPager.setAdapter(tabAdapter);
                mTab.setupWithViewPager(tabViewPager, false);
                setTabWidth(mTab);
                tabViewPager.setScroll(true);
                //设置缓存Page个数
                tabViewPager.setOffscreenPageLimit(2);
            } else {
                // Later calls give the new lists to the same adapter and set it on the pager again
                // so the pages are rebuilt. The previous page index is then restored, pulled back
                // when it exceeds the room count; for example, index 4 with 3 rooms becomes 2.
                int index = tabViewPager.getCurrentItem();
                tabAdapter.setUserHomeTabFragments(tabFragmentList);
                tabAdapter.setRoomDataList(roomDataList);
                tabViewPager.setAdapter(tabAdapter);
                mTab.setupWithViewPager(tabViewPager, false);
                int nextIndex = index > roomDataList.size() ? roomDataList.size() - 1 : index;
                setTabWidth(mTab);
                tabViewPager.setCurrentItem(nextIndex);
            }
        } else {
            if (tabAdapter != null) {
                tabAdapter.setUserHomeTabFragments(tabFragmentList);
                tabAdapter.setRoomDataList(new ArrayList<>());
                tabViewPager.setAdapter(tabAdapter);
                mTab.setupWithViewPager(tabViewPager, false);
            }
        }
    }

    /**
     * Gives every tab view 8dp start and end padding, plus an 8dp outer margin on the right of the
     * last tab and the left of the first. With a single tab only the right margin is set, because
     * the last-tab branch is tested first.
     */
    public void setTabWidth(TabLayout tabLayout) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            ViewCompat.setPaddingRelative(tabView, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
            // 设置最后一个TabItem的View的右外边距
            if (i == tabStrip.getChildCount() - 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
                tabView.setLayoutParams(params);
            } else if (i == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0, 0);
                tabView.setLayoutParams(params);
            }
            tabView.invalidate();
        }
    }

    @Override
    public void laodRoomList(List<RoomData> list) {
        // Marks the rooms as loaded and has the presenter build the tabs from the list; a failed
        // query passes null instead and still marks the rooms as loaded.
        presenter.upDateRoomLoadStatus(true);
        presenter.loadTabs(list);

    }

    @Override
    public void roomListQueryFail(String errorMsg) {
        presenter.upDateRoomLoadStatus(true);
        presenter.loadTabs(null);
    }

    /**
     * 更新用户场景头部列表
     *
     * @param list
     */
    @Override
    public void upDataUserHomeScene(List<Scene> list) {
        // The first call builds the adapter with a horizontal layout manager and a click action
        // that does the same work as executeScene; later calls replace the data and refresh the
        // adapter.
        if (sceneAdapter == null) {
            sceneAdapter = new DeviceSceneItemAdapter(new DeviceSceneItemAdapter.DeviceSceneActionListener() {
                @Override
                public void onDeviceSceneAction(Scene item, int position) {
                    //执行场景
                    if (mRecycle != null) {
                        try {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycle.getLayoutManager();
                            RecyclerView.ViewHolder childViewHolder = mRecycle.getChildViewHolder(mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition()));
                            if (childViewHolder != null && childViewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                                DeviceSceneItemAdapter.DeviceItemViewHolder myViewHolder = (DeviceSceneItemAdapter.DeviceItemViewHolder) childViewHolder;
                                if (myViewHolder.ivDeviceExceute != null) {
                                    //设置为不可点击
                                    myViewHolder.itemView.setClickable(false);
                                    myViewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(UserHomeFragment.this, position));
                                    ALog.d(TAG, "execute");
                                    myViewHolder.ivDeviceExceute.execute();
                                }
                            }
                            presenter.executeScene(item.id, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycle.setLayoutManager(layoutManager);
            sceneAdapter.setDatas(list);
            mRecycle.setAdapter(sceneAdapter);
        } else {
            sceneAdapter.setDatas(list);
            sceneAdapter.notifyDataSetChanged();
        }
        // The row shows when there are scenes and hides when the list is empty; other visibility
        // states are left alone.
        if (list.size() > 0 && mRecycle.getVisibility() == View.GONE) {
            mRecycle.setVisibility(View.VISIBLE);
        } else if (list.size() == 0 && mRecycle.getVisibility() == View.VISIBLE) {
            mRecycle.setVisibility(View.GONE);
        }
        if (sceneAdapter != null && sceneAdapter.getItemCount() > 0) {

        }
        // Scene loading is reported as done for every list, empty or not.
        presenter.upDataSceneLoadStatus(true);

    }

    /**
     * 场景执行成功
     *
     * @param position
     */
    @Override
    public void sceneExecuteSuccess(int position) {
        // Only a row that is currently attached can show success; if the row is off screen,
        // nothing happens.
        DeviceSceneItemAdapter.DeviceItemViewHolder myViewHolder = getChildVivewHolder(position);
        if (myViewHolder != null) {
            if (myViewHolder.ivDeviceExceute != null) {
                myViewHolder.ivDeviceExceute.sceneExecutionSuccess();
            }
        }
    }

    /**
     * 根据position 获取到当前的ViewHolder
     *
     * @param position
     * @return
     */
    private DeviceSceneItemAdapter.DeviceItemViewHolder getChildVivewHolder(int position) {
        // Maps an adapter position to an attached child by subtracting the first visible position.
        // It returns null when the list is missing, no child sits at that index, or the holder is
        // not a scene item holder.
        if (mRecycle != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycle.getLayoutManager();
            View childAt = mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
            if (childAt != null) {
                RecyclerView.ViewHolder childViewHolder = mRecycle.getChildViewHolder(childAt);
                if (childViewHolder != null && childViewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                    return (DeviceSceneItemAdapter.DeviceItemViewHolder) childViewHolder;
                }
            }
        }
        return null;
    }

    /**
     * 场景执行失败
     *
     * @param position
     */
    @Override
    public void sceneExecuteFail(int errorCode, int position) {
        // Error code 429 installs a callback with an empty message, so onStop shows no toast; any
        // other code uses the generic failure text. The callback is set before the animation is
        // stopped.
        DeviceSceneItemAdapter.DeviceItemViewHolder myViewHolder = getChildVivewHolder(position);
        if (myViewHolder != null) {
            if (myViewHolder.ivDeviceExceute != null) {
                if (errorCode == 429) {
                    myViewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(this, position, ""));
                } else {
                    myViewHolder.ivDeviceExceute.setCallback(new ExecuteSceneAnimateCallBack(this, position, AApplication.getInstance().getResources().getString(R.string.scene_execute_fail)));
                }
                myViewHolder.ivDeviceExceute.stop();
            }
        }
    }

    /**
     * 显示场景有设备离线提示
     */
    @Override
    public void showSceneOffOnineView(String sceneId, int position) {
        // Confirming runs executeScene again with the same id and position; Cancel only closes the
        // dialog.
        MxAlertDialog alertDialog = new MxAlertDialog.Builder(getActivity()).setTitle(getString(R.string.senen_off_device)).setMessage("").setPositiveButton(getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog alertDialog) {
                alertDialog.dismiss();
                //继续执行这个场景
                executeScene(sceneId, position);
            }
        }).setNegativeButton(getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog alertDialog) {
                alertDialog.dismiss();
            }
        }).create();
        alertDialog.show();

    }

    /**
     * 显示家天气信息
     *
     * @param weather
     */
    @Override
    public void showOrUpDataHomeWeather(MxWeatherBean weather) {
        // Marks weather as loaded and fills in the temperature with a fixed Celsius unit. The
        // phrase and wind text are set only when present, so earlier text stays otherwise.
        presenter.upDataWeatherLoadStatus(true);
        device_page_home_weather_tv.setText(weather.getTemperature());
        tvTemperatureUnit.setText("℃");
        if (!TextUtils.isEmpty(weather.getIcon_phrase())) {
            tv_weather.setText(weather.getIcon_phrase());
        }
        if (!TextUtils.isEmpty(weather.getWind_direction())) {
            // The wind line is the direction, a space, then the level.
            tv_air_quality.setText(new StringBuilder(weather.getWind_direction()).append(" ").append(weather.getWind_level()));
        }
        weather_view.setVisibility(View.VISIBLE);
        device_page_home_no_weather_view.setVisibility(View.GONE);
    }

    /**
     * 隐藏家天气信息
     */
    @Override
    public void hideHomeWeather() {
        // Hides both the weather view and the no-weather prompt; the weather load flag is left
        // untouched.
        weather_view.setVisibility(View.GONE);
        device_page_home_no_weather_view.setVisibility(View.GONE);
    }

    /**
     * 家设置地址
     */
    @Override
    public void showHomeNoLocation() {
        // Marks weather as loaded and shows the prompt asking for a home location.
        presenter.upDataWeatherLoadStatus(true);
        weather_view.setVisibility(View.GONE);
        device_page_home_no_weather_view.setVisibility(View.VISIBLE);
        device_page_home_no_weather_tv.setText(getString(R.string.device_weather_get_location));
    }

    /**
     * 家地址未开通天气
     */
    @Override
    public void showLocationNotWeather() {
        // Marks weather as loaded and shows the text saying no weather is available for this
        // location.
        presenter.upDataWeatherLoadStatus(true);
        weather_view.setVisibility(View.GONE);
        device_page_home_no_weather_view.setVisibility(View.VISIBLE);
        device_page_home_no_weather_tv.setText(getString(R.string.device_weather_no_info));
    }

    /**
     * 去设置
     */
    @Override
    public void goToHomeLocationSetting() {
    }

    @Override
    public void showNoHomeList() {

    }

    /**
     * 返回选择的地址
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0x11 comes from the city picker. Each extra falls back to "" when missing, and
        // the presenter updates the selected home's location while the spinner shows. Every other
        // result goes to the child fragment on the current page, if that index exists in the list.
        if (requestCode == 0x11 && data != null) {
            String locationId = data.getStringExtra("locationId") == null ? "" : data.getStringExtra("locationId");
            String countryName = data.getStringExtra("countryName") == null ? "" : data.getStringExtra("countryName");
            String administrativeAreaName = data.getStringExtra("administrativeAreaName") == null ? "" : data.getStringExtra("administrativeAreaName");
            String locationName = data.getStringExtra("locationName") == null ? "" : data.getStringExtra("locationName");
            if (presenter != null && presenter.homeselectGet() != null) {
                if (refrresh != null && !refrresh.isRefreshing()) {
                    refrresh.setRefreshing(true);
                }
                presenter.updateHomeLocation(presenter.homeselectGet().getHomeId(), locationId, countryName, administrativeAreaName, locationName, null, null);
            }
        } else {
            ALog.d(TAG, "requestCode=" + requestCode);
            if (tabViewPager != null && tabFragmentList != null) {
                int index = tabViewPager.getCurrentItem();
                if (tabFragmentList.size() > index) {
                    try {
                        Fragment fragment = tabFragmentList.get(index);
                        if (fragment != null) {
                            //分发 到子Fragment
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 显示正在加载loading
     */
    @Override
    public void showLoading() {

    }

    /**
     * 隐藏loading
     */
    @Override
    public void hideLoading() {

    }

    /**
     * 显示加载失败ErrorView
     */
    @Override
    public void showErrorView() {

    }

    /**
     * 推送刷新 小红点
     *
     * @param isFromPush
     */
    @Override
    public void refreshRedDot(boolean isFromPush) {
    }

    /**
     * Static and holding the fragment only through a weak reference, so a running animation does
     * not keep the fragment in memory. message is the failure toast text; null or empty means no
     * toast.
     */
    public static class ExecuteSceneAnimateCallBack implements SceneExecutionView.AnimateCallback {
        WeakReference<UserHomeFragment> userHomeFragmentWeakReference;
        private int position;
        private String message;

        public ExecuteSceneAnimateCallBack(UserHomeFragment userHomeFragment, int position) {
            this.userHomeFragmentWeakReference = new WeakReference<>(userHomeFragment);
            this.position = position;
        }

        public ExecuteSceneAnimateCallBack(UserHomeFragment userHomeFragment, int position, String message) {
            this.message = message;
            this.userHomeFragmentWeakReference = new WeakReference<>(userHomeFragment);
            this.position = position;
        }

        public ExecuteSceneAnimateCallBack(WeakReference<UserHomeFragment> userHomeFragmentWeakReference, int position, String message) {
            this.message = message;
            this.userHomeFragmentWeakReference = userHomeFragmentWeakReference;
            this.position = position;
        }

        @Override
        public void onStop(boolean isSuccess) {
            // Makes the row clickable again. Then, only while the fragment is alive and a message
            // exists, it shows the message on failure or clears it on success.
            DeviceSceneItemAdapter.DeviceItemViewHolder myViewHolder = getChildVivewHolder();
            if (myViewHolder != null) {
                if (myViewHolder.itemView != null) {
                    //设置为可以点击
                    myViewHolder.itemView.setClickable(true);
                }
            }
            if (userHomeFragmentWeakReference != null) {
                if (userHomeFragmentWeakReference.get() != null && !TextUtils.isEmpty(message)) {
                    if (isSuccess) {
                        this.message = null;
                    } else {
                        userHomeFragmentWeakReference.get().showToast(message);
                    }
                }
            }
        }

        /**
         * Uses the same position-to-child lookup as the fragment's helper, reached through the
         * weak reference; it returns null when the fragment is gone or the row is not attached.
         */
        private DeviceSceneItemAdapter.DeviceItemViewHolder getChildVivewHolder() {
            if (userHomeFragmentWeakReference != null) {
                if (userHomeFragmentWeakReference.get() != null) {
                    if (userHomeFragmentWeakReference.get().mRecycle != null) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) userHomeFragmentWeakReference.get().mRecycle.getLayoutManager();
                        View childAt = userHomeFragmentWeakReference.get().mRecycle.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
                        if (childAt != null) {
                            RecyclerView.ViewHolder childViewHolder = userHomeFragmentWeakReference.get().mRecycle.getChildViewHolder(childAt);
                            if (childViewHolder != null && childViewHolder instanceof DeviceSceneItemAdapter.DeviceItemViewHolder) {
                                return (DeviceSceneItemAdapter.DeviceItemViewHolder) childViewHolder;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
