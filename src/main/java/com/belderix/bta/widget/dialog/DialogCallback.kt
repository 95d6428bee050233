/*
 * Receives the cancel and ensure button taps of a dialog fragment.
 */
package com.belderix.bta.widget.dialog

import androidx.fragment.app.DialogFragment

interface DialogCallback {

    fun onCancel(dialog: DialogFragment)

    fun onEnsure(dialog: DialogFragment)
}
