/*
 * Second guide screen. It shows a tip whose text embeds an icon-font glyph and makes the status
 * bar translucent. Tapping complete routes onward through GuideUtil and closes the screen. Back
 * presses are ignored, so the complete button is the way out.
 */
package com.belderix.bta.page.device.home.guide.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.StatusBarUtil;

public class HomeGuide2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_home_guide2);
        TextView guideTip2Tv = findViewById(R.id.tv_guide_tip);
        // The resource string is a format template. The private-use character is inserted into it
        // and drawn with the bundled icon font set on the next lines. Without that typeface the
        // glyph would not render as an icon.
        String iconFontHome = String.format(getResources().getString(R.string.device_home_guide_tip2),"\ue6bb");
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "bundle_configs/iconfont.ttf");
        guideTip2Tv.setTypeface(iconFont);
        guideTip2Tv.setText(iconFontHome);

        //设置顶部
        StatusBarUtil.setTranslucentStatus(this);
        // If dark status bar text cannot be set, a semi-transparent dark bar colour is used
        // instead so the light content stays readable.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }

        TextView completeTv = findViewById(R.id.tv_complete);
        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideUtil.routerToHomeFinnally(HomeGuide2Activity.this);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
