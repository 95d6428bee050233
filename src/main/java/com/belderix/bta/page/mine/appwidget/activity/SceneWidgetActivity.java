/*
 * Lets the user pick and order up to eight scenes for the scene app widget. A draggable four-span
 * grid holds the chosen scenes, and a list below holds the rest; the add and delete actions move a
 * scene between the two adapters. On create, a second presenter loads the scenes already chosen
 * through the delegate. That result becomes addedSceneSnapshot and triggers refresh, and the main
 * presenter then pages the remaining scenes in through showData or showLoadingError. Save sends
 * the grid's order to the presenter; on success, scenesUploaded broadcasts the new set and returns
 * it as the activity result.
 */
package com.belderix.bta.page.mine.appwidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.adapter.EditableSceneWidgetAdapter;
import com.belderix.bta.page.mine.appwidget.adapter.SceneListAdapter;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetProvider;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the view for the contract's presenter and as the load-more listener for the list of
 * scenes not yet added.
 */
public class SceneWidgetActivity extends BaseActivity implements SceneWidgetContract.View, LoadMoreWrapperAdapter.RequestLoadMoreListener {

    /**
     * Passed by start() to startActivityForResult so the caller can match the result set in
     * scenesUploaded.
     */
    public static final int REQUEST_CODE_SCENE_WIDGET_UPDATED = 0x222;
    public static final String TAG = "SceneWidgetActivity";
    /**
     * Extra key used both for the scenes passed to start and for the saved scenes returned in the
     * result.
     */
    public static final String ARGS_SCENES = "ARGS_SCENES";
    private TextView tvSceneNum;//桌面个数

    private RefreshRecycleViewLayout refreshLayout;//场景
    private SceneListAdapter notAddedAdapter;
    /**
     * Moves the tapped list item into the grid unless the grid already holds MAX_WIDGETS_COUNT
     * scenes, in which case only a toast appears. The item is read before it is removed so the
     * index still points at it, and the save state is rechecked either way.
     */
    private final SceneListAdapter.OnAddSceneListener onAddSceneListener = new SceneListAdapter.OnAddSceneListener() {
        @Override
        public void addScene(int position) {
            if (addedAdapter.getData().size() == MAX_WIDGETS_COUNT) {
                LinkToast.makeText(SceneWidgetActivity.this, R.string.appExtension_scene_max).setGravity(Gravity.CENTER).show();
            } else {
                AppWidgetScene item = notAddedAdapter.getData().get(position);
                addedAdapter.add(item);
                notAddedAdapter.getData().remove(position);
                notAddedAdapter.notifyDataSetChanged();
            }
            changeSaveStatus();
        }
    };

    @Override
    public void showNoData() {

    }

    private MxUINavigationBar navigationBar;
    private MxUINavigationBar.MxUIBarButtonItem saveItem;
    private EditableSceneWidgetAdapter addedAdapter;
    /**
     * Removes the scene from the grid, whose data observer then updates the counter. Only scenes
     * flagged valid go back to the end of the list, so an invalid one leaves both views.
     */
    private final EditableSceneWidgetAdapter.OnDeleteSceneListener onDeleteSceneListener = new EditableSceneWidgetAdapter.OnDeleteSceneListener() {
        @Override
        public void onDeleteScene(int position) {
            AppWidgetScene deletedScene = addedAdapter.getData().get(position);
            addedAdapter.getData().remove(position);
            addedAdapter.notifyDataSetChanged();
            if (deletedScene.valid) {
                notAddedAdapter.addData(Collections.singletonList(deletedScene));
            }
            changeSaveStatus();
        }
    };

