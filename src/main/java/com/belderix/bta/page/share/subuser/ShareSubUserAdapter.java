/*
 * RecyclerView adapter for the shared-user list that mixes two row kinds: SubUser rows and an
 * AddShareUser row. getItemViewType picks the kind for each position from the item's class. The
 * adapter is also the ItemSlideHelper callback, supplying the touched child, its holder and how
 * far a row may slide. Row taps reach the DeleteListener given at construction; the activity turns
 * them into a removal confirmation.
 */
package com.belderix.bta.page.share.subuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.AddShareUser;
import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.share.R;
import com.belderix.bta.widget.dialog.scrollRecyclerView.ItemSlideHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareSubUserAdapter extends RecyclerView.Adapter implements ItemSlideHelper.Callback {
    private List list;
    private RecyclerView mRecyclerView;
    private ItemSlideHelper itemSlideHelper;
    private ShareSubUserViewHolder.DeleteListener deleteListener;
    private Context context;
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int SHARE_NORMAL_USER = 1;
    public static final int SHARE_ADD_USER = 2;

    private String iotId;

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Optional; when it is null, onBindViewHolder sets no long-click handler.
     */
    OnItemLongClickListener onItemLongClickListener;

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Adds one slide helper here; onAttachedToRecyclerView replaces it when the adapter is
     * attached.
     */
    ShareSubUserAdapter(Context context, String iotId, RecyclerView recyclerView, ShareSubUserViewHolder.DeleteListener deleteListener) {
        mRecyclerView = recyclerView;
        this.deleteListener = deleteListener;
        itemSlideHelper = new ItemSlideHelper(mRecyclerView.getContext(), this);
        mRecyclerView.addOnItemTouchListener(itemSlideHelper);
        this.context = context;
        this.iotId = iotId;
    }

    /**
     * Leaves the RecyclerView and slide helper unset until onAttachedToRecyclerView supplies them.
     * The delete listener stays null, so row taps do nothing.
     */
    public ShareSubUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * The previous list is cleared in place unless it is the same instance, so a different list
     * passed in earlier is emptied. A non-null argument is then kept by reference; null leaves an
     * empty list.
     */
    public void setList(List list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        if (this.list != list) {
            this.list.clear();
        }
        if (list != null) {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case SHARE_NORMAL_USER:
                View view1 = LayoutInflater.from(context).inflate(R.layout.share_sub_user_list_recycler_item, parent, false);
                return new ShareSubUserViewHolder(view1, deleteListener);
            case SHARE_ADD_USER:
                ILog.e("ShareSubUserAdapter", "size: " + list.size());
                View view = LayoutInflater.from(context).inflate(R.layout.share_add_share_user_list_recycler_item, null);
                ShareAddShareUserViewHolder viewHolder = new ShareAddShareUserViewHolder(view);
                // The divider shows only when the list holds more than one item at the moment the
                // holder is created. For example, size 3 shows it and size 1 hides it.
                viewHolder.setDivisionVisible(list.size() > 1 ? View.VISIBLE : View.GONE);
                return viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case SHARE_NORMAL_USER:
                SubUser user = (SubUser) list.get(position);
                ((ShareSubUserViewHolder) holder).update(user, position == 0);
                break;
            case SHARE_ADD_USER:
                AddShareUser shareUser = (AddShareUser) list.get(position);
                ((ShareAddShareUserViewHolder) holder).update(shareUser);
                break;
        }

        // The handler is set on every bind and reports the position captured at bind time.
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof SubUser) {
            return SHARE_NORMAL_USER;
        } else if (list.get(position) instanceof AddShareUser) {
            return SHARE_ADD_USER;
        }
        // Items that are neither SubUser nor AddShareUser are reported as the normal user type.
        return SHARE_NORMAL_USER;
    }

    @Override
    public int getItemCount() {
        // Before the first setList the list is null, so zero rows are reported.
        if (list == null) {
            return 0;
        }
        ILog.d("ShareSubUserAdapter", "getItemCount() - size: " + list.size());
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Removes the helper added by the constructor or an earlier attach, so one RecyclerView
        // never has two helpers handling the same touches.
        if (mRecyclerView != null && itemSlideHelper != null) {
            mRecyclerView.removeOnItemTouchListener(itemSlideHelper);
        }
        mRecyclerView = recyclerView;
        itemSlideHelper = new ItemSlideHelper(mRecyclerView.getContext(), this);
        recyclerView.addOnItemTouchListener(itemSlideHelper);
    }

    @Override
    public int getHorizontalRange(@NonNull RecyclerView.ViewHolder holder) {
        // The slide range is the sum of the children's layout widths. For example, children 120
        // and 80 px wide give 200. Rows whose root is not a LinearLayout get 0.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vGroup = (ViewGroup) holder.itemView;
            int w = 0;
            for (int i = 0; i < vGroup.getChildCount(); i++) {
                w += vGroup.getChildAt(i).getLayoutParams().width;
            }
            return w;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Both lookups use the RecyclerView from the most recent attach.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }
}
