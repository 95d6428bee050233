/*
 * Feedback response extending MXBean, with its payload held in a nullable data field.
 */
package belderix.sdk.ilop.belderix_component.http.bean.res

import belderix.sdk.ilop.belderix_component.http.base.MXBean

/**
 * Description: mx feedback bean
 */
class MXFeedbackBean:MXBean() {
    var data: MXFeedbackList? = null
}
