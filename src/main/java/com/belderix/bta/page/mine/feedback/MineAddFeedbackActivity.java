/*
 * Collects a feedback text with optional uploaded attachments, sends them through
 * MXIlopHelper.addFeedback, and then waits for the result on the event bus. The launching screen
 * supplies title, productKey, productName and feedType as intent extras. initData reads these
 * extras, and the submit click passes them along unchanged. A text watcher filters the input,
 * keeps the length counter current and gates the submit button. The upload view is set up only
 * once an OSS token arrives. Progress appears on submit and is hidden when a FeedbackEvent with
 * feedbackType 0 comes back, which either closes the screen or shows the returned message.
 */
package com.belderix.bta.page.mine.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.ShowProgressBean;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.AppUtils;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.upload.RecyclerUploadView;

import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineAddFeedbackActivity extends BaseActivity {

    private MxUINavigationBar navigationBar;
    private TextView tvTitle, tvFeedbackLength;
    private EditText etFeedback;
    private Button submit;
    private RecyclerUploadView recyclerUploadView;
    private String title, productKey, productName;
    /**
     * Read from the "feedType" extra, which defaults to 0 when absent, and forwarded untouched to
     * addFeedback.
     */
    private int feedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_add_feedback_activity);
        initAppBar();
        // initView must run before initData, because initData uses navigationBar,
        // recyclerUploadView and submit, which initView looks up.
        initView();
        initData();
    }

    /**
     * Lets other components show or hide this screen's progress indicator; it is delivered on the
     * main thread because it touches the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowProgressBean showProgressBean) {
        if (showProgressBean.isShow()) {
            showProgress();
        } else {
            disProgress();
        }
    }

    private void initView() {
        recyclerUploadView = findViewById(R.id.rv_upload);
        navigationBar = findViewById(R.id.navigation_bar);
        tvTitle = findViewById(R.id.tv_title);
        etFeedback = findViewById(R.id.edFeedback);
        tvFeedbackLength = findViewById(R.id.tvFeedbackLength);
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span. If filtering altered it,
                // setText fires this watcher again. On that second pass the text already equals
                // its filtered form, so the recursion stops after one extra call. The caret is
                // moved to the end because setText resets it.
                String orignStr = etFeedback.getText().toString();
                String tempStr = AppUtils.filterEmoji(orignStr);
                if (!orignStr.equals(tempStr)) {
                    etFeedback.setText(tempStr);
                    etFeedback.setSelection(tempStr.length());
                }
                // submit is assigned only after this watcher is registered, but the watcher runs
                // on later edits, by which time submit is set.
                submit.setEnabled(canSubmitCheck());
                // Shows the filtered length against 200; for example, 15 remaining characters
                // display as "15/200".
                tvFeedbackLength.setText(tempStr.length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submit = findViewById(R.id.next);
        submit.setOnClickListener(view -> {
            List data = recyclerUploadView.getData();
            Log.e("HttpManager", "data" + new Gson().toJson(data));
            // Checks the trimmed text, unlike canSubmitCheck. A whitespace-only entry therefore
            // enables the button but is rejected here with a toast.
            if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_me_no_empty_submit));
                return;
            }
            showProgress();
            // The outcome arrives later as a FeedbackEvent handled in onFeedbackEvent, which hides
            // the progress shown just above.
            MXIlopHelper.INSTANCE.addFeedback(etFeedback.getText().toString().trim(), feedType, productKey, productName, recyclerUploadView.getUrlData());

        });
    }

    private boolean canSubmitCheck() {
        return !TextUtils.isEmpty(etFeedback.getText().toString());
    }

    private void initData() {
        navigationBar.setNavigationBackAction(view -> {
            finish();
        });
        title = getIntent().getStringExtra("title");
        navigationBar.setTitle(title);
        productKey = getIntent().getStringExtra("productKey");
        productName = getIntent().getStringExtra("productName");
        feedType = getIntent().getIntExtra("feedType", 0);

        // When the token list is null, the upload view is never initialized. The callback passed
        // to it re-evaluates the submit button whenever the uploads change. Both lambdas return
        // null because their callback type expects a return value.
        MXIlopHelper.INSTANCE.getOssToken(ossUploadBeans -> {
            if (ossUploadBeans != null) {
                recyclerUploadView.initData(ossUploadBeans, () -> {
                    submit.setEnabled(canSubmitCheck());
                    return null;
                });
            }
            return null;
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackEvent(FeedbackEvent event) {
        // Only events with feedbackType 0 end this screen's progress; any other type is ignored
        // here.
        if (event.feedbackType == 0) {
            disProgress();
            if (event.success) {
                ToastUtils.INSTANCE.showSingleToast(getString(R.string.mine_feedback_submit_success));
                finish();
            } else {
                ToastUtils.INSTANCE.showSingleToast(event.massage);
            }
        }
    }
}
