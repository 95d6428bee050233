/*
 * Wraps a single EditText in a search bar that works in one of two modes, chosen by which
 * setDeviceAddSearch overload is called. The DeviceAddToUrlListener overload makes the field
 * non-focusable and turns a tap into a callback, so the bar acts as a button. The
 * DeviceSearchInputListener overload makes the field editable, focuses it and reports the full
 * text after every change.
 */
package com.belderix.bta.module.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belderix.bta.page.device.add.R;

public class DeviceAddSearch extends LinearLayout {
    EditText etName;

    boolean isEdit = false;

    public DeviceAddSearch(Context context) {
        super(context);
        initView(context);
    }

    public DeviceAddSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceAddSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Every constructor ends here, so etName is set before either overload runs.
     */
    private void initView(Context context) {
        inflate(context, R.layout.deviceadd_device_search,this);
        etName = findViewById(R.id.et_name);
    }

    public void setDeviceAddSearch(final DeviceAddToUrlListener mListener){
        // With focus and cursor turned off, the keyboard does not open, and a tap reaches the
        // click listener instead of starting text entry.
        etName.setCursorVisible(false);
        etName.setFocusable(false);
        etName.setFocusableInTouchMode(false);
        etName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onToSearchUrl();
            }
        });
    }

    /**
     * 切换为可输入模式并监听搜索输入
     * @param listener
     */
    public void setDeviceAddSearch(final DeviceSearchInputListener listener){
        // Re-enables everything the other overload turned off, so a bar first set up as a button
        // can be switched to typing.
        etName.setFocusable(true);
        etName.setCursorVisible(true);
        etName.setFocusableInTouchMode(true);
        etName.requestFocus();

        // A new watcher is added on each call, so calling this overload twice reports every edit
        // twice.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text, not just the changed range. Clearing the field
                // sends an empty string.
                listener.onSearchInput(s.toString());
            }
        });
    }


    public interface DeviceAddToUrlListener{
        void onToSearchUrl();
    }

    public interface DeviceSearchInputListener{
        void onSearchInput(String input);
    }
}
