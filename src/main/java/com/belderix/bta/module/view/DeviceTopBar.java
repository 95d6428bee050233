/*
 * Builds the header of the add-device page from a layout with a back area, a title and a scan
 * icon. The caller picks one of two setups. setTopBar sends back and scan taps to a
 * TopBarListener, while setTopBarBack handles only the back tap and hides the scan icon. Both set
 * the title, and one of them must be called after construction, because the click handlers are
 * attached only there.
 */
package com.belderix.bta.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.bta.page.device.add.R;

/**
 * 添加设备页面头部
 */
public class  DeviceTopBar extends RelativeLayout {

    FrameLayout mBack;

    TextView mTitle;

    ImageView mScan;

    public DeviceTopBar(Context context) {
        super(context);
        initView(context);
    }

    public DeviceTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so the three view fields are set before either setup method is
     * called.
     */
    private void initView(Context context) {
        inflate(context, R.layout.deviceadd_view_tool_bar,this);
        mBack = findViewById(R.id.deviceadd_top_bar_back_fl);
        mTitle = findViewById(R.id.deviceadd_top_bar_title_tv);
        mScan = findViewById(R.id.deviceadd_iv_scan);
    }

    /**
     * Both click handlers call the same listener object, so one implementation answers both back
     * and scan.
     */
    public void setTopBar(String title,final TopBarListener listener){
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });

        String titleStr = title;
        // Null and empty titles are both shown as an empty string.
        if(TextUtils.isEmpty(title)){
            titleStr = "";
        }
        mTitle.setText(titleStr);

        mScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScan();
            }
        });
    }

    public void setTopBarBack(String title, TopbarBackListener listener){
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });

        String titleStr = title;
        if(TextUtils.isEmpty(title)){
            titleStr = "";
        }
        mTitle.setText(titleStr);

        // Hides the icon with GONE so it takes no space. setTopBar never changes the icon's
        // visibility.
        mScan.setVisibility(View.GONE);
    }

    public interface TopBarListener{
        void onBack();
        void onScan();
    }

    public interface TopbarBackListener{
        void onBack();
    }
}
