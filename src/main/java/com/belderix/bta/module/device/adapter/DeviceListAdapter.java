/*
 * Displays DeviceData entries with letter section headers. Each row shows a name and image. The
 * first row for a given first letter of sortLetters shows a label with that row's sortLetters and
 * hides its top divider, while the other rows hide the label and show the divider. Section lookup
 * is a linear scan on each bind. Taps go to one registered listener with the entry and its current
 * position.
 */
package com.belderix.bta.module.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.module.utils.ImageHelper;
import com.belderix.bta.page.device.add.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder> {
    private static final boolean DEBUG = false;
    private List<DeviceData> mData;
    private OnItemClickListener listener;

    public DeviceListAdapter() {
        this.mData = new ArrayList<>();
    }

    /**
     * Replaces the whole list; the incoming order decides where section labels fall, since no
     * sorting happens here.
     */
    public void addDevice(List<DeviceData> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();

    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_device_list_item, parent, false);
        return new DeviceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, int position) {
        // Example with sortLetters "A","a","B": position 1 gives section 'a', and the scan matches
        // index 0 ignoring case, so 0 ≠ 1 and row 1 shows a divider, while row 2 matches itself
        // and gets the label "B". If rows with one letter are not adjacent, only the first of them
        // gets a label.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.tvLabel.setVisibility(View.VISIBLE);
            // The label shows the full sortLetters string, not just its first character.
            holder.tvLabel.setText(mData.get(position).sortLetters);
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.tvLabel.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        holder.bindData(mData.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at click time, so a row that was rebound or moved since binding
                // reports where it is now.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION || current >= mData.size()) {
                    return;
                }
                listener.onItemClick(mData.get(current), current);
            }
        });
    }

    /**
     * Returns the first character's code with its case unchanged, or 0 when sortLetters is empty;
     * getPositionForSection does the case folding.
     */
    public int getSectionForPosition(int position) {
        return mData.get(position).sortLetters.length() > 0 ? mData.get(position).sortLetters.charAt(0) : 0;
    }

    /**
     * Scans in order and returns the first index whose upper-cased first letter equals the
     * upper-cased sectionIndex, or -1 if there is none. Empty sortLetters never match, so rows with an empty
     * sortLetters never get a label.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).sortLetters.length() > 0
                    && mData.get(i).sortLetters.toUpperCase().charAt(0) == Character.toUpperCase(sectionIndex)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    class DeviceListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private View viewLine;
        private TextView tvName;
        private ImageView ivLogo;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            viewLine = itemView.findViewById(R.id.view_item_top_line);
        }

        public void bindData(DeviceData data) {
            tvName.setText(data.name);
            ImageHelper.showDeviceImage(ivLogo, data.image);
        }

    }

    public interface OnItemClickListener {

        void onItemClick(DeviceData deviceData, int position);
    }
}
