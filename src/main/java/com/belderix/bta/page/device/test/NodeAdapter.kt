/*
 * Binds provisioned mesh nodes to `item_main_node` rows. Each row shows the node name, the UUID in
 * the `tv_unicast` view, the company name, the element count and the total number of models. Any
 * exception while binding is caught and printed, so a row can be left partly filled instead of
 * crashing the list.
 */
package com.belderix.bta.page.device.test

import android.content.Context
import android.widget.TextView
import com.belderix.bta.page.device.R
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode
import no.nordicsemi.android.meshprovisioner.utils.CompanyIdentifiers
import qk.sdk.mesh.demo.widget.base.BaseAdapter
import qk.sdk.mesh.demo.widget.base.BaseViewHolder

class NodeAdapter(context: Context, data:ArrayList<ProvisionedMeshNode>) : BaseAdapter<ProvisionedMeshNode>(context, data, R.layout.item_main_node) {

    override fun bindData(
        holder: BaseViewHolder,
        data: ProvisionedMeshNode,
        position: Int
    ) {
        try {
            holder.itemView.findViewById<TextView>(R.id.tv_node_name)
                .setText(data.nodeName)
            holder.itemView.findViewById<TextView>(R.id.tv_unicast)
                .setText(data.uuid)
            holder.itemView.findViewById<TextView>(R.id.tv_company_identifier)
                .setText(data.companyIdentifier?.let { CompanyIdentifiers.getCompanyName(it.toInt().toShort()) } ?: "")
            holder.itemView.findViewById<TextView>(R.id.elements)
                .setText(data.elements.size.toString())
            holder.itemView.findViewById<TextView>(R.id.models)
                .setText(getModels(data.elements).toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
        /**
         * Adds up the model counts of all elements. For example, elements with 3 and 1 models give
         * 4, and an empty map gives 0.
         */
        private fun getModels(elements: Map<Int, Element>): Int {
            var models = 0
            for (element in elements.values) {
                models += element.meshModels.size
            }
            return models
        }
}
