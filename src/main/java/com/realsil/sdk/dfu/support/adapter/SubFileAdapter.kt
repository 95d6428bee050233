/*
 * Binds one RecyclerView row per SubFileInfo, showing its size, type label, an optional bank tag
 * and a formatted version. onCreateViewHolder inflates the row layout, and SubFileViewHolder looks
 * up its four TextViews once per row. onBindViewHolder fills them from the entity: icType picks
 * the size scale and the type parser, and fileLocation picks how the bin input stream for the
 * version is opened.
 */
package com.realsil.sdk.dfu.support.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.image.BaseBinInputStream
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.ImageVersionWrapper
import com.realsil.sdk.dfu.image.SubFileInfo
import com.realsil.sdk.dfu.support.R

class SubFileAdapter(context: Context, list: ArrayList<SubFileInfo>?) :
    BaseRecyclerViewAdapter<SubFileInfo,
            SubFileAdapter.SubFileViewHolder>(context, list) {
    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        // Every bound position must have an entity, because a null one throws here.
        val entity = getEntity(position)!!
        // For icType 3 or below, the size shown is four times entity.size (size 256 shows 1024)
        // and the label comes from bitNumber. Higher icType values show the raw size and take the
        // label from binId.
        if (entity.icType <= 3) {
            holder.tvSize.text = String.format(
                mContext.getString(R.string.rtk_dfu_file_size),
                4 * entity.size
            )
            holder.tvType.text = BinIndicator.parseBitNumber(entity.icType, entity.bitNumber)
        } else {
            holder.tvSize.text = String.format(
                mContext.getString(R.string.rtk_dfu_file_size),
                entity.size
            )
            holder.tvType.text = BinIndicator.parseSubBinId(entity.icType, entity.binId)
        }

        // A bitNumber of 16 or more shows the Bank1 tag. Smaller values hide it with GONE, which
        // also clears the tag from a recycled row.
        if (entity.bitNumber >= 16) {
            holder.tvBank.text = "Bank1"
            holder.tvBank.visibility = View.VISIBLE
        } else {
            holder.tvBank.visibility = View.GONE
        }

        val binInputStream: BaseBinInputStream?
        if (entity.fileLocation == 1) {
            binInputStream = entity.getAssetsBinInputStream(mContext, entity.icType)
        } else {
            binInputStream = entity.getBinInputStream(entity.icType)
        }


        // When no stream is available the version text is cleared for this row.
        if (binInputStream != null) {
            // The OTA version comes from the stream, the image version comes from the entity, and
            // icType together with binId selects the output format.
            val versionInfo = ImageVersionWrapper.Builder()
                .setOtaVersion(binInputStream.otaVersion)
                .setImageVersion(entity.version)
                .setFormatWithBinId(entity.icType, entity.binId)
                .build()

            ZLogger.v(versionInfo.toString())

            holder.tvVersion.text = versionInfo.formatedVersion
        } else {
            holder.tvVersion.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view = mLayoutInflater.inflate(
            R.layout.rtk_dfu_itemview_sub_file_info,
            parent, false
        )
        return SubFileViewHolder(view)
    }

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    inner class SubFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvType: TextView = itemView.findViewById(R.id.file_type)
        val tvBank: TextView = itemView.findViewById(R.id.tv_bank)
        val tvVersion: TextView = itemView.findViewById(R.id.file_version)
        val tvSize: TextView = itemView.findViewById(R.id.file_size)
    }
}
