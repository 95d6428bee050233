/*
 * Settings screen with three actions: opening ModifyPwdAty to change the password, routing to an
 * account-removal page, and logging out after confirmation in a bottom dialog. initView binds the
 * views before initClick attaches handlers to them.
 */
package com.belderix.bta.page.home.cooking.mine.setting

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseBarAty
import com.belderix.bta.R
import com.belderix.bta.utils.MxBottomDialog

import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper

class SettingAty : BaseBarAty() {

    private lateinit var tvModifyPassword: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvLogOut: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_setting)
        // clContent comes from BaseBarAty; only its background colour is changed here.
        clContent.setBackgroundColor(getColor(R.color.black_1))
        initAppBar(true)
        initView()
        initClick()
    }

    private fun initClick() {
        tvModifyPassword.onClick {
            resetPhonePassword()
        }
        tvCancel.onClick {
            // The Router is given this URL with null as its third argument.
            Router.getInstance().toUrl(
                this,
                "https://com.belderix.bta/page/me/account/remove", null
            )
        }
        tvLogOut.onClick {
            showConfirmDialog()
        }
    }

    override fun getCusTitle() = getString(R.string.mine_setting)


    private fun initView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvModifyPassword = findViewById(R.id.tv_modify_password)
        tvLogOut = findViewById(R.id.tv_log_out)
    }

    private fun showConfirmDialog() {
        val color = ContextCompat.getColor(this, R.color.white)
        // The dialog has one confirm item and a cancel button. Both dismiss the dialog first, and
        // only the confirm item logs out.
        MxBottomDialog.Builder(this)
            .setTitle(
                getString(R.string.mine_account_dialog_logout_confirm)
            )
            .addItem(getString(R.string.mine_account_logout_ensure), color
            ) { dialog: MxBottomDialog, item: String?, id: Int ->
                dialog.dismiss()
                // No navigation follows the logout in this class.
                MXIlopHelper.logout()
            }
            .setNegativeButton(
                resources.getString(R.string.component_cancel)
            ) { dialog: MxBottomDialog ->
                dialog.dismiss()
            }
            .setNegativeButtonColor(
                ContextCompat.getColor(this, R.color.white)
            )
            .create().show()

    }

    private fun resetPhonePassword() {
        // No extras are passed; ModifyPwdAty fills in the phone field from the stored account
        // itself.
        startActivity(Intent(this, ModifyPwdAty::class.java))
    }

}
