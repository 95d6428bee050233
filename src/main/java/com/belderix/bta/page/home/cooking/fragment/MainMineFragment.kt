/*
 * Builds the mine tab's views in code and then fills the header from the activity-scoped MainVM,
 * both on every change of personInfo and once right away. Login state from HttpHelper.isLogin()
 * gates most actions: when logged out, the avatar, the name and the message, share, feedback and
 * settings entries all start login through MainAty's mLoginKeyVM instead. The about entry opens in
 * either state. infoChanged lets a caller push a new name or avatar straight into the views, and
 * it does nothing until onCreateView has made them. The host activity must be a MainAty, because
 * login() and the avatar click cast to it.
 */
package com.belderix.bta.page.home.cooking.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseFragment
import com.belderix.bta.R
import com.belderix.bta.bean.NickNameEvent
import com.belderix.bta.page.home.cooking.MainAty
import com.belderix.bta.page.home.cooking.fragment.vm.MainVM
import com.belderix.bta.page.home.cooking.mine.AboutAty
import com.belderix.bta.page.home.cooking.mine.setting.SettingAty
import com.belderix.bta.utils.StatusBarUtil
import com.bumptech.glide.Glide

/**
 * The "mine" tab: the user's avatar and name (tap to log in, or to change the avatar), and the
 * entries to messages, sharing, feedback, settings and about.
 */
class MainMineFragment : BaseFragment() {
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var mVM: MainVM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.black_1))
        // The top padding adds the status bar height, so the header starts below the status bar
        // and not behind it.
        root.setPadding(dp(16), StatusBarUtil.getStatusBarHeight(context) + dp(16), dp(16), 0)

        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        ivAvatar = ImageView(context)
        ivAvatar.setBackgroundColor(ContextCompat.getColor(context, R.color.base_text_hint))
        header.addView(ivAvatar, LinearLayout.LayoutParams(dp(64), dp(64)))
        tvName = TextView(context)
        tvName.setTextColor(Color.WHITE)
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tvName.setPadding(dp(16), 0, 0, 0)
        header.addView(tvName)
        root.addView(header)

        // When logged in, a tap on the avatar goes to MainAty.open(); a tap on the name then does
        // nothing, and only starts login while logged out.
        ivAvatar.setOnClickListener { if (HttpHelper.isLogin()) (activity as MainAty).open() else login() }
        tvName.setOnClickListener { if (!HttpHelper.isLogin()) login() }

        // route() checks login itself, so these three entries need no check here.
        addEntry(root, getString(R.string.mine_message_center)) { route("https://com.belderix.bta/page/message") }
        addEntry(root, getString(R.string.mine_share_manager)) { route("https://com.belderix.bta/page/share") }
        addEntry(root, getString(R.string.page_me_mine_feedback)) { route("https://com.belderix.bta/page/feedback") }
        addEntry(root, getString(R.string.mine_setting)) {
            // Settings is opened as an Activity directly rather than through route(), so it
            // repeats the login check here.
            if (HttpHelper.isLogin()) startActivity(Intent(activity, SettingAty::class.java)) else login()
        }
        addEntry(root, getString(R.string.mine_about_upgrade_check)) { startActivity(Intent(activity, AboutAty::class.java)) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to the activity, so personInfo loaded by the activity or by
        // another fragment shows here as well.
        mVM = ViewModelProvider(requireActivity())[MainVM::class.java]
        mVM.personInfo.observe(viewLifecycleOwner) { showInfo(it) }
        // LiveData does not call an observer for a value that was never set, so this direct call
        // is what shows the login prompt before any info arrives.
        showInfo(mVM.personInfo.value)
    }

    /**
     * The name or avatar was changed elsewhere (a null field is left as it is).
     */
    fun infoChanged(event: NickNameEvent) {
        // infoChanged can arrive before onCreateView has run. Reading the lateinit view then would
        // throw UninitializedPropertyAccessException, so the call returns early instead.
        if (!this::tvName.isInitialized) return
        event.nickName?.let { tvName.text = it }
        event.image?.let { Glide.with(this).load(it).into(ivAvatar) }
    }

    private fun showInfo(info: PersonalInfo?) {
        // The login prompt is shown whenever there is no info or the user is logged out, even if
        // stale info is still held in the ViewModel.
        if (info == null || !HttpHelper.isLogin()) {
            tvName.text = getString(R.string.cooking_login_go)
            ivAvatar.setImageDrawable(null)
            return
        }
        tvName.text = info.nameImpl()
        // An empty avatar leaves whatever image is already shown.
        if (info.avatar.isNotEmpty()) Glide.with(this).load(info.avatar).into(ivAvatar)
    }

    /**
     * If mLoginKeyVM is null, the safe call does nothing and no login starts.
     */
    private fun login() {
        (activity as MainAty).mLoginKeyVM?.initUMVerify()
    }

    private fun route(url: String) {
        if (!HttpHelper.isLogin()) {
            login()
            return
        }
        Router.getInstance().toUrl(activity, url)
    }

    /**
     * Entries stack in the order addEntry is called, so the order of those calls is the on-screen
     * order. Each entry is full width with 16dp above and below.
     */
    private fun addEntry(root: LinearLayout, title: String, action: () -> Unit) {
        val item = TextView(root.context)
        item.text = title
        item.setTextColor(Color.WHITE)
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        item.setPadding(0, dp(16), 0, dp(16))
        item.setOnClickListener { action() }
        root.addView(item, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 16 at
     * density 2.625 gives 42.0, which becomes 42, and 64 gives 168.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
