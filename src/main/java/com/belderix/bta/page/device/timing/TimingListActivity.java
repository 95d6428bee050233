/*
 * Lists a device group's local timers, shows only slots whose valid flag is 1, and forwards add,
 * edit, delete and enable-toggle actions to a TimingListPresenter. Rows come from LocalTimingApi's
 * shared localTimerData, and the screen closes at once if that data is absent. The adapter is
 * rebuilt whenever the API reports a property update. Rows are refreshed when a child screen
 * returns RESULT_OK. Adding is refused with a toast once the timer count reaches the API's
 * maximum.
 */
package com.belderix.bta.page.device.timing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class TimingListActivity extends BaseActivity implements TimingListContract.View {

    MxUINavigationBar navigationBar;
    RecyclerView recyclerView;
    TimerListAdapter adapter;
    TimingListContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without loaded timer data there is nothing to list. The return skips layout and
        // presenter setup for an activity that is already finishing.
        if (LocalTimingApi.getInstance().localTimerData == null) {
            finish();
            return;
        }
        // groupId stays null when the intent has no data URI or no groupId parameter. The
        // presenter then leaves groupId out of the URLs it builds.
        String groupId = null;
        if (getIntent().getData() != null) {
            groupId = getIntent().getData().getQueryParameter("groupId");
        }
        Log.d("TimingListActivity", "groupId:" + groupId);
        presenter = new TimingListPresenter(TimingListActivity.this, groupId);
        initView();
        // The listener is stored on the singleton, so it has to be cleared in onDestroy. Otherwise
        // updates would keep calling initData on a destroyed activity.
        LocalTimingApi.getInstance().setPropertyUpdateListener(new LocalTimingApi.PropertyUpdateListener() {
            @Override
            public void onPropertyUpdate() {
                initData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalTimingApi.getInstance().setPropertyUpdateListener(null);
    }

    @Override
    public void initView() {
        setContentView(R.layout.device_timing_list);
        setAppBarColorWhite();
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(
                ContextCompat.getDrawable(this, R.drawable.device_timing_property_add),
                new MxUIBarItem.Action() {
                    @Override
                    public void invoke(View view) {
                        LocalTimingApi api = LocalTimingApi.getInstance();
                        // The limit is checked here, before the create page opens. For example,
                        // with a maximum of 5 and 5 timers, the tip is formatted with 5 and shown
                        // centered, and nothing opens.
                        if (api.getLocalTimerSize() >= api.getLocalTimerMaxSize()) {
                            String str = String.format(getString(R.string.device_timing_count_limit_tip),
                                    api.getLocalTimerMaxSize());
                            LinkToast.makeText(TimingListActivity.this, str)
                                    .setGravity(Gravity.CENTER).show();
                            return;
                        }
                        presenter.addTimer(TimingListActivity.this);
                    }
                }));
        // Must run after recyclerView is found, because initData sets the adapter on it.
        initData();
    }

    /**
     * Each call builds a fresh adapter from filterData and attaches all three listeners again. The
     * positions these listeners receive are indexes into the filtered list, not into the full
     * items list.
     */
    void initData() {
        List<LocalTimerData.LocalTimer> data = filterData();
        adapter = new TimerListAdapter(data);
        adapter.setOnItemClickListener(new TimerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row position is passed to the presenter, which sends it as editIdx in the
                // create page URL.
                presenter.editTimer(TimingListActivity.this, position);
            }

        });
        adapter.setOnItemLongClickListener(new TimerListAdapter.OnItemLongClickListner() {
            @Override
            public void onItemLongClick(int pos) {
                String title = getResources().getString(R.string.device_delete_timing);
                String cancelStr = getResources().getString(R.string.home_cancel);
                String delStr = getResources().getString(R.string.home_delete);
                String desc = getResources().getString(R.string.device_delete_timing_tip);
                new MxAlertDialog.Builder(TimingListActivity.this)
                    .setTitle(title)
                    .setMessage(desc)
                    .setNegativeButton(cancelStr, new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(delStr, new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            // Deletion happens only from the positive button. pos is the
                            // filtered-list position captured when the long press happened.
                            presenter.delTimer(pos);
                            dialog.dismiss();
                        }
                    }).create().show();
            }
        });
        adapter.setOnItemTriggerListener(new TimerListAdapter.OnItemTriggerListener() {
            @Override
            public void onItemTrigger(int position) {
                presenter.triggerTimer(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns a new list on each call, so the adapter can clear and refill its own copy. For
     * example, items with valid flags 1, 0, 1 give two rows, at positions 0 and 1. With no data
     * the result is an empty list.
     */
    List<LocalTimerData.LocalTimer> filterData() {
        List<LocalTimerData.LocalTimer> targetData = new ArrayList<>();
        if (LocalTimingApi.getInstance().localTimerData == null) {
            return targetData;
        }
        for (LocalTimerData.LocalTimer timer : LocalTimingApi.getInstance().localTimerData.items) {
            if (timer.valid == 1) {
                targetData.add(timer);
            }
        }
        return targetData;
    }

    @Override
    public void updateTimerData() {
        List<LocalTimerData.LocalTimer> data = filterData();
        // The adapter's existing list is refilled in place rather than replaced with a new
        // adapter.
        adapter.setData(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. requestCode is not checked, so both the add (1) and edit
        // (2) pages trigger a refresh on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        updateTimerData();
    }

    /**
     * Binds filtered timers to rows and reports clicks, long presses and enable-toggle taps by
     * adapter position.
     */
    static class TimerListAdapter extends RecyclerView.Adapter<TimerViewHolder> {


        interface OnItemClickListener {
            void onItemClick(int position);
        }

        interface OnItemLongClickListner {
            void onItemLongClick(int position);
        }

        interface OnItemTriggerListener {
            void onItemTrigger(int position);
        }

        OnItemClickListener listener;
        OnItemLongClickListner longClickListner;
        OnItemTriggerListener triggerListener;

        /**
         * Owned by the adapter after construction. setData clears and refills it in place.
         */
        List<LocalTimerData.LocalTimer> list;

        TimerListAdapter(List<LocalTimerData.LocalTimer> list) {
            this.list = list;
        }

        void setData(List<LocalTimerData.LocalTimer> newData) {
            // Clearing and then adding all replaces the contents. notifyDataSetChanged then
            // redraws every row.
            this.list.clear();
            this.list.addAll(newData);
            notifyDataSetChanged();
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        void setOnItemLongClickListener(OnItemLongClickListner longClickListner) {
            this.longClickListner = longClickListner;
        }

        void setOnItemTriggerListener(OnItemTriggerListener triggerListener) {
            this.triggerListener = triggerListener;
        }

        @NonNull
        @Override
        public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The listeners are read from the fields at click time, and the position comes from
            // getLayoutPosition at that moment. Listeners set later and rows that have moved are
            // therefore still handled correctly.
            final TimerViewHolder viewHolder = new TimerViewHolder(inflater.inflate(R.layout.device_timing_list_item, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(viewHolder.getLayoutPosition());
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListner != null) {
                        longClickListner.onItemLongClick(viewHolder.getLayoutPosition());
                        // Returning true consumes the long press so the normal click does not also
                        // fire. Returning false when no listener is set lets the view handle it
                        // normally.
                        return true;
                    }
                    return false;
                }
            });
            viewHolder.triggerLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (triggerListener != null) {
                        triggerListener.onItemTrigger(viewHolder.getLayoutPosition());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull TimerViewHolder holder, int position) {
            LocalTimerData.LocalTimer timer = list.get(position);
            // The timer string is split on spaces, and only a five-field value supplies its last
            // field as the week. For example, a last field of 6,7 gives weekStr 6,7. Any other
            // field count falls back to "*".
            String time = LocalTimingApi.getInstance().convertTime(timer.timer);
            String[] splitStr = timer.timer.split(" ");
            String weekStr = "*";
            if (splitStr.length == 5) {
                weekStr = splitStr[4];
            }
            String repeatName = LocalTimingApi.getInstance().convertRepeatValue2Name(holder.itemView.getContext(), weekStr);
            // The separating space is added only when both parts are non-empty, so the text never
            // starts with a stray space.
            if (!TextUtils.isEmpty(repeatName) && !TextUtils.isEmpty(time)) {
                repeatName = " " + repeatName;
            }
            holder.timeTv.setText(time + repeatName);
            String desc = LocalTimingApi.getInstance().convertProperty(timer);
            holder.propertyTv.setText(desc);
            // Only enable == 1 shows the enabled icon. Any other value shows the disabled one.
            if (timer.enable == 1) {
                holder.triggerBtn.setImageResource(R.drawable.device_timing_enable);
            } else {
                holder.triggerBtn.setImageResource(R.drawable.device_timing_disable);
            }
            Log.d("TimingListAct", position + "-->> " + timer.enable);
            // Both branches set visibility because holders are recycled. A holder reused from the
            // last row would otherwise keep its divider hidden.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return list == null ? 0 : list.size();
        }

    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    static class TimerViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        TextView propertyTv;
        ImageView triggerBtn;
        View triggerLy;
        View divider;

        TimerViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time);
            propertyTv = itemView.findViewById(R.id.property);
            triggerBtn = itemView.findViewById(R.id.trigger);
            triggerLy = itemView.findViewById(R.id.trigger_ly);
            divider = itemView.findViewById(R.id.divider);
        }

    }


}
