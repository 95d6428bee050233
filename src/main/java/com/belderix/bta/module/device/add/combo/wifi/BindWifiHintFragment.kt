/*
 * Shows a confirm/cancel dialog from the deviceadd_fragment_wifi_hint layout and reports the
 * user's choice to one callback: tvCancel passes false and tvEnsure passes true.
 */
package com.belderix.bta.module.device.add.combo.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.belderix.bta.page.device.add.R

class BindWifiHintFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.deviceadd_fragment_wifi_hint, container, false)
    }

    /**
     * Holds the single callback. While it is null, taps on either button do nothing, and setting
     * it again replaces the earlier one.
     */
    var mListener: ((Boolean) -> Unit)? = null

    /**
     * Returns this fragment so the listener can be chained onto construction.
     */
    fun setListener(listener: (Boolean) -> Unit): BindWifiHintFragment {
        mListener = listener
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // view is non-null here because onViewCreated runs after onCreateView has returned the
        // inflated layout.
        this.view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mListener?.invoke(false)
        }
        this.view!!.findViewById<TextView>(R.id.tvEnsure).setOnClickListener {
            mListener?.invoke(true)
        }
    }
}
