/*
 * Lists scanned Bluetooth devices, with each row showing name, type, address and a signal-strength
 * icon, and forwards row taps with the view and position to an optional listener. Bonded devices
 * get a different name color and no signal icon, while unbonded ones get an icon level taken from
 * their rssi. Row views are inflated in onCreateViewHolder and filled in onBindViewHolder from the
 * entity at that position. The click handler, set once per holder, checks the current position
 * against the list bounds before notifying.
 */
package com.realsil.sdk.support.scanner

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.realsil.sdk.core.bluetooth.BluetoothHelper
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice
import com.realsil.sdk.support.R
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter

import java.util.ArrayList

class BluetoothDeviceAdapter(mContext: Context?, list: ArrayList<ExtendedBluetoothDevice>?) :
    BaseRecyclerViewAdapter<ExtendedBluetoothDevice, BluetoothDeviceAdapter.BluetoothDeviceViewHolder>(
        mContext!!, list
    ) {

    var onAdapterListener: OnAdapterListener? = null

    interface OnAdapterListener {
        fun onItemClick(view: View?, position: Int)

        fun onDataSetChanged()
    }

    inner class BluetoothDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.textview_name)
        val tvType: TextView = itemView.findViewById(R.id.textview_type)
        val ivRssi: ImageView = itemView.findViewById(R.id.rssi)
        val tvAddress: TextView = itemView.findViewById(R.id.textview_address)

        init {
            itemView.setOnClickListener {
                val adapterPosition = adapterPosition
                // Guards against a stale or -1 position after the list has changed, so the
                // listener only receives valid indices.
                if (itemEntities != null && adapterPosition >= 0 && adapterPosition < itemEntities!!.size) {
                    if (null != onAdapterListener) {
                        onAdapterListener!!.onItemClick(itemView, adapterPosition)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BluetoothDeviceViewHolder, position: Int) {
        val bbDevice = getEntity(position)
        val device = bbDevice!!.device
        val name = device.name
        // Empty or null names fall back to the localized unknown-device label.
        if (!TextUtils.isEmpty(name)) {
            holder.tvName.text = name
        } else {
            holder.tvName.setText(R.string.unknown_device)
        }
        // The device type is read only on API 18 and later; on older versions the type text keeps
        // whatever the recycled view last showed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val deviceType = device.type
            val typeString = BluetoothHelper.parseDeviceType(deviceType)
            holder.tvType.text = typeString
        }
        holder.tvAddress.text = device.address
        if (bbDevice.isBonded) {
            holder.tvName.setTextColor(Color.parseColor("#2196F3"))
            holder.ivRssi.visibility = View.INVISIBLE
        } else {
            holder.tvName.setTextColor(Color.parseColor("#000000"))
            val rssi = bbDevice.rssi
            // An rssi of -1000 hides the icon instead of drawing a level.
            if (rssi != -1000) {
                // map rssi (about -127..20 dBm) to an image level of 0..100
                val data = ((rssi + 127.0f) * 100.0f / 147.0f).toInt()
                // For example, an rssi of -60 gives 67 * 100 / 147 = 45.6, truncated to level 45;
                // -127 gives 0 and 20 gives 100.
                holder.ivRssi.setImageLevel(data)
                holder.ivRssi.visibility = View.VISIBLE
            } else {
                holder.ivRssi.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothDeviceViewHolder {
        val view = mLayoutInflater.inflate(R.layout.rtksdk_scanner_device, parent, false)
        return BluetoothDeviceViewHolder(view)
    }
}
