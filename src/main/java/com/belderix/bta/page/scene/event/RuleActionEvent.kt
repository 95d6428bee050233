/*
 * Mutable data holder pairing an identifier with a value; isExistAction defaults to false.
 */
package com.belderix.bta.page.scene.event

data class RuleActionEvent(
    var identifier: String,
    var value: String,
    var isExistAction: Boolean = false
)
