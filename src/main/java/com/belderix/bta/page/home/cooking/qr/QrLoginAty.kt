/*
 * Asks the user to confirm a login with the text scanned in QrAty. If that text is missing or
 * empty, it shows a toast and closes. Otherwise it waits for the permit button, which sends the
 * text through CookingHelper.sanlogin. On success it toasts and closes. On failure it only logs,
 * so the user can tap again.
 */
package com.belderix.bta.page.home.cooking.qr

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import com.belderix.bta.BaseBarAty
import com.belderix.bta.R
import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.http.bean.ScanLoginRes
import belderix.sdk.ilop.belderix_component.ilop.CookingHelper
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import qk.sdk.mesh.meshsdk.util.LogUtil

/**
 * 登录页面
 */
class QrLoginAty : BaseBarAty() {
    private lateinit var btnLoginPermit: Button;
    private var ticket: String? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_scan_login)
        initAppBar(true)
        btnLoginPermit = findViewById(R.id.btn_login_permit)
        ticket = intent.getStringExtra("ticket");
        // isEmpty covers both a missing extra (null) and an empty string, and the return skips
        // wiring up the button.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.showToast("未发现二维码内容")
            finish()
            return;
        }
        btnLoginPermit.onClick {
            sanLogin()
        }
    }

    private fun sanLogin() {
        // The non-null assertion holds because onCreate returns before the button is wired
        // whenever the text is null or empty.
        CookingHelper.sanlogin(ticket!!, object : ApiDataCallBack<ScanLoginRes>() {
            override fun onSuccess(data: ScanLoginRes?) {
                LogUtil.e("QrLoginAty", "data:" + JsonUtil.toJson(data));
                ToastUtils.showToast("已授权");
                finish();
            }

            override fun onFail(code: Int, msg: String?) {
                LogUtil.e("QrLoginAty", "code:$code ,msg:$msg")

            }
        })

    }

    override fun getCusTitle(): String {
        return "扫描登录"
    }
}
