/*
 * Shows the provisioning QR code from the content passed in the arguments. It sizes the code to
 * fit the screen and raises the window brightness on each resume so the code is easier to scan.
 * The next-step button reports to ProvisionActivity. There are two factories: one stores SSID,
 * password and token, the other stores QR content, and only mQrCodeContent is drawn. getmHeight
 * works out the dp height left after the bars and fixed margins, capped at 320, and recanculateWH
 * turns that into a square size in pixels.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.view.QCodeImage;
import com.belderix.bta.utils.DensityUtil;
import com.belderix.bta.utils.StatusBarUtil;

public class QrCodeFragment extends BaseFragment {
    private static final String TAG = "QrCodeFragment";
    private static final String KEY_QRCODE_CONTENT = "KEY_QRCODE_CONTENT";
    private static final String KEY_SSID = "KEY_SSID";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private QCodeImage mQrCode;
    private RelativeLayout mNormal;
    private Button mNextStep;

    private String mSsid;
    private String mPassword;
    private String mToken;
    /**
     * 配网二维码内容
     */
    private String mQrCodeContent;

    /**
     * This factory sets no QR content, so the image later receives null content.
     */
    public static QrCodeFragment newInstance(String ssid, String password, String token) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SSID, ssid);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_TOKEN, token);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static QrCodeFragment newInstance(String qrCodeContent) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_QRCODE_CONTENT, qrCodeContent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle throws here; the catch leaves all three fields null.
        try {
            Bundle bundle = getArguments();
            mSsid = bundle.getString(KEY_SSID);
            mPassword = bundle.getString(KEY_PASSWORD);
            mToken = bundle.getString(KEY_TOKEN);
        } catch (Exception e) {

        }

        try {
            mQrCodeContent = getArguments().getString(KEY_QRCODE_CONTENT);
        } catch (Exception e) {

        }

        TextUtils.isEmpty(mSsid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(R.string.native_device_title_add_device);
        String subtitle = getString(R.string.native_device_subtitle_add_device);
        mTopBar.setTopBar(getActivity(), title, subtitle);

        mNormal = view.findViewById(R.id.rl_content);
        mQrCode = view.findViewById(R.id.iv_qrCode);
        // Hidden until recanculateWH has sized it, then made visible in the runnable below.
        mNormal.setVisibility(View.GONE);
        mNextStep = view.findViewById(R.id.next_step);
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProvisionActivity) getActivity()).onQrcodeNextStep();
            }
        });

        // The sizing reads mTopBar.getHeight(), which is 0 until the bar has been laid out.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recanculateWH();
                mNormal.setVisibility(View.VISIBLE);//设置界面显示
                mQrCode.setmQrCodeContent(mQrCodeContent);
            }
        });
    }


    @Override
    public void onDestroy() {
        if (null != mQrCode) {
            // Lets the image release its own resources before the fragment is destroyed; the null
            // check covers a destroy that happens before the view was created.
            mQrCode.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window goes back to full brightness each time the page
        // returns to the front.
        this.turnScreenBrightness();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private int screenBrightness;


    public void turnScreenBrightness() {
        //记录当前系统亮度，并把窗口亮度调到最大
        try {
            // Records the system brightness; if the setting is missing, the catch also skips the
            // brightness raise.
            screenBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            ALog.i(TAG, "screenBrightness = " + screenBrightness);
            setScreenBrightness((float) 255);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * 设置屏幕亮度
     * @param brightness 1~255
     */
    private void setScreenBrightness(float brightness) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window value runs from 0 to 1, so 255 gives 1.0f and 128 gives about 0.502.
        lp.screenBrightness = brightness / 255f;//设置不会修改系统的亮度数值，只会改变此刻的亮度
        window.setAttributes(lp);
    }

    private void recanculateWH() {

        if (getActivity() == null) {
            return;
        }


        // Despite its name, realWidth holds the real screen height in pixels and then has the top
        // bar and status bar heights subtracted.
        int realWidth = DensityUtil.getRealHeight(AApplication.getInstance());
        int statusHeight = StatusBarUtil.getStatusBarHeight(AApplication.getInstance());
        realWidth = realWidth - mTopBar.getHeight() - statusHeight;
        // i is only logged; the size below calls getmHeight again with the same input.
        int i = getmHeight(realWidth);


        //显示内容区的宽高
        Resources r = AApplication.getInstance().getResources();
        // Converts the dp result to a square pixel size; for example, 320 dp at density 3 gives
        // 960 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getmHeight(realWidth), r.getDisplayMetrics());
        ALog.d("GuideFragment", "--i--" + i + "--dimension--" + px);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(px, px);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DensityUtil.dip2px(AApplication.getInstance(), 50);
        mNormal.setLayoutParams(layoutParams);


        // Adds 12 dp of padding on all sides inside the square.
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
        mNormal.setPadding(dimension, dimension, dimension, dimension);

    }

    /**
     * Fixed parts add up to 64+24+32+20+12 = 152 dp, plus the navigation bar in dp. Example: with
     * 600 dp available and a 16 dp bar, 600-168 = 432, capped to 320; with 400 dp available it
     * returns 232.
     */
    private int getmHeight(int realWidth) {
        /*
        顶部：64dp
        名称：24dp;名称底部间距：32dp
        二维码文字：20dp
        二维码边距：12dp
         */
        int a = 64;
        int b = 24;
        int c = 32;
        int d = 20;
        int e = 12;
        int navigationBarHeight = getNavigationBarHeight();
        int de = DensityUtil.px2dip(AApplication.getInstance(), navigationBarHeight);
        int i;
        i = a + b + c + d + e + de;
        int mHeight = DensityUtil.px2dip(AApplication.getInstance(), realWidth);
        ALog.d("GuideFragment", "--mHeight--" + mHeight + "--de--" + i + "--f--" + 320);
        int yuHeight = mHeight - i;
        if (yuHeight <= 320) {
            return yuHeight;
        }
        return 320;
    }

    /**
     * Finds a navigation bar by comparing the real display size with the usable size; below
     * JELLY_BEAN_MR1 the real metrics stay 0, so this returns false.
     */
    private boolean checkHasNavigationBar(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;


        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public int getNavigationBarHeight() {
        Resources resources = AApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        int height = 0;

        // The height stays 0 when the system dimension is missing or no navigation bar is
        // detected.
        if (resourceId > 0 && checkHasNavigationBar(getActivity())) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;
    }


}
