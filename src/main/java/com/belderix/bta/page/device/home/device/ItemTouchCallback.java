/*
 * Drives drag-to-reorder for the device list; swiping is disabled. On each move it shifts items in
 * the adapter's backing list one step at a time and reports the from and to positions to
 * IItemMovedCallback. It also reports drag start, a background change on any non-idle state, and
 * release. onMove does not notify the adapter itself. An adapter passed to the constructor is
 * preferred over the RecyclerView's current adapter.
 */
package com.belderix.bta.page.device.home.device;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.page.device.R;

import java.util.Collections;
import java.util.List;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private static final String TAG = "ItemTouchCallback";
    IItemMovedCallback callback;

    public ItemTouchCallback(IItemMovedCallback callback) {
        this.callback = callback;
    }

    public ItemTouchCallback(IItemMovedCallback iItemMovedCallback, UserHomeDeviceListAdapter adapter) {
        this.callback = iItemMovedCallback;
        this.adapter = adapter;
    }

    /**
     * Refetched from the adapter on each move and kept between moves.
     */
    List list;
    private UserHomeDeviceListAdapter adapter;

    /**
     * 设置允许拖动的方向，不允许滑动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid layouts may drag in all four directions; linear lists only up and down. A swipe
        // flag of 0 disables swiping.
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * Left empty because the movement flags never allow a swipe.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    /**
     * 拖拽手指抬起和滑动都会触发的回调方法
     *
     * @param actionState ACTION_STATE_IDLE：handle离开，其他值看源码注释
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        ALog.d(TAG, "onSelectedChanged() called with: viewHolder = [" + viewHolder + "], actionState = [" + actionState + "]");
        // Drag start is reported with the adapter position of the picked-up row.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            callback.onDragStart(viewHolder.getAdapterPosition());
        }
        // Any active state, whether drag or swipe, sets the sort background.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && callback != null) {
            callback.setSortBackground(R.color.black);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs after the row settles back into place following release.
        super.clearView(recyclerView, viewHolder);
        //松手且视图归位后触发回调
        if (viewHolder != null) {
            callback.onDragFinished(viewHolder.getAdapterPosition());
        } else {
            // -1 signals that no row was available when the drag ended.
            callback.onDragFinished(-1);
        }
    }

    /**
     * 拖动到新位置时交换列表中的数据
     *
     * @param recyclerView
     * @param viewHolder
     * @param target
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (adapter != null) {
                list = adapter.getList();
            } else {
                if( recyclerView.getAdapter() instanceof UserHomeDeviceListAdapter){
                    list = ((UserHomeDeviceListAdapter)recyclerView.getAdapter()).getList();
                }
            }

            // When no list is found, the move is accepted but no data changes.
            if (list == null) {
                return true;
            }
            int fromPosition = 0;
            int toPosition = 0;
            //得到拖动View初始的位置
            try {
                fromPosition = viewHolder.getAdapterPosition();
                //得到目标View的位置
                toPosition = target.getAdapterPosition();
                // NO_POSITION means a row is being removed or rebound, so the move is refused.
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                //向下拖动
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (callback != null) {
                // Reported only after the list has been reordered.
                callback.moved(fromPosition, toPosition);
            }
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // Called repeatedly during a drag; it only logs.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        //此方法会在拖的过程中不断调用
        ALog.d(TAG, "onMoved() called with: recyclerView = [" + recyclerView + "], viewHolder = [" + viewHolder + "], " +
                "fromPos = [" + fromPos + "], target = [" + target + "], toPos = [" + toPos + "], x = [" + x + "], y = [" + y + "]");
    }


    public interface IItemMovedCallback {
        void moved(int fromPosition, int toPosition);

        void onDragFinished(int position);

        void onDragStart(int position);

        void setSortBackground(int totalRes);
    }
}
