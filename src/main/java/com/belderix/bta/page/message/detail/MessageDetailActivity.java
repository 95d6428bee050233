/*
 * Shows one device message passed in through the Intent and offers a link to a PDF. onCreate sets
 * the layout, binds views and then fills them from the message. A FAQ lookup by the device's
 * product key runs in the background and stores the PDF link in errPdfUrl. The "see detail" click
 * handler reads that same field, so taps only open the viewer after the lookup has succeeded.
 */
package com.belderix.bta.page.message.detail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.pdf_viewer.PdfViewerAty;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.http.bean.res.ErrPdfUrl;
import belderix.sdk.ilop.belderix_component.http.bean.res.FaqProductRes;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MessageDetailActivity extends BaseActivity {

    private MxUINavigationBar topBar;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;
    private String url;
    private TextView tvSeeDetail;
    private ErrPdfUrl errPdfUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_message_detail_device);
        // Views must be bound after setContentView and before initData, since initData writes into
        // them and findViewById needs the layout in place.
        initAppBar(true);
        initView();
        initData();
    }

    private void initData() {
        // The row arrives as a Serializable extra named "bean"; when it is absent, no view is
        // filled, and no listener or lookup is set up.
        final DeviceMessageItemData bean = (DeviceMessageItemData) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            // extData and its device must be non-null here; the title uses the
            // nickname-or-product-name rule.
            topBar.setTitle(bean.extData.device.nameImpl());
            tvTitle.setText(bean.title);
            tvDate.setText(bean.gmtCreateImpl());
            tvContent.setText(bean.body);
            // errPdfUrl is null until the lookup succeeds, so earlier taps, or taps after a failed
            // lookup, do nothing.
            tvSeeDetail.setOnClickListener(v -> {
                if (errPdfUrl == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_URL_TYPE", 6);
                final Intent intent = new Intent(this, PdfViewerAty.class);
                intent.putExtra("title", bean.title);
                intent.putExtra("url", errPdfUrl.getUrl());
                startActivity(intent);
            });
            // The callback parameter shadows the outer bean and is the FAQ response; success only
            // stores the link, and failure shows the server message in a short toast.
            MXIlopHelper.INSTANCE.findFAQProduct(bean.extData.device.productKey, new ApiDataCallBack<FaqProductRes>() {
                @Override
                public void onSuccess(FaqProductRes bean) {
                    errPdfUrl = bean.getErr_pdf_url();
                }

                @Override
                public void onFail(int code, String msg) {
                    Toast.makeText(MessageDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        tvTitle = findViewById(R.id.tv_title);
        tvDate = findViewById(R.id.tv_date);
        tvContent = findViewById(R.id.tv_content);
        tvSeeDetail = findViewById(R.id.tv_see_detail);
        topBar.setNavigationBackAction(v -> finish());
    }
}
