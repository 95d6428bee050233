/*
 * Lists the device iot ids to unbind, plus whether the user is an administrator.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import java.util.ArrayList

data class UnBindDevice (
        var iot_ids:ArrayList<String>,
        var is_superuser: Boolean   // 是否管理员
                         )
