/*
 * Shows the FAQ menu: fixed category rows plus the products bound to the account. The bound list
 * is fetched, deduplicated and copied into the adapter, then commonHandler is signalled so
 * handleMessage reveals the device section and refreshes the rows. Every tap ends in toDetail,
 * which either opens MineFAQAppActivity with type and product key extras or looks up the product's
 * FAQ PDF and opens PdfViewerAty.
 */
package com.belderix.bta.page.mine.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.bean.FeedbackCategoryBean;
import com.belderix.bta.pdf_viewer.PdfViewerAty;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.res.FaqProductRes;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MineFAQActivity extends BaseActivity implements View.OnClickListener, CommonHandler.MessageHandler {

    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;

    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_faq_activity);
        initAppBar();
        initView();
        initData();

        commonHandler = new CommonHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // This runs after setData has filled the adapter, so the list is non-null here. The device
        // section is made visible only when at least one product came back, and nothing here hides
        // it again.
        if (myListAdapter.list.size() > 0) {
            findViewById(R.id.mine_device_faq).setVisibility(View.VISIBLE);
        }

        myListAdapter.notifyDataSetChanged();

    }

    private void initView() {

        navigationBar = findViewById(R.id.navigation_bar);

        findViewById(R.id.mine_faq_type_2).setOnClickListener(this);
        findViewById(R.id.mine_faq_type_3).setOnClickListener(this);
        findViewById(R.id.mine_faq_type_4).setOnClickListener(this);
        findViewById(R.id.mine_faq_app).setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {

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
                // Type 1 passes the tapped product's key on to the PDF lookup in toDetail.
                FeedbackCategoryBean categoryBean = myListAdapter.getData().get(position);
                toDetail(1, categoryBean.getProductKey());
            }
        });
        recyclerView.setAdapter(myListAdapter);

        // 获得当前账号下绑定的设备productKey集合
        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", new HashMap<String, Object>() {
            {
                // Only the first page of up to 50 bindings is requested, so any further bindings
                // are not listed.
                put("pageNo", 1);
                put("pageSize", 50);
            }
        }, new ApiDataCallBack() {

            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                List<FeedbackCategoryBean> categoryBeans = new ArrayList<>();
                List<FeedbackCategoryBean> datas = JSONObject.parseArray(jsonArray.toJSONString(),
                        FeedbackCategoryBean.class);
                // Keeps the first of any beans that are equal by FeedbackCategoryBean.equals and
                // preserves their order; for example, bindings A, B, A again give A, B.
                for (FeedbackCategoryBean data1 : datas) {
                    if (!categoryBeans.contains(data1)) {
                        categoryBeans.add(data1);
                    }
                }

                myListAdapter.setData(categoryBeans);
                commonHandler.sendEmptyMessage(0);
            }

            // A failed request sends no message, so handleMessage does not run and the list stays
            // empty.
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The type 2 row and the app row both lead to the same app question list. Types 3 and 4 go
        // through the PDF lookup with an empty product key.
        if (R.id.mine_faq_type_2 == id) {
            toDetail(2, "");
        } else if (R.id.mine_faq_type_3 == id) {
            // 网关硬件
            toDetail(3, "");
        } else if (R.id.mine_faq_type_4 == id) {
            // 其他
            toDetail(4, "");
        } else if (R.id.mine_faq_app == id) {
            toDetail(2, "");
        }
    }

    /**
     * 去详情界面
     */
    private void toDetail(int type, String pk) {

        // Only type 2 opens the in-app question list. Every other type, including 1 from the
        // device rows, fetches the product's FAQ document and opens it as a PDF.
        if (type == 2) {
            Intent intent = new Intent();
            intent.setClass(MineFAQActivity.this, MineFAQAppActivity.class);
            intent.putExtra("MINE_INTENT_HELP_TYPE", type);
            intent.putExtra("MINE_INTENT_HELP_PK", pk);
            startActivity(intent);
        } else {
            MXIlopHelper.INSTANCE.findFAQProduct(pk, new ApiDataCallBack<FaqProductRes>() {
                @Override
                public void onSuccess(FaqProductRes data) {
                    final Intent intent = new Intent(MineFAQActivity.this, PdfViewerAty.class);
                    intent.putExtra("title", getString(R.string.page_me_device_issue_help));
                    // The url extra is added only when both the response and its PDF entry are
                    // non-null, so PdfViewerAty can start with just a title.
                    if (data != null && data.getProduct_pdf_url() != null) {
                        intent.putExtra("url", data.getProduct_pdf_url().getUrl());
                    }
                    startActivity(intent);
                }

                @Override
                public void onFail(int code, String message) {
                    // On failure the server's message shows as a short toast and no screen opens.
                    Toast.makeText(MineFAQActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        List<FeedbackCategoryBean> list;
        OnItemClickListener listener;

        List<FeedbackCategoryBean> getData() {
            return list;
        }

        /**
         * Copies the elements into the adapter's own list, creating that list on first use, so
         * later changes to the caller's list do not reach the rows. The argument must be non-null,
         * and notifying the view is left to handleMessage.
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

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final MyViewHolder viewHolder =
                    new MyViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ilop_mine_list_item,
                                    parent, false));
            // The listener and the holder's layout position are read at click time, so a reused
            // holder reports the row it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(viewHolder.getLayoutPosition());
                    }
                }
            });

            // Every row shows the arrow, so it is set once when the holder is made rather than on
            // each bind.
            viewHolder.ivArrow.setVisibility(View.VISIBLE);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            FeedbackCategoryBean bean = list.get(position);

            holder.tvItemTitle.setText(bean.getProductName());
        }

        @Override
        public int getItemCount() {
            // Before the first setData the list is null and no rows are reported.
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
        ImageView ivArrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tvItemTitle);
            ivArrow = itemView.findViewById(R.id.iv_right);
        }
    }
}
