/*
 * Shows a bottom-sheet dialog that describes a connected OTA target. The caller supplies a title,
 * a subtitle and an OtaDeviceInfo through one of the getInstance factories or a reload call, and
 * the fragment keeps them in fields until it draws. onCreateView inflates the layout and sets up
 * the toolbar with its disconnect action. onViewCreated then builds the two RecyclerView adapters
 * and only after that calls showTargetInfo, which needs the toolbar and both adapters to exist.
 * showTargetInfo fills or hides each row from the info, chooses between an adapter-driven image
 * list and a fixed older layout, and clears the rows when the info is null.
 */
package com.realsil.sdk.dfu.support.ui

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.realsil.sdk.core.bluetooth.BluetoothHelper
import com.realsil.sdk.dfu.DfuConstants
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.support.adapter.DebugInfoAdapter
import com.realsil.sdk.dfu.support.adapter.ImageVersionAdapter
import com.realsil.sdk.dfu.utils.DfuUtils
import com.realsil.sdk.support.view.SettingsItem

class DeviceInfoDialogFragment : BottomSheetDialogFragment() {
    /**
     * The title and subtitle are set by a factory or by reload and reach the toolbar only when
     * showTargetInfo runs. They live in plain fields rather than in arguments, so a fragment the
     * framework recreates with its no-argument constructor starts with them null.
     */
    private var title: String? = null
    private var subTitle: String? = null
    /**
     * Both adapters are created in the init methods. showTargetInfo dereferences them with !!, so
     * it must not run before onViewCreated has set them.
     */
    private var imageVersionAdapter: ImageVersionAdapter? = null
    private var debugInfoAdapter: DebugInfoAdapter? = null
    /**
     * Holds the info that onViewCreated draws. reload replaces it without redrawing the view.
     */
    private var otaDeviceInfo: OtaDeviceInfo? = null

    /**
     * Optional; when it is unset, the disconnect action still dismisses the dialog.
     */
    private var fragmentListener: OnFragmentListener? = null
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: Toolbar

    fun setOnFragmentListener(fragmentListener: OnFragmentListener) {
        this.fragmentListener = fragmentListener
    }

