/*
 * RecyclerView for picking up to three photos, whose list mixes PhotoBean entries with a
 * PhotoAddBean slot and starts out holding only that slot. initData must run before use: it
 * creates the adapter over the shared list and, after each change the adapter reports, first
 * notifies the caller and then trims the list or restores the add slot. getData and getUrlData
 * read only the PhotoBean entries.
 */
package com.belderix.bta.widget.upload

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.widget.upload.bean.OssUploadReq
import com.belderix.bta.widget.upload.bean.PhotoAddBean
import com.belderix.bta.widget.upload.bean.PhotoBean

class RecyclerUploadView : RecyclerView {

    private val mData = arrayListOf<Any>(PhotoAddBean())
    private val maxCount = 3
    private lateinit var mAdapter: UploadPhotoAdapter

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initData(req: OssUploadReq? = null, dataChangedListener: () -> Unit) {

        mAdapter = UploadPhotoAdapter(req, mData) {

            dataChangedListener()

            // Drop the trailing item once the limit is exceeded, otherwise make sure an add slot exists
            if (mData.size > maxCount) {
                // With maxCount 3, a four-entry list loses index 3, whatever that entry holds,
                // leaving three.
                val index = mData.size - 1
                mData.removeAt(index)
                adapter?.notifyItemRemoved(index)
            } else {
                val list = mData.filter { it is PhotoAddBean }
                if (list.isEmpty()) {
                    val index = mData.size
                    mData.add(index, PhotoAddBean())
                    adapter?.notifyItemInserted(index)
                }
            }

        }

        adapter = mAdapter
    }

    fun getData(): List<PhotoBean> {
        return mData.filterIsInstance<PhotoBean>()
    }

    fun getUrlData(): List<String>? {
        val list = mData.filterIsInstance<PhotoBean>()
        // Null when there are no photos; a photo without a pathUrl yields an empty string.
        return if (list.isEmpty()) null else list.map { it.pathUrl?:"" }
    }
}
