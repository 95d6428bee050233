package qk.sdk.mesh.demo.widget.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that inflates [layoutId] for every item of [data] and lets the subclass bind it.
 */
abstract class BaseAdapter<T>(
    protected val context: Context,
    protected val data: ArrayList<T>,
    private val layoutId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    abstract fun bindData(holder: BaseViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindData(holder, data[position], position)
    }

    override fun getItemCount(): Int = data.size
}
