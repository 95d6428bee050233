/*
 * Lists countdown records in a RecyclerView, each row showing a name and a live remaining-time
 * label. A row click opens CountdownActivity for editing, passing the device id, the whole list
 * and that record. A single Handler, created in the constructor on the constructing thread's
 * Looper, drives every row's CountdownRunnable. Each holder owns one runnable that bind() cancels,
 * reconfigures and reposts. Recycling removes that holder's callback, and detaching from the
 * RecyclerView clears everything queued on the handler.
 */
package com.belderix.bta.page.device.countdown.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.countdown.CountDown;
import com.belderix.bta.page.device.countdown.CountDownList;
import com.belderix.bta.page.device.countdown.view.CountdownActivity;
import com.belderix.bta.utils.Divided;

import java.util.ArrayList;
import java.util.List;

public class PropertyListAdapter extends RecyclerView.Adapter<PropertyListAdapter.ItemViewHolder> {

    public static final String TAG = "CountDownList";

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return create(parent);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        CountDown itemRecord = data.get(position);
        holder.bind(itemRecord);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a CountDownList is set, because the editor receives the
                // whole list.
                if (countDownList != null) {
                    CountdownActivity.edit(v.getContext(), iotId, countDownList, itemRecord);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Removing the callback stops the recycled holder's ticker from writing to its label while
        // the holder waits for reuse.
        handler.removeCallbacks(holder.countdownRunnable);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null token removes every pending runnable and message on this handler, which stops
        // all rows' tickers at once.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler;
    private CountDownList countDownList;
    private final String iotId;

    public void setCountDownList(CountDownList list) {
        this.countDownList = list;
        // A null list clears the rows and also stores null, which turns off row clicks.
        if (list != null) {
            setNewData(list.list);
        } else {
            setNewData(new ArrayList<CountDown>());
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<CountDown> getData() {
        return data;
    }

    public void setNewData(ArrayList<CountDown> list) {
        data.clear();
        // Copies the elements into data, so later changes to the passed list are not shown until
        // it is set again.
        data.addAll(list);
        notifyDataSetChanged();
    }

    private List<CountDown> data = new ArrayList<>();


    public PropertyListAdapter(String iotId, CountDownList countDownList) {
        this.handler = new Handler();
        this.iotId = iotId;
        this.countDownList = countDownList;
    }


    private ItemViewHolder create(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_device_countdown_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements Divided {

        private TextView property;
        private TextView time;
        private CountdownRunnable countdownRunnable;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            property = itemView.findViewById(R.id.tv_property);
            time = itemView.findViewById(R.id.tv_time);
            // Starts at 0 seconds, and bind() sets the real values before anything is posted.
            countdownRunnable = new CountdownRunnable(handler, time, 0);
        }

        private void bind(CountDown itemRecord) {
            property.setText(itemRecord.name);
            // Cancels the pending tick first so a reused holder never runs two post chains or
            // shows the previous record's time.
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable.holder = time;
            countdownRunnable.powerSwitch = itemRecord.currentSwitch();
            // Only records with isRunning == 1 count down. A stopped record gets 0, so its label
            // is cleared and nothing is posted.
            countdownRunnable.secondUntilFinished = itemRecord.isRunning == 1 ? itemRecord.currentTimeLeft() : 0;
            if (countdownRunnable.secondUntilFinished > 0) {
                // The first tick comes after 100 ms, and CountdownRunnable then reposts itself
                // every second.
                handler.postDelayed(countdownRunnable, 100);
            } else {
                time.setText("");
            }
        }
    }
}
