/*
 * Shows one group's scene list with paged loading and drag reordering. initView builds the
 * adapter, registers the row types and creates the item-touch helper; the presenter then pushes
 * data through updateData, showMoreData and allLoaded, each of which posts its work to the UI
 * thread. checkList frames scenes with Blank spacer rows or swaps in an empty-state row, and
 * dragging is enabled only when real rows exist. Clicks open the edit or create screens, while
 * drags and removals report back to the presenter with the fragment's group id.
 */
package com.belderix.bta.page.scene.intelligence;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.ItemTouchCallback;
import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.create.scene.CreateSceneActivityScene;
import com.belderix.bta.page.scene.data.Blank;
import com.belderix.bta.page.scene.edit.scene.EditSceneActivityScene;
import com.belderix.bta.page.scene.intelligence.data.EmptyData;
import com.belderix.bta.page.scene.intelligence.data.NetworkErrorEmptyData;
import com.belderix.bta.page.scene.intelligence.data.SceneExtraData;
import com.belderix.bta.page.scene.intelligence.viewholder.EmptyViewHolder;
import com.belderix.bta.page.scene.intelligence.viewholder.NetworkErrorViewHolder;
import com.belderix.bta.page.scene.intelligence.viewholder.SceneListBlankViewHolder;
import com.belderix.bta.page.scene.intelligence.viewholder.SceneListViewHolder;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.scene.R;
import com.belderix.bta.ut.UTUserTrack;
import com.belderix.bta.utils.ClickAnimation;
import com.belderix.bta.utils.NetworkUtils;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefreshRecycleFragment extends BaseFragment {
    private static final String TAG = "RefreshRecycleFragment";
    private View mRootView = null;
    private RecyclerView mRecycleView = null;
    private RefreshRecycleViewLayout mRefreshLayout;
    private RecycleListAdapter mRecycleListAdapter = null;
    private int mLastVisibleItemPosition = 0;//标记上次滑动位置
    private boolean isSlidingToLast = false;
    private ItemTouchCallback itemTouchCallback = null;
    private IntelligenceContract.Presenter mIntelligencePresenter = null;
    private ItemTouchHelper mItemTouchHelper = null;

    private boolean mSwipRefreshing = false;
    /**
     * Sent to the presenter as the prodId for paging, reordering and caching, and stamped on
     * empty-state rows.
     */
    private String mGroupId = null;
    private boolean mCanOperate = true;
    private int totalScrollRange;
    private OnDragEventListener mOnDragEventListener;

    public void setPresenter(IntelligenceContract.Presenter intelligencePresenter) {
        this.mIntelligencePresenter = intelligencePresenter;
    }

    public void setGroupId(String id) {
        this.mGroupId = id;
    }

    public String getGroupId() {
        return this.mGroupId;
    }

    /**
     * Kept for an adapter not built yet and forwarded to an existing one; only empty-state holders
     * created afterwards receive it.
     */
    public void setTotalScrollRange(int totalScrollRange) {
        this.totalScrollRange = totalScrollRange;
        if (mRecycleListAdapter != null) {
            mRecycleListAdapter.setTotalScrollRange(totalScrollRange);
        }

    }

    public RecyclerView getmRecycleView() {
        return mRecycleView;
    }

    public RecycleListAdapter getmRecycleListAdapter() {
        return mRecycleListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is inflated once and reused, so when the fragment's view is recreated the
        // same list and adapter come back without rebuilding.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.scene_intelligence_list, container, false);
            initView();
        }

        return mRootView;

    }

    private void initView() {
        if (mRootView == null) {
            return;
        }
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
        mRecycleView = mRefreshLayout.getRecyclerView();
        ViewGroup.LayoutParams layoutParams = mRecycleView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mRecycleView.setLayoutParams(layoutParams);
        mRecycleView.setVerticalScrollBarEnabled(false);
        //解决滑动到底部有蓝色阴影
        mRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRefreshLayout.setEnabled(false);
        // initRecycleView must run first, since the touch callback is built with the adapter it
        // creates.
        initRecycleView();
        initItemTouchHelper();
    }

    /**
     * 设置列表
     */
    private void initRecycleView() {
        mRecycleListAdapter = new RecycleListAdapter();
        mRecycleListAdapter.setTotalScrollRange(totalScrollRange);
        // Registration order fixes view types 0 to 3; both empty-state classes are registered
        // because matching is by exact class.
        mRecycleListAdapter.inject(EmptyData.class, EmptyViewHolder.class);
        mRecycleListAdapter.inject(NetworkErrorEmptyData.class, NetworkErrorViewHolder.class);
        mRecycleListAdapter.inject(Scene.class, SceneListViewHolder.class);
        mRecycleListAdapter.inject(Blank.class, SceneListBlankViewHolder.class);
        // Default row params span the full width and wrap the row's height to its content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRefreshLayout.setAdapter(mRecycleListAdapter);
        // The adapter copies the presenter now, so setPresenter must be called on the fragment
        // before its view is created for holders to receive it.
        mRecycleListAdapter.setPresenter(mIntelligencePresenter);
        mRecycleListAdapter.setOnClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Serializable object) {
                ALog.d(TAG, "onItemClick() called with: view = [" + view + "], data = [" + object + "]");
                if (object instanceof Scene) {
                    Map<String, String> args = new HashMap<>();
                    // catalogId "0" is tracked as an automation edit and "1" as a scene edit;
                    // other values skip tracking but still open the editor.
                    if ("0".equals(((Scene) object).catalogId)) {
                        args.put("pageName", "automation");
                        args.put("pageType", "edit");
                        UTUserTrack.record("#intelligence##editDetailPageDidAppear", args);

                    } else if ("1".equals(((Scene) object).catalogId)) {
                        args.put("pageName", "scene");
                        args.put("pageType", "edit");
                        UTUserTrack.record("#intelligence##editDetailPageDidAppear", args);
                    }
                    ClickAnimation.setAnimation(view, new ClickAnimation.OnClickAnimation() {
                        @Override
                        public void animationEnd(Animation animation) {
                            // The editor opens only after the click animation ends, and the row's
                            // adapter position is read at that moment and sent along with the
                            // scene.
                            Intent intent = new Intent(getContext(), EditSceneActivityScene.class);
                            SceneExtraData sceneExtraData = new SceneExtraData();
                            sceneExtraData.position = mRecycleView.getChildAdapterPosition(view);
                            intent.putExtra("CREATE_SCENE_DATA_EXTRA_KEY", sceneExtraData);
                            intent.putExtra("CREATE_SCENE_DATA_KEY", object);
                            startActivity(intent);
                        }

                        @Override
                        public void animationStart(Animation animation) {
                        }

                        @Override
                        public void animationRepeat(Animation animation) {
                        }
                    });

                } else if (object instanceof EmptyData) {
                    // Also taken for NetworkErrorEmptyData rows, which are EmptyData too; the row,
                    // carrying its groupId, is passed to the create screen.
                    Intent intent = new Intent(getContext(), CreateSceneActivityScene.class);
                    intent.putExtra("CREATE_SCENE_DATA_KEY", object);
                    startActivity(intent);
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d(TAG, "onLoadMoreRequested: ");
                mIntelligencePresenter.loadMore(mGroupId);
            }
        });
    }

    private void initItemTouchHelper() {
        // The callback is given the adapter created in initRecycleView.
        itemTouchCallback = new ItemTouchCallback(new ItemTouchCallback.IItemMovedCallback() {
            private Scene scene;

            @Override
            public void moved(int fromPosition, int toPosition) {
                ALog.d(TAG, "moved() called with: fromPosition = [" + fromPosition + "], toPosition = [" + toPosition + "]");
                //更新adapter列表顺序
                if (mRecycleListAdapter != null) {
                    // This only sends the move notification to the adapter.
                    mRecycleListAdapter.notifyItemMoved(fromPosition, toPosition);
                }
            }

            @Override
            public void onDragStart(int position) {
                // Remembers the dragged row if it is a Scene; a drag on another row type keeps
                // whatever scene was stored before. A drag listener must be set first, as it is
                // called without a null check.
                if (mRecycleListAdapter.getList().get(position) instanceof Scene) {
                    scene = (Scene) mRecycleListAdapter.getList().get(position);
                }
                mOnDragEventListener.onDragStart();
            }

            @Override
            public void onDragFinished(int position) {
                ALog.d(TAG, "onDragFinished() called");
                mOnDragEventListener.onDragEnd();
                if (mIntelligencePresenter != null) {
                    // Subtracts one for the leading Blank row that checkList inserts: a drop at
                    // adapter position 3 becomes scene index 2.
                    mIntelligencePresenter.reorderListData(mRecycleListAdapter, UserHomeCachHelper.userSelectHomeId(), mGroupId, scene, position - 1);
                }
            }

            @Override
            public void setSortBackground(int newIndex) {
            }

        }, mRecycleListAdapter);
        // The helper is created here but attached or detached only in checkList.
        mItemTouchHelper = new ItemTouchHelper(itemTouchCallback);
    }

    public boolean getSwipRefreshing() {
        return mSwipRefreshing;
    }


    /**
     * Builds the rows shown for a group and must run after initView. A non-empty list is framed by
     * one Blank row at each end, so 3 scenes become 5 rows. A null or empty list becomes a single
     * empty-state row, EmptyData when the network is connected and NetworkErrorEmptyData
     * otherwise, tagged with prodId. Dragging is attached only when real rows exist and detached
     * for the lone empty-state row.
     */
    public List checkList(List list, String prodId) {
        List tempList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            tempList.add(new Blank());
            tempList.addAll(list);
            tempList.add(new Blank());
        }
        if (tempList.size() == 0) {
            EmptyData emptyData = NetworkUtils.isNetworkConnected(getContext()) ? new EmptyData() : new NetworkErrorEmptyData();
            emptyData.groupId = prodId;
            tempList.add(emptyData);
        }
        if (tempList.size() == 1 && tempList.get(0) instanceof EmptyData) {
            mItemTouchHelper.attachToRecyclerView(null);
        } else {
            mItemTouchHelper.attachToRecyclerView(mRecycleView);
        }

        return tempList;
    }


    /**
     * Posts to the UI thread, replaces the adapter's rows with checkList's result and enables load
     * more only when 20 or more scenes came in: 20 enables it, 19 disables it.
     */
    public void updateData(List<Scene> listData) {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List tempList = checkList(listData, mGroupId);
                if (mRecycleListAdapter != null) {
                    mRecycleListAdapter.setList(tempList);
                }
                if (listData != null && !listData.isEmpty() && listData.size() >= 20) {
                    mRefreshLayout.setEnableLoadMore(true);
                } else {
                    mRefreshLayout.setEnableLoadMore(false);
                }
            }
        });

    }

    public void showMoreData(List<Scene> listData) {
        Log.d(TAG, "showMoreData: ");
        // Two separate UI-thread posts: the first marks the page complete, or ends paging when
        // nothing arrived, and the second appends the new scenes after the current rows.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listData != null && !listData.isEmpty()) {
                    mRefreshLayout.loadMoreComplete();
                } else {
                    mRefreshLayout.loadMoreEnd();
                }
            }
        });

        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecycleListAdapter != null) {
                    mRecycleListAdapter.addList(listData);
                }
            }
        });
    }

    public void allLoaded() {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.loadMoreEnd();
            }
        });
    }

    public void notifyItemRemoved(int position) {
        ALog.d(TAG, "notifyItemRemoved() called with: position = [" + position + "]");
        // Positions outside the current row count are ignored, and removal happens on the
        // adapter's own list.
        if (position >= 0 && position + 1 <= mRecycleListAdapter.getItemCount()) {
            if (mRecycleView != null) {
                mRecycleListAdapter.getList().remove(position);
                mRecycleListAdapter.notifyItemRemoved(position);

                // Rebinds every row from position to the end so holders see their shifted
                // positions.
                mRecycleListAdapter.notifyItemRangeChanged(position, mRecycleListAdapter.getList().size() - position);
                // Only the two Blank spacer rows remain, so the list is rebuilt through
                // updateData(null), which shows the empty-state row and detaches dragging.
                if (mRecycleListAdapter.getList().size() - 2 == 0) {
                    updateData(null);
                }
            }
            if (mIntelligencePresenter != null) {
                // The cache gets the adapter's current rows with isNeedUpload false.
                mIntelligencePresenter.updateCachedata(mGroupId, mRecycleListAdapter.getList(), false);
            }
        }

    }

    /**
     * Told when a drag begins and when it ends, before the reorder is sent to the presenter.
     */
    public static interface OnDragEventListener {

        public void onDragStart();

        public void onDragEnd();
    }

    public OnDragEventListener getOnDragEventListener() {
        return mOnDragEventListener;
    }

    public void setOnDragEventListener(OnDragEventListener onDragEventListener) {
        this.mOnDragEventListener = onDragEventListener;
    }

    public boolean isCanOperate() {
        return mCanOperate;
    }

    public void setCanOperate(boolean canOperate) {
        this.mCanOperate = canOperate;
    }
}
