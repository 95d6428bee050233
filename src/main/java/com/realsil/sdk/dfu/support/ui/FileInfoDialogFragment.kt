/*
 * Shows the details of a single bin file in a bottom sheet. For a pack file it lists the sub-file
 * entries; otherwise it shows the type, version and size of the first bin stream, or hides that
 * panel if there is none. getInstance stores the BinInfo before the view exists, and onViewCreated
 * builds the list and then calls refresh with that stored value. reload only replaces the stored
 * value. The toolbar action clears it, notifies the listener and dismisses the sheet.
 */
package com.realsil.sdk.dfu.support.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.image.BaseBinInputStream
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.ImageVersionWrapper
import com.realsil.sdk.dfu.image.SubFileInfo
import com.realsil.sdk.dfu.model.BinInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.support.adapter.SubFileAdapter

/**
 * BottomSheetDialogFragment
 */
class FileInfoDialogFragment : BottomSheetDialogFragment() {
    /**
     * Read by onViewCreated, set by getInstance or reload, and cleared by the toolbar action so a
     * rebuilt view shows nothing.
     */
    private var binInfo: BinInfo? = null
    private var adapter: SubFileAdapter? = null
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: Toolbar

    private var fragmentListener: OnFragmentListener? = null

    /**
     * Must run after onCreateView, because requireView throws before a view exists. The adapter
     * starts with no entries and only refresh fills it, for pack files.
     */
    private fun initRecyclerView() {
        // use a linear layout manager
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        // With a null context the adapter stays null, so refresh's adapter access would throw
        // inside its try block and only be logged.
        adapter = context?.let { SubFileAdapter(it, null) }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.rtk_dfu_dialog_file_info, container, false)
        mToolbar = view.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.header_title_dfu_file_info)
        mToolbar.inflateMenu(R.menu.menu_file_info)
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId

                // The listener is told before dismiss, so it runs while the fragment is still
                // attached.
                if (id == R.id.action_disconnect) {
                    binInfo = null
                    fragmentListener?.onClickReset()
                    dismiss()
                }
                // Returning false reports the menu item as not handled.
                return false
            }
        })
        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // A null stored value leaves the layout's defaults untouched.
        refresh(binInfo)
    }

    /**
     * The parameter shadows the field, so refresh displays a value without storing it. Null
     * returns at once, and any exception, such as requireView failing when there is no view, is
     * caught and logged.
     */
    fun refresh(binInfo: BinInfo?) {
        binInfo ?: return
        try {
            ZLogger.v("binInfo=$binInfo")
            requireView().findViewById<TextView>(R.id.tvFileName).text = binInfo.fileName
            if (binInfo.isPackFile) {
                requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.GONE
                // Pack files hide the single-image panel and show their sub-files in the list
                // instead.
                adapter!!.setEntityList(binInfo.subFileInfos as ArrayList<SubFileInfo>)
            } else {
                var inputStream: BaseBinInputStream? = null
                // Only the first stream is shown; a null or empty stream list falls through to
                // hiding the panel.
                if (binInfo.mBinInputStreams != null && binInfo.mBinInputStreams!!.size > 0) {
                    inputStream = binInfo.mBinInputStreams!!.get(0)
                }
                if (inputStream != null) {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.VISIBLE
                    // Pads the id to four hex digits, e.g. 26 becomes "binId=0x001A".
                    val binStr = String.format("binId=0x%04X\n", inputStream.binId)
                    ZLogger.v(binStr)
                    val type = BinIndicator.parseSubBinId(binInfo.icType, inputStream.binId)
                    requireView().findViewById<TextView>(R.id.tvImageType).text = type

                    // Combines the stream's OTA version with the file's image version, formatted
                    // according to the ic type and bin id.
                    val version = ImageVersionWrapper.Builder()
                        .setOtaVersion(inputStream.otaVersion)
                        .setImageVersion(binInfo.version)
                        .setFormatWithBinId(binInfo.icType, inputStream.binId)
                        .build()

                    ZLogger.v(version.toString())

                    requireView().findViewById<TextView>(R.id.tvImageVersion).text = version.formatedVersion
                    requireView().findViewById<TextView>(R.id.tvImageSize).text = getString(R.string.rtk_dfu_file_size, inputStream.imageSize)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            ZLogger.e(e.toString())
        }
    }

    /**
     * Only stores the value; an already visible sheet keeps its old contents until refresh is
     * called.
     */
    fun reload(binInfo: BinInfo) {
        ZLogger.v("binInfo=$binInfo")
        this.binInfo = binInfo
    }

    fun setOnFragmentListener(fragmentListener: OnFragmentListener) {
        this.fragmentListener = fragmentListener
    }

    interface OnFragmentListener {
        fun onClickReset()
    }

    companion object {
        const val TAG = "FileInfoDialogFragment"

        @JvmStatic
        fun getInstance(args: Bundle?, binInfo: BinInfo): FileInfoDialogFragment {
            val fragment = FileInfoDialogFragment()
            if (args != null) fragment.arguments = args
            fragment.binInfo = binInfo
            return fragment
        }
    }
}
