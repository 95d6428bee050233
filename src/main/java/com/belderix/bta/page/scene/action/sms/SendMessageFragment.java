/*
 * Edits the text of an SMS scene action. Any SmsAction already passed in is loaded into the input
 * field, and a live counter shows the length against a limit of 60. The save button on the top bar
 * writes the trimmed text back into an SmsAction and hands it on through feedback. The keyboard is
 * opened shortly after the view is built and hidden again when the fragment detaches.
 */
package com.belderix.bta.page.scene.action.sms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.data.scene.SmsAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Locale;

public class SendMessageFragment extends SceneBaseTcaFragment {

    private EditText mEditText;
    private TextView mTextCountHintTv;

    /**
     * Used only as the displayed limit and as the threshold for the red counter color.
     */
    private final int mMaxTextCount = 60;   // 短信最大字符数

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_send_message;
    }

    @Override
    protected void initView(View view) {
        mEditText = view.findViewById(R.id.fragment_send_message_et);
        mTextCountHintTv = view.findViewById(R.id.fragment_send_message_text_count_hint_tv);

        // getTopBar is non-null here only if the layout contains the top_bar view, because the
        // base class looks it up before initView runs.
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, so "   " is rejected with a toast and
                // nothing is saved.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    showToast(getString(R.string.scene_input_cannot_be_empty));
                    return;
                }

                Bundle nB = getOrCreateArguments();

                // An action passed in for editing is updated in place; otherwise a new SmsAction
                // is created, so saving works for both adding and editing.
                SmsAction smsAction = getTransferredTcaData(SmsAction.class);

                if (smsAction == null) {
                    smsAction = new SmsAction();
                }

                // The stored text is trimmed the same way as in the emptiness check, so "  hi " is
                // saved as "hi".
                smsAction.setSmsContent(mEditText.getText().toString().trim());
                nB.putParcelable("TCA_DATA_KEY", smsAction);
                feedback(nB);
            }
        }));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the raw length including spaces, while the saved text is trimmed.
                int curTextCount = s.length();
                updateTextCount(curTextCount);
            }
        });
        // Sets the initial "0/60". The listener is registered before setText below, so loading
        // existing content also updates the counter through afterTextChanged.
        updateTextCount(0);

        SmsAction smsAction = getTransferredTcaData(SmsAction.class);
        if (smsAction != null) {
            mEditText.setText(smsAction.getSmsContent());
            // Puts the cursor after the loaded text.
            mEditText.setSelection(smsAction.getSmsContent().length());
        } else {
            mEditText.setSelection(mEditText.getText().length());
        }

        // Opening the keyboard is posted to the main-thread handler with a delay of 300 instead of
        // being run inline during view setup.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 弹出键盘
                Util.showKeyBoard(mEditText);
            }
        }, 300);


    }

    // 更新输入框字符数量
    private void updateTextCount(int count) {

        // With 12 characters typed the hint reads "12/60"; the default locale controls how the
        // digits are formatted.
        mTextCountHintTv.setText(String.format(Locale.getDefault(), "%d/%d", count, mMaxTextCount));

        // The counter turns red only once the count exceeds the limit: 60 stays grey and 61 turns
        // red.
        if (count > mMaxTextCount) {
            mTextCountHintTv.setTextColor(getColor(R.color.text_red));
        } else {
            mTextCountHintTv.setTextColor(getColor(R.color.component_color_999999));
        }

    }

    @Override
    public void onDetach() {
        // The keyboard is hidden before the base class onDetach, which dismisses loading and ends
        // the presenter.
        Util.hideKeyBoard(mEditText);
        super.onDetach();
    }

}
