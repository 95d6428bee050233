/*
 * Builds a new debug dialog for the given callback and shows it at once.
 */
package com.belderix.bta.page.device.home

import android.content.Context

object H5DebugTool {
    fun show(context: Context, callback: H5DebugCallback) {
        val h5DebugDialog = H5DebugDialog(context, callback)
        h5DebugDialog.show()
    }

}
