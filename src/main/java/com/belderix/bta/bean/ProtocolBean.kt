/*
 * Immutable value holding a single integer, doc_id.
 */
package com.belderix.bta.bean

data class ProtocolBean(
    val doc_id:Int
)
