package qk.sdk.mesh.demo.widget.base

/**
 * The mesh demo's list adapter is the component's one.
 */
typealias BaseAdapter<T> = belderix.sdk.ilop.belderix_component.frame.BaseAdapter<T>
