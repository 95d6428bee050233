package belderix.sdk.ilop.belderix_component.utils

import com.belderix.bta.utils.UserHomeCachHelper
import java.util.Locale
import belderix.sdk.ilop.belderix_component.http.base.MXBasePreferences
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo

/**
 * One store holds fixed keys, uppercased home ids and raw iotIds side by side.
 */
object MXPreference : MXBasePreferences() {

    /**
     * 中心ID
     */
    private const val CURRENT_HOME_ID: String = "current_home_id"

    /**
     * 设备 iotId
     */
    private const val CURRENT_IOT_ID: String = "current_iot_id"

    /**
     * 设备房间 id
     */
    private const val CURRENT_ROOM_ID: String = "current_room_id"

    /**
     * 设备房间名称
     */
    private const val CURRENT_ROOM_NAME: String = "current_room_name"

    /**
     * 设备的昵称
     */
    private const val CURRENT_DEVICE_NICKNAME: String = "current_device_nickname"

    /**
     * 网关产品 id
     */
    private const val GATEWAY_PRODUCT_ID: String = "gateway_product_id"

    /**
     * 所属的权限
     */
    private const val USER_ROLE: String = "current_user_role"

    private const val DEVICE_NICKNAME_MAP: String = "device_nickname_map"

    private const val USER_ACCOUNT: String = "current_user_account"

    private const val MX_TOKEN: String = "mx_token"

    private var mineInfo: PersonalInfo? = null

    /**
     * 设置云端token
     * @param token 云端返回的userToken
     */
    fun setToken(token: String): Boolean {
        return setObject(MX_TOKEN, token)
    }

    /**
     * 获取云端token
     * @return token 用户token
     */
    fun getToken(): String {
        // Missing or null entries read as ""; a stored value that is not a String makes the cast
        // throw.
        return if (getObject(MX_TOKEN, "") == null) "" else (getObject(MX_TOKEN, "") as String)
    }

    /**
     * 保存当前中心id
     * @param homeId 中心id
     */
    fun setCurrentHomeId(homeId: String): Boolean {
        return setObject(CURRENT_HOME_ID, homeId)
    }

    /**
     * 获取当前中心id
     * @return 用户选择的中心id
     */
    fun getCurrentHomeId(): String {
        // Reads the CURRENT_HOME_ID entry written by setCurrentHomeId (UserHomeFragment.showHome
        // compares it with the newly selected home to fetch that home's mesh network key).
        return if (getObject(CURRENT_HOME_ID, "") == null) "" else (getObject(CURRENT_HOME_ID, "") as String)
    }

    /**
     * 保存中心 绑定配网号
     * @param networkKey 当前中心配网标识
     */
    fun setNetKeyBindHome(homeId: String, networkKey: String): Boolean {
        // Key and value are both uppercased with the default locale, e.g. home "ab12" is stored
        // under "AB12", so lookups ignore case.
        return setObject(homeId.uppercase(Locale.getDefault()), networkKey.uppercase(Locale.getDefault()))
    }

    /**
     * 获取当前中心 配网标识
     * @return 配网标识
     */
    fun getNetKeyByHome(homeId: String): String {
        // Uppercases the same way as setNetKeyBindHome, so mixed-case ids still match.
        return if (getObject(homeId.uppercase(Locale.getDefault()), "") == null) "" else getObject(homeId.uppercase(Locale.getDefault()), "") as String
    }

    /**
     * 配网完成后 保存设备绑定的UUID
     * @param iotId 配网后, 返回的IotId
     * @param meshUUID 设备的mesh UUID
     */
    fun setIotIdBindUUID(iotId: String, meshUUID: String?): Boolean {
        // A null meshUUID is stored as "", so the getter cannot tell it from an unset one.
        return setObject(iotId, meshUUID?: "")
    }

    /**
     * 根据设备的iotId 读取设备的UUID
     * @param iotId 设备的 iotId
     */
    fun getUUIDByIotId(iotId: String): String {
        // The raw iotId is the key, so its case must match what was saved.
        return if (getObject(iotId, "") == null) "" else getObject(iotId, "") as String
    }

    /**
     * 删除指定设备保存的 UUID
     * @param iotId 设备的 iotId
     */
    fun removeIotIdBindUUID(iotId: String): Boolean {
        return deletObject(iotId)
    }

    fun setCurrentIotId(iotId: String): Boolean {
        return setObject(CURRENT_IOT_ID, iotId)
    }

    fun getCurrentIotId(): String {
        return if (getObject(CURRENT_IOT_ID, "") == null) "" else (getObject(CURRENT_IOT_ID, "") as String)
    }

    /**
     * 保存设备连接成功后房间id
     * @param roomId 房间ID
     */
    fun setCurrentRoomId(roomId: String): Boolean {
        return setObject(CURRENT_ROOM_ID, roomId)
    }

    /**
     * 获取设备连接成功后的房间id
     * @return roomId 房间id
     */
    fun getCurrentRoomId(): String {
        return if (getObject(CURRENT_ROOM_ID, "") == null) "" else (getObject(CURRENT_ROOM_ID, "") as String)
    }

    /**
     * 保存设备连接成功后房间名称
     * @param roomName 房间名称
     */
    fun setCurrentRoomName(roomName: String): Boolean {
        return setObject(CURRENT_ROOM_NAME, roomName)
    }

    /**
     * 获取设备连接成功后的房间名称
     * @return roomName 房间名称
     */
    fun getCurrentRoomName(): String {
        return if (getObject(CURRENT_ROOM_NAME, "") == null) "" else (getObject(CURRENT_ROOM_NAME, "") as String)
    }

    /**
     * 保存设备昵称
     * @param nickName 设备昵称
     */
    fun setCurrentDeviceNickName(nickName: String): Boolean {
        return setObject(CURRENT_DEVICE_NICKNAME, nickName)
    }

    /**
     * 获取设备昵称
     * @return 设备昵称
     */
    fun getCurrentDeviceNickName(): String {
        return if (getObject(CURRENT_DEVICE_NICKNAME, "") == null) "" else (getObject(CURRENT_DEVICE_NICKNAME, "") as String)
    }

    /**
     * 保存登录的手机账号
     * @param phone 用户手机账号
     */
    fun setUserAccount(phone: String): Boolean {
        return setObject(USER_ACCOUNT, phone)
    }

    /**
     * 获取登录的手机账号
     * @return 用户手机账号
     */
    fun getUserAccount(): String {
        return if (getObject(USER_ACCOUNT, "") == null) "" else (getObject(USER_ACCOUNT, "") as String)
    }

    fun setPersonalInfo(bean: PersonalInfo) {
        // The memory copy is set before persisting, so reads in this process see it even if the
        // write fails.
        mineInfo = bean
        setObject("mineInfo", JsonUtil.toJson(bean))
    }

    fun getPersonInfo(): PersonalInfo? {
        // The memory copy wins; stored JSON is read only when nothing was set in this process.
        if (mineInfo != null) {
            return mineInfo
        }
        val value = getObject("mineInfo","");
        if (value != null) {
            // The parsed result is not cached, so each call parses again until setPersonalInfo
            // runs.
            return JsonUtil.fromJson(value as String?, PersonalInfo::class.java)
        }
        return null
    }
}
