/*
 * Generic single-method callback that hands one value of type T to its implementer.
 */
package belderix.sdk.ilop.belderix_component.bleGatt

public interface Callback<T> {

    fun call(value: T)
}
