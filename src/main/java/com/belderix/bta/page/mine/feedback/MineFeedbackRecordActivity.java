/*
 * Lists feedback records in a RecyclerView and opens the reply thread for the one tapped. onCreate
 * builds the views, then initData wires the back action and the adapter and requests the records
 * from MXIlopHelper. On success the adapter's list is replaced and an empty message goes through
 * commonHandler, whose handleMessage callback redraws the list. A tap resets that record's unread
 * count in memory, redraws, and starts MineFeedbackReplyActivity with the record's id under the
 * key "feedbackId", which is the key the reply screen reads.
 */
package com.belderix.bta.page.mine.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.MineConstants;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MineFeedbackRecordActivity extends BaseActivity implements CommonHandler.MessageHandler {
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private MxUINavigationBar navigationBar;
    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_recycler_view_activity);
        initAppBar();
        initView();
        initData();
        commonHandler = new CommonHandler(this);
    }

    /**
     * Every message redraws the whole list whatever its content; in this class the only sender is
     * the success callback of the record request.
     */
    @Override
    public void handleMessage(Message msg) {
        myListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        navigationBar.setTitle("反馈记录");
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View target) {
                finish();
            }
        });
        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // getData returns the adapter's own list, so this edit changes the very object
                // onBindViewHolder reads, and the badge clears at once on the following redraw.
                FeedbackDetail feedbackDetail = myListAdapter.getData().get(position);
                feedbackDetail.setUnread_count(0);
                myListAdapter.notifyDataSetChanged();
                Intent intent = new Intent(MineFeedbackRecordActivity.this, MineFeedbackReplyActivity.class);
                intent.putExtra("feedbackId",
                        feedbackDetail.getFeedback_id()
                );

                startActivity(intent);
            }
        });
        recyclerView.setAdapter(myListAdapter);
        // Arguments 1 and 100 are passed as given; on failure nothing happens, so the list keeps
        // whatever it showed before, which is empty on first load.
        MXIlopHelper.INSTANCE.findFeedback(1, 100, new ApiDataCallBack<List<FeedbackDetail>>() {
            @Override
            public void onSuccess(List<FeedbackDetail> data) {
                myListAdapter.setData(data);
                commonHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<FeedbackDetail> list;
        interface OnItemClickListener {
            void onItemClick(int position);
        }

        OnItemClickListener listener;

        List<FeedbackDetail> getData() {
            return list;
        }

        /**
         * Copies the items into a list the adapter owns, created on first use, so the caller's
         * list can change later without affecting rows; a null argument throws from addAll, and
         * nothing is redrawn until the caller notifies.
         */
        void setData(List<FeedbackDetail> list) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }
            this.list.clear();
            this.list.addAll(list);
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = new MyViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_list_item, parent, false)
            );
            // The listener is attached once per holder and reads getLayoutPosition at click time,
            // because a recycled holder is rebound to different rows and a position captured here
            // would go stale.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(viewHolder.getLayoutPosition());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            // The list stays null until the first setData, so the view shows zero rows until data
            // arrives.
            if (list == null) return 0;
            return list.size();
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvItemTitle);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvDate = itemView.findViewById(R.id.tv_date);
        }

        private TextView tvDate;

        /**
         * The title comes from MineConstants.getFeedbackTypeDes for the record's type, while
         * content and date come from the model's formatted accessors.
         */
        public void bind(FeedbackDetail feedbackDetail) {
            tvContent.setText(feedbackDetail.contentImpl());
            String feedbackTypeDes = MineConstants.getFeedbackTypeDes(feedbackDetail.getType());
            if (TextUtils.isEmpty(feedbackDetail.getProduct_name())) {
                tvTitle.setText(feedbackTypeDes);
            } else {
                tvTitle.setText(feedbackTypeDes);
            }
            tvDate.setText(feedbackDetail.dateImpl());
        }
    }
}
