package com.belderix.bta.event

/**
 * EventBus message (sticky): a mesh node reported its status; data is the JSON of its properties.
 */
data class MeshMessageEvent(val uuid: String?, val data: String?)
