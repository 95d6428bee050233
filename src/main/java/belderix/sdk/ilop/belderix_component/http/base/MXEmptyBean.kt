/*
 * Declares a class with no fields, properties or methods.
 */
package belderix.sdk.ilop.belderix_component.http.base

class MXEmptyBean
