/*
 * Lists feedback categories and routes each one to the add-feedback screen, a call dialog, or the
 * feedback history. initData builds the adapter and requests the account's bound devices. The
 * response becomes a list of FeedbackCategoryBean rows: fixed sale and app entries, then a device
 * header followed by the devices. The network callbacks post to commonHandler, whose handleMessage
 * refreshes the adapter. A row tap sets the productKey and productName fields before goAddFeedback
 * copies them into the extras that MineAddFeedbackActivity reads. Each onResume re-queries the
 * unread count to show or hide the unread marker.
 */
package com.belderix.bta.page.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.bean.FeedbackCategoryBean;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackUnread;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

public class MineFeedbackActivity extends BaseActivity implements CommonHandler.MessageHandler {

    /**
     * View type for header rows. getItemViewType returns a bean's type, so rows with this value
     * become TitleViewHolder with no click listener. Every other value gets a clickable
     * FeedbackViewHolder.
     */
    private static final int FEEDBACK_TITLE = 1;
    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private CommonHandler commonHandler;
    private MyListAdapter myListAdapter;
    private View feedbackUnreadView;
    /**
     * Shared by the tap handler and goAddFeedback. They must hold the right values before
     * goAddFeedback runs, because it reads these fields instead of taking them as arguments.
     */
    private String productKey, productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_recycler_view_activity);
        initAppBar();
        initView();
        initData();
        // Created after initData has sent the request. Both network callbacks reach handleMessage
        // through this handler to refresh the list.
        commonHandler = new CommonHandler(this);
    }


    /**
     * The message content is ignored. Any message triggers a full notifyDataSetChanged over
     * whatever rows setData last stored.
     */
    @Override
    public void handleMessage(Message msg) {
        myListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        feedbackUnreadView = findViewById(R.id.feedback_notify_point_imageview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    private void initData() {
        navigationBar.setTitle(R.string.feedback_user_feedback_1);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        // Toolbar button that opens the feedback history screen.
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getResources().getDrawable(R.mipmap.icon_feedback_history, getTheme()), view -> {
            Intent intent = new Intent(this, MineFeedbackRecordActivity.class);
            startActivity(intent);
        }));
        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Routing depends only on productKey. "app" clears the product fields so values
                // from an earlier device tap do not leak into the intent, and it uses feedType 2.
                // "sale" opens the call dialog without leaving the screen. Any other key is
                // treated as a device row, which sends its key and name with feedType 1. Header
                // rows never reach this handler because they have no click listener.
                FeedbackCategoryBean feedbackCategoryBean = myListAdapter.getData().get(position);
                if ("app".equals(feedbackCategoryBean.getProductKey())) {
                    productKey = "";
                    productName = "";
                    goAddFeedback(getString(R.string.page_me_app_feedback), 2);
                } else if ("sale".equals(feedbackCategoryBean.getProductKey())) {
                    callTelPhone();
                } else {
                    productKey = feedbackCategoryBean.getProductKey();
                    productName = feedbackCategoryBean.getProductName();
                    goAddFeedback(getString(R.string.page_me_device_issue), 1);
                }
            }
        });
        recyclerView.setAdapter(myListAdapter);
        // Requests only the first page, holding at most 50 bindings; devices beyond that page are
        // not listed.
        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", new HashMap<String, Object>() {{
            put("pageNo", 1);
            put("pageSize", 50);
        }}, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonResponse = (JSONObject) data;
                JSONArray dev_item_json = jsonResponse.getJSONArray("data");
                List<FeedbackCategoryBean> list = new ArrayList<>();
                // fastjson maps each JSON entry's keys onto FeedbackCategoryBean fields; the type
                // of these device rows comes from that mapping as well.
                List<FeedbackCategoryBean> devItems = JSONObject.parseArray(dev_item_json.toJSONString(), FeedbackCategoryBean.class);
                FeedbackCategoryBean appSale = new FeedbackCategoryBean();
                appSale.setProductName(getString(R.string.page_me_app_sale));
                appSale.setProductKey("sale");
                // On success the rows are ordered sale, then app, then a header with key "device"
                // followed by the devices, but only when at least one device came back. For
                // example, two devices give five rows, while none gives just two.
                list.add(appSale);
                FeedbackCategoryBean appFeedback = new FeedbackCategoryBean();
                appFeedback.setProductName(getString(R.string.page_me_app_feedback));
                appFeedback.setProductKey("app");
                list.add(appFeedback);
                if (devItems.size() > 0) {
                    FeedbackCategoryBean deviceCategoryBean = new FeedbackCategoryBean();
                    deviceCategoryBean.setTitle(getString(R.string.page_me_device_issue));
                    deviceCategoryBean.setType(FEEDBACK_TITLE);
                    deviceCategoryBean.setProductKey("device");

                    list.add(deviceCategoryBean);
                    for (FeedbackCategoryBean item : devItems
                    ) {
                        // Skips an item already present according to FeedbackCategoryBean.equals.
                        // Each check scans the whole list.
                        if (!list.contains(item)) {
                            list.add(item);
                        }
                    }
                }
                myListAdapter.setData(list);
                commonHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // The fallback list has an "other" header followed by the app feedback row. There
                // is no sale row, so the call dialog cannot be reached from this list.
                List<FeedbackCategoryBean> list = new ArrayList<>();
                FeedbackCategoryBean otherIssue = new FeedbackCategoryBean();
                otherIssue.setTitle(getString(R.string.page_me_other));
                otherIssue.setType(FEEDBACK_TITLE);
                list.add(otherIssue);
                FeedbackCategoryBean appFeedback = new FeedbackCategoryBean();
                appFeedback.setProductName(getString(R.string.page_me_app_feedback));
                appFeedback.setProductKey("app");
                list.add(appFeedback);
                myListAdapter.setData(list);
                commonHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the history or add screens refreshes the marker.
        questFeedbackNotify();
    }

    public void questFeedbackNotify() {
        // ioToMain runs the request off the main thread and delivers onFinish on it, which this
        // code needs because onFinish changes view visibility.
        HttpHelper.INSTANCE.getService().checkFeedbackUnread()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<FeedbackUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<FeedbackUnread> feedbackUnreadMXBaseBean) {
                        super.onFinish(feedbackUnreadMXBaseBean);
                        // The marker is shown only when the code is 0 and the count is above 0;
                        // any other code hides it.
                        if (0 == feedbackUnreadMXBaseBean.getCode()) {
                            FeedbackUnread feedbackUnread = feedbackUnreadMXBaseBean.getData();
                            if (feedbackUnread.getCount() > 0) {
                                feedbackUnreadView.setVisibility(View.VISIBLE);
                            } else {
                                feedbackUnreadView.setVisibility(View.GONE);
                            }
                        } else {
                            feedbackUnreadView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Bottom sheet offering a device issue (feedType 1), app feedback (2), or other (0). Each item
     * dismisses the sheet, then opens the add screen with the tapped item's text as the title and
     * whatever productKey and productName currently hold.
     */
    private void deviceShow() {
        Context context = AApplication.getInstance();
        int itemTextColor = ContextCompat.getColor(context, R.color.white);
        new MxBottomDialog.Builder(this)
                .setTitle(getString(R.string.page_me_select_issue_type))
                .addItem(getString(R.string.page_me_device_issue), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 1);
                    }
                })
                .addItem(getString(R.string.page_me_app_feedback), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 2);
                    }
                })
                .addItem(getString(R.string.page_me_other), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(this, R.color.theme_main_color)).create().show();
    }

    /**
     * Same pattern as deviceShow, but with malfunction (feedType 3), feature suggestion (4), and
     * other issue (0).
     */
    private void appShow() {
        Context context = AApplication.getInstance();
        int itemTextColor = ContextCompat.getColor(context, R.color.white);
        new MxBottomDialog.Builder(this)
                .setTitle(getString(R.string.page_me_select_issue_type))
                .addItem(getString(R.string.page_me_feedback_malfunction), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 3);
                    }
                })
                .addItem(getString(R.string.page_me_feature_suggestion), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 4);
                    }
                })
                .addItem(getString(R.string.page_me_other_issue), itemTextColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        dialog.dismiss();
                        goAddFeedback(item, 0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(this, R.color.white)).create().show();
    }

    /**
     * Single-item sheet whose item calls callPhone with the fixed number shown in its label; only
     * the negative button dismisses the sheet.
     */
    private void callTelPhone() {
        Context context = AApplication.getInstance();
        int itemTextColor = ContextCompat.getColor(context, R.color.theme_main_color);
        new MxBottomDialog.Builder(this)
                .setTitle("")
                .addItem("呼叫" + "400-0000-000", itemTextColor, (dialog, item, position) -> callPhone("400-0000-000"))
                .setNegativeButton(getResources().getString(R.string.component_cancel), dialog -> dialog.dismiss())
                .setNegativeButtonColor(ContextCompat.getColor(this, R.color.white)).create().show();
    }

    /**
     * These extra keys must match the ones MineAddFeedbackActivity.initData reads. Null product
     * fields travel as null extras and are read back as null.
     */
    private void goAddFeedback(String title, int feedType) {
        Intent intent = new Intent(this, MineAddFeedbackActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("feedType", feedType);
        intent.putExtra("productKey", productKey);
        intent.putExtra("productName", productName);
        startActivity(intent);
    }

    /**
     * Header row; it binds the bean's title, not its productName.
     */
    static class TitleViewHolder extends MyViewHolder {
        TextView tvItemTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tvItemTitle);
        }

        @Override
        public void onBindViewHolder(int position, FeedbackCategoryBean bean) {
            tvItemTitle.setText(bean.getTitle());
        }
    }

    /**
     * Clickable category row that shows productName.
     */
    static class FeedbackViewHolder extends MyViewHolder {
        TextView tvName;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onBindViewHolder(int position, FeedbackCategoryBean bean) {
            tvName.setText(bean.getProductName());
        }
    }

    /**
     * Lets the adapter bind every row through one abstract call, with each subclass choosing which
     * bean field to display.
     */
    abstract static class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(int position, FeedbackCategoryBean bean);
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Null until the first setData call. getItemCount treats null as empty, so the adapter can
         * be attached before any data arrives.
         */
        List<FeedbackCategoryBean> list;
        OnItemClickListener listener;

        List<FeedbackCategoryBean> getData() {
            return list;
        }

        /**
         * Copies the rows into its own list rather than keeping the caller's reference. It does
         * not notify observers; the caller triggers that through handleMessage.
         */
        void setData(List<FeedbackCategoryBean> list) {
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
            MyViewHolder viewHolder;
            if (FEEDBACK_TITLE == viewType) {
                viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_list_item_1, parent, false));
            } else {
                viewHolder = new FeedbackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_1, parent, false));
                // Registered once per created holder. getLayoutPosition is read at click time, so
                // a recycled holder reports the row it currently shows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(viewHolder.getLayoutPosition());
                        }
                    }
                });
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Assumes setData has run. While list is null, getItemCount returns 0, so no bind
            // happens before then.
            holder.onBindViewHolder(position, list.get(position));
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
            // Returns the bean's type unchanged; this becomes the viewType that onCreateViewHolder
            // compares against FEEDBACK_TITLE.
            return list.get(position).getType();
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

}
