/*
 * Base fragment for the device home tabs. It shows a two-column list of devices and control
 * groups, turns taps into panel, detail, OTA-check or switch actions, and runs a long-press edit
 * mode with drag sorting, rename, share and delete. Subclasses supply the presenter, the tag and
 * the first data load. The presenter pushes results back through loadDeviceList and the other view
 * callbacks, and this class calls it for most actions. Edit mode is shared state: mDialogShow, the
 * adapter's editor flag, the bottom dialog and the drag helper are turned on together in
 * onClickLongItem and off together in onClickFinish or onDestroyView.
 */
package com.belderix.bta.page.device.home.device;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.ILog;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.base.FailWithDataCallback;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.data.model.SceneEventMessage;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.bean.request.TurnOffDeviceRequest;
import com.belderix.bta.page.device.bean.request.TurnOnDeviceRequest;
import com.belderix.bta.page.device.home.alltab.AllDevcieTabPresenter;
import com.belderix.bta.page.device.home.detail.view.OTAVersionUtil;
import com.belderix.bta.page.device.home.event.TabFragmentMessage;
import com.belderix.bta.page.device.home.event.UserHomeRefreshEventMessage;
import com.belderix.bta.page.device.module.mydevice.EventAllSelectMsg;
import com.belderix.bta.page.device.view.CustomGridManager;
import com.belderix.bta.page.device.view.DeviceRecycleView;
import com.belderix.bta.page.device.view.DialogFromBottom;
import com.belderix.bta.utils.AppWidgetHelper;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.SpUtil;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.upgrade.AppUpgradeHelper;
import com.belderix.bta.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion;
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
import qk.sdk.mesh.meshsdk.util.ByteUtil;
import qk.sdk.mesh.meshsdk.util.LogUtil;
import qk.sdk.mesh.meshsdk.util.MxMeshUtil;

/**
 * 基础 fragment
 * 所有tab 的基类
 * 是设备home 页面的基类
 */
public abstract class AbsDeviceFragment<T extends HomeDeviceContract.Presenter> extends BaseFragment implements HomeDeviceContract.View {

    protected final static String TAG = "AbsDeviceFragment";
    /**
     * Request code for the storage permission that is asked for before a delete;
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int RESULT_PERMISSION = 10000;
    /**
     * Tab kinds held in fragmentType. Share (2) and virtual-button (4) tabs get no drag helper in
     * onCreateView, and openSort also refuses the share tab.
     */
    public final static int FRAGMENT_TYPE_ALL_DEVICE_FRAMGNET = 1;//全部设备
    public final static int FRAGMENT_TYPE_SHARE_DEVICE_FRAMGNET = 2;//共享设备
    public final static int FRAGMENT_TYPE_ROOM_DEVICE_FRAMGNET = 3;//房间内设备
    public final static int FRAGMENT_TYPE_VIRTUAL_BTN = 4;
    /**
     * Request code passed to PluginUnitUtils.OpenDevicePanel whenever a device panel is opened
     * from this list.
     */
    public static final int DEVICE_PANEL_REQUEST_CODE = 1005;


    /**
     * Decides which edit features this tab gets. It is read in onCreateView, openSort and the edit
     * messages, and it is handed to the bottom dialog. It must be set before onCreateView first
     * runs, because the drag helper is built or skipped only then.
     */
    public int fragmentType;

    /**
     * Identifies this tab in EventBus traffic. It is set from markFragmentTag on first view
     * creation, sent in edit messages, and compared in editMessageEvent so that only events meant
     * for this tab are handled.
     */
    public String fragmentTag;

    /**
     * Built once by buildPresenter on first view creation and reattached on later ones. Most list
     * data is read through presenter.deviceListGet().
     */
    public T presenter;

    protected ImageView ivDeviceAdd;

    /**
     * The device grid. It needs a LinearLayoutManager subtype because the scroll listener casts
     * its layout manager to one.
     */
    public DeviceRecycleView rvDeviceDevice;

    protected View rlEmpty;

    /**
     * Created lazily by the first loadDeviceList call, which is why many methods check it for
     * null.
     */
    protected UserHomeDeviceListAdapter adapter;


    /*是否卡片上显示房间名称*/
    protected boolean itemNeedShowRoomName = false;

    /**
     * Inflated once and kept after the view is destroyed, so onCreateView can return the same
     * hierarchy when the fragment's view is recreated.
     */
    protected View rootView;
    private ValueAnimator anim;
    private float prenum = 0;
    private int ANIMA_MAX_TIME = 5000;

    /**
     * Last visible adapter position, measured when scrolling stops. It is compared with the item
     * count to detect the end of the list.
     */
    private int mLastVisibleItemPosition = 0;

    /**
     * True when the latest scroll step moved downward (dy > 0). Load-more fires only after a
     * downward scroll.
     */
    private boolean isSlidingToLast = false;
    // 分页
    protected int pageSize = 20;
    protected int pageNo = 1;

    /*加载框*/
    private LoadingDialog mLoadingDialog;
    /*当前是否编辑模式*/
    public boolean mDialogShow = false;
    /*当前是否正在刷新*/
    public boolean isRefresh = false;
    /*是否需要更新设备小部件*/
    protected boolean isNeedUpData = false;
    /*当前是否初始化事件订阅*/
    protected boolean isNeedInitEventBus = true;
    /*拖动*/
    protected ItemTouchCallback itemTouchCallback = null;
    /*排序工具*/
    private ItemTouchHelper mItemTouchHelper = null;
    /*编辑模式工具类*/
    public DialogFromBottom dialogFromBottom;
    /**
     * Selection from the delete action. It is held while the storage permission is checked and the
     * user confirms, then handed to presenter.delDeviceList.
     */
    private List<HomeDevice> delDeviceList;
    /*完成编辑时是否需要更新场景*/
    protected boolean isNeedUpdataHomeScene = false;

