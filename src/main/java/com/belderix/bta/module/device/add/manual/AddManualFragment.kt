/*
 * Lists the devices that can be added manually and keeps the Bluetooth, location and Wi-Fi prompts
 * in step with the permission status while the page is visible. Both view models come from the
 * hosting AddDeviceActivity. onViewCreated wires the adapter to the view model's list, registers
 * observers, then starts the load. setUserVisibleHint records visibility in mIsFront and replays
 * any pending "off" prompt when the page comes to the front.
 */
package com.belderix.bta.module.device.add.manual

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.module.device.add.AddDeviceActivity
import com.belderix.bta.module.device.add.AddDeviceVM
import com.belderix.bta.module.device.add.PermissionVM
import com.belderix.bta.page.device.add.R

class AddManualFragment : Fragment() {

    /**
     * Resolved on first use by casting the host activity, so touching these before the fragment is
     * attached fails the cast.
     */
    private val mViewModel: AddDeviceVM by lazy { (activity as AddDeviceActivity).mViewModel }
    private val mPermissionVM: PermissionVM by lazy { (activity as AddDeviceActivity).mPermissionVM }

    private var mAdapter: SupportDeviceAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.deviceadd_fragment_add_manual, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter keeps this list reference, so new rows only appear if the view model fills
        // this same list and supportDeviceDataSuccess then posts true.
        mAdapter = SupportDeviceAdapter(mViewModel.supportDeviceList) {
            mViewModel.itemClickManual(activity, it)
        }
        this.view!!.findViewById<RecyclerView>(R.id.rvSupportDevice).adapter = mAdapter

        initObserver()

        // Called last, so the adapter and observers are already in place when the result arrives.
        mViewModel.getSupportDeviceByBelderix()
    }

    private fun initObserver() {
        mViewModel.supportDeviceDataSuccess.observe(viewLifecycleOwner) {
            // The value is a nullable Boolean; null or false leaves the rows as they are.
            if (it == true) {
                mAdapter?.notifyDataSetChanged()
            }
        }
        mPermissionVM.permissionStatus.observe(viewLifecycleOwner) {
            // Changes are ignored while the page is hidden, e.g. wifiOff arriving off-screen shows
            // nothing until setUserVisibleHint(true) replays it.
            if (mIsFront && it != null) {
                when (it) {
                    "blueOff" -> {
                        mPermissionVM.showBleDialog(activity)
                    }
                    "locationOff" -> {
                        mPermissionVM.showLocationDialog(activity)
                    }
                    "wifiOff" -> {
                        mPermissionVM.showWifiDialog(activity)
                    }
                    "blueOn" -> {
                        // A null dialog was never created, so there is nothing to dismiss.
                        mPermissionVM.bleDialog?.run {
                            if (isShowing) {
                                dismiss()
                            }
                        }
                    }
                    "locationOn" -> {
                        mPermissionVM.locationDialog?.run {
                            if (isShowing) {
                                dismiss()
                            }
                        }
                    }
                    "wifiOn" -> {
                        mPermissionVM.wifiDialog?.run {
                            if (isShowing) {
                                dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    private var mIsFront = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsFront = isVisibleToUser
        if (isVisibleToUser) {
            // Visibility hints can arrive before attachment, when the lazy activity cast would
            // fail.
            if (!isAdded) return
            // Only the off states are replayed; an on state needs no dialog here.
            mPermissionVM.permissionStatus.value?.let {
                when (it) {
                    "blueOff" -> {
                        mPermissionVM.showBleDialog(activity)
                    }
                    "locationOff" -> {
                        mPermissionVM.showLocationDialog(activity)
                    }
                    "wifiOff" -> {
                        mPermissionVM.showWifiDialog(activity)
                    }
                }
            }
        }
    }
}
