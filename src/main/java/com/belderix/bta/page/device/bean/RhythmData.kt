/*
 * Wraps a single LightScene value in an immutable data class, with equality based on it.
 */
package com.belderix.bta.page.device.bean

data class RhythmData(
    val LightScene: LightScene
)
