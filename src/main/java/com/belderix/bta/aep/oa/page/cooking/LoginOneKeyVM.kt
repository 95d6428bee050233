/*
 * Drives a one-key phone-number login page built on the UMVerify SDK, with Alipay, WeChat and code
 * login as alternatives. initUMVerify sends two document-link requests, saves the push
 * registration id in the background and sets up the verify helper. A shared countdown lets
 * oneKeyLogin run on the main thread only after all three of those steps have reported.
 * oneKeyLogin builds the auth page with the fetched links and asks for a token; the token listener
 * then either logs in with the token or opens the code login screen. mIsCheck mirrors the terms
 * checkbox and gates the third-party buttons, and release clears it and closes the page.
 */
package com.belderix.bta.aep.oa.page.cooking

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.aliyun.iot.aep.sdk.login.oa.ui.R
import com.blankj.utilcode.util.SizeUtils
import com.mob.pushsdk.MobPush
import com.belderix.bta.BaseActivity
import com.belderix.bta.aep.oa.page.cooking.inf.AliPayLoginListener
import com.belderix.bta.aep.util.MyLogUtil
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.utils.ClickHelper
import com.belderix.bta.utils.upgrade.UpgradeHelper
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMAuthUIControlClickListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAbstractPnsViewDelegate
import com.umeng.umverify.view.UMAuthRegisterViewConfig
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import com.umeng.umverify.view.UMAuthUIConfig

import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.ilop.LoginListener
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.json.JSONException
import org.json.JSONObject

import java.util.concurrent.atomic.AtomicInteger

/**
 * 本机号码一键登录 OA 登录插件
 */
class LoginOneKeyVM constructor(private val activity: BaseActivity) {

    // 是否勾选
    var mIsCheck: Boolean = false
    // 验证助手
    private lateinit var mAuthHelper: UMVerifyHelper
    // 获取token的超时时间
    private val getTokenTimeOut = 5000

    /**
     * Side margins of the custom switch button, converted from dp to pixels once when the object
     * is built.
     */
    private val marginLR = SizeUtils.dp2px(28f)
    /**
     * Shared text size: used as sp for the switch button and passed to setLogBtnTextSize for the
     * SDK login button.
     */
    private val btnSize = 16
    /**
     * Pixel height of the switch button, matching the 48 given to setLogBtnHeight.
     */
    private val btnHeight = SizeUtils.dp2px(48f)

    /**
     * Set by the type-2 document request and shown as the first privacy link. It stays empty, or
     * becomes null, if that request fails or returns no bean.
     */
    private var serviceUrl: String? = ""
    /**
     * Set by the type-1 document request and shown as the second privacy link.
     */
    private var protocolUrl: String? = ""

    // 两个协议链接请求与初始化都完成后才唤起授权页
    private val pendingSteps = AtomicInteger(0)

    /**
     * Shared by the Alipay button, which calls openAuthScheme, and the WeChat button, which calls
     * authorize.
     */
    val aliPayLoginUtil = AliPayLoginUtil()

    /**
     * Entry point. A call within 2000 ms of the previous one returns at once, so a double tap
     * neither resets the counter nor requests the links twice.
     */
    fun initUMVerify() {

        //防止重复点击
        if (ClickHelper.isFastDoubleClick(2000)) return

        // Both document URLs come back through callbacks. The auth page is configured only after
        // both requests have answered, so it reads the values they delivered.
        pendingSteps.set(3)
        // The counter is already 3 here, so even a callback that answers at once only brings it
        // down to 2. The page cannot open before the helper setup below is done.
        getServiceURL()

        // 获取registerId 并存储 以供用户id绑定使用
        val clientId = Thread{
            // The id is fetched on its own thread and saved under KEY_MX_CLIENT_ID only when
            // non-empty. Nothing else in this class waits for it.
            MobPush.getRegistrationId {
                MyLogUtil.e("registerId-->$it")
                if (!TextUtils.isEmpty(it)) {
                    UpgradeHelper.putString("KEY_MX_CLIENT_ID", it)
                }
            }
        }
        clientId.start()


        // 获取Verify 的实例
        val instance = UMVerifyHelper.getInstance(activity, mTokenResultListener)
        // configAuthPage, release and both listeners read mAuthHelper, so it is assigned here
        // before the counter can reach zero.
        this.mAuthHelper = instance

        // 传入申请到的密钥
        instance.setAuthSDKInfo("YOUR_UMVERIFY_AUTH_SECRET")
        instance.setLoggerEnable(false)
        // 检查验证参数配置和网络环境
        mAuthHelper.checkEnvAvailable(2)

        // Counts setup as the third step. With both links answered, the counter goes 3, 2, 1, 0 in
        // any order, and the page opens only when it hits 0.
        onDocStepDone()
    }

