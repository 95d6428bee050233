/*
 * Wraps the single Boolean remind flag of an OTA reminder bean.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTARemind(
                      val remind: Boolean
                    )
