/*
 * Backs the login and SMS screens: sendCode and checkCode call MXIlopHelper's SMS APIs and publish
 * true or false through LiveData with postValue, which may be called from any thread and delivers
 * to observers on the main thread. authorize and aliPayLogin run third-party sign-in through
 * ShareSDK or AliPayLoginUtil and show progress on the BaseActivity. The two protocol methods
 * route to one shared page URL and pass a title and an INTENT_URL_TYPE value with it.
 */
package com.belderix.bta.aep.oa.page.cooking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.utils.RegexUtils;

import java.util.HashMap;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class LoginVM extends ViewModel  {

    /**
     * Set to true when the SMS request succeeds and false on any failure; the forgot-password
     * screen starts its countdown on true.
     */
    public MutableLiveData<Boolean> sendCodeResult = new MutableLiveData<>();
    /**
     * Set only after checkCode's local checks pass; input that fails them leaves the previous
     * value in place.
     */
    public MutableLiveData<Boolean> checkCodeResult = new MutableLiveData<>();


    String openId;

    /**
     * Created with the ViewModel, so its openId field lives as long as this instance.
     */
    private AliPayLoginUtil aliPayLoginUtil = new AliPayLoginUtil();


    public void sendCode(String phoneNum, int type) {
        MXIlopHelper.INSTANCE.sendSMSCode(type,phoneNum, "86", new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                sendCodeResult.postValue(true);
            }

            @Override
            public void onFail(int errorCode, String message) {
                sendCodeResult.postValue(false);
                // An error code of -1 still posts false but shows no toast.
                if(errorCode!=-1){
                    ToastUtils.INSTANCE.showSingleToast(message);
                }

            }
        });
    }

    /**
     * Progress is shown only after a successful authorization, because AliPayLoginUtil calls the
     * listener only for the OK result.
     */
    public void aliPayLogin(BaseActivity activity){
        // The Alipay auth code is kept in openId here, and progress is shown.
        // AliPayLoginUtil has already started its own authLogin for this code before calling back.
        aliPayLoginUtil.openAuthScheme(activity, data -> {
            this.openId = data;
            activity.showProgress();
        });
    }


    /**
     * Same flow as AliPayLoginUtil.authorize but for any ShareSDK platform name; a name with no
     * platform returns silently, and the login path here opens no screen itself.
     */
    public void authorize(BaseActivity aty, String name) {
        final Platform plat = ShareSDK.getPlatform(name);
        if (plat == null) {
            return;
        }

        //判断指定平台是否已经完成授权
        if (plat.isAuthValid()) {
            String token = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(token)) {
                authLogin(aty,name, token);
                return;
            }
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (i == Platform.ACTION_USER_INFOR) {
                    PlatformDb platDB = platform.getDb();
                    authLogin(aty,platform.getName(), platDB.getUserId());
                }
            }


            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                plat.removeAccount(true);
                if(!platform.isClientValid()){
                    ToastUtils.INSTANCE.showToast("未安装微信，请安装后再尝试");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                plat.removeAccount(true);
            }
        });
        plat.showUser(null);
    }

    /**
     * WeChat maps to type 1, while QQ and any other name both map to 2; progress is shown before
     * the login call, and its result is not handled here.
     */
    private void authLogin(BaseActivity activity, String name, String openId) {
        int platform;
        if (TextUtils.equals(name,Wechat.NAME)){
            platform = 1;
        }else if (TextUtils.equals(name,QQ.NAME)){
            platform = 2;
        }else {
            platform = 2;
        }
        this.openId = openId;
        activity.showProgress();
        MXIlopHelper.INSTANCE.authLogin(platform,openId);
    }



    public void checkCode(String phone, String code) {
        if(!RegexUtils.isPhone(phone)){
            return;
        }
        // Example: "12345" fails the length check and nothing is posted; the code is checked
        // untrimmed, unlike the trimmed length the forgot-password button uses.
        if(TextUtils.isEmpty(code)||code.length()!=6){
            return;
        }
        MXIlopHelper.INSTANCE.checkSMSCode(phone, code, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                checkCodeResult.postValue(true);
            }

            @Override
            public void onFail(int errorCode, String message) {
                checkCodeResult.postValue(false);
                // Unlike sendCode, every failure shows its message.
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }






    /**
     * This and toServiceProtocol open the same URL; only the title and INTENT_URL_TYPE (1 here, 2
     * there) differ.
     */
    public void toPrivacyPolicy(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", context.getResources().getString(R.string.page_account_privacy_policy));
        bundle.putInt("INTENT_URL_TYPE", 1);
        Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", bundle);
    }



    public void toServiceProtocol(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", context.getResources().getString(R.string.page_account_service_agreement));
        bundle.putInt("INTENT_URL_TYPE", 2);
        Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", bundle);
    }


}
