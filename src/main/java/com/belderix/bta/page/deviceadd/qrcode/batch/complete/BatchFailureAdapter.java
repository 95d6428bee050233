/*
 * Shows BatchFailureData entries in a RecyclerView with two layouts: an entry of type 1 uses the
 * header layout, any other type the item layout. Each holder binds itself from the shared list by
 * position. Only item rows report clicks through FailureItemClickListener, passing their position.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.complete;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.add.qrcode.R;

import java.util.List;

public class BatchFailureAdapter extends RecyclerView.Adapter<BatchFailureAdapter.ViewHolder> {
    /**
     * Stores the caller's list reference, not a copy; setList makes no notify call, so the list
     * should be set before the adapter is attached.
     */
    private List<BatchFailureData> list;
    private FailureItemClickListener failureItemClickListener;

    public BatchFailureAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType, where 1 marks the header entry.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.devcie_add_sdk_batch_failure_item_header_layout, parent, false);

            return new HeadlerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_add_sdk_batch_failure_item_layout, parent, false);

            return new ItemViewHolder(view);
        }

    }

    public void setFailureItemClickListener(FailureItemClickListener failureItemClickListener) {
        this.failureItemClickListener = failureItemClickListener;
    }

    public void setList(List<BatchFailureData> list) {
        this.list = list;
    }


    @Override
    public void onBindViewHolder(BatchFailureAdapter.ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so getItemViewType is never asked for a position on a null
        // list.
        if (list != null) {
            return list.size();
        }
        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getType() == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Lets onBindViewHolder forward to whichever subclass was created for the row's view type.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBindViewHolder(final int position);
    }

    public class HeadlerViewHolder extends ViewHolder {
        private TextView failureCountTv;
        private TextView deviceCountTv;

        public HeadlerViewHolder(View itemView) {
            super(itemView);
            failureCountTv = itemView.findViewById(R.id.batch_failure_count_tv);
            deviceCountTv = itemView.findViewById(R.id.batch_failure_device_count_tv);
        }

        @Override
        protected void onBindViewHolder(int position) {
            // Shows the header's failure text and its "success/total" ratio, which are stored in
            // the name and mac fields.
            failureCountTv.setText(list.get(position).getDviceName());
            deviceCountTv.setText(list.get(position).getMac());
        }


    }

    public class ItemViewHolder extends ViewHolder {
        private TextView deviceNameTv;
        private TextView deviceMacTv;

        public ItemViewHolder(View view) {
            super(view);
            deviceNameTv = view.findViewById(R.id.tv_dn);
            deviceMacTv = view.findViewById(R.id.tv_mac);
        }

        @Override
        protected void onBindViewHolder(int position) {
            // The literal string "null" counts as a missing name too. In that case only the device
            // name is shown and the second line is hidden.
            if (TextUtils.isEmpty(list.get(position).getName()) || "null".equals(list.get(position).getName())) {
                deviceNameTv.setText(list.get(position).getDviceName());
                deviceMacTv.setVisibility(View.GONE);

            } else {
                deviceNameTv.setText(list.get(position).getName());
                deviceMacTv.setText(list.get(position).getDviceName());
                deviceMacTv.setVisibility(View.VISIBLE);
            }
            // The listener captures the position from the last bind, so a click reports where the
            // row was when it was last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is read at click time, so one set after binding still
                    // receives clicks.
                    if (failureItemClickListener != null) {
                        failureItemClickListener.onItemClick(position);
                    }
                }
            });


        }
    }

    public interface FailureItemClickListener {
        void onItemClick(int pos);

    }

}