    /**
     * Each call removes one step atomically, so callbacks on different threads cannot lose a
     * count. Posting through the main-looper handler makes oneKeyLogin run on the main thread,
     * whichever thread the last step finished on.
     */
    private fun onDocStepDone() {
        if (pendingSteps.decrementAndGet() == 0) handler.post { oneKeyLogin() }
    }

    /**
     * 一键登录点击事件 点击事件之后 mAuthHelper 获取Token
     */
    private fun oneKeyLogin() {
        // 设置一键登录页面的所有控件及事件监听
        configAuthPage()
        // 调用一键登录的方法 getLoginToken()
        mAuthHelper.getLoginToken(activity, getTokenTimeOut)
        // configAuthPage runs before getLoginToken so the click listener, custom views and UI
        // config are in place when the page appears.
        MyLogUtil.d("正在唤起授权页")
    }



    /**
     * 获取token的回调
     */
    private val mTokenResultListener: UMTokenResultListener = object : UMTokenResultListener {
        // Parse errors are printed and otherwise ignored. Only code 600000 carries a token, which
        // goes to getResultWithToken. Code 600001 just logs the raw result, and any other code
        // does nothing.
        override fun onTokenSuccess(s: String) {
            try {
                val ret = UMTokenRet.fromJson(s)
                MyLogUtil.d("-----tokenRet---：" + ret.code + "," + ret.msg)
                when (ret.code) {
                   //拉取成功
                    "600000" -> {
                        MyLogUtil.d("获取token成功")
                        getResultWithToken(ret.token)
                    }
                    //唤起页成功
                    "600001" -> {
                        MyLogUtil.d("唤起授权页成功：$s")
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // token 获取失败回调
        override fun onTokenFailed(s: String) {
            // On every failure the loading indicator is hidden and the page closed first. Then,
            // for any code other than 700000, or if parsing fails, the user is taken to the code
            // login screen.
            MyLogUtil.e("获取token失败：$s")
            mAuthHelper.hideLoginLoading()
            release()
            try {
                val ret = UMTokenRet.fromJson(s)
                when (ret.code ) {
                    "700000" -> release()
                    else -> {
                        otherLogin()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 使用token登录
     */
    fun getResultWithToken(umTokenRet : String){
        // The listener is set before loginByOneKey so it is in place when the result arrives.
        // Success closes the auth page; failure only hides the loading indicator and leaves the
        // page open.
        MXIlopHelper.setLoginListener(object : LoginListener{
            override fun onSuccess() {
                release()
            }

            override fun onFailed() {
                mAuthHelper.hideLoginLoading()
            }
        })
        MXIlopHelper.loginByOneKey(umTokenRet)

        // Hides the loading indicator 6000 ms later whatever the outcome, so it does not stay up
        // if neither listener method is called.
        handler.postDelayed({
            mAuthHelper.hideLoginLoading() //收起loading框
        }, 6000)

    }


    /**
     * Opens OALoginByCodeAty from the host activity, then closes the auth page. Used by the custom
     * switch button and by token failures.
     */
    private fun otherLogin(){
        MyLogUtil.d("切换其他登录方式")
        activity.startActivity(Intent(activity, OALoginByCodeAty::class.java))
        release()//退出授权页面
    }

    /**
     * Main-thread handler. It shows the auth page once the counter reaches zero and hides the
     * loading indicator after a token login.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 自定义一键登录授权页面各个控件的点击事件
     */
    private fun configAuthPage() {

        // The SDK passes details as JSON in obj. A malformed payload raises JSONException, which
        // is caught, so that click is then ignored.
        mAuthHelper.setUIClickListener(object : UMAuthUIControlClickListener {
            override fun onClick(code: String?, context: Context?, obj: String?) {
                try {
                    val jsonObj = JSONObject(obj)

                    when (code) {
                        //点击返回按钮、物理返回键、滑动返回等返回
                        "700000" -> {
                            MyLogUtil.d("点击了授权页默认返回按钮")
                            release()
                        }

                        //点击切换其他登录方式
                        "700001" -> {
                            MyLogUtil.e("点击了授权页默认切换其他登录方式")
                        }

                        //点击登录按钮事件
                        "700002" -> {
                            // Shows the app's own warning when the box is unchecked; the SDK's
                            // toast is switched off below with setLogBtnToastHidden(true).
                            if (!jsonObj.getBoolean("isChecked")) {
                                ToastUtils.showToast("同意服务条款才可以登录")
                            }
                        }

                        //条款的勾选框事件
                        "700003" -> {
                            // Keeps mIsCheck in step with the checkbox, because the Alipay and
                            // WeChat buttons read this flag rather than asking the SDK.
                            mIsCheck = jsonObj.getBoolean("isChecked")
                        }
                        //授权页面运营商协议点击事件
                        "700004" -> {
                            MyLogUtil.e(
                                "点击协议，name: "
                                        + jsonObj.getString("name")
                                        + ", url: "
                                        + jsonObj.getString("url")
                            )
                        }

                        else -> {
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

        // Old registrations are removed before new ones are added, so repeated configAuthPage
        // calls do not stack duplicate views.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        // Registers the view from initSwitchView under the key switch_msg. Tapping it calls
        // otherLogin.
        mAuthHelper.addAuthRegistViewConfig(
            "switch_msg", UMAuthRegisterViewConfig.Builder()
                .setView(initSwitchView())
                .setRootViewId(0)
                .setCustomInterface { otherLogin() }
                .build()
        )

        //添加xml资源文件作为控件
        mAuthHelper.addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig.Builder()
            .setLayout(R.layout.include_third_login_way, object : UMAbstractPnsViewDelegate() {

                // If view is null, no buttons are wired.
                override fun onViewCreated(view: View?) {
                    view?.let {
                        it.setForegroundGravity(Gravity.BOTTOM)

                        //支付宝登录
                        val alipay = it.findViewById<ImageView>(R.id.ivOtherLoginAlipay)
                        // Alipay auth starts only while the terms are checked. The page closes
                        // when its callback fires, whatever json holds.
                        alipay.onClick {
                            if (mIsCheck) {
                                aliPayLoginUtil.openAuthScheme(activity, object :
                                    AliPayLoginListener {
                                    override fun callback(json: String?) {
                                        release()
                                    }
                                })
                            } else {
                                ToastUtils.showToast("同意服务条款才可以登录")
                            }
                        }

                        //微信登录
                        val wechat = it.findViewById<ImageView>(R.id.ivOtherLoginWechart)
                        // WeChat authorize is called and the page closed straight away, without
                        // waiting for a result.
                        wechat.onClick {
                            if (mIsCheck){
                                aliPayLoginUtil.authorize(activity)
                                release()
                            }else{
                                ToastUtils.showToast("同意服务条款才可以登录")
                            }
                        }
                    }
                }
            }).build())


        // Only Android 8.0 uses SCREEN_ORIENTATION_BEHIND; every other version uses sensor
        // portrait.
        val requestedOrientation: Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //兼容 android 8.0  SCREEN_ORIENTATION_BEHIND
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // 自定义ui界面
        val colorBlack = Color.parseColor("#18181F")

        // serviceUrl and protocolUrl are read at this point, which is why the page is built only
        // after both requests have answered. Drawable and animation names are passed as strings
        // for the SDK to resolve.
        val umAuthUIConfig: UMAuthUIConfig =
            UMAuthUIConfig.Builder().setAppPrivacyOne("《用户协议》", serviceUrl)
                .setAppPrivacyTwo("《隐私政策》", protocolUrl)
                //设置导航栏颜色
                .setWebNavColor(colorBlack)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#B3FFFFFF"))
                //隐私条款与法律声明之间的间距
                .setPrivacyMargin(60)

                .setVendorPrivacyPrefix("《") // 协议文本前缀
                .setVendorPrivacySuffix("》") // 协议文本后缀

                .setPrivacyBefore("已阅读并同意") // 协议文本描述

                .setSwitchAccHidden(true)  //是否隐藏切换按钮
                .setLogBtnToastHidden(true) //是否隐藏Toast提示
                .setNavHidden(false)
                .setStatusBarColor(colorBlack)
                .setLightColor(false)
                .setNavTextColor(colorBlack)
                .setNavColor(colorBlack)
                .setWebNavTextSize(20)

                //授权页面进入动画
                .setAuthPageActIn("in_activity", "out_activity")
                //授权页面退出动画
                .setAuthPageActOut("in_activity", "out_activity")

                // 背景色
                .setPageBackgroundPath("shape_bg_black")

                //设置logo
                .setLogoImgPath("shape_logo")
                .setLogoWidth(65)
                .setLogoHeight(40)

                //设置手机号
                .setSloganTextColor(colorBlack)
                .setNumberColor(Color.WHITE)
                .setLogBtnBackgroundPath("shape_bg_button_yellow")

                //设置登录按钮
                .setLogBtnHeight(48)
                .setLogBtnTextSize(btnSize)
                .setLogBtnText("本机号码一键登录")

                // 设置协议栏的位置
                .setPrivacyOffsetY(420)
                .setPrivacyTextSize(13)

                // 设置协议选项框
                .setCheckboxHidden(false)
                .setCheckedImgPath("shape_select")
                .setUncheckedImgPath("shape_select_un")

                .setScreenOrientation(requestedOrientation)
                .create()

        // 设置一键登录页面的所有控件UI
        mAuthHelper.setAuthUIConfig(umAuthUIConfig)
    }

    /**
     * 自定义初始化切换按钮view
     */
    private fun initSwitchView(): View {
        //其他登录方式
        val outterLayout = LinearLayout(activity)
        // Vertical column holding the gray switch button with a hint line beneath it.
        outterLayout.orientation = LinearLayout.VERTICAL

        val mOuterLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        mOuterLayoutParams.gravity = Gravity.CENTER
        outterLayout.layoutParams = mOuterLayoutParams

        val mSwitchButtonLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            btnHeight
        )
        val title = TextView(activity)
        title.gravity = Gravity.CENTER
        title.setBackgroundResource(R.drawable.shape_bg_button_gray)
        // Margins go into the params object before it is attached to the view. The 340 dp top
        // margin pushes the button down the page.
        mSwitchButtonLayoutParams.setMargins(marginLR, SizeUtils.dp2px(340f), marginLR, 0)
        title.text = "其它登录方式"
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize.toFloat())
        title.setTextColor(activity.resources.getColor(R.color.white))
        title.layoutParams = mSwitchButtonLayoutParams
        outterLayout.addView(title)

        //自定义文本
        val textLayout = TextView(activity)
        val titleLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleLayoutParams.setMargins(
            0,
            SizeUtils.dp2px(13f),
            0,
            0
        )
        textLayout.text = activity.resources.getString(R.string.account_login_hint)
        textLayout.layoutParams = titleLayoutParams
        textLayout.gravity = Gravity.CENTER
        textLayout.setTextColor(Color.parseColor("#747478"))
        // Unlike the button text, which uses sp, this size is given in dip.
        textLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        outterLayout.addView(textLayout)
        return outterLayout
    }


    /**
     * 重置勾选状态并退出授权页
     */
    fun release(){
        // Clearing the flag means the next auth page starts unchecked, even if the user had ticked
        // the box before.
        mIsCheck = false
        // 退出授权页面
        mAuthHelper.quitLoginPage()
    }

    /**
     * 获取协议链接
     */
    private fun getServiceURL() {

        // Both requests run in parallel. Each callback, success or fail, removes exactly one step,
        // so a failed request still lets the page open with that link missing.
        MXIlopHelper.getDocURL(1, object : ApiDataCallBack<MxTitleURLBean>() {
            override fun onSuccess(data: MxTitleURLBean?) {

                // A null bean stores null, not the empty default.
                protocolUrl = data?.url
                onDocStepDone()
            }

            override fun onFail(code: Int, msg: String) { onDocStepDone() }
        })
        MXIlopHelper.getDocURL(2, object : ApiDataCallBack<MxTitleURLBean>() {
            override fun onSuccess(data: MxTitleURLBean?) {

                serviceUrl = data?.url
                onDocStepDone()
            }

            override fun onFail(code: Int, msg: String) { onDocStepDone() }
        })
    }


    /**
     * Removes the account ShareSDK holds for the WeChat platform; nothing in this class calls it.
     */
    fun clearAccount() {
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        platform.removeAccount(true)
    }


}
