/*
 * Shows the guide step of adding a device. It waits for the shared SimpleModel to finish fetching
 * its list of AWSS entries, then fills the title, text and image from the current entry, or offers
 * a retry or a toast when the list is missing or empty. doCheckAswwList is the hub: it runs on
 * resume, on pause and on retry, and it re-polls itself once a second through tryCheckAwssList
 * while the model is still fetching. mOnStop halts that polling and mOnPaused mutes the empty-list
 * toast. Confirm and retry hand control back to ProvisionActivity, and for a BLE strategy confirm
 * first asks for Bluetooth through a bottom dialog.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.DialogFromBottom;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class GuideFragment extends BaseFragment {

    /**
     * Hides the inherited per-class TAG, so every log line from this fragment carries this fixed
     * tag.
     */
    private static final String TAG = "provision-GuideFragment";

    private View rootView;
    private LinearLayout mLoadFail;
    private Button btnRetry;
    private RelativeLayout mNormal;

    private TextView contentTitle, contentDes;
    private TextView mOK;
    private TextView mHelp;

    /**
     * Taken from the "JumpType" argument. ERROR_DIAGNOSIS switches the page title, and the value
     * is passed to onGuideOk on confirm. It stays empty without arguments and becomes null if the
     * bundle lacks the key.
     */
    private String mJumpType = "";
    /**
     * mOnPaused mutes the empty-list toast, and mOnStop makes doCheckAswwList return before it
     * shows anything or schedules another poll.
     */
    private boolean mOnPaused, mOnStop;

    private final String ERROR_DIAGNOSIS = "ErrorDiagnosis";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and handed back when the view is recreated, so the listeners
        // and layout changes below run once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        if (getArguments() != null) {
            mJumpType = getArguments().getString("JumpType");
        }

        rootView = inflater.inflate(R.layout.deviceadd_qrcode_guide, container, false);
        MxUINavigationBar navigationBar = rootView.findViewById(R.id.device_add_top_bar);
        navigationBar.setTitle(getString(R.string.page_devoce_add_sdk_initialization));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                activity.onBackPressed();
            }
        });

        mLoadFail = rootView.findViewById(R.id.ll_loading_fail);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        mNormal = rootView.findViewById(R.id.rl_content);
        mOK = rootView.findViewById(R.id.i_confirm);
        mHelp = rootView.findViewById(R.id.device_state_wrong);

        // Tells the activity first, then shows the spinner and clears the failure panel before
        // checking again; the check keeps polling until the model's fetch ends.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ProvisionActivity) getActivity()).onRetryFetchAwssList();
                showLoading();
                hideRetry();
                doCheckAswwList();
            }
        });

        // Prompts for Bluetooth as soon as the page is built if the current entry uses the BLE
        // strategy; the result is ignored here.
        tryOpenBle();

        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tryOpenBle returns true while Bluetooth still has to be turned on, so the
                // activity is told only when no prompt was needed.
                boolean needEnableBle = tryOpenBle();
                if (!needEnableBle) {
                    ((ProvisionActivity) getActivity()).onGuideOk(mJumpType);
                }

            }
        });

        // When a category key is set, the content panel and sample image lose their backgrounds,
        // help is hidden, and confirm is pinned to the parent bottom with a 30dp bottom margin
        // (90px at density 3).
        if(!TextUtils.isEmpty(SimpleModel.getInstance().categoryKey)) {
            RelativeLayout rl = rootView.findViewById(R.id.rl_content);
            rl.setBackgroundColor(0x00000000);
            rootView.findViewById(R.id.add_device_sample).setBackgroundColor(0x00000000);

            mHelp.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOK.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mOK.getId());
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, dp2px(mOK.getContext(),30));
            mOK.setLayoutParams(layoutParams);
        }

        // Focus is requested so the key listener receives events; the listener only logs the key
        // code and returns false, so default handling such as back still runs.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                ILog.d(TAG, "onKey " + " code=" + keyCode);
                return false;
            }
        });

        return rootView;
    }

    /**
     * Converts dp to pixels with the screen density, rounding to nearest by adding 0.5 before the
     * int cast: 30dp at density 2.75 gives 82.5 + 0.5 = 83.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error-diagnosis jump gets its own title; updateAwssInfo may later replace either
        // title with the entry's guide title.
        String title = getString(R.string.native_device_title_init_device);
        if (!TextUtils.isEmpty(mJumpType) && mJumpType.equals(ERROR_DIAGNOSIS)) {
            title = getString(R.string.deviceadd_error_diagnosis);
        }

        contentTitle = view.findViewById(R.id.tv_title);
        contentDes = view.findViewById(R.id.tv_desc);

        contentTitle.setText(title);
    }

    private void tryCheckAwssList() {
        ALog.d(TAG, "tryCheckAwssList");
        // Re-checks once after one second on the main thread. Each check that still finds a fetch
        // in progress schedules another, which forms a polling loop that ends when the fetch
        // completes or the fragment stops.
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCheckAswwList();
            }
        }, 1000);
    }

    void doCheckAswwList() {
        // Both panels are hidden before the mOnStop check, so a stopped fragment returns with them
        // still hidden.
        btnRetry.setSelected(true);
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);

        ALog.d(TAG, "doCheckAswwList");
        if (mOnStop) {
            return;
        }
        SimpleModel model = SimpleModel.getInstance();
        // While the model is still fetching, the spinner stays up and the next poll is scheduled.
        if (model.fetchingAwssInfoList) {
            mNormal.setVisibility(View.GONE);
            showLoading();
            tryCheckAwssList();

        } else {
            // Once the fetch is over, a null list shows the retry panel, an empty list or a
            // missing current entry gives a toast, and any other case fills the page.
            disProgress();
            if (model.awssInfoList == null) {
                showRetry();
            } else if (model.awssInfoList.size() == 0 || model.getCurrentAwssInfo() == null) {
                // onPause runs its own check before it sets mOnPaused, so the flag mutes only
                // checks that arrive later while paused, such as a pending delayed poll.
                if (mOnPaused) {
                    //只有onPause 的时候，不提示
                } else {
                    ALog.d(TAG, "model.awssInfoList.size=" + model.awssInfoList.size());
                    ToastUtils.INSTANCE.showToast(getActivity().getString(R.string.deviceadd_desc_no_awss_list));
                }
            } else {
                updateAwssInfo();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before onResume, so the check that onResume runs is allowed to go ahead.
        mOnStop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs before mOnPaused is cleared, so coming back from a pause gives no
        // empty-list toast, while the first resume (flag still false) can toast.
        doCheckAswwList();
        mOnPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        doCheckAswwList();
        mOnPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polls already scheduled still fire after this, but each one exits at the mOnStop check.
        mOnStop = true;
    }

    private void showLoading() {
        ALog.d(TAG, "showLoading");
        // INVISIBLE rather than GONE, so the help link keeps its layout space while loading.
        mHelp.setVisibility(View.INVISIBLE);
        showProgress();
    }

    public void showRetry() {
        ALog.d(TAG, "showRetry");
        mHelp.setVisibility(View.INVISIBLE);
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves both panels hidden; the next doCheckAswwList decides what becomes visible.
     */
    public void hideRetry() {
        ALog.d(TAG, "hideRetry");
        mHelp.setVisibility(View.INVISIBLE);
        mNormal.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
    }

    /**
     * Shows the content panel and fills it from the model's current entry. With no entry the
     * description is cleared, the title stays as it was and no image is loaded.
     */
    public void updateAwssInfo() {
        ALog.d(TAG, "updateAwssInfo");

        mLoadFail.setVisibility(View.GONE);
        mNormal.setVisibility(View.VISIBLE);
        // The help link is shown only when the model holds a product key.
        if(!TextUtils.isEmpty(SimpleModel.getInstance().productKey)) {
            mHelp.setVisibility(View.VISIBLE);
        }

        AwssInfo info = SimpleModel.getInstance().getCurrentAwssInfo();
        String sucParagraph = "";
        String dnCopywriting = "";
        String okBtnCopyWriting = "";
        String helpTitle = "";

        if (info != null) {
            dnCopywriting = info.dnCopywriting;
            helpTitle = info.helpTitle;
            okBtnCopyWriting = info.buttonCopywriting;

            sucParagraph = info.dnGuideCopyWriting;

            String guideTitle = info.dnGuideTitle;
            String titleIcon = info.dnGuideIcon;
            // A non-empty GIF icon takes the place of the static guide icon.
            if(!TextUtils.isEmpty(info.dnGuideGifIcon)) {
                titleIcon = info.dnGuideGifIcon;
            }

            RequestOptions requestOptions = new RequestOptions();
            // The local guide drawable is used as a placeholder only when a product key is set.
            if(!TextUtils.isEmpty(SimpleModel.getInstance().productKey)) {
                requestOptions.placeholder(R.drawable.device_add_guide);
            }

            Glide.with(rootView).load(titleIcon).apply(requestOptions).into((ImageView) rootView.findViewById(R.id.add_device_sample));
            // An empty guide title keeps the title set in onViewCreated.
            if (!TextUtils.isEmpty(guideTitle)) {
                contentTitle.setText(guideTitle);
            }
        }
        // The guide paragraph takes priority and dnCopywriting is the fallback.
        if (!TextUtils.isEmpty(sucParagraph)) {
            contentDes.setText(sucParagraph);
        } else {
            contentDes.setText(dnCopywriting);
        }

        if (TextUtils.isEmpty(okBtnCopyWriting)) {

        }

        if (TextUtils.isEmpty(helpTitle)) {

        }

        // Help opens through the activity; the listener is set again on every update.
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProvisionActivity) getActivity()).onShowHelp();
            }
        });
    }


    /**
     * Created by tryOpenBle on first need and reused after that; onBackPressed dismisses and drops
     * it, so a later prompt builds a new one.
     */
    private DialogFromBottom dialogFromBottom;

    /**
     * Returns true after showing the dialog over rootView when the current entry's strategy is
     * "ble config" (in any letter case) and the default adapter is off. In every other case it
     * dismisses any open dialog and returns false.
     */
    private boolean tryOpenBle() {

        AwssInfo currentAwssInfo = SimpleModel.getInstance().getCurrentAwss();
        if (currentAwssInfo != null && "ble config".equalsIgnoreCase(currentAwssInfo.strategy)) {

            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                if (dialogFromBottom == null) {
                    dialogFromBottom = new DialogFromBottom(getActivity());
                }

                dialogFromBottom.show(rootView);
                return true;
            }
        }

        if (dialogFromBottom != null) {
            dialogFromBottom.dismiss();
        }

        return false;
    }


    /**
     * Dismisses and forgets the Bluetooth dialog, so the next prompt starts from a new instance.
     */
    public void onBackPressed() {
        if (dialogFromBottom != null) {
            dialogFromBottom.dismiss();
            dialogFromBottom = null;
        }
    }

    /**
     * 检查是否存在虚拟按键栏
     *
     * @param activity
     * @return true 存在
     */
    private boolean checkHasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        //获取真实分辨率
        DisplayMetrics realDm = new DisplayMetrics();
        // getRealMetrics needs API 17. On older versions realDm stays at zero, both differences
        // are at most zero, and the method reports no bar.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(realDm);
        }
        int navigationHeight = realDm.heightPixels;
        int navigationWidth = realDm.widthPixels;

        // 获取可用分辨率
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int canUseHeight = dm.heightPixels;
        int canUseWidth = dm.widthPixels;

        //比较如果不相等
        if(navigationWidth - canUseWidth > 0){
            return true;
        }else if(navigationHeight - canUseHeight > 0){
            return true;
        }

        return false;
    }

    /**
     * Looks up the platform dimension navigation_bar_height by name. It returns 0 when that
     * resource is absent (id 0) or no bar is detected, and its pixel size otherwise.
     */
    public int getNavigationBarHeight() {


        Resources resources = AApplication.getInstance().getResources();
        int navigationBarHeight = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0 && checkHasNavigationBar(getActivity())) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }


}
