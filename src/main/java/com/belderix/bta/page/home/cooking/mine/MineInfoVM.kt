/*
 * Sends a new avatar to the profile through MXIlopHelper.putPersonalInfo and reports the outcome
 * through a LiveData that observers get from getUpdateResult().
 */
package com.belderix.bta.page.home.cooking.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import com.alibaba.sdk.android.openaccount.callback.LoginCallback
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession

/**
 * Saves the user's new avatar to the profile; the result (true = saved) is posted to
 * getUpdateResult().
 */
class MineInfoVM : ViewModel() {
    private val updateResult = MutableLiveData<Boolean>()

    /**
     * The LiveData is exposed read-only, so only this class posts results.
     */
    fun getUpdateResult(): LiveData<Boolean> = updateResult

    fun updateAvatar(avatar: String?) {
        // A null or empty avatar sends nothing and posts no result, so observers see no change.
        if (avatar.isNullOrEmpty()) return
        MXIlopHelper.putPersonalInfo(avatar, "", object : LoginCallback {
            override fun onSuccess(session: OpenAccountSession?) {
                // postValue is used because it may be called from any thread, including the
                // callback's thread.
                updateResult.postValue(true)
            }

            override fun onFailure(code: Int, message: String?) {
                // On failure, the server message, when there is one, is shown as a toast before
                // false is posted.
                message?.let { ToastUtils.showToast(it) }
                updateResult.postValue(false)
            }
        })
    }
}
