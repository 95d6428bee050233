/*
 * Reads the pk, productName, pid and uuid entries from a String-keyed map as text; a missing key
 * gives the string "null" through toString.
 */
package belderix.sdk.ilop.belderix_component.exts

fun HashMap<String, Any>.getPk() : String {
    return this["pk"].toString()
}

fun HashMap<String, Any>.getProductName() : String {
    return this["productName"].toString()
}

fun HashMap<String, Any>.getPid() : String {
    return this["pid"].toString()
}

fun HashMap<String, Any>.getUUid() : String {
    return this["uuid"].toString()
}