    /**
     * Cap checked by the add listener and shown as the denominator of the counter text.
     */
    private static final int MAX_WIDGETS_COUNT = 8;
    /**
     * Used as the span count of the grid's GridLayoutManager, so the vertical grid places four
     * scenes per row and eight fill two rows.
     */
    private static final int GRID_ROW_COUNT = 4;
    /**
     * Adapter position of the holder last passed to getMovementFlags, read by
     * isLongPressDragEnabled.
     */
    private int currentDragPosition = 0;
    private final ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            currentDragPosition = viewHolder.getAdapterPosition();
            // Items can move in all four grid directions.
            // The swipe flags are 0, so onSwiped is never called.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // 得到当拖拽的viewHolder的Position
            int fromPosition = viewHolder.getAdapterPosition();
            // 得到拖拽到的view的Position
            int toPosition = target.getAdapterPosition();
            // Reordering is left to the adapter; its return value tells ItemTouchHelper whether
            // the move took place.
            return addedAdapter.swap(fromPosition, toPosition);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long-press drag starts only when that position lies inside the scene data, so grid
            // positions at or past its end are never dragged.
            return currentDragPosition < addedAdapter.getData().size();
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            return true;
        }
    };
    /**
     * Page of the remaining-scenes list last requested: refresh resets it to 1, load-more raises
     * it before asking, and showLoadingError lowers it again on failure.
     */
    private int page = 1;
    /**
     * Page size; showData treats any shorter page as the last one.
     */
    private int size = 30;
    /**
     * Loads the scenes currently on the widget; its results arrive through delegate.
     */
    private AppWidgetContract.Presenter helper = null;
    private SceneWidgetContract.Presenter presenter = null;
    /**
     * Scenes already on the widget, null until the delegate delivers them; passed to every
     * loadData call and used as the grid's data on page 1.
     */
    private ArrayList<AppWidgetScene> addedSceneSnapshot;
    /**
     * Set when loading the widget's scenes fails; while set, every showData toasts and disables
     * save.
     */
    private String toastError = null;
    private final AppWidgetContract.SceneWidgetCollectionUsecase delegate = new AppWidgetContract.SceneWidgetCollectionUsecase() {
        @Override
        public void setPresenter(AppWidgetContract.Presenter presenter) {

        }

        @Override
        public void loadingSceneWidgets(boolean isLoading) {

        }

        @Override
        public void showSceneWidgets(List<AppWidgetScene> widgets) {
            // Copies the list so the snapshot has its own ArrayList, then loads page 1 of the
            // remaining scenes.
            addedSceneSnapshot = new ArrayList<>(widgets);
            refresh();
        }

        @Override
        public void showSceneWidgetsLoadingResult(String error) {
            // Stores the error for showData to report and disables save at once. refresh then
            // reloads with any existing snapshot or, without one, shows an empty list straight
            // away.
            toastError = error;
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.setting_save);
            refresh();
        }
    };

    /**
     * The context must be an Activity, since the cast below fails otherwise. A null list puts no
     * extra in the intent.
     */
    public static void start(Context context, List<AppWidgetScene> widgets) {
        Intent intent = new Intent(context, SceneWidgetActivity.class);
        if (null != widgets) {
            intent.putParcelableArrayListExtra(ARGS_SCENES, new ArrayList<>(widgets));
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SCENE_WIDGET_UPDATED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before any view setup, so refresh and onSave can reach it as soon
        // as data arrives.
        setPresenter(new SceneWidgetPresenter(this));

        setContentView(R.layout.ilop_mine_scene_widget_view);
        setAppBarColorWhite();
        // Views are found first because the setup calls below use tvSceneNum, refreshLayout and
        // navigationBar.
        assignViews();
        setNavigation();
        setGridView();
        setListView();
        // Progress stays up until page 1 reaches showData or showLoadingError.
        setLoadingIndicator(true);

        this.helper = new AppWidgetPresenter(this.delegate, null);
        this.delegate.setPresenter(this.helper);
        // Called with 1 and 8, the same value as MAX_WIDGETS_COUNT; the answer comes back through
        // delegate.
        this.helper.loadSceneWidgets(1, 8);
    }

    private void setNavigation() {
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });

        // Save starts disabled. changeSaveStatus, showData and the error paths switch it, each
        // calling updateItem afterwards to redraw it.
        saveItem = new MxUINavigationBar.MxUIBarButtonItem(R.string.setting_save
                , getString(R.string.setting_save)
                , false
                , new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                onSave();
            }
        });
        navigationBar.addItem(saveItem);
        navigationBar.setDisplayDividerEnable(false);
    }

    private void onSave() {
        /** 保存操作
         *
         */
        if (null != presenter && null != addedAdapter) {
            // Sends the grid data in its current, possibly dragged, order; the presenter answers
            // through scenesUploaded or scenesUploadError.
            presenter.uploadSceneWidgets(addedAdapter.getData());
        }
    }


    private void setListView() {
        notAddedAdapter = new SceneListAdapter();
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh and load-more start off; showData turns load-more on only when page 1
        // comes back full.
        refreshLayout.setEnabled(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(null);
        notAddedAdapter.setOnAddSceneListener(onAddSceneListener);
        refreshLayout.setAdapter(notAddedAdapter);
        refreshLayout.setDefaultEmptyView(R.string.appExtension_scene_add_not_have);
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
    }

    private void setGridView() {
        RecyclerView gridRecyclerView = findViewById(R.id.recy_add_scene);
        addedAdapter = new EditableSceneWidgetAdapter();
        // Fills the counter once before any data arrives; the observer below keeps it current.
        onAddedSceneItemChanged();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(gridRecyclerView);
        gridRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_ROW_COUNT));
        gridRecyclerView.setAdapter(addedAdapter);
        addedAdapter.setOnDeleteSceneListener(onDeleteSceneListener);
        // Only change, insert and remove events recount. Moves from dragging leave the count as it
        // is and are not observed.
        addedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onAddedSceneItemChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onAddedSceneItemChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onAddedSceneItemChanged();
            }
        });
    }

    private void assignViews() {
        tvSceneNum = findViewById(R.id.tv_scene_num);
        refreshLayout = findViewById(R.id.lv_scene_view);
        navigationBar = findViewById(R.id.navigation_bar);
    }

    /**
     * Example: with three scenes in the grid the label reads the done text followed by "(3/8)".
     */
    private void onAddedSceneItemChanged() {
        String text = String.format(Locale.getDefault(), "%s (%d/%d)",
                getString(R.string.appExtension_scene_add_done),
                addedAdapter.getData().size(), MAX_WIDGETS_COUNT);
        tvSceneNum.setText(text);
    }


    @Override
    public void setPresenter(SceneWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // Both presenters are cleared before the activity is destroyed; either may still be null
        // if onCreate did not get as far as creating it.
        if (this.presenter != null) {
            this.presenter.onCleared();
        }
        if (this.helper != null) {
            this.helper.onCleared();
        }
        super.onDestroy();
    }

    /**
     * With a snapshot, paging restarts at 1 through the presenter. Without one, the presenter is
     * skipped and an empty first page is shown directly.
     */
    private void refresh() {
        if (null != presenter) {
            if (addedSceneSnapshot != null) {
                page = 1;
                presenter.loadData(1, size, addedSceneSnapshot);
            } else {
                this.showData(new ArrayList<AppWidgetScene>());
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (null != this.presenter) {
            if (addedSceneSnapshot != null) {
                // The page is raised before the call; showLoadingError lowers it again if this
                // request fails.
                presenter.loadData(++page, size, addedSceneSnapshot);
            } else {
                this.showData(new ArrayList<AppWidgetScene>());
            }
        }
    }

    private void changeSaveStatus() {
        if (null == navigationBar || null == saveItem) {
            return;
        }
        if (null == addedAdapter) {
            saveItem.setEnable(false);
            return;
        }
        // Save is disabled only when both the grid and the list are empty. A scene in either one
        // keeps it enabled, so an emptied grid can still be saved while the list has items.
        if (addedAdapter.getRealItemCount() == 0 && notAddedAdapter.getItemCount() == 0) {
            saveItem.setEnable(false);
        } else {
            saveItem.setEnable(true);
        }
        navigationBar.updateItem(R.string.setting_save);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showProgress();
        } else {
            disProgress();
        }
    }


    @Override
    public void showData(List<AppWidgetScene> allList) {
        // Example with size 30: a page of 12 scenes, or a null list, marks the end, while exactly
        // 30 leaves load-more on.
        boolean isFin = (allList == null || allList.size() < size);

        boolean isEmpty;
        // Page 1 replaces the data in both adapters; later pages only append to the list.
        if (page == 1) {
            setLoadingIndicator(false);

            refreshLayout.setEnableLoadMore(!isFin);


            if (allList == null || allList.isEmpty()) {
                // An empty remaining list still counts as non-empty when the snapshot has scenes,
                // so save stays usable.
                isEmpty = addedSceneSnapshot == null || addedSceneSnapshot.isEmpty();
                Log.d(TAG, "showData: empty, addedAdapter.getItemCount(): " + addedAdapter.getRealItemCount());
            } else {
                isEmpty = false;
            }
            // Equal values mean the button is out of step (empty but enabled, or non-empty but
            // disabled), so it is flipped and redrawn only then.
            if (isEmpty == saveItem.isEnable()) {
                saveItem.setEnable(!isEmpty);
                navigationBar.updateItem(R.string.setting_save);
            }
            Log.d(TAG, "showData#isAllEmpty: " + isEmpty);


            refreshLayout.setOnLoadMoreListener(isFin ? null : this);

            notAddedAdapter.setData(allList);

            // The grid gets an empty list, not null, when the widget scenes never arrived.
            if (addedSceneSnapshot == null) {
                addedSceneSnapshot = new ArrayList<>();
            }
            addedAdapter.setData(addedSceneSnapshot);
        } else {
            if (isFin) {
                refreshLayout.loadMoreEnd();
            } else {
                refreshLayout.loadMoreComplete();
            }
            notAddedAdapter.addData(allList);
        }

        // Runs after either branch, so a stored load error overrides the enabled state set above.
        if (null != toastError) {
            toast(toastError);
            saveItem.setEnable(false);
            navigationBar.updateItem(R.string.setting_save);
        }

    }

    @Override
    public void showLoadingError(String errorMsg) {
        if (page > 1) {
            // A failed later page keeps the loaded list and the grid, and can be requested again.
            page--;
            refreshLayout.loadMoreComplete();
            toast(errorMsg);
            return;
        }
        // A failed first page disables save and shows the list's empty view. It still fills the
        // grid from the snapshot, so scenes already chosen stay visible.
        saveItem.setEnable(false);
        navigationBar.updateItem(R.string.setting_save);
        refreshLayout.showEmptyView();
        setLoadingIndicator(false);
        toast(errorMsg);

        if (addedSceneSnapshot == null) {
            addedSceneSnapshot = new ArrayList<>();
        }
        addedAdapter.setData(addedSceneSnapshot);
    }

    /**
     * Logs the given message but shows the same network-error text whatever errorMsg holds.
     */
    private void toast(String errorMsg) {
        Log.e(TAG, "" + errorMsg);
        LinkToast.makeText(this, R.string.mine_network_error).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void setSceneUploadingIndicator(boolean active) {
        setLoadingIndicator(active);
    }

    @Override
    public void scenesUploaded() {
        setSceneUploadingIndicator(false);
        ArrayList<AppWidgetScene> scenes;

        if (addedAdapter != null) {
            // Copies the grid data so the broadcasts and the result carry a list apart from the
            // adapter's.
            scenes = new ArrayList<>(addedAdapter.getData());
        } else {
            scenes = new ArrayList<>();
        }

        notifyWidgetAndActivityUpdate(scenes);

        Intent intent = new Intent();
        // The caller that used start() receives the saved scenes under ARGS_SCENES with RESULT_OK.
        intent.putParcelableArrayListExtra(ARGS_SCENES, scenes);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void notifyWidgetAndActivityUpdate(ArrayList<AppWidgetScene> scenes) {
        // The same action and scenes go out twice: once as a broadcast matched by action for any
        // registered receiver, and once addressed directly to SceneAppWidgetProvider.
        Intent intent = new Intent();
        intent.setAction(getString(R.string.ACTION_SCENE_WIDGET_UPDATE));
        intent.putExtra(getString(R.string.ARGS_SCENE_COLLECTION), scenes);

        Intent sceneWidgetUpdateIntent = new Intent(this, SceneAppWidgetProvider.class);
        sceneWidgetUpdateIntent.setAction(getString(R.string.ACTION_SCENE_WIDGET_UPDATE));
        sceneWidgetUpdateIntent.putExtra(getString(R.string.ARGS_SCENE_COLLECTION), scenes);

        sendBroadcast(intent);
        sendBroadcast(sceneWidgetUpdateIntent);
    }


    @Override
    public void scenesUploadError(String errorMsg) {
        // Only hides progress and toasts; the grid edits stay on screen, so save can be tried
        // again.
        setSceneUploadingIndicator(false);
        toast(errorMsg);
    }

}
