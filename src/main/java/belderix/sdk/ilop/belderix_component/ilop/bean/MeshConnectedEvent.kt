package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * Posted when the app has connected to a mesh proxy node.
 */
class MeshConnectedEvent
