package belderix.sdk.ilop.belderix_component.frame

interface OnItemLongClickListener {
    /**
     * @return true when the long press was consumed
     */
    fun onItemLongClick(data: Any?, position: Int): Boolean
}
