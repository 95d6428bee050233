/*
 * Drives drag-to-reorder for a RecyclerView. ItemTouchHelper calls getMovementFlags to allow drags
 * (four directions on grids, vertical otherwise, with no swipe in either case), then
 * onSelectedChanged when a drag starts, onMove for each step over another row, and clearView when
 * the row is released. onMove reorders the adapter's backing list in place and reports each step
 * through IItemMovedCallback, which also hears drag start, drag finish and the background change.
 * The first and last rows are fixed: moves touching them change nothing.
 */
package com.belderix.bta.page.scene;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.intelligence.RecycleListAdapter;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.scene.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private static final String TAG = "ItemTouchCallback";

    /**
     * Last action state passed to onSelectedChanged; starts idle.
     */
    private AtomicInteger currentActionState = new AtomicInteger(ItemTouchHelper.ACTION_STATE_IDLE);

    /**
     * item移动监听
     */
    IItemMovedCallback callback;

    /**
     * Backing list resolved in onMove and kept between calls, so when no adapter list is found the
     * previous one is reused.
     */
    List list;
    private RecycleListAdapter adapter;


    public ItemTouchCallback(IItemMovedCallback callback) {
        this.callback = callback;
    }

    /**
     * An adapter given here takes priority over whatever adapter the RecyclerView holds when
     * onMove looks up the list.
     */
    public ItemTouchCallback(IItemMovedCallback callback, RecycleListAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;//上下左右拖动
            int swipeFlags = 0;//不处理滑动
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;//上下拖动
            int swipeFlags = 0;//不处理滑动
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        ALog.d(TAG, "onSelectedChanged() called with: viewHolder = [" + viewHolder + "], actionState = [" + actionState + "]");

        // Only a drag start with a real holder reports a position; ItemTouchHelper passes a null
        // holder when the selection ends.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION){
                callback.onDragStart(position);
            }
        }
        currentActionState.set(actionState);
        // Any non-idle state switches the sort background; the idle state leaves it unchanged.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && callback != null) {
            callback.setSortBackground(R.color.sort_edit_bg);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after super has reset the view; the final adapter position is reported, and nothing
        // is reported when the holder has no adapter position.
        if (viewHolder != null && callback  != null){
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION){
                callback.onDragFinished(position);
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (recyclerView == null || recyclerView.getAdapter() == null){
            return true;
        }
        if (this.adapter != null){
            list = adapter.getList();
        }else{
            if(recyclerView.getAdapter() instanceof RecycleListAdapter){
                RecycleListAdapter adapter = (RecycleListAdapter) recyclerView.getAdapter();
                list = adapter.getList();
            }
        }
        if (list == null) {
            return true;
        }

        int fromPos = 0, toPos = 0;
        try {
            fromPos = viewHolder.getAdapterPosition();
            toPos = target.getAdapterPosition();
            if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
                return false;
            }
            // Moves from or onto the first or last index return true without touching the list, so
            // those two rows stay pinned.
            if (fromPos == 0 || toPos == 0 || fromPos == list.size() - 1 || toPos == list.size() - 1) {
                return true;//这个方法应该true表示移动成功
            }
            // Moving down shifts by adjacent swaps: from 2 to 5 swaps 2-3, 3-4, 4-5, so the
            // dragged item lands at 5 and the items that were at 3 to 5 move up one.
            if (fromPos < toPos) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false tells ItemTouchHelper the move did not happen.
            return false;
        }
        // Reached only when the swaps completed without an exception.
        if (callback != null) {
            callback.moved(fromPos, toPos);
        }
       return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        ALog.d(TAG, "onMoved() called with: recyclerView = [" + recyclerView + "], viewHolder = [" + viewHolder + "], fromPos = [" + fromPos + "], target = [" + target + "], toPos = [" + toPos + "], x = [" + x + "], y = [" + y + "]");
    }

    /**
     * Never triggered, since getMovementFlags sets no swipe flags.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        //滑动时的处理
    }

    /**
     * moved receives the positions after the backing list is reordered; setSortBackground receives
     * a color resource id.
     */
    public interface IItemMovedCallback {
        void moved(int fromPos, int toPos);
        void setSortBackground(int resourceId);
        void onDragStart(int position);
        void onDragFinished(int position);
    }

}
