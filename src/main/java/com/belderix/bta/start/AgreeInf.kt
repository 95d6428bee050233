/*
 * Carries a dialog's agree and disagree clicks to its host.
 */
package com.belderix.bta.start

interface AgreeInf {
    fun agreeClickListener()
    fun disAgreeClickListener()
}
