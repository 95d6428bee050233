/*
 * Shows the app version and three text links. Each link opens the same route with a bundle that
 * carries a title and an INTENT_URL_TYPE of 1, 2 or 3 (privacy policy, service agreement, company
 * info). onCreate inflates the layout first, so that findViewById in initView can find the views.
 * It calls initView before initClick because the lateinit fields must be assigned before listeners
 * attach to them.
 */
package com.belderix.bta.page.home.cooking.mine

import android.os.Bundle
import android.widget.TextView
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseBarAty
import com.belderix.bta.R
import belderix.sdk.ilop.belderix_component.exts.onClick

class AboutAty : BaseBarAty() {

    /**
     * Assigned in initView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var tvVersion: TextView

    private lateinit var tvAgreement: TextView
    private lateinit var tvPrivacyPolicy: TextView
    private lateinit var tvAbout: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_about)
        clContent.setBackgroundColor(getColor(R.color.black_1))
        initAppBar(true)
        initView()
        initClick()
    }

    private fun initClick() {
        //隐私政策
        tvPrivacyPolicy.onClick {
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.mine_about_privacy_policy))
            // Only the title and this type value differ between the three links; the route string
            // is the same for all.
            bundle.putInt("INTENT_URL_TYPE", 1)
            Router.getInstance().toUrl(
                    this@AboutAty,
                    "https://com.belderix.bta/page/me/about/protocol", bundle
            )
        }
        //使用协议
        tvAgreement.onClick {
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.mine_about_service_protocol))
            bundle.putInt("INTENT_URL_TYPE", 2)
            Router.getInstance().toUrl(
                    this@AboutAty,
                    "https://com.belderix.bta/page/me/about/protocol", bundle
            )
        }
        //关于公司
        tvAbout.onClick {
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.mine_about_company))
            bundle.putInt("INTENT_URL_TYPE", 3)
            Router.getInstance().toUrl(
                    this@AboutAty,
                    "https://com.belderix.bta/page/me/about/protocol", bundle
            )
        }
    }

    private fun initView() {
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy)
        tvAgreement = findViewById(R.id.tv_agreement)
        tvAbout = findViewById(R.id.tv_about_us)

        tvVersion = findViewById(R.id.tv_version)
        // mine_version is a format string whose placeholder gets the fixed version text; a
        // resource of "Version %s" would give "Version 1.0.0".
        val version = String.format(getString(R.string.mine_version), "1.0.0")
        tvVersion.text = version
    }

    /**
     * Returned as a literal rather than a string resource, so it does not follow the device
     * language.
     */
    override fun getCusTitle(): String {
        return "关于"
    }
}
