/*
 * Base RecyclerView adapter: every row inflates one layout, and subclasses fill it in bindData.
 * The list belongs to the caller, who must notify the adapter after changing it. Listeners can be
 * set or cleared at any time, because each row's handlers look up the current listener when they
 * fire.
 */
package belderix.sdk.ilop.belderix_component.frame

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list the caller keeps: every row inflates layoutId and is filled by
 * bindData; clicks go to the listeners with the row's item.
 */
abstract class BaseAdapter<T>(
    private val mContext: Context,
    private val mData: List<T>,
    private val layoutId: Int,
) : RecyclerView.Adapter<BaseViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The item is captured at bind time, but the position given to listeners is
        // holder.adapterPosition at click time, which can differ after moves or be -1 while the
        // row is being removed.
        val data = mData[position]
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(data, holder.adapterPosition)
        }
        holder.itemView.setOnLongClickListener {
            // Without a long-click listener this returns false, so the long press is not consumed.
            onItemLongClickListener?.onItemLongClick(data, holder.adapterPosition) ?: false
        }
        bindData(holder, data, position)
    }

    override fun getItemCount(): Int = mData.size

    abstract fun bindData(holder: BaseViewHolder, data: T, position: Int)
}
