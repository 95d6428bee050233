/*
 * Lets the user prove ownership of a phone number by SMS code before opening ResetPasswordAty with
 * the phone number and code. initView binds the lateinit views, so it must run before initClick
 * and initObserver, which use them. The click handlers show a progress indicator and call LoginVM.
 * LoginVM answers through two LiveData observers that hide the indicator; a successful send starts
 * a countdown, and a successful check opens the next screen. An OAEventMessage of type
 * FISH_LOGIN_ACT that reports success closes this screen.
 */
package com.belderix.bta.page.home.cooking.mine.setting

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.alibaba.sdk.android.openaccount.util.ResourceUtils
import com.belderix.bta.BaseBarAty
import com.belderix.bta.R
import com.belderix.bta.aep.oa.page.cooking.LoginVM
import com.belderix.bta.aep.oa.page.task.CountDownTask
import com.belderix.bta.aep.oa.page.task.OnCountDownListener
import com.belderix.bta.event.OAEventMessage
import com.belderix.bta.utils.RegexUtils

import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.utils.MXPreference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModifyPwdAty : BaseBarAty() {

    private lateinit var mLoginVM: LoginVM
    private lateinit var tv_get_verify: TextView
    private lateinit var login_id: EditText
    private lateinit var et_verify_code: EditText
    private lateinit var iv_del_phone: ImageView
    private lateinit var open_del_pwd: ImageView
    private lateinit var btn_next: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_modify_pwd)
        // A ViewModelProvider scoped to this activity returns the same LoginVM after recreation,
        // so its LiveData can already hold a result from before.
        mLoginVM = ViewModelProvider(this)[LoginVM::class.java]
        initAppBar(true)
        initView()
        initClick()
        initObserver()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun modifyEvent(msg: OAEventMessage) {
        // Any other event type, or a failed event of this type, is ignored and the screen stays
        // open.
        if (msg.type == "FISH_LOGIN_ACT" && msg.success) {
            finish()
        }
    }

    private fun initClick() {
        iv_del_phone.onClick {
            login_id.setText("")
        }
        open_del_pwd.onClick {
            et_verify_code.setText("")
        }
        tv_get_verify.onClick {
            // If RegexUtils.isPhone rejects the text, nothing happens: no progress indicator, no
            // request and no message.
            if (RegexUtils.isPhone(login_id.text.toString())) {
                showProgress()
                mLoginVM.sendCode(login_id.text.toString(), 0)
            }
        }
        btn_next.onClick {
            // The phone number is not checked here; the only guard is that setBtnEnable keeps this
            // button disabled until both length checks pass.
            showProgress()
            mLoginVM.checkCode(login_id.text.toString(), et_verify_code.text.toString())
        }
    }

    private fun initObserver() {
        mLoginVM.sendCodeResult.observe(this) {
            // The indicator is hidden on both outcomes; only true starts the countdown.
            disProgress()
            if (it) {
                startTimer()
            }
        }
        // A true value already held when the screen is recreated was handled by the earlier
        // instance, so that first delivery is skipped.
        var skipStale = mLoginVM.checkCodeResult.value == true
        mLoginVM.checkCodeResult.observe(this) {
            // This runs before the stale check, so a skipped replay still hides the indicator.
            disProgress()
            if (skipStale) {
                skipStale = false
                return@observe
            }
            // A false result leaves the user on this screen with no further action.
            if (it) {
                startActivity(
                    Intent(
                        this,
                        ResetPasswordAty::class.java
                    ).also {
                        // Both extras are read from the fields when the result arrives, not when
                        // the button was pressed. Edits made while the check was pending are what
                        // get passed on.
                        it.putExtra("phone", login_id.text.toString())
                        it.putExtra("smsCode", et_verify_code.text.toString())
                    })
            }
        }
    }

    override fun getCusTitle() = getString(R.string.account_change_password)

    private fun initView() {
        tv_get_verify = findViewById(R.id.tv_get_verify)
        login_id = findViewById(R.id.login_id)
        et_verify_code = findViewById(R.id.et_verify_code)
        iv_del_phone = findViewById(R.id.iv_del_phone)
        open_del_pwd = findViewById(R.id.open_del_pwd)
        btn_next = findViewById(R.id.btn_next)
        login_id.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Editing either field reruns setBtnEnable, so the button state always reflects
                // both fields.
                setBtnEnable()
            }

        })
        et_verify_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setBtnEnable()
                val content: String = et_verify_code.text.toString()
                // Only the code field's clear icon is toggled here; the phone field's clear icon
                // visibility is not changed in this file.
                open_del_pwd.visibility =
                    if (content.isEmpty()) View.GONE else View.VISIBLE
            }

        })

        // The watchers are attached first, so this setText also runs setBtnEnable. setSelection
        // puts the cursor after the prefilled text.
        MXPreference.getUserAccount().let {
            if (it.isNotEmpty()) {
                login_id.setText(it)
                login_id.setSelection(it.length)
            }
        }
    }

    private fun setBtnEnable() {
        val phoneValue: String = login_id.text.toString()
        val codeValue = et_verify_code.text.toString()
        // 11-digit phone number and 6-digit verification code
        btn_next.isEnabled =
            phoneValue.trim { it <= ' ' }.length == 11 && codeValue.trim { it <= ' ' }.length == 6
    }


    private fun startTimer() {
        // On each tick the button is disabled and shows the remaining seconds. On completion it
        // shows the resend text and is enabled again.
        CountDownTask.startTimer(this, object : OnCountDownListener {
            override fun countDownOngoing(sec: Int) {
                tv_get_verify.isEnabled = false
                // The count-down text is looked up by resource name, and sec is substituted into
                // it.
                tv_get_verify.text = java.lang.String.format(
                    ResourceUtils.getString(
                        this@ModifyPwdAty, "ali_sdk_openaccount_text_count_down"),
                    sec)
            }

            override fun countDownComplete() {
                tv_get_verify.text = String.format(
                    ResourceUtils.getString(
                        this@ModifyPwdAty,
                        "login_send_code_resend"))
                tv_get_verify.isEnabled = true
            }
        })
    }

}