    /**
     * The first call inflates the layout, wires the views, builds the presenter, the optional drag
     * helper and the initial data, then stores the tag. initData runs after both views and
     * presenter exist, so anything it triggers finds them in place. Later calls reuse the cached
     * rootView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_fragment_list, container, false);
            initView();
            presenter = buildPresenter();
            // Share and virtual-button tabs never build the drag helper. For them mItemTouchHelper
            // stays null, and openSort and closeSort do nothing.
            if (fragmentType != FRAGMENT_TYPE_SHARE_DEVICE_FRAMGNET && fragmentType != FRAGMENT_TYPE_VIRTUAL_BTN) {
                initItemTouchHelper();
            }
            initData();
            fragmentTag = markFragmentTag();
        } else {
            // Reuse path: onDestroyView detached the presenter, so it is attached again before the
            // list is redrawn with its data.
            if (presenter != null) {
                presenter.attachView(this);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        return rootView;
    }

    /*打上 fragmeng tag */
    protected abstract String markFragmentTag();

    /*构建 presentter*/
    protected abstract T buildPresenter();

    /*初始化相关数据*/
    protected abstract void initData();

    /**
     * Looks up the empty view, the add icon and the list inside rootView, which must already be
     * inflated. It tints the add icon with the theme colour and installs the paging scroll
     * listener.
     */
    protected void initView() {
        rvDeviceDevice = rootView.findViewById(R.id.rv_device_device);
        rlEmpty = rootView.findViewById(R.id.rl_empty);
        ivDeviceAdd = rootView.findViewById(R.id.iv_device_add);

        Drawable tint = tint(R.drawable.device_ic_home_add);
        ivDeviceAdd.setImageDrawable(tint);

        //防止条目刷新时的闪烁问题
        DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) rvDeviceDevice.getItemAnimator();
        // With change animations off, notifyItemChanged redraws a row in place instead of
        // cross-fading it. The cast assumes the list still uses its default item animator.
        defaultItemAnimator.setSupportsChangeAnimations(false);

