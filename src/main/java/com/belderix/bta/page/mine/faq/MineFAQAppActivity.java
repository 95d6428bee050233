/*
 * Lists the app's FAQ questions for the help type and product key passed in the intent, numbering
 * each row and showing its content under the title. The questions are fetched once at startup and
 * copied into the adapter, then commonHandler is signalled so handleMessage refreshes the rows.
 * Tapping a question goes through the Router to the protocol page, carrying a fixed detail title
 * and that question's URL.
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
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MineFAQAppActivity extends BaseActivity implements CommonHandler.MessageHandler {

    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;

    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_recycler_view_activity_app);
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

        // Without the type extra the request falls back to type 4. Without the product key extra,
        // helpPk is null and is passed on as is.
        final int helpType = getIntent().getIntExtra("MINE_INTENT_HELP_TYPE", 4);
        final String helpPk = getIntent().getStringExtra("MINE_INTENT_HELP_PK");

        // The title is always the app-issue title, whatever type came in.
        navigationBar.setTitle(getString(R.string.page_me_app_issue_help));
        navigationBar.setNavigationBackAction(v -> finish());

        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The tapped question's url goes into the bundle; the route is the same for every
                // question, and only the bundle differs.
                MxTitleURLBean titleURLBean = myListAdapter.getData().get(position);

                final Bundle bundle = new Bundle();
                bundle.putString("title", MineFAQAppActivity.this.getString(R.string.page_me_issue_detail));
                bundle.putString("url", titleURLBean.getUrl());

                Router.getInstance().toUrl(MineFAQAppActivity.this,
                        "https://com.belderix.bta/page/me/about/protocol", bundle);

            }
        });
        recyclerView.setAdapter(myListAdapter);

        // Asks for page 1 with up to 100 questions, so any beyond that are not fetched.
        MXIlopHelper.INSTANCE.findFAQ(helpType, helpPk, 1, 100, new ApiDataCallBack<List<MxTitleURLBean>>() {
            @Override
            public void onSuccess(List<MxTitleURLBean> data) {
                myListAdapter.setData(data);
                commonHandler.sendEmptyMessage(0);
            }

            // On failure nothing is sent to the handler, so the list stays empty and no error is
            // shown.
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
         * Copies the elements into the adapter's own list, which is created on first use. The data
         * must be non-null, and the view is refreshed later by handleMessage.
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

            final MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ilop_mine_list_item_2,
                            parent, false));
            // Reads the listener and the layout position at click time, so a reused holder reports
            // the row it now shows.
            viewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(viewHolder.getLayoutPosition());
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final MxTitleURLBean bean = list.get(position);

            // Rows are numbered from one, so position 0 with title X shows 1、X.
            holder.tvItemTitle.setText((position +1) + "、" +bean.getTitle());
            holder.tvContent.setText(bean.getContent());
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
        TextView tvContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tvItemTitle);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

}
