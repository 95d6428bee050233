/*
 * Shows one row per ImageVersionInfo: bit number, image name, indicator text, formatted version
 * and section size. The name and version format depend on icType and otaVersion. These two values
 * are held by the adapter and apply to every row. updateConfig changes them without notifying the
 * adapter, so rows already on screen keep their old text until they are bound again.
 */
package com.realsil.sdk.dfu.support.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.ImageVersionWrapper
import com.realsil.sdk.dfu.model.ImageVersionInfo
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.R
import java.util.ArrayList
import java.util.Locale

class ImageVersionAdapter(context: Context, list: ArrayList<ImageVersionInfo>?) :
    BaseRecyclerViewAdapter<ImageVersionInfo, ImageVersionAdapter.SubFileViewHolder>(context, list) {
    private var otaVersion = 0
    /**
     * These defaults apply to every row until updateConfig is called.
     */
    private var icType = 3

    fun updateConfig(otaVersion: Int, icType: Int) {
        this.otaVersion = otaVersion
        this.icType = icType
    }

    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        val entity = getEntity(position)
        // Assumes the position is inside the list; a null entity would throw here.
        holder.tvBitNumber.text = entity!!.bitNumber.toString()
        holder.tvName.text = BinIndicator.parseBitNumber(icType, entity.bitNumber)
        holder.tvIndicator.text = DfuHelperImpl.parseImageVersionIndicator(entity.indication)

        // The same raw version can print differently, since the format is picked from otaVersion
        // and this image's bit number under icType.
        val imageVersionWrapper = ImageVersionWrapper.Builder()
            .setOtaVersion(otaVersion)
            .setImageVersion(entity.version)
            .setFormatWithBitNumber(icType, entity.bitNumber)
            .build()
        holder.tvVersion.text = imageVersionWrapper.formatedVersion
        // Locale.US keeps the digits ASCII, so a size of 4096 shows as "4096 bytes".
        holder.tvSectionSize.text = String.format(Locale.US, "%d bytes", entity.sectionSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view = layoutInflater.inflate(R.layout.rtk_dfu_itemview_image_version, parent, false)
        return SubFileViewHolder(view)
    }

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    inner class SubFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBitNumber: TextView = itemView.findViewById(R.id.tv_bitnumber)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvIndicator: TextView = itemView.findViewById(R.id.tv_indicator)
        val tvVersion: TextView = itemView.findViewById(R.id.tv_version)
        val tvSectionSize: TextView = itemView.findViewById(R.id.tv_section_size)
    }
}
