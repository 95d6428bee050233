/*
 * Shows a single-choice list of strings, taken from a SparseArray, in a RecyclerView and puts a
 * check drawable on the chosen row. The constructor copies the non-null values in index order and
 * sets checkedPosition from defaultChecked. A row click updates checkedPosition and redraws every
 * row, so callers read that public field to get the current choice.
 */
package com.belderix.bta.page.device.countdown.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.Divided;

import java.util.ArrayList;
import java.util.List;

public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.PropertyViewHolder> {
    private List<String> keys = new ArrayList<>();
    /**
     * -1 means no row is checked.
     */
    public int checkedPosition = -1;


    public PropertyAdapter(SparseArray<String> sparseArray, int defaultChecked) {

        // A null or empty array leaves keys as the empty list, so the adapter shows no rows.
        if (null != sparseArray && sparseArray.size() > 0) {
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < sparseArray.size(); i++) {
                String key = sparseArray.valueAt(i);
                // defaultChecked is compared with the SparseArray index, not its integer key. A
                // value outside 0..size-1 leaves checkedPosition at -1.
                if (i == defaultChecked) {
                    checkedPosition = i;
                }
                if (key != null) {
                    keys.add(key);
                }
            }
            this.keys = keys;
        }

    }

    @Override
    public PropertyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PropertyViewHolder holder, int position) {
        // The holder's current adapter position replaces the bind argument, so the lookup and the
        // checked comparison use the row's position as the adapter now sees it.
        position = holder.getAdapterPosition();
        holder.bind(keys.get(position), position == checkedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedPosition != holder.getAdapterPosition()) {
                    checkedPosition = holder.getAdapterPosition();
                    // A full refresh is needed so the row that was checked before also loses its
                    // check drawable.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }


    public PropertyViewHolder create(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_countdown_property_list_item, parent, false);
        return new PropertyViewHolder(view);
    }

    class PropertyViewHolder extends RecyclerView.ViewHolder implements Divided {
        private TextView textView;

        PropertyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_property);
        }

        void bind(String name, boolean isSelected) {
            textView.setText(name);
            // The check icon goes in the right-hand compound-drawable slot, and clearing all four
            // slots removes it when the row is unselected.
            if (isSelected) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.countdown_ic_check, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
