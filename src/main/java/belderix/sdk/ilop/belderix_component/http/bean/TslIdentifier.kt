/*
 * Serializable description of one device TSL property, with specsSize defaulting to 0; Java
 * serialization succeeds only if the Any value is itself serializable.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import java.io.Serializable

data class TslIdentifier(
        var iotId: String,
        var identifier: String,
        var identifierName: String,
        var valueName: String,
        var value: Any,
        var opCode: String,
        var specsSize: Int = 0
):Serializable
