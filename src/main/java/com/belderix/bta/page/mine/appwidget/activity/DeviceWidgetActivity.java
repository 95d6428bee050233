/*
 * Lets the user choose which devices and switch properties appear as home-screen widgets, using
 * two linked views: a draggable grid of added widgets and an expandable list of devices whose
 * children are their switch properties. On create, helper loads the saved widgets and reports to
 * delegate, which stores them in addedDeviceSnapshot and then calls refresh, so presenter pages in
 * the device list and showData fills both adapters. Checking a property in the list adds or
 * extends a grid entry, and deleting from the grid unchecks the list side. recycleBin remembers
 * deleted devices whose properties were not loaded yet, so propertiesUpdated shows them unchecked.
 * Save uploads the grid data; on success the list is sent to the widget service, broadcast, and
 * returned as the activity result.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.adapter.DeviceListAdapter;
import com.belderix.bta.page.mine.appwidget.adapter.EditableDeviceWidgetAdapter;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;
import com.belderix.bta.page.mine.view.XExpandableListView;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceWidgetActivity extends BaseActivity implements DeviceWidgetContract.View {
    private static final String TAG = "DeviceWidgetActivity";

    public static final String ARGS_DEVICES = "ARGS_DEVICES";
    /**
     * devicesUploaded answers this request with RESULT_OK and the saved list under ARGS_DEVICES.
     */
    public static final int REQUEST_CODE_DEVICE_WIDGET_UPDATED = 0x1234;

    /**
     * Limit on devices in the grid, checked in onChildClick only when the clicked group has no
     * checked property yet; updateNumberIndicator prints its own literal 8, so the two must change
     * together.
     */
    private static final int MAX_WIDGETS_COUNT = 8;
    /**
     * Number of columns passed to GridLayoutManager for the added-widget grid.
     */
    private static final int GRID_ROW_COUNT = 4;
    /**
     * Most properties one device may have checked: with 4 checked, 4 < 5 allows a fifth, and with
     * 5 checked the switch-max toast appears instead.
     */
    private static final int MAX_SWITCH_COUNT = 5;

    private MxUINavigationBar navigationBar;
    /**
     * Save button; it is disabled when both lists are empty or loading failed, and every change is
     * re-rendered through navigationBar.updateItem.
     */
    private MxUINavigationBar.MxUIBarButtonItem saveItem;

    private TextView tvDeviceNum;
    private EditableDeviceWidgetAdapter addedAdapter;
    private DeviceListAdapter notAddedAdapter;

    private LinkStatusView statusView;
    private XExpandableListView listView;

    /**
     * Devices already added as widgets, as loaded from the server
     */
    private ArrayList<AppWidgetDevice> addedDeviceSnapshot;

    /**
     * Devices removed from the added widgets whose properties must be shown unchecked
     */
    private List<AppWidgetDevice> recycleBin = new ArrayList<>();

    /**
     * Error from loading the saved widgets; delegate sets it before the device list loads, and
     * showData shows it on page 1 and disables save.
     */
    private String errorToast;

    public static void start(Context from, List<AppWidgetDevice> devices) {
        Intent starter = new Intent(from, DeviceWidgetActivity.class);

        // The extra is only attached when devices is non-null; it is copied into an ArrayList
        // because putParcelableArrayListExtra requires one.
        if (devices != null) {
            ArrayList<AppWidgetDevice> copy = new ArrayList<>(devices);
            starter.putParcelableArrayListExtra(ARGS_DEVICES, copy);
        }

        ((Activity)from).startActivityForResult(starter, REQUEST_CODE_DEVICE_WIDGET_UPDATED);
    }

    /**
     * Starts the widget control service with the action under "KEY" and the devices wrapped in a
     * Bundle under "DEVICELIST"; if the class cannot be found or started, the exception is only
     * logged.
     */
    private static void sendActionToDeviceService(Context context, String action, ArrayList<AppWidgetDevice> devices) {
        try {
            // the service class is looked up by name
            Class<?> serviceClass = Class.forName("com.belderix.bta.page.mine.appwidget.service.SmallComponentControlDeviceService");
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("KEY", action);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("DEVICELIST", devices);
            intent.putExtra("DEVICELIST", bundle);
            context.startService(intent);
        } catch (Exception e) {
            ALog.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // presenter drives list paging, property loading and upload; it is set first so later
        // callbacks find it non-null.
        setPresenter(new DeviceWidgetPresenter(DeviceWidgetActivity.this));
        setContentView(R.layout.ilop_mine_device_widget_view);
        setAppBarColorWhite();
        assignViews();
        setNavigationBar();
        // The grid adapter must exist before any showData call, which writes to addedAdapter.
        setGridView();
        setListView();
        // The indicator stays on until showData page 1 or showLoadingError turns it off.
        setLoadingIndicator(true);
        // delegate calls refresh after the saved widgets arrive or fail, so the device list is
        // requested only after that.
        helper = new AppWidgetPresenter(null, delegate);
        delegate.setPresenter(helper);
        helper.loadDeviceWidgets(1,8);
    }

    private void setNavigationBar() {
        saveItem = new MxUINavigationBar.MxUIBarButtonItem(R.string.setting_save,
                getString(R.string.setting_save), false, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                onSave();
            }
        });

        navigationBar.addItem(saveItem);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Back finishes without setResult, so the caller gets RESULT_CANCELED and nothing
                // is uploaded.
                finish();
            }
        });
        navigationBar.setDisplayDividerEnable(false);
    }

    /**
     * Uploads the grid's current list, including any order changed by dragging; the outcome
     * arrives in devicesUploaded or devicesUploadError.
     */
    private void onSave() {
        if (presenter != null) {
            presenter.uploadDeviceWidgets(addedAdapter.getData());
        }
    }



    private void setListView() {
        // The list starts with no data; showData fills it on the first page.
        notAddedAdapter = new DeviceListAdapter(null, this);
        listView.setAdapter(notAddedAdapter);
        listView.setOnGroupClickListener(onGroupClickListener);
        listView.setOnChildClickListener(onChildClickListener);
        // Load-more stays off until showData sees a full page.
        listView.setLoadingMoreEnabled(false);
        // init refresh and load more listview
        listView.setPullRefreshEnabled(false);

        // The empty view is shown by showData for an empty page-1 result and by showLoadingError.
        statusView.setDefaultEmptyView(R.string.appExtension_device_add_not_have);

    }

    private void setGridView() {
        // set gridview
        RecyclerView recy = findViewById(R.id.recy_add_device);
        recy.setLayoutManager(new GridLayoutManager(this, GRID_ROW_COUNT));

        addedAdapter = new EditableDeviceWidgetAdapter();
        // Called once here so the label is set before any data arrives.
        updateNumberIndicator();
        recy.setAdapter(addedAdapter);

        addedAdapter.setOnDeleteDeviceListener(onDeleteDeviceListener);
        // Keeps the count label in step with insertions, removals and full refreshes; moves are
        // not observed, since they leave the count unchanged.
        addedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateNumberIndicator();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateNumberIndicator();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateNumberIndicator();
            }
        });

        ItemTouchHelper helper = new ItemTouchHelper(itemTouchCallback);
        helper.attachToRecyclerView(recy);
    }

    /**
     * Runs when a grid item's delete is tapped. It removes the device, then finds the list group
     * with the same iotId and either unchecks all its properties or, if they are not loaded yet,
     * puts the device in recycleBin so propertiesUpdated unchecks them when they arrive.
     */
    private final EditableDeviceWidgetAdapter.OnDeleteDeviceListener onDeleteDeviceListener = new EditableDeviceWidgetAdapter.OnDeleteDeviceListener() {
        @Override
        public void onDeleteDevice(int position) {
            // delete from addedAdapter
            AppWidgetDevice removed = addedAdapter.getData().remove(position);

            if (removed == null) {
                return;
            } else {
                addedAdapter.notifyDataSetChanged();

                // Stays -1 when the device is not among the loaded list groups; then no list state
                // is touched.
                int groupPosition = -1;

                // find in not-added-widget which group to handle if any
                for (int j = 0; j < notAddedAdapter.getData().size(); j++) {

                    if (removed.getIotId().equals(notAddedAdapter.getData().get(j).getIotId())) {
                        // find the group
                        groupPosition = j;
                        break;
                    }
                }

                // Group's switch list would be updated
                if (-1 != groupPosition) {

                    ArrayList<PropertyBean> beanList = notAddedAdapter.getData().get(groupPosition).getSwitchList();

                    if (beanList == null || beanList.isEmpty()) {
                        // device doesn't have property, so it should be marked as deletable
                        addToRecycleBin(removed);
                    } else {
                        // clear all the property checked
                        for (PropertyBean bean : beanList) {
                            bean.setCheck(false);
                        }

                        // set back
                        notAddedAdapter.getData().get(groupPosition).setSwitchList(beanList);

                        notAddedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * update the added number indicator
     */
    private void updateNumberIndicator() {
        // Example: with 3 devices in the grid the label reads "<done text> (3/8)".
        String text = String.format(Locale.getDefault(), "%s (%d/8)",
                getString(R.string.appExtension_device_add_done), addedAdapter.getData().size());
        tvDeviceNum.setText(text);
    }


    /**
     * Toggles one switch property and mirrors the change into the grid. checkedCount is taken
     * before the toggle, so 1 while unchecking means the clicked property was the last one and the
     * whole device leaves the grid, and 0 while checking means a new grid entry is needed. Always
     * returns false.
     */
    private final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            AppWidgetDevice group = notAddedAdapter.getData().get(groupPosition);

            // Properties not loaded yet, so there is nothing to toggle.
            if (group == null || group.getSwitchList() == null || group.getSwitchList().isEmpty()) {
                return false;
            }

            // get the clicked child
            PropertyBean childClicked = group.getSwitchList().get(childPosition);

            // calculate how many checked child in group
            int checkedCount = 0;
            for (int j = 0; j < group.getSwitchList().size(); j++) {
                if (group.getSwitchList().get(j).isCheck()) {
                    checkedCount++;
                }
            }

            // find in added-widget which group -> latest properties, to handle if any
            boolean find = false;
            // Index into the grid data; only meaningful when find is true.
            int groupPosition2 = 0;
            for (int i = 0; i < addedAdapter.getData().size(); i++) {
                AppWidgetDevice device = addedAdapter.getData().get(i);

                if (device.getIotId().equals(group.getIotId())) {
                    find = true;
                    groupPosition2 = i;
                    break;
                }
            }

            boolean nextCheckState;

            if (childClicked.isCheck()) { // add -> delete
                nextCheckState = false;

                childClicked.setCheck(nextCheckState);


                if (find) { // delete in added-widget
                    // the clicked property is the only checked one
                    if (checkedCount == 1) {
                        // just remove old device in added-widget from the group
                        addedAdapter.getData().remove(groupPosition2);
                        addedAdapter.notifyDataSetChanged();
                    } else {
                        // delete property in group's child list in added-widget
                        ArrayList<PropertyBean> childList = addedAdapter.getData().get(groupPosition2).getSwitchList();

                        int childPosition2 = -1;
                        // Matched by property name because the grid holds copies, not the list's
                        // own beans.
                        for (int j = 0; j < childList.size(); j++) {
                            String propertyName = childList.get(j).getPropertyName();
                            if (propertyName != null && propertyName.equals(childClicked.getPropertyName())) {
                                childPosition2 = j;
                                break;
                            }
                        }

                        if (-1 != childPosition2) {
                            addedAdapter.getData().get(groupPosition2).getSwitchList().remove(childPosition2);

                            addedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else { // delete -> add
                nextCheckState = true;

                // First property for this device, so a new grid entry is created; this is the only
                // place the grid limit is checked.
                if (checkedCount == 0) {
                    // the added widgets are full
                    if (addedAdapter.getData().size() == MAX_WIDGETS_COUNT) {
                        LinkToast.makeText(DeviceWidgetActivity.this, R.string.appExtension_device_max)
                                .setGravity(Gravity.CENTER)
                                .show();
                        // Returning before setCheck leaves the property unchecked and skips the
                        // list refresh.
                        return false;
                    }

                    // add new
                    addedAdapter.add(filter(group, childClicked));
                    childClicked.setCheck(nextCheckState);

                    // Deleted one
                    removeFromRecycleBin(group);

                } else if (checkedCount < MAX_SWITCH_COUNT) {
                    // The device has checked properties but no grid entry, so a new entry is built
                    // from the clicked property alone.
                    if (!find) {
                        // add new
                        addedAdapter.add(filter(group, childClicked));

                        // Deleted one
                        removeFromRecycleBin(group);

                    } else { // just append the property to the list
                        // Appends a copy so the grid entry does not share the list's bean.
                        addedAdapter.getData().get(groupPosition2).getSwitchList()
                                .add(childClicked.copy());
                        addedAdapter.notifyDataSetChanged();
                    }

                    childClicked.setCheck(nextCheckState);
                } else {
                    LinkToast.makeText(DeviceWidgetActivity.this, R.string.appExtension_device_switch_max)
                            .setGravity(Gravity.CENTER)
                            .show();
                }
            }

            // notify group data set changed
            notAddedAdapter.notifyDataSetChanged();

            return false;
        }
    };


    /**
     * Adapter position of the item whose movement flags were last requested;
     * isLongPressDragEnabled reads it.
     */
    private int currentDragPosition = 0;

    private final ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            currentDragPosition = viewHolder.getAdapterPosition();
            // Drag in all four directions; swipe flags are 0, so onSwiped is never triggered.
            return makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // The adapter's swap result tells ItemTouchHelper whether the move took place.
            return addedAdapter.swap(fromPosition, toPosition);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // only items backed by data can be dragged
            return currentDragPosition < addedAdapter.getData().size();
        }
    };


    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        tvDeviceNum = findViewById(R.id.tv_device_num);
        statusView = findViewById(R.id.status_view);
        listView = findViewById(R.id.lv_device_view);
    }

    /**
     * Adds device unless an equal one (by equals) is already there, so the bin holds no
     * duplicates.
     */
    private void addToRecycleBin(AppWidgetDevice device) {
        boolean exists = false;

        for (int j = 0; j < recycleBin.size(); j++) {
            if (recycleBin.get(j).equals(device)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            recycleBin.add(device);
        }
    }

    /**
     * Removes only the first equal entry; does nothing if none matches.
     */
    private void removeFromRecycleBin(AppWidgetDevice device) {

        // find the old device in recycle bin if any to handle
        int recycleID = -1;
        for (int j = 0; j < recycleBin.size(); j++) {
            if (recycleBin.get(j).equals(device)) {
                recycleID = j;
                break;
            }
        }

        if (-1 != recycleID) {
            recycleBin.remove(recycleID);
        }
    }

    /**
     * Set in onCreate through setPresenter; each use checks it for null.
     */
    private DeviceWidgetContract.Presenter presenter = null;

    @Override
    public void setLoadingIndicator(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            disProgress();
        }

    }

    @Override
    public void showData(List<AppWidgetDevice> data) {
        // A page counts as full when its size equals size: 30 items out of 30 enables load-more,
        // 12 disables it, and null counts as not full.
        boolean canLoadMore = data != null && data.size() == size;
        if (page == 1) {

            // first page
            setLoadingIndicator(false);
            boolean show_empty = false;

            // check list is empty
            if (data == null || data.isEmpty()) {
                statusView.showEmptyView();

                // Read before the snapshot is put into the grid below, so it reflects the grid as
                // it was before this page.
                if (addedAdapter.getRealItemCount() == 0) {
                    // not-added-widget is empty and added-widget is empty
                    show_empty = true;
                }
            } else {
                statusView.showContentView();
            }

            // Changes only on a mismatch: show_empty false with save disabled enables it,
            // show_empty true with save enabled disables it.
            if (show_empty == saveItem.isEnable()) {
                saveItem.setEnable(!show_empty);
                navigationBar.updateItem(R.string.setting_save);
            }

            if (canLoadMore) {
                listView.setmLoadingListener(loadingListener);
            } else {
                listView.setmLoadingListener(null);
            }

            listView.setLoadingMoreEnabled(canLoadMore);

            notAddedAdapter.setData(data);

            if (addedDeviceSnapshot == null) {
                addedDeviceSnapshot = new ArrayList<>();
            }

            // The grid takes the saved widgets, or an empty list if none were delivered, for
            // example after a failed widget load.
            addedAdapter.setData(addedDeviceSnapshot);

            // Save stays disabled from here, since later pages do not touch it.
            if (errorToast != null) {
                toast(errorToast);
                saveItem.setEnable(false);
                navigationBar.updateItem(R.string.setting_save);
            }
        } else {
            // Later pages append, and setNoMore stops the footer once a short page arrives.
            listView.setNoMore(!canLoadMore); // loading finished or not
            notAddedAdapter.addData(data);
        }
    }

    @Override
    public void showNoData() {

    }

    /**
     * Resets to page 1 and reloads; only delegate calls this, after the saved widgets load or
     * fail.
     */
    private void refresh() {
        // first page
        if (presenter != null) {
            page = 1;
            presenter.loadData(page, size);
        }
    }

    @Override
    public void showLoadingError(String error) {
        saveItem.setEnable(false);
        navigationBar.updateItem(R.string.setting_save);
        statusView.showEmptyView();
        setLoadingIndicator(false);

        toast(error);
    }

    /**
     * The message is only logged; the user always sees the generic network-error text, whatever
     * the cause.
     */
    private void toast(String message) {
        Log.e(TAG, "" + message);

        LinkToast.makeText(DeviceWidgetActivity.this, R.string.mine_network_error)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void propertiesUpdating(boolean updating) {
        setLoadingIndicator(updating);
    }

    @Override
    public void propertiesUpdateError(String error) {
        propertiesUpdating(false);
        toast(error);
    }

    @Override
    public void setDeviceUploadingIndicator(boolean isUploading) {
        setLoadingIndicator(isUploading);
    }

    @Override
    public void devicesUploaded() {
        setDeviceUploadingIndicator(false);
        // array is taken from the grid data and goes to the service and the broadcast; the result
        // gets its own copy.
        ArrayList<AppWidgetDevice> array;
        if (addedAdapter != null){
            array = new ArrayList<>(addedAdapter.getData());
        }else {
            array = new ArrayList<>();
        }
        sendActionToDeviceService(this,"GETDEVICELIST",array);
        notifyAppWidgetActivity(array);

        Intent data = new Intent();
        data.putParcelableArrayListExtra(ARGS_DEVICES, new ArrayList<>(array));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Broadcasts the saved list under an action and extra name read from string resources, so
     * receivers must use the same resources.
     */
    private void notifyAppWidgetActivity (ArrayList<AppWidgetDevice> array) {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.ACTION_DEVICE_WIDGET_UPDATE));

        intent.putExtra(getString(R.string.ARGS_DEVICE_COLLECTION), array);

        sendBroadcast(intent);
    }

    @Override
    public void devicesUploadError(String error) {
        setDeviceUploadingIndicator(false);
        toast(error);
    }

    @Override
    public void setPresenter(DeviceWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // Both presenters are cleared before super.onDestroy; each is checked for null first.
        if (presenter != null) {
            presenter.onCleared();
        }


        if (helper != null) {
            helper.onCleared();
        }
        super.onDestroy();
    }

    /**
     * Attached by showData only while the last loaded page was full.
     */
    private final XExpandableListView.LoadingListener loadingListener = new XExpandableListView.LoadingListener() {
        @Override
        public void onRefresh() {
            // disabled
        }

        @Override
        public void onLoadMore() {
            if (presenter != null) {
                // load next page
                page++;
                presenter.loadData(page, size);
            }
        }
    };


    /**
     * 1-based page of the device list; size is both the requested page size and the full-page test
     * in showData.
     */
    private int page = 1;
    private int size = 30;
    /**
     * Requests properties when a group without a loaded switch list is tapped, again on each tap
     * until they arrive in propertiesUpdated; returning false lets the list expand or collapse as
     * usual.
     */
    private final ExpandableListView.OnGroupClickListener onGroupClickListener
            = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            AppWidgetDevice device = notAddedAdapter.getData().get(groupPosition);

            // group expanded
            if (device.getSwitchList() == null || device.getSwitchList().isEmpty()) {
                if (presenter != null) {
                    presenter.getProperty(device.getProductKey(), device.getIotId());
                }
            }
            return false;
        }
    };

    @Override
    public void propertiesUpdated(String productKey, String iotId, List<PropertyBean> beans) {
        boolean needClearChecked = false;
        // Clear the 'check' where it has been deleted
        for (int j = 0; j < recycleBin.size(); j++) {
            if (recycleBin.get(j).getProductKey().equals(productKey) &&
                    recycleBin.get(j).getIotId().equals(iotId)) {
                needClearChecked = true;
                break;
            }
        }

        if (needClearChecked) {
            for (int j = 0; j < beans.size(); j++) {
                beans.get(j).setCheck(false);
            }
        }

        // find the group and set new properties for it
        int groupPosition = -1;

        for (int j = 0; j < notAddedAdapter.getData().size(); j++) {
            AppWidgetDevice device = notAddedAdapter.getData().get(j);

            if (productKey.equals(device.getProductKey()) && iotId.equals(device.getIotId())) {
                // find the group
                groupPosition = j;
                break;
            }
        }

        if (-1 != groupPosition) {
            notAddedAdapter.getData().get(groupPosition).setSwitchList(beans);

            notAddedAdapter.notifyDataSetChanged();
            notAddedAdapter.onGroupExpanded(groupPosition);
        }

        propertiesUpdating(false);
    }

    /**
     * Builds a new grid entry from a copy of the device whose switch list holds only a copy of the
     * clicked property; clicking the second of three switches yields an entry with just that one.
     */
    private AppWidgetDevice filter(AppWidgetDevice copied, PropertyBean propertyBean) {
        AppWidgetDevice result = copied.copy();
        result.setSwitchList(Collections.singletonList(propertyBean.copy()));
        return result;
    }

    /**
     * Loads the saved widgets; created in onCreate and cleared in onDestroy.
     */
    private AppWidgetContract.Presenter helper = null;

    /**
     * Receives helper's results; both outcomes end in refresh, so the device list loads either
     * way. setPresenter and loadingDeviceWidgets do nothing here.
     */
    private final AppWidgetContract.DeviceWidgetCollectionUsecase delegate = new AppWidgetContract.DeviceWidgetCollectionUsecase() {
        @Override
        public void setPresenter(AppWidgetContract.Presenter presenter) {

        }

        @Override
        public void showDeviceWidgets(List<AppWidgetDevice> devices) {
            // Copied into a new list, which showData later hands to the grid.
            addedDeviceSnapshot = new ArrayList<>(devices);
            refresh();
        }

        @Override
        public void loadingDeviceWidgets(boolean isLoading) {

        }

        @Override
        public void showDeviceWidgetsLoadingResult(String errorMessage) {
            // Kept until showData, which shows it only after the device list has loaded.
            errorToast = errorMessage;
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.setting_save);
            refresh();
        }
    };
}
