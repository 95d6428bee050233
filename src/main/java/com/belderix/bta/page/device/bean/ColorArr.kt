/*
 * Holds one colour as hue, saturation and value integers.
 */
package com.belderix.bta.page.device.bean

data class ColorArr(
    val Hue: Int,
    val Saturation: Int,
    val Value: Int
)
