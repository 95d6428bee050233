/*
 * Virtual-button action: a device service call identified by a UUID.
 */
package com.belderix.bta.page.scene.data

data class ActionVirtualBtn(var uuid: String) : ActionDeviceInvokeService() {
}
