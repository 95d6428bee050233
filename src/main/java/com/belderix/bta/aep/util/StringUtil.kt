package com.belderix.bta.aep.util

/**
 * Input checks of the account pages.
 */
object StringUtil {

    /**
     * A password is 6 to 16 letters and digits, with at least one of each.
     */
    fun checkPassword(password: String?): Boolean {
        if (password == null) return false
        return Regex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$").matches(password)
    }
}
