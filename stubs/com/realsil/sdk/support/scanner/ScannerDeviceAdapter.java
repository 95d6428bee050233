/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.scanner) ScannerDeviceAdapter:
 * the scanned-device list (name and address per row); a tap reports the device.
 */
package com.realsil.sdk.support.scanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;

import java.util.ArrayList;

public class ScannerDeviceAdapter extends RecyclerView.Adapter<ScannerDeviceAdapter.ViewHolder> {
    private final Context context;
    private final OnAdapterListener listener;
    private ArrayList<ExtendedBluetoothDevice> entities = new ArrayList<>();

    public interface OnAdapterListener {
        void onItemClick(ExtendedBluetoothDevice device);

        void onDataSetChanged();
    }

    public ScannerDeviceAdapter(Context context, OnAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setEntityList(ArrayList<ExtendedBluetoothDevice> list) {
        entities = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataSetChanged();
        }
    }

    public void appendEntity(ExtendedBluetoothDevice device) {
        if (device != null && !entities.contains(device)) {
            entities.add(device);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExtendedBluetoothDevice device = entities.get(position);
        holder.name.setText(TextUtils.isEmpty(device.getName()) ? "Unknown device" : device.getName());
        holder.address.setText(device.getAddress());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        ViewHolder(LinearLayout row) {
            super(row);
            name = new TextView(row.getContext());
            address = new TextView(row.getContext());
            row.addView(name);
            row.addView(address);
            row.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position >= 0 && position < entities.size()) {
                    listener.onItemClick(entities.get(position));
                }
            });
        }
    }
}
