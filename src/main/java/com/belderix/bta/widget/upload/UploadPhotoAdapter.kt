/*
 * Shows photo tiles and add tiles in a RecyclerView, backed by the caller's own data list, which
 * the view holders change in place. Entries that are PhotoBean render as photos, and any other
 * entry renders as an add tile. Tapping an add tile opens PhotoChooser. When req is set, the
 * chosen file is first uploaded through OssRepository, with ShowProgressBean events posted before
 * and after, and is then inserted with its remote URL; otherwise it is inserted with only its
 * local path. Each insert or delete notifies the adapter and then calls onDataChanged.
 */
package com.belderix.bta.widget.upload

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belderix.bta.BaseActivity
import com.belderix.bta.bean.ShowProgressBean
import com.belderix.bta.component.R
import com.belderix.bta.widget.upload.bean.OssUploadReq
import com.belderix.bta.widget.upload.bean.PhotoBean
import com.belderix.bta.widget.upload.photo.PhotoChooser
import com.belderix.bta.widget.upload.util.OssRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class UploadPhotoAdapter(
    val req: OssUploadReq? = null,
    var data: ArrayList<Any>,
    val onDataChanged: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val ossRep = OssRepository()

    companion object {
        const val VH_ADD = 1
        const val VH_PHOTO = 2
    }

    /**
     * Any view type other than VH_PHOTO builds an add tile, matching the fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType != VH_PHOTO) {
            PhotoAddVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo_add, parent, false)
            )
        } else {
            PhotoVH(LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PhotoVH -> {
                // The cast holds because getItemViewType returns VH_PHOTO only for PhotoBean
                // entries at this position.
                holder.bind(data[position] as PhotoBean, position)
            }
            is PhotoAddVH -> {
                holder.bind()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (data[position] is PhotoBean) VH_PHOTO else VH_ADD
    }

    inner class PhotoVH(val view: View) : RecyclerView.ViewHolder(view) {

        private val ivPhoto: AppCompatImageView = view.findViewById(R.id.iv_photo)
        private val ivPhotoDelete: AppCompatImageView = view.findViewById(R.id.iv_delete_photo)

        fun bind(bean: PhotoBean, position: Int) {
            bean.path()?.let { path ->
                Glide.with(view.context).load(path).into(ivPhoto)
            }
            ivPhotoDelete.setOnClickListener {
                // The bound position goes stale after inserts/removals; use the current one
                val current = adapterPosition
                if (current != RecyclerView.NO_POSITION) {
                    // For example, if an insert at index 0 moved this row from 2 to 3, index 3 is
                    // removed, not the neighbour now at 2.
                    data.removeAt(current)
                    notifyItemRemoved(current)
                    onDataChanged()
                }
            }
            ivPhoto.setOnClickListener {
                bean.path()?.let { path ->
                    view.context.startActivity(
                        Intent(view.context, PicViewActivity::class.java).apply {
                            putExtra("path", path)
                        }
                    )
                }
            }
        }
    }

    inner class PhotoAddVH(val view: View) : RecyclerView.ViewHolder(view) {

        private val ivPhotoAdd: AppCompatImageView = view.findViewById(R.id.iv_photo_add)

        fun bind() {
            ivPhotoAdd.setOnClickListener {
                // The view's context must be a BaseActivity, because show receives it cast to that
                // type.
                PhotoChooser(false) { path ->
                    //判断是否要上传到OSS
                    val req = req
                    // Copying req into a local val keeps its non-null smart cast valid inside the
                    // coroutine lambda.
                    if (req != null) {
                        req.uploadFilePath = path

                        //上传OSS,开启加载弹窗
                        EventBus.getDefault().post(ShowProgressBean(true))

                        // The coroutine resumes on Main, so both progress events and the list
                        // insert run on the UI thread, while the upload runs on IO.
                        GlobalScope.launch(Dispatchers.Main) {
                            //OSS上传任务
                            val fileUrl = withContext(Dispatchers.IO) {
                                delay(2000L);
                                ossRep.upload(view.context, req)
                            }

                            //关闭弹窗
                            EventBus.getDefault().post(ShowProgressBean(false))

                            //添加到列表中
                            val urlPath = "${req.getImgRootUrl()}$fileUrl"
                            // The stored URL is getImgRootUrl() joined directly to upload's
                            // result, with no separator added between them.
                            insertData(path, urlPath)
                        }
                    } else {
                        insertData(path, null)
                    }
                }.show(view.context as BaseActivity)
            }
        }

        /**
         * New photos go to index 0, ahead of older photos and any add tile, and
         * notifyItemInserted(0) shifts the other rows down by one.
         */
        fun insertData(localPath: String, urlPath: String?) {
            data.add(0, PhotoBean(localPath, urlPath))
            notifyItemInserted(0)
            onDataChanged()
        }
    }
}
