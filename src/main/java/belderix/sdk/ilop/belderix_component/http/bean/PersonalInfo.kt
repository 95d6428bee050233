/*
 * Serializable user profile whose avatar and nickname can change, with display-name helpers that
 * fall back when the nickname is empty.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import java.io.Serializable

data class PersonalInfo (
    val openid: String,
    val phone: String,
    var avatar: String,
    var nickname: String,
    val email: String,
    val gender: Int,
    val age: Int,
    val country: String,
    val province: String,
    val city: String,
    val address: String
) : Serializable {

    //无昵称时显示手机号

    fun nameImpl(): String {
        // A blank nickname such as one space still counts as set.
        if (nickname.isNotEmpty())return  nickname
        return phone
    }

    //无昵称时显示“去编辑昵称”
    fun nameImpl2(): String {
        if (nickname.isNotEmpty())return  nickname
        return "去编辑昵称"
    }
}
