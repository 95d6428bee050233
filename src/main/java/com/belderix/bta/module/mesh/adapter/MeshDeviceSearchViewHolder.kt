/*
 * Fills one row of the device search list from the first device map in a MeshDeviceFindGroup,
 * showing its name, MAC address and icon. A private helper formats a 12-character MAC string with
 * colons.
 */
package com.belderix.bta.module.mesh.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.belderix.bta.module.mesh.batch.MeshDeviceFindGroup
import com.belderix.bta.module.utils.ImageHelper
import com.belderix.bta.page.device.add.R
import java.util.regex.Pattern

class MeshDeviceSearchViewHolder(itemView: View) : BaseViewHolder(itemView) {
    var ivLogo: ImageView? = itemView.findViewById(R.id.device_add_find_item_logo)
    var tvName: TextView? = itemView.findViewById(R.id.device_add_find_item_name)
    var tvMac: TextView? = itemView.findViewById(R.id.device_add_find_item_mac)

    fun bindBatch(data: MeshDeviceFindGroup) {

        tvMac?.visibility = View.VISIBLE
        // productName is used when present, otherwise name. A value that is missing from the map
        // is shown as the text "null".
        tvName?.text =
            data.first()?.get(if (data.first()?.get("productName") != null) "productName" else "name").toString()
        tvMac?.text = data.first()?.get("mac").toString()
        ImageHelper.showDeviceImage(ivLogo, data.first()?.get("icon")?.toString() ?: "")

    }

    private fun formatMac(mac: String): String {
        // Exactly 12 characters, each a hex digit or X, are required; anything else throws
        // IllegalArgumentException.
        val pattern = Pattern.compile("[0-9a-fA-FX]{12}")
        if (!pattern.matcher(mac).matches()) {
            throw IllegalArgumentException("mac format is error")
        }
        val sb = StringBuilder()
        for (i in 0..11) {
            sb.append(mac[i])
            // A colon follows the odd indices 1, 3, 5, 7 and 9, so "AABBCCDDEEFF" becomes
            // "AA:BB:CC:DD:EE:FF", with no colon after the last pair.
            if (i and 1 == 1 && i <= 9) {
                sb.append(":")
            }
        }
        return sb.toString()
    }
}
