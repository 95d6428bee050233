/*
 * Shows automatic device discovery inside AddDeviceActivity and switches between a permission
 * panel and a scan list. Both view models are borrowed from the host activity, so this screen and
 * the activity share one state. PermissionVM.permissionStatus brings up the permission panel and
 * stops scanning, while canSearchDevice brings up the scan views and starts mesh and BLE scans.
 * AddDeviceVM.mAutoScanStatus then fills or clears the adapter from mAutoScanResult. Pausing stops
 * the scan, and each later resume re-checks permissions through the view models.
 */
package com.belderix.bta.module.device.add.auto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.module.device.add.AddDeviceActivity
import com.belderix.bta.module.device.add.AddDeviceVM
import com.belderix.bta.module.device.add.PermissionVM
import com.belderix.bta.module.mesh.adapter.MeshDeviceFindAdapter
import com.belderix.bta.module.view.DeviceWaterView
import com.belderix.bta.page.device.add.R
import belderix.sdk.ilop.belderix_component.exts.onClick
import java.util.HashMap

class AddAutoFragment : Fragment() {
    /**
     * Each view getter calls requireView() on every read, so these properties throw if read while
     * the fragment has no view.
     */
    private val deviceAddWater get() = requireView().findViewById<DeviceWaterView>(R.id.deviceAddWater)
    private val itnvOpenLocation get() = requireView().findViewById<View>(R.id.itnvOpenLocation)
    private val itnvOpenBlue get() = requireView().findViewById<View>(R.id.itnvOpenBlue)
    private val itnvOpenWifi get() = requireView().findViewById<View>(R.id.itnvOpenWifi)
    private val llPermission get() = requireView().findViewById<View>(R.id.llPermission)
    private val rvScanDevice get() = requireView().findViewById<RecyclerView>(R.id.rvScanDevice)
    private val rlSearching get() = requireView().findViewById<View>(R.id.rlSearching)
    private val tvSearchTitle get() = requireView().findViewById<View>(R.id.tvSearchTitle)
    private val tvSearchValue get() = requireView().findViewById<View>(R.id.tvSearchValue)
    /**
     * The cast throws ClassCastException if the host is any other activity; because of lazy, it
     * first runs in initObserve.
     */
    private val mViewModel: AddDeviceVM by lazy {
        (activity as AddDeviceActivity).mViewModel
    }
    private val mPermissionVM: PermissionVM by lazy {
        (activity as AddDeviceActivity).mPermissionVM
    }
    private var mAdapter: MeshDeviceFindAdapter? = null
    // The first resume skips the permission re-check and scan restart
    private var isFirst: Boolean = true
    /**
     * Forwards the tapped scan entry, a map of device data from the adapter, to AddDeviceVM
     * together with the host activity.
     */
    private val itemClickListener = object : MeshDeviceFindAdapter.DeviceItemClickListener {
        override fun onDeviceItemClick(deviceFindData: HashMap<String, Any>) {
            mViewModel.itemClickAuto(activity, deviceFindData)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.deviceadd_fragment_add_auto, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycleView()
        initObserve()
        initClick()
        // The animation starts only after the observers and click handlers are wired.
        deviceAddWater.start()
    }

    private fun initClick() {
        itnvOpenLocation.onClick {
            mPermissionVM.openLocation(activity)
        }
        itnvOpenBlue.onClick {
            mPermissionVM.openBlue(activity)
        }
        itnvOpenWifi.onClick {
            mPermissionVM.openWifi(activity)
        }
    }

    override fun onResume() {
        super.onResume()
        // The animation is resumed only when it is not already started.
        if (!deviceAddWater.isStart()) {
            deviceAddWater.resume()
        }
        if (isFirst) {
            isFirst = false
        } else {
            // This branch is needed because onPause stopped the scan; the first resume directly
            // follows onViewCreated, so nothing has been stopped yet.
            mPermissionVM.permissionGranted()
            mViewModel.onResume(activity)
        }
    }

    override fun onPause() {
        // Stops scanning before super.onPause, so no scan keeps running while the screen is not in
        // the foreground.
        mViewModel.stopScanDevice(activity)
        super.onPause()
    }
    override fun onDestroyView() {
        // Stops the animation before super.onDestroyView tears the view down.
        deviceAddWater.stop()
        super.onDestroyView()
    }

    private fun initRecycleView() {
        mAdapter = MeshDeviceFindAdapter()
        rvScanDevice.adapter = mAdapter
        mAdapter?.setDeviceItemClick(itemClickListener)
    }

    private fun initObserve() {
        // Every status first shows the permission panel and hides the list, the searching header
        // and the animation; a string matching no branch gets only that layout change. For
        // example, "blueOff" shows the Bluetooth button, "blueOn" hides it, and the other buttons
        // keep their previous visibility.
        mPermissionVM.permissionStatus.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                llPermission.visibility = View.VISIBLE
                rvScanDevice.visibility = View.GONE
                rlSearching.visibility = View.GONE
                deviceAddWater.visibility = View.GONE
                when (s) {
                    "hasNotLocationPermission" -> {
                        (activity as AddDeviceActivity?)?.requestLocationPermission()
                    }
                    "blueOn" -> {
                        itnvOpenBlue.visibility = View.GONE
                    }
                    "wifiOn" -> {
                        itnvOpenWifi.visibility = View.GONE
                    }
                    "locationOn" -> {
                        itnvOpenLocation.visibility = View.GONE
                    }
                    "blueOff" -> {
                        itnvOpenBlue.visibility = View.VISIBLE
                    }
                    "wifiOff" -> {
                        itnvOpenWifi.visibility = View.VISIBLE
                    }
                    "locationOff" -> {
                        itnvOpenLocation.visibility = View.VISIBLE
                    }
                }
                // Scanning is stopped whichever status arrived, including an unmatched one.
                mViewModel.stopScanDevice(activity)
            }
        })
        // The Boolean is never read: any emission, whether true, false or null, shows the scan
        // views and starts both scans.
        mPermissionVM.canSearchDevice.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                llPermission.visibility = View.GONE
                rvScanDevice.visibility = View.VISIBLE
                rlSearching.visibility = View.VISIBLE
                deviceAddWater.visibility = View.VISIBLE
                mViewModel.startMeshScanDevice()
                mViewModel.startBleScanDevice(activity)
            }
        })
        // "stopScanDevice" clears the list and "successDataChanged" hands the whole
        // mAutoScanResult to the adapter; any other value only updates the empty-state hint.
        mViewModel.mAutoScanStatus.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                when (s) {
                    "stopScanDevice" -> {
                        mAdapter?.clear()
                    }
                    "successDataChanged" -> {
                        mAdapter?.addDeviceFind(mViewModel.mAutoScanResult)
                    }
                }
                // The hint follows mAutoScanResult, not the adapter, so a cleared list with 3
                // results still held hides it, and 0 results shows it.
                if (mViewModel.mAutoScanResult.size == 0) {
                    tvSearchTitle.visibility = View.VISIBLE
                    tvSearchValue.visibility = View.VISIBLE
                } else {
                    tvSearchTitle.visibility = View.GONE
                    tvSearchValue.visibility = View.GONE
                }
            }
        })
    }
}
