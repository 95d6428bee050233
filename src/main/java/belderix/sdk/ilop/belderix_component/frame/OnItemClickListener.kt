/*
 * Receives the row's item and its adapter position when BaseAdapter sees a click.
 */
package belderix.sdk.ilop.belderix_component.frame

interface OnItemClickListener {
    fun onItemClick(data: Any?, position: Int)
}
