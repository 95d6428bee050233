/*
 * Completes login once the platform login SDK succeeds, using the auth reply given at
 * construction; failures are posted under FISH_LOGIN_ACT.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.aliyun.iot.aep.sdk.login.ILoginCallback
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.utils.MXPreference

internal class AliLoginCallback(private val mx: MXBaseBean<MXAuth>): ILoginCallback {
    override fun onLoginSuccess() {
        // Stores the token before the refresh, upload and mesh sync that follow; data!! throws if
        // the reply has no data.
        MXPreference.setToken(mx.data!!.token)
        //token刷新
        HttpHelper.refreshToken()
        //登录后上传identityId
        MXIlopHelper.uploadIdentityId(mx)
        //同步数据
        MXIlopHelper.downloadMesh()
    }

    override fun onLoginFailed(code: Int, msg: String?) {
        // Code 10019 replaces the SDK text with a fixed retry message; other codes pass msg,
        // possibly null.
        if (code == 10019) {
            MXIlopHelper.postOaEvent(
                "FISH_LOGIN_ACT",
                "服务异常，请稍后重试"
            )
        } else {
            MXIlopHelper.postOaEvent(
                "FISH_LOGIN_ACT",
                msg
            )
        }
    }

}
