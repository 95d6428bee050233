package belderix.sdk.ilop.belderix_component.http.bean

import java.io.Serializable
import java.math.BigDecimal

data class DeviceTslIdentifier(
    var deviceNickName: String,
    var iotId: String,
    var localizedCompareValueName: String,
    var localizedPropertyName: String,
    var productKey: String,
    var propertyName: String,
    var propertyValue: Any
) : Serializable {
    // Strings are returned as they are; other values are rendered through BigDecimal.
    fun propertyValueIml(): String {
        return if (propertyValue is String) {
            propertyValue.toString()
        } else if (propertyValue is Double) {
            // valueOf uses the shortest decimal form of the double, so 0.1 renders as "0.1" and
            // 65280.0 as "65280".
            val bigDecimal = BigDecimal.valueOf(propertyValue as Double).stripTrailingZeros()
            bigDecimal.toPlainString()
        } else {
            // Non-numeric text, such as a Boolean's "true", throws NumberFormatException here.
            val bigDecimal = BigDecimal(propertyValue.toString())
            bigDecimal.toString()
        }
    }
}
