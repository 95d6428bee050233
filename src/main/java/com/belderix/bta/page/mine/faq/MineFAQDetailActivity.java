/*
 * Lists FAQ questions for one help type and product key read from the intent, with the toolbar
 * title chosen by that type. The questions are fetched once at startup and copied into the
 * adapter, then commonHandler is signalled so handleMessage refreshes the rows. Tapping a question
 * goes through the Router to the protocol page, carrying a fixed detail title and the question's
 * URL in a bundle.
 */
package com.belderix.bta.page.mine.faq;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MineFAQDetailActivity extends BaseActivity implements CommonHandler.MessageHandler {

    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;

    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_recycler_view_activity);
        initAppBar(true);
        initView();
        initData();

        commonHandler = new CommonHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        myListAdapter.notifyDataSetChanged();
    }

    private void initView() {

        navigationBar = findViewById(R.id.navigation_bar);

        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {

        // A missing type extra means type 4, which gives the other-issue title and request. A
        // missing product key extra leaves helpPk null.
        final int helpType = getIntent().getIntExtra("MINE_INTENT_HELP_TYPE", 4);
        final String helpPk = getIntent().getStringExtra("MINE_INTENT_HELP_PK");

        // Types 1 to 4 map to the device, app, gateway and other titles. Any other value leaves
        // the title unchanged, but it is still sent to findFAQ.
        switch (helpType) {
            case 1:
                navigationBar.setTitle(getString(R.string.page_me_device_issue_help));
                break;
            case 2:
                navigationBar.setTitle(getString(R.string.page_me_app_issue_help));
                break;
            case 3:
                navigationBar.setTitle(getString(R.string.page_me_gateway_issue));
                break;
            case 4:
                navigationBar.setTitle(getString(R.string.page_me_other_issue));
                break;
            default:
                break;
        }
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });

        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The position comes from the holder's layout position, so it indexes the same
                // list the adapter is showing.
                MxTitleURLBean titleURLBean = myListAdapter.getData().get(position);

                final Bundle bundle = new Bundle();
                bundle.putString("title", MineFAQDetailActivity.this.getString(R.string.page_me_issue_detail));
                bundle.putString("url", titleURLBean.getUrl());

                // The route is the same for every question; only the url in the bundle differs.
                Router.getInstance().toUrl(MineFAQDetailActivity.this,
                        "https://com.belderix.bta/page/me/about/protocol", bundle);

            }
        });
        recyclerView.setAdapter(myListAdapter);

        // Asks for page 1 with at most 100 questions, so any beyond that are not shown.
        MXIlopHelper.INSTANCE.findFAQ(helpType, helpPk, 1, 100, new ApiDataCallBack<List<MxTitleURLBean>>() {
            @Override
            public void onSuccess(List<MxTitleURLBean> data) {
                myListAdapter.setData(data);
                commonHandler.sendEmptyMessage(0);
            }

            // On failure no message is sent, so the list stays empty and no error is shown.
            @Override
            public void onFail(int code, String message) {

            }
        });

    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        List<MxTitleURLBean> list;
        OnItemClickListener listener;

        List<MxTitleURLBean> getData() {
            return list;
        }

        /**
         * Copies the elements into the adapter's own list, which is created on first use, so the
         * caller's list is not kept. The data must be non-null, and notifying the view is left to
         * handleMessage.
         */
        void setData(List<MxTitleURLBean> list) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }
            this.list.clear();
            this.list.addAll(list);
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final MyViewHolder viewHolder =
                    new MyViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ilop_mine_list_item,
                                    parent, false));
            // The listener and the position are read when the row is tapped, so a reused holder
            // reports the row it shows now.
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
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final MxTitleURLBean bean = list.get(position);

            // Rows show only the title, with no numbering and no content.
            holder.tvItemTitle.setText(bean.getTitle());
        }

        @Override
        public int getItemCount() {
            // No rows are reported until the first setData.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        interface OnItemClickListener {
            public void onItemClick(int position);
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tvItemTitle);
            // Each holder makes the arrow and the title view visible once at creation, so binds
            // only need to set the text.
            itemView.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
            tvItemTitle.setVisibility(View.VISIBLE);
        }
    }

}
