/*
 * Takes a free-text property value in an EditText. The keyboard is opened after a 500 ms delay,
 * input is capped by the spec's "length", and the text is prefilled from an action being edited.
 * Save stores the trimmed text in the action and feeds it back under "TCA_DATA_KEY". The keyboard
 * is hidden again when the fragment detaches.
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

public class SelectPropertyTextValueFragment extends SelectPropertyValueFragment {

    private EditText mEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_property_value_text;
    }

    @Override
    protected void initView(View view) {
        mEditText = view.findViewById(R.id.fragment_select_device_property_et);
        getTopBar().setTitle(mProperty.getName());
        // Posted to the main-thread handler with a 500 ms delay, not shown right away.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Util.showKeyBoard(mEditText);
            }
        }, 500);
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View view) {
                DevicePropertyAction action = generateBaseDeviceAction();
                // Input "  abc " is stored as "abc"; blank input is stored as an empty string.
                action.setValue(mEditText.getText().toString().trim());
                Bundle bundle = new Bundle();
                bundle.putParcelable("TCA_DATA_KEY", action);
                feedback(bundle);
            }
        }));

        if (mProperty != null) {
            // 0 means no limit: it stays 0 when the spec has no "length" key. A non-numeric length
            // falls back to 255.
            int maxLength = 0;
            if (mProperty.getDataType().getSpecs().containsKey("length")) {
                try {
                    maxLength = Integer.parseInt(mProperty.getDataType().getSpecs().get("length").toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    maxLength = 255;
                }
            }
            // A zero or negative length installs no filter.
            if (maxLength > 0) {
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }

        DevicePropertyAction action = getTransferredTcaData(DevicePropertyAction.class);
        if (action != null) {
            mEditText.setText(action.getValue());
            // Places the cursor after the prefilled text.
            mEditText.setSelection(action.getValue().length());
        }
    }

    @Override
    public void onDetach() {
        // Hides the keyboard tied to this EditText before the fragment is detached.
        Util.hideKeyBoard(mEditText);
        super.onDetach();
    }
}
