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
            // The double constructor keeps the exact binary value, so 2.5 renders as "2.5".
            val bigDecimal = BigDecimal(propertyValue as Double)
            bigDecimal.toString()
        } else {
            // Non-numeric text, such as a Boolean's "true", throws NumberFormatException here.
            val bigDecimal = BigDecimal(propertyValue.toString())
            bigDecimal.toString()
        }
    }
}
