/*
 * Backs a device list in which every row uses one layout, chosen by the type field: either the
 * shared-device row or the my-device row. Row check marks live in checkStates, keyed by adapter
 * position, next to a running selectedCount. Calls that replace or clear the list, or switch the
 * choice mode, reset both. In multi-choice mode on my-device rows, a click toggles the mark up to
 * a cap; otherwise clicks go to the item-click listener. The adapter is also the ItemSlideHelper
 * callback: it registers the helper as a touch listener on its RecyclerView and reports each row's
 * swipe width.
 */
package com.belderix.bta.page.share;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.widget.dialog.scrollRecyclerView.ItemSlideHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSlideHelper.Callback {

    private Context context;
    private RecyclerView mRecyclerView;
    private ItemSlideHelper itemSlideHelper;
    /**
     * Check marks keyed by adapter position, with a missing key read as unchecked; getSelected
     * maps them back to list items by the same index.
     */
    private SparseBooleanArray checkStates = new SparseBooleanArray();
    private List<ShareDevice> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChoiceClickListener onItemChoiceClickListener;

    /**
     * Handed to every view holder so a row's delete control reaches the owning screen; it stays
     * null when the one-argument constructor is used.
     */
    private SharedDeviceViewHolder.ItemDelListener itemDelListener;

    /**
     * Switching between single and multi mode drops all selection state, both each item's selected
     * flag and the adapter's own marks. It then rebinds so every row shows or hides its choice
     * icon.
     */
    void setChoiceType(MyDeviceViewHolder.ChoiceType choiceType) {
        this.choiceType = choiceType;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        selectedCount = 0;
        checkStates.clear();
        notifyDataSetChanged();
    }

    private MyDeviceViewHolder.ChoiceType choiceType = MyDeviceViewHolder.ChoiceType.SINGLE;

    /**
     * Cap on how many rows a multi-choice click may mark; selectedCount is compared to it with ==,
     * so the count has to move in step with checkStates.
     */
    private static final int MAX_SELECTED_COUNT = 20;
    private int selectedCount = 0;
    /**
     * View type returned for every position: 1 selects the my-device layout and holder, any other
     * value the shared-device one.
     */
    private int type = 1;

    /**
     * Last state applied by selectAll, which flips it on each non-empty call.
     */
    private boolean selectAll = false;

    /**
     * Toggles between marking every row and clearing every mark. With 5 items, the first call
     * marks positions 0 to 4 and sets selectedCount to 5; the next call clears them and sets it to
     * 0. An empty list returns without flipping the flag.
     */
    void selectAll() {
        if (list.isEmpty()) {
            return;
        }
        checkStates.clear();
        selectAll = !selectAll;
        for (int i = 0; i < list.size(); i++) {
            checkStates.put(i, selectAll);
        }
        selectedCount = selectAll ? list.size() : 0;
        notifyDataSetChanged();
    }


    /**
     * Returns null, not an empty list, when there are no items; otherwise it returns the marked
     * items in list order, which may be an empty list.
     */
    List<ShareDevice> getSelected() {
        if (list.isEmpty()) {
            return null;
        }
        List<ShareDevice> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (checkStates.get(i, false)) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * @param type 0 已分享设备，1 我的设备
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * With this constructor the slide helper is created later in onAttachedToRecyclerView, and
     * holders receive a null delete listener.
     */
    ShareDeviceAdapter(Context context) {
        this.context = context;
    }

    ShareDeviceAdapter(Context context, RecyclerView recyclerView, SharedDeviceViewHolder.ItemDelListener itemDelListener) {
        this.context = context;
        this.mRecyclerView = recyclerView;
        // Registering the helper as an item touch listener lets it intercept swipes on rows;
        // onAttachedToRecyclerView removes it before re-adding, so it is not registered twice.
        itemSlideHelper = new ItemSlideHelper(mRecyclerView.getContext(), this);
        mRecyclerView.addOnItemTouchListener(itemSlideHelper);
        this.itemDelListener = itemDelListener;
    }

    void clearList() {
        list.clear();
        selectedCount = 0;
        checkStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page and notifies only the inserted range, so existing rows and their marks keep
     * their positions; a null page is ignored.
     */
    void addList(List<ShareDevice> addList) {
        if (addList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        int start = list.size();
        list.addAll(addList);
        notifyItemRangeInserted(start, addList.size());
    }

    public List<ShareDevice> getList() {
        return list;
    }

    /**
     * Replaces the backing list by reference and clears marks; a null argument leaves everything,
     * marks included, unchanged.
     */
    void setList(List<ShareDevice> list) {
        if (list == null) {
            return;
        }
        selectedCount = 0;
        checkStates.clear();
        this.list = list;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    void setOnItemChoiceClickListener(OnItemChoiceClickListener onItemChoiceClickListener) {
        this.onItemChoiceClickListener = onItemChoiceClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the adapter-wide type, so all rows share one layout, and both holder
        // kinds get the same delete listener. Inflating without a parent means the row root's own
        // layout attributes are not applied.
        if (viewType == 1) {
            View mView = LayoutInflater.from(context).inflate(R.layout.share_my_device_list_recycle_item, null);
            return new MyDeviceViewHolder(mView, itemDelListener);
        } else {
            View mView = LayoutInflater.from(context).inflate(R.layout.share_shared_device_list_recycle_item, null);
            return new SharedDeviceViewHolder(mView, itemDelListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isChecked;
        // The position is read here and captured by the click listeners below, so a click acts on
        // the position the row had when it was last bound.
        int adapterPosition = holder.getAdapterPosition();
        int viewType = getItemViewType(adapterPosition);
        if (viewType != 1) {
            SharedDeviceViewHolder sHolder = (SharedDeviceViewHolder) holder;
            isChecked = checkStates.get(adapterPosition, false);
            sHolder.ivChoice.setImageResource(isChecked ? R.mipmap.icon_select : R.mipmap.icon_select1);
            sHolder.setChoiceState(choiceType);
            sHolder.update(list.get(adapterPosition), adapterPosition == 0);
        } else {
            final MyDeviceViewHolder mHolder = (MyDeviceViewHolder) holder;
            isChecked = checkStates.get(adapterPosition, false);
            mHolder.ivChoice.setImageResource(isChecked ? R.mipmap.icon_select : R.mipmap.icon_select1);
            mHolder.setChoiceState(choiceType);
            mHolder.update(list.get(adapterPosition), adapterPosition == 0);
        }
        // Only my-device rows in multi mode toggle marks on click. Other rows report the click to
        // the item-click listener, and shared-device rows also flip their mark there without
        // changing selectedCount.
        if (getItemViewType(adapterPosition) == 1 && choiceType == MyDeviceViewHolder.ChoiceType.MULTI) {
            final MyDeviceViewHolder mHolder = (MyDeviceViewHolder) holder;
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice listener is called with the toggled value before the cap check
                    // below runs.
                    boolean originValue = checkStates.get(adapterPosition, false);
                    boolean checked = !originValue;
                    if (onItemChoiceClickListener != null) {
                        onItemChoiceClickListener.onItemChoiceClick(adapterPosition, checked);
                    }
                    if (checked) {
                        // Only a new mark is limited; unmarking always goes ahead. With
                        // selectedCount at 20, tapping an unmarked row shows the limit tip and
                        // returns before storing anything.
                        if (selectedCount == MAX_SELECTED_COUNT) {
                            LinkToast.makeText(v.getContext(), R.string.share_max_tip).show();
                            return;
                        }
                    }
                    checkStates.put(adapterPosition, checked);
                    // Updates just this row's icon instead of rebinding the whole list.
                    mHolder.ivChoice.setImageResource(checked ? R.mipmap.icon_select : R.mipmap.icon_select1);
                    if (checked) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterPosition);
                    }

                    if (holder instanceof SharedDeviceViewHolder) {
                        SharedDeviceViewHolder mHolder = (SharedDeviceViewHolder) holder;
                        boolean originValue = checkStates.get(adapterPosition, false);
                        boolean checked = !originValue;
                        checkStates.put(adapterPosition, checked);
                        mHolder.ivChoice.setImageResource(checked ? R.mipmap.icon_select : R.mipmap.icon_select1);
                    }
                }
            });
        }
        // A long press is offered only outside multi mode and when a listener is set; otherwise
        // any listener left from an earlier binding of this recycled view is cleared.
        if (onItemLongClickListener != null && choiceType != MyDeviceViewHolder.ChoiceType.MULTI) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(adapterPosition);
                    return true;
                }
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same value for every position; see the type field.
        return type;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(int position);
    }

    public interface OnItemChoiceClickListener {
        public void onItemChoiceClick(int position, boolean checked);
    }

    private void recover() {
        if (itemSlideHelper != null) {
            itemSlideHelper.recovery();
        }
    }

    /**
     * Moves the slide helper's touch listener onto whichever RecyclerView the adapter attaches to,
     * creating the helper first if the short constructor was used.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (itemSlideHelper == null) {
            itemSlideHelper = new ItemSlideHelper(recyclerView.getContext(), this);
        } else if (mRecyclerView != null) {
            mRecyclerView.removeOnItemTouchListener(itemSlideHelper);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnItemTouchListener(itemSlideHelper);
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The swipe range is the sum of the declared layout widths of the row's direct children
        // when the root is a LinearLayout, and 0 otherwise. These are raw LayoutParams values, so
        // a child sized MATCH_PARENT or WRAP_CONTENT adds its negative constant (-1 or -2) rather
        // than a pixel width.
        boolean isLinerView = holder.itemView instanceof LinearLayout;
        if (isLinerView) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            int range = 0;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                int width = viewGroup.getChildAt(i).getLayoutParams().width;
                range += width;
            }

            return range;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // This and findTargetView delegate to the most recently attached RecyclerView; the slide
        // helper uses them to map touches to rows.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

}
