/*
 * Lets demo code use the component's view holder from this package.
 */
package qk.sdk.mesh.demo.widget.base

typealias BaseViewHolder = belderix.sdk.ilop.belderix_component.frame.BaseViewHolder