    /**
     * Sets up the image-version list as a vertical list with a fixed size and nested scrolling
     * turned off. Each lookup uses requireView(), so this must run after the view is created. The
     * adapter is built only when a context is attached; otherwise the field stays null.
     */
    private fun initImageVersionRecyclerView() {
        // define linearLayoutManager
        val mLinearLayoutManager = LinearLayoutManager(context)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mLinearLayoutManager.isSmoothScrollbarEnabled = true

        //set imageVersionRecyclerView
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .setLayoutManager(mLinearLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .setNestedScrollingEnabled(false)
        imageVersionAdapter = context?.let { ImageVersionAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mImageVersionRecyclerView)
            .setAdapter(imageVersionAdapter)
    }

    /**
     * Uses the same setup as initImageVersionRecyclerView, here for the debug list that
     * showTargetInfo later fills from debugCharacteristicInfos.
     */
    private fun initDebugInfoRecyclerView() {
        // define linearLayoutManager
        val mLinearLayoutManager = LinearLayoutManager(context)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mLinearLayoutManager.isSmoothScrollbarEnabled = true

        //set debugInfoRecyclerView
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView)
            .setLayoutManager(mLinearLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView)
            .setNestedScrollingEnabled(false)
        debugInfoAdapter = context?.let { DebugInfoAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mDebugInfoRecyclerView)
            .setAdapter(debugInfoAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: both adapters must exist before showTargetInfo calls setEntityList on
        // them with !!.
        initImageVersionRecyclerView()
        initDebugInfoRecyclerView()
        showTargetInfo(otaDeviceInfo)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.rtk_dfu_support_dialog_device_info,
            container, false
        )
        // mToolbar is assigned here, before onViewCreated, so showTargetInfo can safely write the
        // title into it.
        mToolbar = rootView.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.rtk_dfu_title_device_info)
        mToolbar.inflateMenu(R.menu.menu_device_info)
        // Only the disconnect item is handled: the listener is told first, then the sheet
        // dismisses itself. The handler returns false in every case, which reports the click as
        // not consumed.
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (item.itemId == R.id.action_disconnect) {
                    fragmentListener?.onClickDisconnect()
                    dismiss()
                }
                return false
            }
        })
        return rootView
    }

    /**
     * Writes the stored title and subtitle into the toolbar. For a non-null info it then populates
     * every row; for null it blanks the text rows and hides the conditional sections. It needs the
     * view, the toolbar and both adapters, so call it only after onViewCreated.
     */
    fun showTargetInfo(info: OtaDeviceInfo?) {
        mToolbar.title = title
        mToolbar.subtitle = subTitle
        //show device info
        if (null != info) {
            // Shows the IC type, protocol type and OTA version as zero-padded hex joined by
            // dashes. For example, 5, 0x12 and 1 give "05-0012-01".
            requireView().findViewById<SettingsItem>(R.id.itemIpv).subTitle = String.format(
                "%02X-%04X-%02X", info.icType,
                info.protocolType, info.otaVersion
            )

            requireView().findViewById<SettingsItem>(R.id.itemUpdateMechanism)
                .setSubTitle(
                    DfuHelperImpl.parseUpdateMechanism(
                        info.updateMechanism
                    )
                )

            //set vendorInfo
            if (info.isDisSupported) {
                // The vendor and product ids appear only when isDisSupported is set. For example,
                // 0x5D and 0x1 give "0x005D/0x0001".
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).subTitle =
                    String.format("0x%04X/0x%04X", info.vendorId, info.productId)
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemVendorInfo).visibility =
                    View.GONE
            }

            //set battery level
            if (info.isBasSupported) {
                // The battery text and the icon level both come from batteryLevel through
                // DfuUtils. The whole battery row is hidden when isBasSupported is false.
                requireView().findViewById<TextView>(R.id.tvBatteryLevel).text =
                    DfuUtils.formatBatteryLevel(info.batteryLevel)
                requireView().findViewById<ImageView>(R.id.ivBatteryLevel).setImageLevel(
                    DfuUtils.getBatteryLevel(info.batteryLevel))
                requireView().findViewById<TextView>(R.id.tvBatteryLevel).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llBattery).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvBatteryLevel).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llBattery).visibility = View.GONE
            }

            //set device mac
            requireView().findViewById<SettingsItem>(R.id.itemDeviceMac).setSubTitle(
                BluetoothHelper.formatAddressPositive(info.deviceMac)
            )

            //aes mode status
            requireView().findViewById<SettingsItem>(R.id.itemAesMode).setSubTitle(
                if (info.isAesEncryptEnabled) R.string.rtk_dfu_text_on else R.string.rtk_dfu_text_off
            )

            //Buffer Check status
            if (info.isBufferCheckEnabled) {
                // The size row is visible only while buffer check is on, and it shows
                // maxBufferchecksize as a decimal number.
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheck).setSubTitle(
                    R.string.rtk_dfu_text_on
                )
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                    View.VISIBLE
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).setSubTitle(
                    info.maxBufferchecksize.toString()
                )
            } else {
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheck)
                    .setSubTitle(R.string.rtk_dfu_text_off)
                requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                    View.GONE
            }

            //image version info
            val versionInfos = info.imageVersionInfos

            // Chooses one of three ways to show image versions. Any nonzero protocolType uses the
            // adapter list. With protocolType 0, a nonzero otaVersion together with a non-empty
            // imageVersionInfos also uses the list. Otherwise the fixed older rows are shown and
            // the adapter is emptied; for example, protocolType 0 with otaVersion 0 falls through
            // to the older rows.
            if (info.protocolType != 0) {
                requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility =
                    View.GONE
                imageVersionAdapter!!.updateConfig(info.otaVersion, info.icType)
                imageVersionAdapter!!.setEntityList(info.existImageVersionInfos as ArrayList?)
            } else if (info.otaVersion != 0 && versionInfos != null && versionInfos.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility =
                    View.GONE
                imageVersionAdapter!!.updateConfig(info.otaVersion, info.icType)
                imageVersionAdapter!!.setEntityList(info.existImageVersionInfos as ArrayList?)
            } else {
                imageVersionAdapter!!.setEntityList(null)
                requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility =
                    View.VISIBLE
                // The four app data rows are shown only when icType is greater than 3; for 3 or
                // below they are hidden.
                if (info.icType > 3) {
                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version)
                        .setSubTitle(info.appData0.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version)
                        .setSubTitle(info.appData1.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version)
                        .setSubTitle(info.appData2.toString())
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version)
                        .setSubTitle(info.appData3.toString())

                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version).visibility =
                        View.VISIBLE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version).visibility =
                        View.VISIBLE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version).visibility =
                        View.VISIBLE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemAppData0Version).visibility =
                        View.GONE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData1Version).visibility =
                        View.GONE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData2Version).visibility =
                        View.GONE
                    requireView().findViewById<SettingsItem>(R.id.itemAppData3Version).visibility =
                        View.GONE
                }
                // bin ids: 512 patch, 768 application, -1 patch extension
                requireView().findViewById<SettingsItem>(R.id.itemPatchVersion).subTitle =
                    DfuUtils.formatImageVersionWithBinId(
                        otaDeviceInfo!!.icType,
                        512, info.otaVersion, info.patchVersion
                    )

                // Each of the three version rows is formatted by DfuUtils from the icType, a bin
                // id, otaVersion and the matching version field.
                requireView().findViewById<SettingsItem>(R.id.itemAppVersion).subTitle =
                    DfuUtils.formatImageVersionWithBinId(
                        otaDeviceInfo!!.icType,
                        768, info.otaVersion, info.appVersion
                    )
                requireView().findViewById<SettingsItem>(R.id.itemPatchExtendVersion).subTitle =
                    DfuUtils.formatImageVersionWithBinId(
                        otaDeviceInfo!!.icType, -1,
                        info.otaVersion, info.patchExtensionVersion
                    )

                //set patch Bank info
                if (info.bankEnabled) {
                    // The bank rows appear only when bankEnabled is set. DfuConstants turns the
                    // free-bank values into the text shown.
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).visibility =
                        View.VISIBLE
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).subTitle =
                        DfuConstants.parsePatchBankInfo(info.patchFreeBank)
                    //set app Bank info
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).visibility =
                        View.VISIBLE
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).subTitle =
                        DfuConstants.parseAppBankInfo(info.appFreeBank)
                } else {
                    requireView().findViewById<SettingsItem>(R.id.itemPatchBank).visibility =
                        View.GONE
                    requireView().findViewById<SettingsItem>(R.id.itemAppBank).visibility =
                        View.GONE
                }
            }

            //set Rws info
            requireView().findViewById<SettingsItem>(R.id.itemRws).visibility = View.VISIBLE
            // Together with the line above, this shows the RWS rows again, since the null branch
            // hides them.
            requireView().findViewById<SettingsItem>(R.id.itemRwsMode).visibility = View.VISIBLE
            // When RWS is enabled, the mode always reads Engaged and the bud role row appears. A
            // budRole of 1 reads Primary and any other value reads Secondary.
            if (info.isRwsEnabled) {
                requireView().findViewById<SettingsItem>(R.id.itemRws).subTitle = "Enabled"
                requireView().findViewById<SettingsItem>(R.id.itemRwsMode).subTitle = "Engaged"
                requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                    View.VISIBLE
                if (info.budRole == 1) {
                    //primary
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).setSubTitle(
                        "Primary"
                    )
                } else {
                    //secondary
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).setSubTitle(
                        "Secondary"
                    )
                }
            } else {
                // When RWS is disabled, the mode comes from rwsMode. A value of 1 shows Engaged
                // along with the bud role row; any other value shows Idle and hides that row.
                requireView().findViewById<SettingsItem>(R.id.itemRws).subTitle = "Disabled"
                if (info.rwsMode == 1) { //Engaged
                    requireView().findViewById<SettingsItem>(R.id.itemRwsMode).subTitle = "Engaged"

                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                        View.VISIBLE
                    if (info.budRole == 1) {
                        //primary
                        requireView().findViewById<SettingsItem>(R.id.itemBudRole).setSubTitle(
                            "Primary"
                        )
                    } else {
                        //secondary
                        requireView().findViewById<SettingsItem>(R.id.itemBudRole).setSubTitle(
                            "Secondary"
                        )
                    }
                } else { //idle
                    requireView().findViewById<SettingsItem>(R.id.itemRwsMode).subTitle = "Idle"
                    requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                        View.GONE
                }
            }

            //debug info
            debugInfoAdapter!!.setEntityList(info.debugCharacteristicInfos as ArrayList?)
        } else {
            // For null info, the text rows are blanked, the battery level is reset to 0, both
            // lists are emptied and the RWS, buffer-size and older image sections are hidden. The
            // vendor row, the battery row's visibility and the bank rows keep whatever state the
            // last draw left.
            requireView().findViewById<SettingsItem>(R.id.itemIpv).subTitle = null
            requireView().findViewById<SettingsItem>(R.id.itemUpdateMechanism).subTitle = null

            requireView().findViewById<TextView>(R.id.tvBatteryLevel).text = null
            requireView().findViewById<ImageView>(R.id.ivBatteryLevel).setImageLevel(0)

            requireView().findViewById<SettingsItem>(R.id.itemDeviceMac).subTitle = null

            imageVersionAdapter!!.setEntityList(null)
            requireView().findViewById<SettingsItem>(R.id.itemBufferCheck).subTitle = null
            requireView().findViewById<SettingsItem>(R.id.itemBufferCheckSize).visibility =
                View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemAesMode).subTitle = null
            requireView().findViewById<LinearLayout>(R.id.llImageInfoOld).visibility =
                View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemRws).visibility =
                View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemRwsMode).visibility =
                View.GONE
            requireView().findViewById<SettingsItem>(R.id.itemBudRole).visibility =
                View.GONE
            debugInfoAdapter!!.setEntityList(null)
        }
    }


    /**
     * Replaces the title with the device name, the subtitle with its address, and the stored info,
     * all without touching the view. The new values appear only on the next showTargetInfo call,
     * for example from onViewCreated.
     */
    fun reload(device: BluetoothDevice, info: OtaDeviceInfo) {
        title = device.name
        subTitle = device.address
        otaDeviceInfo = info
    }

    fun reload(device: UsbDevice, info: OtaDeviceInfo) {
        // On API 21 and above the title is the USB product name, which can be null. Older versions
        // use the device name, which is also the subtitle in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title = device.productName
        } else {
            title = device.deviceName
        }
        subTitle = device.deviceName
        otaDeviceInfo = info
    }

    /**
     * Both of these overrides only delegate to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    /**
     * The host implements this to react to the disconnect menu action; it is called before the
     * sheet dismisses.
     */
    interface OnFragmentListener {
        fun onClickDisconnect()
    }

    companion object {
        const val TAG: String = "DeviceInfoDialogFragment"

        /**
         * Each factory creates an instance, attaches bundle as its arguments only when bundle is
         * non-null, and sets the fields directly. This one uses the title and subtitle exactly as
         * given.
         */
        @JvmStatic
        fun getInstance(
            bundle: Bundle?,
            title: String,
            subTitle: String,
            info: OtaDeviceInfo
        ): DeviceInfoDialogFragment {
            val deviceInfoDialogFragment = DeviceInfoDialogFragment()
            if (null != bundle) {
                deviceInfoDialogFragment.arguments = bundle
            }
            deviceInfoDialogFragment.title = title
            deviceInfoDialogFragment.subTitle = subTitle
            deviceInfoDialogFragment.otaDeviceInfo = info
            return deviceInfoDialogFragment
        }

        /**
         * Works like the factory above, but takes the device name as the title and the address as
         * the subtitle, matching reload(BluetoothDevice, ...).
         */
        @JvmStatic
        fun getInstance(
            bundle: Bundle?,
            device: BluetoothDevice,
            info: OtaDeviceInfo
        ): DeviceInfoDialogFragment {
            val deviceInfoDialogFragment = DeviceInfoDialogFragment()
            if (null != bundle) {
                deviceInfoDialogFragment.arguments = bundle
            }
            deviceInfoDialogFragment.title = device.name
            deviceInfoDialogFragment.subTitle = device.address
            deviceInfoDialogFragment.otaDeviceInfo = info
            return deviceInfoDialogFragment
        }

        /**
         * The USB variant picks the title by API level, as reload(UsbDevice, ...) does, and always
         * uses the device name as the subtitle.
         */
        @JvmStatic
        fun getInstance(
            bundle: Bundle?,
            device: UsbDevice, info: OtaDeviceInfo
        ): DeviceInfoDialogFragment {
            val deviceInfoDialogFragment = DeviceInfoDialogFragment()
            if (null != bundle) {
                deviceInfoDialogFragment.arguments = bundle
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deviceInfoDialogFragment.title = device.productName
            } else {
                deviceInfoDialogFragment.title = device.deviceName
            }
            deviceInfoDialogFragment.subTitle = device.deviceName
            deviceInfoDialogFragment.otaDeviceInfo = info
            return deviceInfoDialogFragment
        }
    }
}
