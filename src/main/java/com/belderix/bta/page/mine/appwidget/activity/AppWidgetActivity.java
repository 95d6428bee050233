/*
 * Shows the user's scene and device widget collections in two cards, each a grid with an
 * empty-state label, and opens the screens that edit each collection. onCreate sets up the views,
 * starts both loads through the presenter, then listens for update broadcasts. The presenter
 * reports progress and results through the usecase methods. Results go into two snapshot lists,
 * and tryToRender pushes both into the adapters once neither load is still running. Adapter
 * observers then switch between the grid and the empty label and resize each card, while
 * onActivityResult and the broadcast receiver feed newer lists back into the same snapshots.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.adapter.DeviceWidgetAdapter;
import com.belderix.bta.page.mine.appwidget.adapter.SceneWidgetAdapter;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用扩展卡片入口
 */
public class AppWidgetActivity extends BaseActivity implements
        AppWidgetContract.DeviceWidgetCollectionUsecase,
        AppWidgetContract.SceneWidgetCollectionUsecase {

    public static final String TAG = "AppWidgetActivity";
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the null check there
     * covers the case where onCreate never reached registration.
     */
    private BroadcastReceiver broadcastReceiver;

    // ui
    private FrameLayout cardIntelligence;
    private FrameLayout cardDevice;
    private GridView gridScene;
    private GridView gridDevice;
    private SceneWidgetAdapter sceneAdapter;
    private DeviceWidgetAdapter deviceAdapter;
    private TextView tvNoScene;
    private TextView tvNoDevice;
    // 卡片大小变化系数
    private final float mCoefficientOne = 0.57f;
    private final float mCoefficientTwo = 0.88f;

    //内置标题栏
    private MxUINavigationBar navigationBar;

    // logic
    private AppWidgetContract.Presenter presenter = null;
    /**
     * Item-count threshold for card height: more than this many items selects card_large_dimen,
     * otherwise card_small_dimen, so 5 devices give the large card and 4 or fewer give the small
     * one.
     */
    private static int GRID_ROW_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default result to cancelled, so a caller that started this screen for a result
        // sees RESULT_CANCELED unless another result is set later; nothing in this class sets one.
        setResult(RESULT_CANCELED);
        // The presenter must exist before loadData runs, and it holds this activity only weakly,
        // as both the scene and the device usecase.
        setPresenter(new AppWidgetPresenter(this, this));
        setContentView(R.layout.ilop_mine_app_widget_activity);
        setAppBarColorWhite();
        // Must run before setNavigationBar and setListeners, which use the views found here, and
        // before results reach tryToRender, which needs both adapters to be non-null.
        assignViews();
        setNavigationBar();

        setListeners();

        // Starts both loads; each one raises its loading flag through the presenter, so the
        // progress view stays up until both have answered.
        loadData();
        // Registered after the first load starts. Broadcasts write into the adapters and also
        // update the snapshots used by tryToRender().
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter registers action strings taken from resources, while onReceive matches
        // literal action strings, so the resource values and the case labels must stay equal for
        // updates to reach the adapters.
        filter.addAction(getString(R.string.ACTION_SCENE_WIDGET_UPDATE));
        filter.addAction(getString(R.string.ACTION_DEVICE_WIDGET_UPDATE));
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Switching on a null String would throw, so intents without an action are
                // ignored.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                ILog.d(TAG, "onReceive: " + intent.getAction());
                switch (intent.getAction()) {
                    case "com.aliyun.iot.ilop.appwidget.scene.action.UPDATE":
                        // 场景卡片
                        ArrayList<AppWidgetScene> data = intent.getParcelableArrayListExtra(getString(R.string.ARGS_SCENE_COLLECTION));
                        // Also replaces the snapshot, so a later tryToRender (for example when the
                        // other load finishes) renders this list instead of an older one; the
                        // adapter is updated at once, without waiting for the loading flags.
                        scenesSnapshot = data;
                        if (sceneAdapter != null) {
                            sceneAdapter.setData(data);
                        }
                        break;
                    case "com.aliyun.iot.ilop.appwidget.device.action.UPDATE":
                        // 设备卡片
                        ArrayList<AppWidgetDevice> deviceArrayList = intent.getParcelableArrayListExtra(getString(R.string.ARGS_DEVICE_COLLECTION));
                        // Same as the scene case; the list is null when the extra is absent, and
                        // tryToRender turns a null snapshot into an empty list.
                        devicesSnapshot = deviceArrayList;
                        if (deviceAdapter != null) {
                            deviceAdapter.setData(deviceArrayList);
                        }
                        break;
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    private void loadData() {
        // Page 1 of 8 items for each kind; page 1 is what makes the presenter call the loading
        // callbacks that show progress.
        presenter.loadDeviceWidgets(1, 8);
        presenter.loadSceneWidgets(1, 8);
    }

    private void setListeners() {
        findViewById(R.id.tv_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AppWidgetDevice> dataSnapshot = null;
                if (deviceAdapter != null) {
                    // Passes the next screen a copy of the current device list, so changes made
                    // there do not touch the adapter's list; null is passed if there is no
                    // adapter.
                    dataSnapshot = new ArrayList<>(deviceAdapter.getData());
                }
                DeviceWidgetActivity.start(v.getContext(), dataSnapshot);
            }
        });
        findViewById(R.id.tv_add_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AppWidgetScene> dataSnapshot = null;
                if (sceneAdapter != null) {
                    // Same copy rule for the scene list handed to the scene editing screen.
                    dataSnapshot = new ArrayList<>(sceneAdapter.getData());
                }
                SceneWidgetActivity.start(v.getContext(), dataSnapshot);
            }
        });
        findViewById(R.id.tv_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setNavigationBar() {
        navigationBar.setTitle(R.string.appExtension_home);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
    }

    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        cardIntelligence = findViewById(R.id.card_intelligence);
        cardDevice = findViewById(R.id.card_device);
        tvNoScene = findViewById(R.id.tv_no_scene);
        tvNoDevice = findViewById(R.id.tv_no_device);
        gridScene = findViewById(R.id.grid_scene);
        gridDevice = findViewById(R.id.grid_device);
        // Adapters are created and attached before any data arrives; tryToRender and the broadcast
        // receiver rely on them existing from here on.
        sceneAdapter = new SceneWidgetAdapter();
        gridScene.setAdapter(sceneAdapter);

        deviceAdapter = new DeviceWidgetAdapter();
        gridDevice.setAdapter(deviceAdapter);

        // Runs on each change notification from the device adapter: it shows the empty label
        // instead of the grid when the list is empty, then resizes the card to fit the item count.
        deviceAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ILog.d(TAG, "deviceAdapter#onChanged()");
                if (deviceAdapter.getData().isEmpty()) {
                    tvNoDevice.setVisibility(View.VISIBLE);
                    gridDevice.setVisibility(View.GONE);
                } else {
                    tvNoDevice.setVisibility(View.GONE);
                    gridDevice.setVisibility(View.VISIBLE);
                }

                onDeviceCardSizeChanged(deviceAdapter.getData());
            }

            @Override
            public void onInvalidated() {
                ILog.d(TAG, "deviceAdapter#onInvalidated()");
            }
        });
        // Mirrors the device observer for the scene grid, its empty label and the intelligence
        // card.
        sceneAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ILog.d(TAG, "sceneAdapter#onChanged()");
                if (sceneAdapter.getData().isEmpty()) {
                    tvNoScene.setVisibility(View.VISIBLE);
                    gridScene.setVisibility(View.GONE);
                } else {
                    tvNoScene.setVisibility(View.GONE);
                    gridScene.setVisibility(View.VISIBLE);
                }

                onSceneCardSizeChanged(sceneAdapter.getData());
            }

            @Override
            public void onInvalidated() {
                ILog.d(TAG, "sceneAdapter#onInvalidated()");
            }
        });
    }

    private void onDeviceCardSizeChanged(List<AppWidgetDevice> data) {
        int dimensionPixelSize;
        if (data.size() > GRID_ROW_COUNT) {
            dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_large_dimen);
        } else {
            dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_small_dimen);
        }

        // Returns early when the height already matches, avoiding a needless layout pass;
        // tryToRender and the adapter observer can both resize the card for the same data.
        if (cardDevice.getLayoutParams().height == dimensionPixelSize) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = cardDevice.getLayoutParams();
        layoutParams.height = dimensionPixelSize;
        // Setting the params back is what makes the view request a new layout with the changed
        // height.
        cardDevice.setLayoutParams(layoutParams);
    }

    /**
     * Same size rule as onDeviceCardSizeChanged, applied to the scene card.
     */
    private void onSceneCardSizeChanged(List<AppWidgetScene> data) {
        int dimensionPixelSize;
        if (data.size() > GRID_ROW_COUNT) {
            dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_large_dimen);
        } else {
            dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_small_dimen);
        }

        if (cardIntelligence.getLayoutParams().height == dimensionPixelSize) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = cardIntelligence.getLayoutParams();
        layoutParams.height = dimensionPixelSize;
        cardIntelligence.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK carries an updated list; any other result leaves the current cards as
        // they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SceneWidgetActivity.REQUEST_CODE_SCENE_WIDGET_UPDATED:
                if (data == null || !data.hasExtra(SceneWidgetActivity.ARGS_SCENES)) {
                    break;
                }
                List<AppWidgetScene> scenes = data.getParcelableArrayListExtra(SceneWidgetActivity.ARGS_SCENES);
                // Goes through the same path as a presenter result, so it also clears the scene
                // loading flag and renders both snapshots if the device side is idle.
                showSceneWidgets(scenes);
                break;

            case DeviceWidgetActivity.REQUEST_CODE_DEVICE_WIDGET_UPDATED:
                if (data == null
                        || !data.hasExtra(DeviceWidgetActivity.ARGS_DEVICES)) {
                    break;
                }
                List<AppWidgetDevice> devices = data.getParcelableArrayListExtra(DeviceWidgetActivity.ARGS_DEVICES);
                // Same path as a presenter device result, including clearing the device loading
                // flag.
                showDeviceWidgets(devices);
                break;

            default:
                break;
        }
    }

    /**
     * Latest lists from the presenter, the editing screens or broadcasts, and tryToRender reads
     * both; they start empty so an early render shows empty cards.
     */
    private List<AppWidgetDevice> devicesSnapshot = new ArrayList<>();
    private List<AppWidgetScene> scenesSnapshot = new ArrayList<>();
    /**
     * Set through the loading callbacks; tryToRender does nothing while either one is true.
     */
    private boolean isSceneLoading = false;
    private boolean isDeviceLoading = false;

    /**
     * Progress stays visible while either load runs and is dismissed once both flags are false.
     */
    private void toggleLoadingView() {
        if (!isDeviceLoading && !isSceneLoading) {
            disProgress();
        } else {
            showProgress();
        }
    }

    @Override
    public void loadingSceneWidgets(boolean isLoading) {
        isSceneLoading = isLoading;
        toggleLoadingView();
    }

    @Override
    public void showSceneWidgets(List<AppWidgetScene> data) {
        // The flag is cleared before rendering so tryToRender can proceed if the device load has
        // already finished.
        loadingSceneWidgets(false);
        scenesSnapshot = data;
        tryToRender();
    }

    @Override
    public void showSceneWidgetsLoadingResult(String error) {
        // On failure the previous scene snapshot is kept and rendered again.
        loadingSceneWidgets(false);
        toastError(error);
        tryToRender();
    }

    @Override
    public void loadingDeviceWidgets(boolean isLoading) {
        isDeviceLoading = isLoading;
        toggleLoadingView();
    }

    @Override
    public void showDeviceWidgets(List<AppWidgetDevice> data) {
        loadingDeviceWidgets(false);
        devicesSnapshot = data;
        tryToRender();
    }

    @Override
    public void showDeviceWidgetsLoadingResult(String error) {
        loadingDeviceWidgets(false);
        toastError(error);
        tryToRender();
    }

    private void toastError(String msgR) {
        LinkToast.makeText(this, R.string.mine_network_error)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void setPresenter(AppWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Renders both cards together. If devices arrive first, isSceneLoading is still true and
     * nothing is drawn; when scenes arrive, both lists are drawn. Null snapshots become empty
     * lists so the size checks and adapters always get a list.
     */
    private void tryToRender() {
        if (isDeviceLoading || isSceneLoading) {
            return;
        }
        if (devicesSnapshot == null) {
            devicesSnapshot = new ArrayList<>();
        }
        if (scenesSnapshot == null) {
            scenesSnapshot = new ArrayList<>();
        }
        // Heights are set before the data; the adapter observers check them again after setData,
        // and the early return in the size methods skips the repeat.
        onDeviceCardSizeChanged(devicesSnapshot);
        onSceneCardSizeChanged(scenesSnapshot);
        deviceAdapter.setData(devicesSnapshot);
        sceneAdapter.setData(scenesSnapshot);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with registration in onCreate; onCleared empties the presenter's
        // references so late network callbacks skip this destroyed activity.
        if (this.broadcastReceiver != null) {
            unregisterReceiver(this.broadcastReceiver);
        }
        if (presenter != null) {
            presenter.onCleared();
        }
        super.onDestroy();
    }
}