        initRvDeviceDeviceView();
    }

    /**
     * Loads the drawable through the application context and tints it with theme_main_color using
     * IlopCommon.tintDrawable.
     */
    private Drawable tint(int drawable) {
        int primaryMainColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        Drawable drawable1 = ContextCompat.getDrawable(AApplication.getInstance(), drawable);
        return IlopCommon.tintDrawable(drawable1, primaryMainColor);
    }

    /**
     * Builds the drag-sort callback and the ItemTouchHelper that wraps it. The helper is not
     * attached here; only openSort attaches it, when edit mode starts.
     */
    private void initItemTouchHelper() {
        itemTouchCallback = new ItemTouchCallback(new ItemTouchCallback.IItemMovedCallback() {
            /*拖动起点*/
            private int fromPosition = 0;
            /*正在排序的item*/
            private HomeDevice homeDevice;

            // Called for each step of a drag. Only the on-screen order changes here; the new order
            // is sent once, in onDragFinished.
            @Override
            public void moved(int fromPosition, int toPosition) {
                Log.d(TAG, "moved() called with: fromPosition = [" + fromPosition + "], toPosition = [" + toPosition + "]");
                if (adapter != null) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }
            }

            @Override
            public void onDragStart(int fromPosition) {
                // -1 means no valid position. Otherwise the start position and the device under
                // the finger are recorded, so the drop can be reported for that device after the
                // rows have been reordered.
                if (fromPosition != -1) {
                    this.fromPosition = fromPosition;
                    // A stale position can make get() throw. The exception is only printed, and
                    // homeDevice keeps its previous value.
                    try {
                        homeDevice = adapter.getList().get(fromPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "star-position=" + fromPosition);
                }
            }

            @Override
            public void setSortBackground(int position) {
            }


            @Override
            public void onDragFinished(int toPosition) {
                // The new position goes to presenter.deivesSorting only when the item really
                // moved. For example, a drag that starts at 3 and is dropped back at 3 sends
                // nothing.
                if (toPosition != -1) {
                    if (homeDevice != null && presenter != null && fromPosition != toPosition) {
                        presenter.deivesSorting(homeDevice, toPosition);
                    }
                    Log.d(TAG, "onDragFinished-position=" + toPosition);
                }
            }
        }, adapter);
        mItemTouchHelper = new ItemTouchHelper(itemTouchCallback);
    }


    /**
     * Registers for events (at most once per view lifetime) and asks the presenter to load mesh
     * data on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        eventBusRegister();
        presenter.loadMesh();
    }

    private void eventBusRegister() {
        // onResume runs many times while a view lives, and EventBus refuses to register the same
        // subscriber twice, so the flag limits registration to once until cleanEventBus resets it.
        if (isNeedInitEventBus) {
            initEventBus();
        }
    }

    protected void initEventBus() {
        // The flag is cleared before registering, so later resumes skip this call.
        isNeedInitEventBus = false;
        Log.d("EventMessage", "initEventBus " + " fragment_tag:" + fragmentTag);
        EventBus.getDefault().register(this);
    }

    private void cleanEventBus() {
        // Called from onDestroyView. Resetting the flag makes the next onResume after the view is
        // rebuilt register again.
        isNeedInitEventBus = true;
        Log.d("EventMessage", "cleanEventBus " + " fragment_tag:" + fragmentTag);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps isRefresh in step with the refresh state broadcast by the host page. While it is true,
     * long presses do not enter edit mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataRefreshStatusEvent(UserHomeRefreshEventMessage userHomeRefreshEventMessage) {
        isRefresh = userHomeRefreshEventMessage.isRefresh;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editMessageEvent(EventAllSelectMsg eventAllSelectMsg) {
        //只处理发给当前页面的事件
        if (eventAllSelectMsg.fragmentTag.equals(fragmentTag)) {
            Log.d("EventMessage", "Child page received edit status update event" + " isAll:" + eventAllSelectMsg.isAll + " isfinish=" + eventAllSelectMsg.isFinish + " mds=" + mDialogShow);
            if (eventAllSelectMsg.isAll && mDialogShow) {
                onClickAll(true);
            } else if (eventAllSelectMsg.isFinish && mDialogShow) {
                onClickFinish();
            }
        }
    }

    /**
     * Attaching the helper to the list is what enables dragging. The share tab is excluded here a
     * second time.
     */
    public void openSort() {
        if (mItemTouchHelper != null && rvDeviceDevice != null && fragmentType != FRAGMENT_TYPE_SHARE_DEVICE_FRAMGNET) {
            mItemTouchHelper.attachToRecyclerView(rvDeviceDevice);
        }
    }

    /**
     * Attaching to null detaches the helper, so drags stop until openSort runs again.
     */
    protected void closeSort() {
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
    }

    /**
     * Leaves edit mode. It clears the flag, restores the bar colours, detaches dragging, unchecks
     * every device and redraws, closes the bottom dialog, then sends any pending scene and widget
     * updates.
     */
    public void onClickFinish() {
        ALog.e(TAG, "完成");
        mDialogShow = false;
        setAppBarColor(0);
        closeSort();
        //状态栏颜色修改
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
        if (adapter != null) {
            adapter.setEditor(false);
            resetCheck();
            adapter.notifyDataSetChanged();
        }
        if (dialogFromBottom != null) {
            dialogFromBottom.dismiss();
        }
        // Scene widgets and scene listeners are refreshed at most once per edit session. The flag
        // is cleared before posting, so a second finish skips this step.
        if (isNeedUpdataHomeScene) {
            isNeedUpdataHomeScene = false;
            AppWidgetHelper.updateSceneWidgetList(getContext());
            SceneEventMessage sceneEventMessage = new SceneEventMessage();
            sceneEventMessage.type = "update";
            sceneEventMessage.message = "edit scene";
            sceneEventMessage.subType = null;
            EventBus.getDefault().post(sceneEventMessage);
        }
        // Set by renameSuccess. The flag stays set after this call, so every later finish also
        // rebuilds the device widgets.
        if (isNeedUpData) {
            AppWidgetHelper.updateDeviceWidgetList(getContext());
        }

    }

    /**
     * Unchecks every item in the presenter's list, and does nothing when the presenter has no
     * list.
     */
    private void resetCheck() {
        if (presenter.deviceListGet() != null) {
            for (HomeDevice homeDevice : (List<HomeDevice>) presenter.deviceListGet()) {
                homeDevice.setCheck(false);
            }
        }
    }

    /**
     * Checks or unchecks every item in the presenter's list and tells the bottom dialog what is
     * selected. For example, with 5 devices, isAll=true passes all 5 and false passes an empty
     * list. dialogFromBottom and adapter exist whenever editMessageEvent calls this, because
     * mDialogShow is only set after both are built.
     */
    public void onClickAll(boolean isAll) {
        ALog.e(TAG, "全选");
        if (isAll) {
            List<HomeDevice> homeDevices = presenter.deviceListGet();
            for (HomeDevice homeDevice : homeDevices) {
                homeDevice.setCheck(true);
            }
            dialogFromBottom.hasSelect(homeDevices);
        } else {
            for (HomeDevice homeDevice : (List<HomeDevice>) presenter.deviceListGet()) {
                homeDevice.setCheck(false);
            }
            dialogFromBottom.hasSelect(new ArrayList<HomeDevice>());
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts a TabFragmentMessage of type MESSAGE_TYPE_UPDATAREFRESH, with canRefresh in extraData,
     * for whichever subscriber handles tab messages.
     */
    private void upDataRefresh(boolean canRefresh) {
        TabFragmentMessage tabFragmentMessage = new TabFragmentMessage();
        tabFragmentMessage.type = "MESSAGE_TYPE_UPDATAREFRESH";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("canRefresh", canRefresh);
        tabFragmentMessage.extraData = hashMap;
        EventBus.getDefault().post(tabFragmentMessage);
    }

    private void initRvDeviceDeviceView() {
        rvDeviceDevice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }
                // Paging is suppressed while the list is in edit mode.
                if (adapter.isEditor()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // End of list means the last visible position is the final index. With 20 items,
                // 19 + 1 == 20. Load-more then fires only once scrolling has settled and the last
                // movement was downward.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItemPosition + 1 == adapter.getItemCount()) {

                    if (isSlidingToLast && adapter != null) {
                        // 加载更多数据
                        presenter.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Direction of the latest scroll step. dy == 0 counts as not downward, so a pure
                // horizontal or zero step clears the flag.
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * Cancels anim only if it exists and is running. It is called when a long press opens edit
     * mode.
     */
    public void removeAnim() {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }

    }


    /**
     * Entry point for presenter results. The first call builds the adapter with this list, a
     * two-column CustomGridManager and the click listener. Later calls do not hand the new list to
     * the adapter; they only notify it. After that, either the empty state or the list is shown.
     */
    @Override
    public void loadDeviceList(List<HomeDevice> homeDeviceList) {
        if (adapter == null) {
            adapter = new UserHomeDeviceListAdapter(homeDeviceList);
            adapter.setListener(adapterListener);
            adapter.setNeedShowRoomName(itemNeedShowRoomName);

            CustomGridManager customGridManager = new CustomGridManager(getContext(), 2);
            rvDeviceDevice.setLayoutManager(customGridManager);
            rvDeviceDevice.setAdapter(adapter);
            // Posted so it runs after the list has been laid out, putting any vertical offset back
            // to 0.
            rvDeviceDevice.post(new Runnable() {
                @Override
                public void run() {
                    rvDeviceDevice.setY(0);
                }
            });
        }
        // Empty list: the empty view is shown, and its add icon opens the add-device route through
        // onEmptyAdd.
        if (homeDeviceList.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
            ivDeviceAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterListener.onEmptyAdd();
                }
            });
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Only on the all-devices tab: when there are no provisioned mesh nodes and a mesh
            // scan is running, the scan is stopped.
            if (this.presenter instanceof AllDevcieTabPresenter) { if (MeshHelper.INSTANCE.getProvisionNode().size() == 0) {
                if (MeshHelper.INSTANCE.isScanning()) { MeshSDK.INSTANCE.stopScan(); }}}
        } else {
            // A non-empty list hides the empty view, redraws, and asks the presenter to reload
            // mesh data.
            rlEmpty.setVisibility(View.GONE);adapter.notifyDataSetChanged();presenter.loadMesh();
        }
    }

    @Override
    public void loadMoreData() {
        // Paging results are assumed to be in the adapter's data already; this only redraws.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives every item gesture from the adapter: tap, switch, long press, selection in edit
     * mode, and the empty-state add button.
     */
    private final UserHomeDeviceListAdapter.OnClickItemListener adapterListener = new UserHomeDeviceListAdapter.OnClickItemListener() {

        @Override
        public void onEmptyAdd() {
            // isAdded stops the route from running after the fragment has left its activity, when
            // getContext() would return null.
            if (isAdded()) {
                Router.getInstance().toUrl(getContext(), "page/addDevice/belderix");
            }
        }

        @Override
        public void onClickItem(HomeDevice item, int position) {
            //打开面板
            if (item instanceof DeviceData) {
                DeviceData homeDevice = (DeviceData) item;
                if (homeDevice.getNetType().equalsIgnoreCase("NET_OTHER")) {
                    if ("SHARED".equalsIgnoreCase(homeDevice.getMyRole())){
                        toDeviceDetail(homeDevice);
                        return;
                    }
                    // A cached OTA version is refreshed for this device before the server check
                    // runs.
                    if (OTAUpdateHelper.INSTANCE.hasOtaVersionCache(requireContext())) {
                        OTAUpdateHelper.INSTANCE.updateOTAVersion(requireContext(), homeDevice.getIotId());
                    }
                    checkOtaVersion(homeDevice);
                } else {
                    toDeviceDetail(homeDevice);
                }
            } else if (item instanceof DeviceControlGroupData) {
                DeviceControlGroupData homeDevice = (DeviceControlGroupData) item;
                // The current-room preferences follow the tapped group. An empty room name clears
                // both the id and the name.
                if (TextUtils.isEmpty(((DeviceControlGroupData) item).getRoomName())) {
                    MXPreference.INSTANCE.setCurrentRoomId("");
                    MXPreference.INSTANCE.setCurrentRoomName("");
                } else {
                    MXPreference.INSTANCE.setCurrentRoomId(((DeviceControlGroupData) item).getRoomId());
                    MXPreference.INSTANCE.setCurrentRoomName(((DeviceControlGroupData) item).getRoomName());
                }
                // A synthetic DeviceData built from the master device's iotId, status and local
                // status, with element type CONTROL_GROUP and the group's element id. It lets the
                // presenter open the group panel the same way as a device panel.
                DeviceData data = new DeviceData();
                data.setIotId(homeDevice.getMasterDeviceIotId());
                data.setProductKey(homeDevice.getProductKey());
                data.setElementType("CONTROL_GROUP");
                data.setElementId(homeDevice.getElementId());
                data.setStatus(homeDevice.getMasterDeviceNetStatus());
                data.setLocalStatus(homeDevice.getMasterDeviceLocalStatus());
                presenter.startDevicePanel(data, getContext());

            }
        }

        @Override
        public void onClickAction(boolean isOpen, HomeDevice item, int position) {
            Log.d(TAG, "执行onClickAction-当前开关-->" + isOpen);
            // isOpen is the switch state before the tap, so the request is its opposite: off sends
            // turnOnDevice and on sends turnOffDevice. Control groups use controlGruopTrunSwtich
            // with 1 for on and 0 for off. isShared is true only when the role is exactly SHARED.
            if (!isOpen) {//如果当前是关
                if (item instanceof DeviceData) { //处理item为设备的情况
                    TurnOnDeviceRequest request = new TurnOnDeviceRequest();
                    DeviceData homeDevice = (DeviceData) item;
                    request.iotId = homeDevice.getIotId();
                    request.isShared = "SHARED".equals(homeDevice.getMyRole());
                    presenter.turnOnDevice(request);
                } else if (item instanceof DeviceControlGroupData) {
                    presenter.controlGruopTrunSwtich(item, 1);
                }
            } else {

                if (item instanceof DeviceData) {
                    TurnOffDeviceRequest request = new TurnOffDeviceRequest();
                    DeviceData homeDevice = (DeviceData) item;
                    request.iotId = homeDevice.getIotId();
                    request.isShared = "SHARED".equals(homeDevice.getMyRole());
                    presenter.turnOffDevice(request);
                } else if (item instanceof DeviceControlGroupData) {
                    presenter.controlGruopTrunSwtich(item, 0);
                }
            }
        }

        @Override
        public void onClickLongItem(HomeDevice item, int position) {
            // Enters edit mode unless a refresh is in progress. It enables dragging, checks the
            // pressed item, switches the adapter to editor mode, cancels the animation and resets
            // the list offset. It then shows the bottom dialog and posts MESSAGE_TYPE_EDIT with
            // edit_flag true and this tab's tag and type.
            if (!isRefresh) {
                //打开可拖动
                openSort();
                item.setCheck(true);
                adapter.setEditor(true);
                adapter.notifyDataSetChanged();
                removeAnim();

                if (rvDeviceDevice.getY() != 0) {
                    rvDeviceDevice.setY(0);
                }

                setAppBarColorWhite();

                // The bottom dialog and its listener are created once and reused. Later long
                // presses only refresh its fragment type.
                if (dialogFromBottom == null) {
                    dialogFromBottom = new DialogFromBottom(getContext());
                    dialogFromBottom.setFragmentType(fragmentType);
                    dialogFromBottom.setBottomListener(new DialogFromBottom.BottomListenr() {
                        @Override
                        public void remarkName(final HomeDevice homeDevice) {

                            // The rename input is prefilled with the device nickname, or the
                            // product name when there is no nickname, or the group name. The input
                            // is trimmed, capped at 15 characters, and sent to
                            // presenter.deviceRename.
                            String oldName = "";
                            if (homeDevice instanceof DeviceData) {
                                DeviceData homeD = (DeviceData) homeDevice;
                                oldName = TextUtils.isEmpty(homeD.getNickName()) ? homeD.getProductName() : homeD.getNickName();
                            } else if (homeDevice instanceof DeviceControlGroupData) {
                                oldName = ((DeviceControlGroupData) homeDevice).getName();
                            }
                            new MxAlertDialog.Builder(getContext())
                                    .setType(1)
                                    .setTitle(getResources().getString(R.string.home_remrk_name))
                                    .setInputHint("")
                                    .setInput(oldName)
                                    .setInputMaxLength(15)
                                    .setPositiveButton(getString(R.string.home_save), new MxAlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(MxAlertDialog dialog) {
                                            String name = dialog.getInputText().trim();
                                            // The dialog closes before the empty check, so an
                                            // empty name ends with only a toast and no rename
                                            // request.
                                            dialog.dismiss();
                                            if (activity != null && TextUtils.isEmpty(name)) {
                                                LinkToast.makeText(activity, R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                                                return;
                                            }
                                            presenter.deviceRename(homeDevice, name);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.home_cancel), new MxAlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(MxAlertDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }

                        @Override
                        public void share(List<HomeDevice> homeDeviceList) {
                            // Walks the selection and refuses sharing when any device is not
                            // shareable; items that are not DeviceData are skipped. With a product
                            // config, a share_type other than 0 means the device may be shared.
                            // share_type 0 shows a category toast (no toast for unlisted
                            // categories) and stops the loop with sharing refused.
                            boolean isCanShare = true;
                            for (HomeDevice homeDevice : homeDeviceList) {
                                if (homeDevice instanceof DeviceData) {
                                    DeviceData deviceData = (DeviceData) homeDevice;
                                    MxProduct mxProduct = ProductConfig.getMxProductByProductKey(deviceData.getProductKey());
                                    if (mxProduct != null) {
                                        if (mxProduct.getShare_type() != 0) {
                                            continue;
                                        }
                                        switch (mxProduct.getCategory_id()) {
                                            case 140101:
                                                ToastUtils.toast(getActivity(), getString(R.string.device_gateway_not_share));
                                                break;
                                            case 100401:
                                                ToastUtils.toast(getActivity(), getString(R.string.device_panel_not_share));
                                                break;
                                            case 130102:
                                                ToastUtils.toast(getActivity(), getString(R.string.device_detector_not_share));
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {//ProductConfig 中没有配置时按 categoryKey 判断
                                        Log.e(TAG, "ProductConfig配置出现异常,ProductKey-->" + deviceData.getProductKey());
                                        // Without a config, the gateway and IR detector keys show
                                        // a toast and fall through to the refusal and break below.
                                        // Any other key shows a toast, refuses, and carries on, so
                                        // several such devices can each show a toast.
                                        String categoryKey = deviceData.getCategoryKey();
                                        if ("GeneralGateway".equals(categoryKey)) {
                                            ToastUtils.toast(getActivity(), getString(R.string.device_gateway_not_share));
                                        } else if ("IRDetector".equals(categoryKey)) {
                                            ToastUtils.toast(getActivity(), getString(R.string.device_detector_not_share));
                                        } else {
                                            ToastUtils.toast(getActivity(), getString(R.string.device_not_share));
                                            isCanShare = false;
                                            continue;
                                        }

                                    }
                                    // Reached for a share_type 0 product or a gateway or detector
                                    // key. One such device refuses the whole list. Example:
                                    // [shareable device, share_type 0 device] — the first
                                    // continues, the second stops the loop, and nothing is sent.
                                    isCanShare = false;
                                    break;
                                }

                            }
                            // Only a selection in which every device passed reaches
                            // presenter.deviceShareList.
                            if (isCanShare)
                            {
                                presenter.deviceShareList(homeDeviceList);
                            }
                        }

                        @Override
                        public void remarkName(VirtualBtnBean deviceVirtualBtn) {

                        }

                        @Override
                        public void deleteVirtualBtn(List<VirtualBtnBean> deviceVirtualBtnList) {

                        }

                        @Override
                        public void delete(List<HomeDevice> homeDeviceList) {
                            // A delete first goes through the storage permission check. The
                            // selection is kept in delDeviceList until the user confirms.
                            delDeviceList = homeDeviceList;
                            queryPermission();
                        }
                    });
                } else {
                    dialogFromBottom.setFragmentType(fragmentType);
                }
                // The dialog gets the currently checked items, which at this point include the
                // item that was long-pressed.
                List<HomeDevice> homeDevices = adapter.getAllCheckedDeviceList();
                dialogFromBottom.hasSelect(homeDevices);
                dialogFromBottom.show();
                // Marks edit mode as open; editMessageEvent acts on select-all and finish events
                // only while this is true.
                mDialogShow = true;
                //edit_flag false 编辑状态未打开，  true 编辑状态已打开
                TabFragmentMessage tabFragmentMessage = new TabFragmentMessage();
                tabFragmentMessage.type = "MESSAGE_TYPE_EDIT";
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("edit_flag", true);
                hashMap.put("fragment_tag", fragmentTag);
                hashMap.put("fragment_type", fragmentType);
                tabFragmentMessage.extraData = hashMap;
                EventBus.getDefault().post(tabFragmentMessage);
                Log.d("EventMessage", "send open edit message" + " fragment_tag:" + fragmentTag);
            }
        }

        @Override
        public void onClickSelect(HomeDevice item, int position) {
            // Toggles the item's check, pushes the full checked list to the bottom dialog, and
            // redraws only that row. dialogFromBottom exists here because selection rows appear
            // only after a long press has built it.
            if (!item.isCheck()) {
                item.setCheck(true);
            } else {
                item.setCheck(false);
            }
            List<HomeDevice> homeDevices = adapter.getAllCheckedDeviceList();
            dialogFromBottom.hasSelect(homeDevices);
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * Opens the panel at once and prepares device data in the background. It starts a full
     * device-shadow refresh and opens the panel without waiting for it. On a pool thread it then
     * creates a PanelDevice and caches its properties, running init first when the device is not
     * yet initialised. Both background results are only logged.
     */
    private void preStartDevicePanel(final String url, Bundle bundle, final String iotId) {
        final UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object o) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ALog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }
        });
        openDevicePanel(iotId, url, bundle);
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            ALog.d(TAG, "getPanelDevice iotId:" + iotId);
            PanelDevice panelDevice = new PanelDevice(iotId);
            if (panelDevice.isInit()) {
                // Already initialised: properties are cached directly, with no init round trip.
                panelDevice.cacheProperties((aBoolean, o) -> {
                    if (o != null) {
                        ALog.d(TAG, "--耗时操作检查--boolean：" + aBoolean + "--对象--" + JSON.toJSONString(o));
                    }
                }, null);
            } else {
                panelDevice.init(AApplication.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        // Caching waits for init's completion callback and runs whatever its
                        // success flag says.
                        panelDevice.cacheProperties((aBoolean, o1) -> {
                            if (o1 != null) {
                                ALog.d(TAG, "--耗时操作检查--boolean：" + aBoolean + "--对象--" + JSON.toJSONString(o1));
                            }
                        }, null);
                    }
                });
            }
        });
    }

    private void checkOtaVersion(DeviceData deviceData) {
        // Asks the server for firmware info. A positive result from compare(current, offered)
        // shows the upgrade dialog; otherwise the detail opens. On a failure that carries data
        // with an empty current version, the version is read over mesh and reported. Error code
        // 10019 then prompts an app upgrade, and any other code opens the detail.
        final String iotId = deviceData.getIotId();
        // Taken from getUUIDByIotId and used as the mesh address for the version query in onFail.
        final String mac = MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId());
        MXIlopHelper.INSTANCE.getOTANewVersionInfo(iotId, new FailWithDataCallback<OTANewVersion>() {
            @Override
            public void onSuccess(OTANewVersion otaNewVersion) {
                if (OTAVersionUtil.INSTANCE.compare(otaNewVersion.getCurrent_version(), otaNewVersion.getVersion()) > 0) {
                    showOtaUpdateDialog(otaNewVersion, deviceData);
                } else {
                    toDeviceDetail(deviceData);
                }
            }

            @Override
            public void onFail(int i, String s, OTANewVersion otaNewVersion) {
                if (otaNewVersion != null && (otaNewVersion.getCurrent_version() == null || otaNewVersion.getCurrent_version().isEmpty())) {
                    // This query runs independently of the branch below, so the detail or the
                    // upgrade prompt opens without waiting for its result.
                    MeshSDK.INSTANCE.getDeviceVersion(mac, new MapCallback() {
                        @Override
                        public void onResult(HashMap<String, Object> result) {
                            Log.d(TAG, "getDeviceVersion->$result");
                            // The version sits under key 0005 in the mesh result. A missing key or
                            // an empty value ends the callback without reporting anything.
                            if (!result.containsKey("0005")) {
                                Log.e(TAG, "getDeviceVersion--> attrType is empty");
                                return;
                            }
                            if (TextUtils.isEmpty(result.get("0005").toString())) {
                                Log.e(TAG, "fetchOTAInfoNew--> version is empty");
                                return;
                            }
                            String version = MeshSDK.INSTANCE.generateVersionName(result.get("0005").toString());
                            MXIlopHelper.INSTANCE.updateOTAVersion(iotId, version, null);
                        }
                    });
                }
                if (10019 == i) {
                    appUpgrade();
                } else {
                    toDeviceDetail(deviceData);
                }
            }

            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    private void showOtaUpdateDialog(OTANewVersion otaNewVersion, final DeviceData deviceData) {
        // The upgrade button routes to the OTA page with the device's iotId, image, nickname and
        // product key, and marks isOwnServerOtaUpgrade.
        MxAlertDialog.Builder builder = new MxAlertDialog.Builder(getContext())
                .setTitle(getString(R.string.page_device_upgrade_hint))
                .setMessage(getString(R.string.page_device_upgrade_firmware_hint_content))
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton(getString(R.string.page_device_upgrade_firmware), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        Bundle bundle = new Bundle();
                        bundle.putString("iotId", deviceData.getIotId());
                        bundle.putString("deviceImg", deviceData.getCategoryImage());
                        bundle.putString("deviceName", deviceData.getNickName());
                        bundle.putString("productKey", deviceData.getProductKey());
                        bundle.putBoolean("isOwnServerOtaUpgrade", true);
                        Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/device/upgrateOTA", bundle);
                        dialog.dismiss();
                    }
                });
        // A cancel button that continues to the device detail is added only when upgrade_type is
        // 1. For any other type the dialog offers only the upgrade.
        if (otaNewVersion.getUpgrade_type() == 1) {
            builder.setNegativeButton(getString(R.string.home_cancel), new MxAlertDialog.OnClickListener() {
                @Override
                public void onClick(MxAlertDialog dialog) {
                    toDeviceDetail(deviceData);
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * app 升级
     */
    private void appUpgrade() {
        // Confirming hands off to AppUpgradeHelper.preUpdate; cancelling only closes the dialog
        // and opens nothing.
        new MxAlertDialog.Builder(getContext())
                .setTitle(getString(R.string.page_device_upgrade_hint))
                .setMessage(getString(R.string.page_device_upgrade_app_hint_content))
                .setNegativeButton(getString(R.string.component_cancel), dialog -> {
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.component_to_upgrade), dialog -> {
                    dialog.dismiss();
                    AppUpgradeHelper.getInstance().preUpdate(getActivity());
                })
                .create().show();
    }

    /**
     * 打开设备详情
     */
    private void toDeviceDetail(DeviceData deviceData) {
        String uuid = MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId());
        if (!uuid.isEmpty()) {
            LogUtil.d("onclick uuid====", uuid);
            // For a device mapped to a mesh UUID, the MAC is derived from the upper-cased UUID.
            deviceData.setMac(MxMeshUtil.INSTANCE.getMacAddressIdByUUID(uuid.toUpperCase()));
            // Non-gateway devices that are provisioned in the mesh also store their device key as
            // a hex string under deviceKey in SpUtil.
            if (!deviceData.getCategoryKey().equalsIgnoreCase("gateway")
                    && MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) != null) {
                String deviceKey = ByteUtil.bytesToHexString(MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid).getDeviceKey());
                SpUtil.putString(AApplication.getInstance().getApplicationContext(), "deviceKey", deviceKey);
            }
        }
        // Same room-preference rule as for groups: an empty room name clears the current room id
        // and name.
        if (TextUtils.isEmpty(deviceData.getRoomName())) {
            MXPreference.INSTANCE.setCurrentRoomId("");
            MXPreference.INSTANCE.setCurrentRoomName("");
        } else {
            MXPreference.INSTANCE.setCurrentRoomId(deviceData.getRoomId());
            MXPreference.INSTANCE.setCurrentRoomName(deviceData.getRoomName());
        }
        Bundle bundle = new Bundle();
        // The bundle carries the network key of the current home and marks the device as
        // provisioned.
        bundle.putString("key", MXPreference.INSTANCE.getNetKeyByHome(MXPreference.INSTANCE.getCurrentHomeId()));
        bundle.putBoolean("isProvisioned", true);
        String nodeUuid = MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId());
        // With a UUID, the mesh current node is set and the firmware version is reported to the
        // cloud in the background.
        if (!TextUtils.isEmpty(nodeUuid)) {
            bundle.putString("uuid", nodeUuid);
            MeshSDK.INSTANCE.setCurrentNode(nodeUuid);
            getVersionToIlopCloud(nodeUuid, deviceData.getIotId());
        }
        bundle.putString("iotId", deviceData.getIotId());
        MxProduct mxProduct = ProductConfig.getMxProductByProductKey(deviceData.getProductKey());
        if (mxProduct != null) {
            if (mxProduct.getPanel_type_id() == 2) {
                presenter.startDevicePanel(deviceData, getContext());
            } else if (mxProduct.getPanel_type_id() == 3) {
                preStartDevicePanel("link://router/" + deviceData.getProductKey(), bundle, deviceData.getIotId());
            } else if (130102 == mxProduct.getCategory_id()) {//人体感应
                bundle.putSerializable("data", deviceData);
                Router.getInstance().toUrl(getActivity(), "page/panel/pir_panel", bundle);
            } else {
                //打开设备信息页
                startDeviceDetailPanel(deviceData);
            }
        } else {
            //打开设备详情页
            startDeviceDetailPanel(deviceData);
        }
    }


    /**
     * 打开设备详情
     */
    private void startDeviceDetailPanel(DeviceData deviceData) {
        // Opens the generic detail route with the product key and iotId. isOwner depends only on
        // the role string.
        Bundle bundle = new Bundle();
        bundle.putString("productKey", deviceData.getProductKey());
        bundle.putString("iotId", deviceData.getIotId());
        bundle.putString("isOwner", "SHARED".equals(deviceData.getMyRole()) ? "0" : "1");//0 共享 1 拥有
        Router.getInstance().toUrl(getActivity(), "/page/device/detail", bundle);
    }

    /**
     * Reads the firmware version over mesh and posts it with the iotId to
     * /thing/ota/version/reportByUser (API version 1.0.2), with no callback.
     */
    private void getVersionToIlopCloud(String uuid, final String iotId) {
        MeshSDK.INSTANCE.getDeviceVersion(uuid, new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> result) {
                Log.d(TAG, "getVersion->" + result);
                if (!result.containsKey("0005")) {
                    Log.e(TAG, "getVersion--> attrType is empty");
                    return;
                }
                if (TextUtils.isEmpty(result.get("0005").toString())) {
                    Log.e(TAG, "getVersion--> version is empty");
                    return;
                }
                // generateVersionName turns the raw mesh value into the version string the cloud
                // receives.
                String version = MeshSDK.INSTANCE.generateVersionName(result.get("0005").toString());
                Map<String, Object> params = new HashMap<>();
                params.put("iotId", iotId);
                params.put("version", version);
                BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", params, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and result are checked. A denial does nothing further, so the
        // delete does not go ahead until the user tries again.
        if (requestCode == RESULT_PERMISSION) {
            //请求被取消时结果数组为空
            if (permissions.length > 0 && grantResults.length > 0
                    && Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted();
            }
        }
    }

    /**
     * Final delete confirmation. Confirming shows a fresh loading dialog and sends delDeviceList
     * to the presenter; hideLoading later dismisses it.
     */
    private void permissionGranted() {
        new MxBottomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.device_room_confirm_delete))
                .setPositiveButton(getResources().getString(R.string.home_confirm), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                        mLoadingDialog = new LoadingDialog(getActivity());
                        mLoadingDialog.setProgressMesssage(getString(R.string.page_device_deleting));
                        mLoadingDialog.show();

                        presenter.delDeviceList(delDeviceList);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.home_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 权限查询
     */
    private void queryPermission() {
        // Without the storage permission, the system request is made in both branches. The long
        // toast is added only when the rationale check returns false, which happens on the first
        // request or after the user chose not to be asked again. If the permission is already
        // granted, the confirm dialog opens at once.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //未获得读写权限，动态申请权限，同样，首先需要使用shouldShowRequestPermissionRationale判断一下
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//用户已经拒绝过一次，再次弹出权限申请对话框
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_PERMISSION);
            } else {
                Toast.makeText(getActivity(), R.string.common_storage, Toast.LENGTH_LONG).show();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_PERMISSION);
            }
        } else {
            permissionGranted();
        }
    }


    @Override
    public void delDeviceSuccess() {
        TabFragmentMessage tabFragmentMessage = new TabFragmentMessage();
        tabFragmentMessage.type = "MESSAGE_TYPE_EDIT";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("edit_flag", false);
        hashMap.put("fragment_tag", fragmentTag);
        hashMap.put("fragment_type", fragmentType);
        tabFragmentMessage.extraData = hashMap;
        EventBus.getDefault().post(tabFragmentMessage);
        onClickFinish();
        RoomUpdateEvent roomUpdateEvent = new RoomUpdateEvent();
        roomUpdateEvent.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
        EventBus.getDefault().post(roomUpdateEvent);
    }

    @Override
    public void delControlGropuSuccess() {
        // After a control group is deleted, the list is redrawn first.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An emptied list ends edit mode and then posts edit_flag false. Otherwise the bottom
        // dialog gets the checked items that remain.
        if (presenter.deviceListGet().isEmpty()) {
            onClickFinish();
            TabFragmentMessage tabFragmentMessage = new TabFragmentMessage();
            tabFragmentMessage.type = "MESSAGE_TYPE_EDIT";
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("edit_flag", false);
            hashMap.put("fragment_tag", fragmentTag);
            hashMap.put("fragment_type", fragmentType);
            tabFragmentMessage.extraData = hashMap;
            EventBus.getDefault().post(tabFragmentMessage);
        } else {
            if (dialogFromBottom != null && adapter != null) {
                List<HomeDevice> homeDevices = adapter.getAllCheckedDeviceList();
                dialogFromBottom.hasSelect(homeDevices);
            }
        }
    }

    @Override
    public void openDevicePanel(String iotId, String url, Bundle bundle) {
        // Opens the panel through PluginUnitUtils with DEVICE_PANEL_REQUEST_CODE and the fixed
        // device-panel-custom argument. preStartDevicePanel also calls this.
        PluginUnitUtils.OpenDevicePanel(getActivity(), iotId, url, DEVICE_PANEL_REQUEST_CODE,bundle,"device-panel-custom");
    }

    @Override
    public void gotoActivity(Intent intent) {
        // Starts the presenter-built intent from this fragment, so any result comes back to the
        // fragment.
        startActivity(intent);
    }

    @Override
    public void gotoActivity(String url, Bundle bundle) {
        PluginUnitUtils.OpenPluginUnit(getActivity(), url, bundle);
    }

    @Override
    public void openPlugin(String url, Bundle bundle) {
        PluginUnitUtils.OpenPluginUnit(activity, "https://com.belderix.bta/page/share/adduser", bundle);
    }

    @Override
    public void renameSuccess() {
        // Marks the device widgets for rebuilding on the next onClickFinish and redraws the list
        // with the new name.
        isNeedUpData = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showErrorView() {
        //do nothing
    }

    @Override
    public void showLoading() {
        //do nothing
    }

    @Override
    public void hideLoading() {
        // Dismisses the dialog created for a delete or an H5 load, if any.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        // Toasts only while the fragment is attached, because a detached fragment has no context.
        if (isAdded()) {
            LinkToast.makeText(getContext(), msg).show();
        }
    }

    @Override
    public void updateDeviceItem(int position) {
        // Redraws a single row by adapter position, with no effect before the adapter exists.
        if (adapter != null) {
            ILog.d(TAG, "updateDeviceItem viewPosition:" + position);
            adapter.notifyItemChanged(position);
        }

    }

    @Override
    public int fragmentTypeGet() {
        return fragmentType;
    }


    @Override
    public void onDestroyView() {
        // Unregisters events first. If edit mode is still open, it is torn down without the scene
        // and widget work of onClickFinish. The presenter is then detached; onCreateView
        // reattaches it when the cached view is reused.
        cleanEventBus();
        if (dialogFromBottom != null && adapter != null && adapter.isEditor()) {
            closeSort();
            dialogFromBottom.dismiss();
            resetCheck();
            adapter.setEditor(false);
            adapter.notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void h5LoadBefore() {
        // One loading dialog is reused. It is created with activity on first use and shown with a
        // fixed message.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity);
        }
        mLoadingDialog.setProgressMesssage("正在加载...");
        mLoadingDialog.show();
    }

    @Override
    public void h5LoadAfter() {
        // Dismisses the dialog only when it is currently showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
