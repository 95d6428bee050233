/*
 * Renders a list of provisioning step texts, each with a status icon, on top of BaseAdapter.
 * iconIds runs parallel to infos: bindData picks each row's icon, animation and text color from
 * the icon resource's entry name. Rows past the end of iconIds get only a dimmed text color.
 * Callers change iconIds and then call update(), which turns the icon of every step except the
 * last into the success icon before the list redraws.
 */
package com.belderix.bta.page.deviceadd.qrcode.adapter

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.belderix.bta.page.device.add.qrcode.R
import belderix.sdk.ilop.belderix_component.frame.BaseAdapter
import belderix.sdk.ilop.belderix_component.frame.BaseViewHolder

class ProvisionAdapter(val context: Context, val infos: ArrayList<String>, var iconIds: ArrayList<Int>) :
    BaseAdapter<String>(context, infos, R.layout.item_mesh_provision_fragment) {
    /**
     * One animation instance is loaded in init and started on every row that shows a loading icon.
     */
    var mLoadAnim: Animation?
    @Synchronized
    fun update() {
        // Icons must be rewritten before notifyDataSetChanged so that the redraw sees them; for
        // example, iconIds [a, b, c] becomes [success, success, c].
        refreshStatus()
        notifyDataSetChanged()
    }

    /**
     * 将除最后一项外的所有步骤图标标记为成功
     */
    private fun refreshStatus() {
        // With zero or one entry nothing changes, so a single step keeps its own icon.
        if (iconIds.size > 1) {
            for (i in 0 until iconIds.size - 1) {
                iconIds[i] = R.mipmap.icon_conn_success
            }
        }
    }

    override fun bindData(holder: BaseViewHolder, data: String, position: Int) {
        (holder.getView(R.id.tv_prompt) as TextView).text = infos[position]
        // Rows with no entry in iconIds keep whatever image the view already shows; only the
        // animation is stopped and the text is drawn in color_F8F8F7_40.
        if (iconIds.size > position) {
            // Because "load" is checked before "fail", a name containing both counts as loading;
            // any other name shows a still icon with normal text.
            if (context.resources.getResourceName(iconIds[position]).contains("load")) {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageResource(iconIds[position])
                (holder.getView(R.id.iv_prompt) as ImageView).startAnimation(mLoadAnim)
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(context.resources.getColor(R.color.color_F8F8F7))
            } else if (context.resources.getResourceName(iconIds[position]).contains("fail")) {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageResource(iconIds[position])
                (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(context.resources.getColor(R.color.red_fail))
            } else {
                (holder.getView(R.id.iv_prompt) as ImageView).setImageResource(iconIds[position])
                (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
                (holder.getView(R.id.tv_prompt) as TextView).setTextColor(context.resources.getColor(R.color.color_F8F8F7))
            }
        } else {
            (holder.getView(R.id.iv_prompt) as ImageView).clearAnimation()
            (holder.getView(R.id.tv_prompt) as TextView).setTextColor(context.resources.getColor(R.color.color_F8F8F7_40))
        }
    }

    /**
     * Runs after the constructor properties are set, so context is already available here.
     */
    init {
        mLoadAnim = AnimationUtils.loadAnimation(context.applicationContext, R.anim.ilop_restart_rotate)
    }
}
