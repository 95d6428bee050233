/*
 * Shows a dialog offering two choices, each read from the inflated layout. Tapping either one
 * calls the callback first and then cancels the dialog, so the callback runs before the dialog
 * closes.
 */
package com.belderix.bta.page.device.home

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView

import com.belderix.bta.page.device.R

class H5DebugDialog(context: Context, val callback: H5DebugCallback) :
    Dialog(context, R.style.MineDialog) {

    init {
        setContentView(R.layout.dialog_h5debug);
        findViewById<TextView>(R.id.tv_normal).setOnClickListener {
            callback.normal()
            cancel()
        }
        findViewById<TextView>(R.id.tv_local_debug).setOnClickListener {
            // The text is passed exactly as typed, with no trimming or checks, so an empty field
            // gives an empty string.
            val url = findViewById<EditText>(R.id.et_debug_url).text.toString()
            callback.debug(url)
            cancel()
        }
    }
}
