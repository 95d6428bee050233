/*
 * Shows name/value items as rows, each with a name, a check mark shown when the item is checked,
 * and a divider hidden on the last row. A row tap reports the view and its layout position to the
 * listener set on the adapter. The adapter keeps a reference to the caller's list instead of
 * copying it.
 */
package com.belderix.bta.page.device.timing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;

import java.util.List;

class TextCheckAdapter extends RecyclerView.Adapter<TextCheckAdapter.TextCheckViewHolder> {

    List<TimingCreateMode.NameValueItem> listData;
    OnItemClickListener listener;

    TextCheckAdapter(List<TimingCreateMode.NameValueItem> listData) {
        this.listData = listData;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TextCheckViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_timing_property_spec, viewGroup,false);
        TextCheckViewHolder holder = new TextCheckViewHolder(view);
        // The click handler is attached once per holder and reads the position at click time, so
        // recycled rows report their current position; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TextCheckViewHolder holder, int i) {
        TimingCreateMode.NameValueItem item = listData.get(i);
        holder.name.setText(item.name);
        holder.checkIv.setVisibility(item.isCheck ? View.VISIBLE : View.GONE);
        // The divider is set in both branches because holders are recycled between the last row
        // and the others.
        if(i == getItemCount() - 1) {
            holder.divier.setVisibility(View.GONE);
        }else {
            holder.divier.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return listData == null ? 0 : listData.size();
    }

    static class TextCheckViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView checkIv;
        View divier;

        public TextCheckViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.spec_name);
            checkIv = itemView.findViewById(R.id.spec_check);
            divier = itemView.findViewById(R.id.spec_divier);
        }
    }
}
