/*
 * Decides where the app goes at launch and finishes itself once it has routed. onCreate drops a
 * duplicate launcher instance, then initData checks the HttpHelper login first. With no HttpHelper
 * login, it opens the login route or AgreementActivity, depending on a stored agreement flag. With
 * an HttpHelper login, initEnv goes straight home if LoginBusiness is also logged in. Otherwise it
 * runs a chain: authCodeLogin, then credential refresh, then channel binding. Each step starts
 * only from the previous step's success callback, and any failure routes to toLoginPage.
 */
package com.belderix.bta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.home.AgreementActivity;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MXAuth;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class StartActivity extends BaseActivity {

    private static final String TAG = "StartActivity";
    /**
     * Holds the listener handed to MobileChannel.bindAccount; it is set in bindAccount and cleared
     * in onDestroy.
     */
    private IMobileRequestListener mIMobileRequestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        //判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Only a non-root instance started by a MAIN/LAUNCHER intent is dropped, and
                // returning here keeps it from running a second startup flow; a non-root instance
                // started by any other intent still reaches initData.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        mIMobileRequestListener = null;
        super.onDestroy();
    }

    private void initData() {
        CommonUtil.INSTANCE.printLog(TAG, "mxLogin-> " + HttpHelper.INSTANCE.isLogin() + "--ilopLogin-->" + LoginBusiness.isLogin());
        // The HttpHelper login decides the branch; the ILOP login state is only consulted later,
        // in initEnv, after the SDK has been initialised.
        if (HttpHelper.INSTANCE.isLogin()) {
            //已经登录
            // 初始化IlopSDK
            ((ILOPApplication)getApplication()).initIlopSDK();
            initEnv();
        } else  {
            // The flag defaults to 0, so a missing key counts as not agreed; only the exact value
            // 1 leads to the login route, while 0 or any other value shows AgreementActivity.
            int isAgree = UpgradeHelper.getInt("KEY_MX_AGREEMENT", 0);
            CommonUtil.INSTANCE.printLog(TAG, "isAgree->" + isAgree);
            if (isAgree == 1) {// 登录
                // 初始化IlopSDK
               ((ILOPApplication)getApplication()).initIlopSDK();
               toLoginPage();
            } else {// 弹版权弹框
              startActivity(new Intent(this, AgreementActivity.class));
            }
            // Both not-logged-in branches finish here at once; on the logged-in path, the activity
            // stays open until toHomeAc finishes it.
            finish();
        }

    }

    private void initEnv() {// 获取登录态，检测是否登录
        if (LoginBusiness.isLogin()) {//已经登录
            toHomeAc();
        } else { //未登录
            aliLogin();
        }
    }

    private void aliLogin() {
        // The token stored in MXPreference is passed as the auth code, so a stale or empty token
        // ends in onFailure and the login route.
        OpenAccountSDK.getService(OpenAccountService.class).authCodeLogin(
                AApplication.getInstance(),
                MXPreference.INSTANCE.getToken(),
                new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession openAccountSession) {
                        ALog.i(TAG, "===>-livinglink-阿里authCodeLogin成功，准备refreshIoTCredential");
                        IoTCredentialManageImpl.getInstance(AApplication.getInstance()).asyncRefreshIoTCredential(new IoTCredentialListener() {
                            @Override
                            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                                ALog.i(TAG, "===>-livinglink-阿里token刷新成功，准备绑定长连接通道");
                                // The identity report runs on the io scheduler. Its result is
                                // ignored and an error is only logged. Binding starts at once
                                // without waiting for it.
                                HttpHelper.INSTANCE
                                        .getService()
                                        .putIdentityId(new MXAuth(MXPreference.INSTANCE.getToken(), ioTCredentialData.identity))
                                        .subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object o) {
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                ALog.i(TAG, "===>-livinglink-putIdentityId error:" + throwable.getMessage());
                                            }
                                        });
                                // The iotToken from the refreshed credential is what binds the
                                // mobile channel; a successful bind is the only way this chain
                                // reaches toHomeAc.
                                bindAccount(ioTCredentialData.iotToken);
                            }

                            @Override
                            public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                                ALog.i(TAG, "===>-livinglink-阿里token刷新失败，去登录,错误日志:" + error.errorCode + ":" + error.detail);
                                // token刷新失败，需要去登录页重新登录授权
                                toLoginPage();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ALog.i(TAG, "===>-livinglink-阿里authCodeLogin失败，去登录");
                        // 登录失败，需要去登录重新登录授权
                        toLoginPage();
                    }

                });
    }

    private void toLoginPage() {
        Router.getInstance().toUrl(this, "/page/home");
    }

    private void showError() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.INSTANCE.showToast(getString(R.string.ilop_laucher_boot_failed_reboot_app));
            }
        });
    }

    public void bindAccount(String iotToken) {
        // The listener is kept in the field while the bind is pending; success goes home and
        // failure goes to the login route.
        mIMobileRequestListener = new IMobileRequestListener() {
            @Override
            public void onSuccess(String s) {
                ALog.i(TAG, "===>-livinglink-阿里绑定长连接通道绑定成功");
                toHomeAc();
            }

            @Override
            public void onFailure(AError aError) {
                ALog.i(TAG, "===>-livinglink-阿里绑定长连接通道绑定失败，去登录页面，错误日志:" + aError.getMsg());
                toLoginPage();
            }
        };
        MobileChannel.getInstance().bindAccount(iotToken, mIMobileRequestListener);

    }

    private void toHomeAc() {
        // Cached config is loaded before routing home; a null or empty string skips it, leaving
        // ProductConfig and the mesh mapping as they were.
        String configallProduct = MxConfigPreference.INSTANCE.getProductConfigList();
        if (!TextUtils.isEmpty(configallProduct)) {
            // The JSON is parsed as a list of MxProduct; malformed text makes Gson throw here.
            List<MxProduct> mxProductList = (new Gson()).fromJson(configallProduct, new TypeToken<List<MxProduct>>() {
            }.getType());
            ProductConfig.setMxProductConfig(mxProductList);
        }
        String pconfig = MxConfigPreference.INSTANCE.getProductAttrConfig();
        if (!TextUtils.isEmpty(pconfig)) {
            MeshSDK.INSTANCE.updateTranscodingMapping(pconfig);
        }
        GuideUtil.routerToHomeFinnally(this);
        // Finishing after routing means Back from the home screen does not return to this
        // activity.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the task is moved to the background, so this activity stays alive.
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            //实现Home键效果
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
