/*
 * Light scene settings: a list of HSV colours plus integer speed, enable and mode fields.
 */
package com.belderix.bta.page.device.bean

data class LightScene(
    val ColorArr: List<ColorArr>,
    val ColorSpeed: Int,
    val Enable: Int,
    val LightMode: Int,
    val SceneMode: Int
)
