/*
 * Shows a footer row at the end of the list when the user stops scrolling at the bottom.
 * setAdapter wraps the given adapter in PullUpAdapter, which reports one extra item while it is
 * loading or complete-over, and RealAdapterDataObserver forwards the real adapter's changes to
 * that wrapper. On reaching the bottom, the scroll listener moves the view from idle to loading,
 * shows the footer, scrolls to it and calls OnLoadMoreListener. Callers later call
 * hideBottomLoadMoreView, or call setLoadstateCompleteover so that the next bottom reach shows a
 * finished footer for a short time. The view's currentLoadState and the adapter's currentState are
 * separate fields that these calls keep in step.
 */
package com.belderix.bta.widget.pullupRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.component.R;

/**
 * 滑动到底部时，在列表末尾追加一个"正在加载"/"加载完毕"的底部View。
 * setAdapter 时用 PullUpAdapter 包装真实adapter，由它根据当前状态多返回一项底部itemView。
 */
@Deprecated
public class PullUpRecyclerView extends RecyclerView {
    public static final int LOADSTATE_IDEL = 0;
    public static final int LOADSTATE_LOADING = 1;
    public static final int LOADSTATE_COMPLETEOVER = 2;

    /**
     * Static, so changing it affects every instance; it is the delay in milliseconds before the
     * finished footer is hidden.
     */
    public static int loadoverViewDismissDelayTime = 1500;

    /**
     * Also written by hideBottomLoadMoreView, setLoadstateCompleteover and resetLoadState; only
     * LOADING blocks a new load request.
     */
    private int currentLoadState = LOADSTATE_IDEL;//关键位，在OnScrollListener的onScrollStateChanged方法中设置
    private OnLoadMoreListener onLoadMoreListener;
    private static final String TAG = "PullUpRecyclerView";

    public PullUpRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PullUpRecyclerView(Context context) {
        this(context, null);
    }

