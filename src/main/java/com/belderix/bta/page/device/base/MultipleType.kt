/*
 * Maps an item and its position to a layout resource id.
 */
package com.belderix.bta.page.device.base

interface MultipleType<T> {
    //获取当前布局的type
    fun getLayoutId(item: T, position: Int): Int
}
