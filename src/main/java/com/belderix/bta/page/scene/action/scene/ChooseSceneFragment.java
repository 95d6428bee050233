/*
 * Shows the user's scenes as a paged, pull-to-refresh list and returns the chosen one as a scene
 * action. The presenter fetches pages and calls back showSceneList, appendSceneList,
 * getSceneListError or allLoaded. These callbacks fill mSceneList, the same list object the
 * adapter displays. When an existing action is being edited, a Save button confirms the choice;
 * otherwise a tap on a checked scene confirms it at once. Scenes already used by other actions in
 * the host activity are shown disabled.
 */
package com.belderix.bta.page.scene.action.scene;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.scene.SceneAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseSceneFragment extends SceneBaseTcaFragment implements ChooseSceneContract.View {

    private RefreshRecycleViewLayout mRefreshLayout;
    private List<Scene> mSceneList = new ArrayList<>();
    private ChooseSceneAdapter mAdapter;

    private ChooseSceneContract.Presenter mPresenter;

    private SceneAction mSceneAction;

    @Override
    protected void doSomeDefaultSetting() {
        // mPresenter must be set before initView runs, since initView ends with initData, which
        // calls into the presenter.
        mPresenter = new ChooseScenePresenterImpl(this);
        // Non-null only when an existing scene action was handed in; it chooses between
        // save-button mode and tap-to-confirm mode in initView.
        mSceneAction = (SceneAction) getTransferredTcaData(SceneAction.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_choose_scene;
    }

    @Override
    protected void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_main_color);

        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getMActivity()));
        mRefreshLayout.getRecyclerView().setPadding(0, DimensionUtil.dip2px(12), 0, 0);

        // The adapter is given mSceneList itself, so later clear and addAll calls change its rows
        // directly and must be followed by a notify call.
        mAdapter = new ChooseSceneAdapter(mSceneList);
        mRefreshLayout.setAdapter(mAdapter);

        mRefreshLayout.setDefaultErrorView(R.string.scene_load_failed, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                // Retry restarts from page one with the spinner shown and swaps the error view
                // back to the content view.
                mRefreshLayout.setRefreshing(true);
                mPresenter.getSceneList();
                mRefreshLayout.showContentView();
            }
        });
        mRefreshLayout.setDefaultEmptyView(getString(R.string.scene_no_scene));
        mRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.loadMore();
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        if (mSceneAction != null) {
            getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
                @Override
                public void onClick(View view) {
                    selectSceneOk();
                }
            }));
        } else {
            // Without an action to edit, a tap confirms immediately. The adapter has already
            // updated the checked index for enabled rows, so a first tap on a disabled row still
            // finds -1 and is ignored.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    int checkedItemIndex = mAdapter.getCheckedItemIndex();
                    if (checkedItemIndex < 0) {
                        return;
                    }
                    selectSceneOk();
                }
            });
        }

        initData();
    }

    @Override
    public void initData() {
        // Clearing first means a later failure finds the list empty and shows the error view. A
        // swipe refresh has already started the spinner, hence the check before starting it.
        mSceneList.clear();
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        mPresenter.getSceneList();
    }

    private void selectSceneOk() {
        int checkedItemIndex = mAdapter.getCheckedItemIndex();
        // nothing selected yet
        if (checkedItemIndex < 0 || checkedItemIndex >= mSceneList.size()) {
            return;
        }
        Scene scene = mSceneList.get(checkedItemIndex);
        Bundle bundle = getOrCreateArguments();
        // The transferred action is fetched again and updated in place, so fields it already
        // carries are kept; a new SceneAction is used only when none was passed in.
        TCA tca = getTransferredTcaData(SceneAction.class);
        if (null == tca) {
            tca = new SceneAction();
        }
        SceneAction action = (SceneAction) tca;
        // Only icon, name, scene id and color are copied from the chosen scene.
        action.setIcon(scene.icon);
        action.setName(scene.name);
        action.setSceneId(scene.id);
        action.setColor(scene.iconColor);
        bundle.putParcelable("TCA_DATA_KEY", action);
        feedback(bundle);
    }

    @Override
    public void showSceneList(List<Scene> sceneList) {
        mSceneList.clear();
        mSceneList.addAll(sceneList);
        if (mSceneList.isEmpty()) {
            mRefreshLayout.showEmptyView();
        } else {
            mRefreshLayout.showContentView();
        }

        //移除无效场景数据
        for (int i = mSceneList.size() - 1; i >= 0; i--) {
            if (!mSceneList.get(i).valid) {
                mSceneList.remove(i);
            }
        }

        //设置不可选中的场景，不可选中条件（此前已添加过场景）
        List<TCA> actionList = ((SceneBaseCreateActivity) getMActivity()).getActionList();
        // The host activity is cast to SceneBaseCreateActivity, so this view only works inside
        // that activity.
        int size = actionList.size();
        // For each SceneAction already added, the matching scene is disabled. The scene of the
        // action being edited is checked instead, and break IN leaves only the inner scan.
        for (int i = 0; i < size; i++) {
            TCA tca = actionList.get(i);
            if (tca instanceof SceneAction) {
                IN: for (Scene scene : mSceneList) {
                    if (scene.id.equals(((SceneAction) tca).getSceneId())) {
                        if (mSceneAction != null && mSceneAction.getSceneId().equals(scene.id)) {
                            mAdapter.setCheckedItemIndex(mSceneList.indexOf(scene));
                            break IN;
                        } else {
                            scene.enable = false;
                        }
                    }
                }
            }
        }

        // One redraw covers all the enable flags changed above.
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void appendSceneList(List<Scene> sceneList) {
        // Appended pages go straight into the list, without the validity filter or the disabling
        // pass done in showSceneList.
        mSceneList.addAll(sceneList);
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.loadMoreComplete();
    }

    @Override
    public void getSceneListError(Exception exception) {
        // Rows already on screen are kept after a failure; the error view appears only when
        // nothing has loaded.
        if (mSceneList.isEmpty()) {
            mRefreshLayout.showErrorView();
        }
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void allLoaded() {
        // Tells the layout that no further pages exist, so it stops requesting more.
        mRefreshLayout.loadMoreEnd();
    }
}
