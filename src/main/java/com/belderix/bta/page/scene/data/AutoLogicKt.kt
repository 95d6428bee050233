/*
 * Top-level log tag constant for this package.
 */
package com.belderix.bta.page.scene.data

const val TAG = "AutoRule"