    public PullUpRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PullUpAdapter adapter = null;
                // The listener acts only when the adapter set through setAdapter is in place; with
                // any other adapter, scrolling does nothing.
                if (getAdapter() != null && getAdapter() instanceof PullUpAdapter) {
                    adapter = (PullUpAdapter) getAdapter();
                } else {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isReachBottom(recyclerView)) {//到底
                        if (currentLoadState == LOADSTATE_IDEL) {//当前页面空闲，跳转到正在加载
                            adapter.showBottomLoadMore();
                            currentLoadState = LOADSTATE_LOADING;
                            // showBottomLoadMore has already added the footer, so getItemCount() -
                            // 1 is the footer's position; for 10 real items this scrolls to
                            // position 10.
                            scrollToPosition(adapter.getItemCount() - 1);
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        } else if (currentLoadState == LOADSTATE_LOADING) {
                            return;//什么都不用做
                        } else if (currentLoadState == LOADSTATE_COMPLETEOVER) {
                            adapter.showBottomLoadOver();
                            scrollToPosition(adapter.getItemCount() - 1);
                            // The state stays COMPLETEOVER after the footer is hidden, so every
                            // later bottom reach shows the finished footer again until
                            // resetLoadState is called.
                            currentLoadState = LOADSTATE_COMPLETEOVER;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The delayed hide is skipped if a new load started in the
                                    // meantime, so it never removes a loading footer.
                                    if (currentLoadState != LOADSTATE_LOADING && getAdapter() != null && getAdapter() instanceof PullUpAdapter) {
                                        ((PullUpAdapter)getAdapter()).hideBottomLoadOverView();
                                    }
                                }
                            }, loadoverViewDismissDelayTime);
                        }
                    }
                }
            }
        });
    }//end inti


    //最后一个子View的底部已到达列表底部，且最后一项完全可见时视为到底
    private boolean isReachBottom(RecyclerView recyclerView) {
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0;
        // GridLayoutManager is a subclass of LinearLayoutManager, so it is tested before the plain
        // linear case; both use the same call.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(into);
            // A staggered grid reports one position per span, and the largest counts: for spans
            // [7, 9] the result is 9.
            lastVisibleItemPosition = getMaxPosition(into);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else {
            throw new RuntimeException("Unsupported LayoutManager.");
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Both tests must pass: the last laid-out child reaches the bottom edge inside the
        // padding, and the last completely visible position is the last adapter item (for 10
        // items, 9 >= 9). An empty list has no children and returns false.
        if (visibleItemCount > 0 && recyclerView.getHeight() - recyclerView.getPaddingBottom() <= layoutManager.getChildAt(visibleItemCount - 1).getBottom()
                && lastVisibleItemPosition >= totalItemCount - 1) {
            return true;
        } else {
            return false;
        }
    }

    private int getMaxPosition(int[] positions) {
        int max = positions[0];
        for (int i = 1; i < positions.length; i++) {
            if (positions[i] > max) {
                max = positions[i];
            }
        }
        return max;
    }

    public boolean isShowingLoadView() {
        // True both while loading and in the finished state.
        return currentLoadState != LOADSTATE_IDEL;
    }

    public void hideBottomLoadMoreView() {
        // Only LOADING returns to idle; a COMPLETEOVER state set by the caller is kept, while the
        // footer itself is still removed.
        if (currentLoadState == LOADSTATE_LOADING) {
            currentLoadState = LOADSTATE_IDEL;
        }
        if (getAdapter() != null && getAdapter() instanceof PullUpAdapter) {
            ((PullUpAdapter) getAdapter()).hideBottomLoadMore();
        }
    }

    //提供自定义的loadmoreOverView隐藏的接口
    public void hideBottomLoadOverView(){
        if (getAdapter() != null && getAdapter() instanceof PullUpAdapter) {
            ((PullUpAdapter) getAdapter()).hideBottomLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private void setLoadState(int loadState) {
        currentLoadState = loadState;
    }

    /**
     * work with {@link PullUpRecyclerView#resetLoadState}
     */
    public void setLoadstateCompleteover(){
        currentLoadState = LOADSTATE_COMPLETEOVER;
    }

    public void resetLoadState() {
        currentLoadState = LOADSTATE_IDEL;
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // Each call creates a new wrapper and registers it as an observer on the real adapter, so
        // the real adapter's own notify calls reach the list through the wrapper.
        final PullUpAdapter pullUpdapter = new PullUpAdapter(adapter);
        super.setAdapter(pullUpdapter);
        adapter.registerAdapterDataObserver(new RealAdapterDataObserver(pullUpdapter));
    }


    /**
     * Wraps the real adapter and appends at most one footer item after its items. Real positions
     * therefore map one-to-one onto wrapper positions.
     */
    public static class PullUpAdapter extends RecyclerView.Adapter implements ICreateBottomLoadeMoreItem {


        RecyclerView.Adapter realAdapter;
        private int currentState = LOADSTATE_IDEL;

        public PullUpAdapter(RecyclerView.Adapter realAdapter) {
            this.realAdapter = realAdapter;
        }

        public void showBottomLoadMore() {
            if (currentState == LOADSTATE_LOADING) return;//防止二次调用
            setCurrentState(LOADSTATE_LOADING);//loading
            // A full refresh is used because the item count changes by one when the footer appears
            // or disappears.
            notifyDataSetChanged();
        }

        public void showBottomLoadOver() {
            if (currentState == LOADSTATE_COMPLETEOVER) return;//防止二次调用
            setCurrentState(LOADSTATE_COMPLETEOVER);//loadover
            notifyDataSetChanged();
        }

        public void hideBottomLoadMore() {
            if (currentState == LOADSTATE_IDEL) return;//防止二次调用
            setCurrentState(LOADSTATE_IDEL);
            notifyDataSetChanged();
        }

        /**
         * 不判断当前状态，直接隐藏底部View并刷新
         */
        public void hideBottomLoadOverView(){
            setCurrentState(LOADSTATE_IDEL);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (realAdapter == null) {
                throw new RuntimeException("the realAdapter == null,please check!");
            }
            IType.getValueType(viewType);
            // Footer holders come from the real adapter when it implements
            // ICreateBottomLoadeMoreItem; otherwise the default SimpleLoadMoreHolder is used. A
            // real view type equal to O_BOTTOM's value would also be routed here.
            if (viewType == IType.O_BOTTOM.typeValue) {
                if (realAdapter instanceof ICreateBottomLoadeMoreItem) {
                    return ((ICreateBottomLoadeMoreItem) realAdapter).createBottomLoadMoreHolder(parent, viewType);
                }
                return createBottomLoadMoreHolder(parent, viewType);
            } else {
                return realAdapter.onCreateViewHolder(parent, viewType);
            }
        }


        @Override
        public BLoadMoreViewHolder createBottomLoadMoreHolder(ViewGroup parent, int viewType) {
            // Inflated from the application's base context rather than the parent's context.
            View itemView = LayoutInflater.from(AApplication.getInstance().getBaseContext()).inflate(R.layout.ilop_message_itemview_loadmore, parent, false);
            return new SimpleLoadMoreHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (realAdapter == null) {
                throw new RuntimeException("the realAdapter == null,please check!");
            }
            int viewtype = getItemViewType(position);
            // In both footer states, the footer position has its holder updated with the current
            // state, and every other position goes to the real adapter unchanged.
            if (currentState == LOADSTATE_LOADING) {
                if (viewtype == IType.O_BOTTOM.typeValue && holder instanceof BLoadMoreViewHolder) {
                    ((BLoadMoreViewHolder) holder).updateState(currentState);
                } else {
                    realAdapter.onBindViewHolder(holder, position);
                }
            } else if (currentState == LOADSTATE_COMPLETEOVER) {
                if (viewtype == IType.O_BOTTOM.typeValue && holder instanceof BLoadMoreViewHolder) {
                    ((BLoadMoreViewHolder) holder).updateState(currentState);
                } else {
                    realAdapter.onBindViewHolder(holder, position);
                }
            } else {
                // In the idle state getItemCount adds no footer, so a footer holder bound here is
                // unexpected and is only logged.
                if (viewtype == IType.O_BOTTOM.typeValue && holder instanceof BLoadMoreViewHolder) {
                    ILog.e(TAG, "something is wrong!");
                } else {
                    realAdapter.onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (realAdapter == null) {
                throw new RuntimeException("the realAdapter == null,please check!");
            }
            if (currentState == LOADSTATE_LOADING) {
                // With 10 real items in the loading state, getItemCount is 11, so position 10 is
                // the footer and positions 0 to 9 use the real types.
                if (position == getItemCount() - 1) {
                    return IType.O_BOTTOM.typeValue;
                } else {
                    return realAdapter.getItemViewType(position);
                }
            } else if (currentState == LOADSTATE_COMPLETEOVER) {
                if (position == getItemCount() - 1) {
                    return IType.O_BOTTOM.typeValue;
                } else {
                    return realAdapter.getItemViewType(position);
                }
            }
            return realAdapter.getItemViewType(position);
        }


        @Override
        public int getItemCount() {
            if (realAdapter == null) {
                throw new RuntimeException("the realAdapter == null,please check!");
            }
            if (currentState == LOADSTATE_LOADING) {
                return realAdapter.getItemCount() + 1;

            } else if (currentState == LOADSTATE_COMPLETEOVER){
                return realAdapter.getItemCount() + 1;
            }else{
                return realAdapter.getItemCount();
            }
        }

        public void setCurrentState(int status) {
            currentState = status;
        }

        public void reset() {
            currentState = LOADSTATE_IDEL;
        }

        /**
         * O_BOTTOM is the only value the wrapper emits as a view type; it marks the footer.
         */
        public enum IType {
            O_HEADER(0x9997),
            U_NORMAL(0x9998),
            O_BOTTOM(0x9999);

            private int typeValue;

            IType(int integer) {
                typeValue = integer;
            }

            /**
             * Returns the constant whose value matches, or U_NORMAL if none does.
             */
            public static IType getValueType(int integer) {
                IType[] types = IType.values();
                for (int index = 0; index < types.length; index++) {
                    if (types[index].typeValue == integer) {
                        return types[index];
                    }
                }
                return U_NORMAL;
            }
        }
    }

    /**
     * The base constructor calls initView, so a subclass's view lookups run before that subclass's
     * own field initializers and constructor body.
     */
    public abstract static class BLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public BLoadMoreViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        /**
         * 设置loadingmoreView
         */
        public abstract void initView();

        /**
         * 根据加载状态更新底部提示View
         *
         * @param state
         */
        public abstract void updateState(int state);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Positions are passed through unchanged, which holds because the footer always sits after
     * every real item.
     */
    private static class RealAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        //将真实adapter的数据变化转发给包装adapter
        private RecyclerView.Adapter wrapAdapter;

        public RealAdapterDataObserver(RecyclerView.Adapter wrapAdapter) {
            this.wrapAdapter = wrapAdapter;
        }

        @Override
        public void onChanged() {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyDataSetChanged();
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (wrapAdapter == null) {
                return;
            }
            wrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }

    }

    /**
     * A real adapter can implement this to supply its own footer holder; it receives the footer
     * view type.
     */
    public interface ICreateBottomLoadeMoreItem {
        PullUpRecyclerView.BLoadMoreViewHolder createBottomLoadMoreHolder(ViewGroup parent, int viewType);
    }
}
