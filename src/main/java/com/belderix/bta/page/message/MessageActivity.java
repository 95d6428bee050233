package com.belderix.bta.page.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.base.viewcomponent.dialog.SimpleAlertDialog;
import com.belderix.bta.page.message.base.viewcomponent.dialog.SimpleDialogBuilder;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.pagecontrol.IMessageActivityOpe;
import com.belderix.bta.page.message.pagecontrol.MessageActivityBusiness;
import com.belderix.bta.page.message.pagecontrol.adapter.IndicatorTabAdapter;
import com.belderix.bta.page.message.utils.MToast;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

/**
 * 消息入口页-首页
 */

public class MessageActivity extends BaseActivity implements IMessageActivityOpe,
        PageIndicator.OnTabClickListener {
    public static final String TAG = "MessageActivity";
    public static final String PAGE_TYPE_DEVICE = "device";
    public static final String PAGE_TYPE_NOTIFY = "notify";
    public static final String PAGE_TYPE_SHARE = "share";
    public static final String PAGE_TYPE_PUSH = "push";
    public static final String PAGE_TYPE_KEY = "msgtype";
    private MxUINavigationBar mTopBar;
    private ImageButton ibStub;
    public MessageActivityBusiness mPageBusiness;
    private PageIndicator mPageIndicator;
    private int mCurrentPosition = 0;
    private boolean mRefreshTabState = true;
    private SimpleDialogBuilder mSimpleDialogBuilder;
    private SimpleAlertDialog mSimpleDialog;
    private IndicatorTabAdapter mIndicatorTabAdapter;
    private MessageCountData oldMessageCountData;
    private MxUINavigationBar.MxUIBarButtonItem mUiBarButtonItem;
    private int mCurrentFragment =0;
    private boolean pushUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_message_activity);
        initAppBar(true);
        initPageArgument();
        initPageBusiness();
        initView();
        ILog.d(TAG, "onCreate()");
    }

    // 根据启动数据中的 msgtype 参数选择初始 tab
    private void initPageArgument() {
        // Tab order is device 0, share 1, notify 2, push 3, the same order onTabClick uses. A
        // missing or unknown msgtype, or any exception while parsing, leaves the device tab
        // selected.
        try {
            if (getIntent() != null && getIntent().getData() != null) {
                String msgtype = getIntent().getData().getQueryParameter(PAGE_TYPE_KEY);
                if (!TextUtils.isEmpty(msgtype)) {
                    if (TextUtils.equals(PAGE_TYPE_DEVICE, msgtype)) {
                        mCurrentPosition = 0;
                    } else if (TextUtils.equals(PAGE_TYPE_SHARE, msgtype)) {
                        mCurrentPosition = 1;
                    } else if (TextUtils.equals(PAGE_TYPE_NOTIFY, msgtype)) {
                        mCurrentPosition = 2;
                    } else if (TextUtils.equals(PAGE_TYPE_PUSH, msgtype)) {
                        mCurrentPosition = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPageBusiness() {
        mPageBusiness = new MessageActivityBusiness(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ILog.d(TAG, "onResume()");
        //加载对应的fragment数据
        mPageBusiness.onResume(mCurrentPosition);
        //请求tab数据
        mRefreshTabState = true;
        mPageBusiness.requestMessageTabState();
    }

    private void initView() {
        mPageIndicator = findViewById(R.id.message_page_pageindicator);
        mTopBar = findViewById(R.id.top_bar);
        ibStub = findViewById(R.id.ib_stub);
        //初始化pageindicatior
        mIndicatorTabAdapter = mPageBusiness.getIndicatorTabAdapter();
        mPageIndicator.setTabAdapter(mIndicatorTabAdapter);
        // The initial selection comes from msgtype before the click listener is attached.
        mIndicatorTabAdapter.setCurrentSelectedTabPos(mCurrentPosition);
        mPageIndicator.setOnTabClickListener(this);
        /*设置标题栏右侧按钮*/
        mUiBarButtonItem = new MxUINavigationBar.MxUIBarButtonItem(1,
                "编辑", false, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                rightClick();
            }
        });
        mTopBar.addItem(mUiBarButtonItem);
        mTopBar.setDisplayDividerEnable(false);
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                onBackPressed();
            }
        });

        getPushUnread();

    }

    private void rightClick(){
        if (mCurrentFragment == 1){
            clearShareMessage();
        } else {
            selectDel();
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.id.message_page_container_framelayout;
    }



    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoadingView(String hintMessage) {

    }

    @Override
    public void onPageDataIsEmpty() {

    }

    @Override
    public void showLoadError(String errMessage) {

    }

    @Override
    public void onClearCurrentPageMessageSucess() {
        //刷新当前fragment
        mPageBusiness.refreshCurrentFragment();
    }

    @Override
    public void onTabClick(View view, PageIndicator.BaseTabViewHolder holder) {
        // mCurrentFragment starts at 0 and changes only on tab clicks. rightClick uses it: tab 1
        // asks to delete all share messages, and every other tab toggles edit mode.
        mCurrentFragment = holder.getPosition();
        switch (holder.getPosition()) {
            case 0:
                mUiBarButtonItem.setTitle("编辑");
                mPageBusiness.pageForward(MessageDeviceFrament.class);
                break;
            case 1:
                mUiBarButtonItem.setTitle("删除");
                mPageBusiness.pageForward(MessageShareFrament.class);
                break;
            // Positions 2 and 3 both open the push list.
            case 2:
            case 3:
                mUiBarButtonItem.setTitle("编辑");
                // Opening the push list clears the flag, so later counts are no longer forced to
                // show push unread.
                pushUnread = false;
                mPageBusiness.pageForward(MessagePushFrament.class);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per onCreate. If the counts have not arrived yet, only pushUnread is stored, and
     * refreshIndicator applies it later.
     */
    private void getPushUnread(){
        HttpHelper.INSTANCE.getService().checkPushRecordUnread()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PushRecordUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<PushRecordUnread> mxBaseBean) {
                        super.onFinish(mxBaseBean);
                        // Code 0 is read as success, and getData() must be non-null then. Any
                        // other code clears the flag.
                        if (mxBaseBean.getCode() == 0){
                            pushUnread = mxBaseBean.getData().getUnread();
                        } else {
                            pushUnread = false;
                        }
                        if (pushUnread&&oldMessageCountData!=null){
                            // Changes the same object the adapter last received, then pushes it to
                            // the adapter again.
                            oldMessageCountData.push =1;
                            mIndicatorTabAdapter.updateTabState(oldMessageCountData);
                        }
                    }
                });
    }

    @Override
    public void refreshIndicator(MessageCountData messageCountData) {
        // Only responses to requests made while mRefreshTabState is true update the tabs. When
        // pushUnread is set, it forces the push count to 1 whatever the server sent. A false value
        // keeps the received count.
        if (mRefreshTabState) {
            if (pushUnread)messageCountData.push = 1;
            // Kept so getPushUnread can mark the push tab if its reply arrives after the counts.
            // Only the notice counts (device -1) carry the push tab; the device counts would drop it.
            if (messageCountData.device == -1) oldMessageCountData = messageCountData;
            mIndicatorTabAdapter.updateTabState(messageCountData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with a result intent is handled; its barCode extra is shown as a
        // toast.
        if (requestCode == 1001 && data != null) {
            String barCode = data.getStringExtra("barCode");
            MToast.showToast(barCode);
        }
    }

    @Override
    public void refreshIndicatorTab(int selectedposition) {
        mIndicatorTabAdapter.updateTabState(selectedposition);
    }

    @Override
    public void refreshClearBtnStatus(int pageposition, boolean isShow) {
        // pageposition is not used. Id 1 is the right button created in initView, and updateItem
        // pushes the new state to the bar.
        mUiBarButtonItem.setEnable(isShow);
        mTopBar.updateItem(1);

    }

    @Override
    public void onStop() {
        // mPageBusiness is checked because these callbacks may run when onCreate did not complete.
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        if (mSimpleDialog != null && mSimpleDialog.isShowing())
            mSimpleDialog.dismiss();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        //如果当前页面处在编辑状态,点击返回键取消编辑状态
        if (ibStub.getVisibility() == View.VISIBLE){
            selectDel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ibStub visibility is the edit-mode flag, which onBackPressed also reads. onSelect is called
     * on every toggle, whether entering or leaving edit mode. The title is 完成 while editing and 编辑
     * otherwise.
     */
    private void selectDel() {
        mPageBusiness.onSelect();
        if (ibStub.getVisibility() == View.VISIBLE) {
            ibStub.setVisibility(View.GONE);
            mUiBarButtonItem.setTitle("编辑");
        } else {
            ibStub.setVisibility(View.VISIBLE);
            mUiBarButtonItem.setTitle("完成");
        }
        mTopBar.updateItem(1);
    }

    public void clearShareMessage() {
        final int white = ContextCompat.getColor(AApplication.getInstance(), R.color.white);
        new MxBottomDialog.Builder(this)
                .setTitle("是否要删除此页面全部信息")
                .addItem(getResources().getString(R.string.ali_sdk_openaccount_text_delete), white, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String text, int position) {
                        // Clears the current page's messages, then closes the dialogs. Success
                        // comes back through onClearCurrentPageMessageSucess, which refreshes the
                        // current fragment.
                        if (mPageBusiness != null) mPageBusiness.clearCurrentPageMessage();
                        if (mSimpleDialog != null && mSimpleDialog.isShowing()) mSimpleDialog.dismiss();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    @Override
    public void requestMessageTabState() {
        mRefreshTabState = false;
        mPageBusiness.requestMessageTabState();
    }

    @Override
    public MessageActivity getActivity() {
        return this;
    }
}
