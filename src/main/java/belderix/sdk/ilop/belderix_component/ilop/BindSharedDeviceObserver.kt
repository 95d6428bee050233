package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

/**
 * Adds no handling of its own; all behaviour comes from BaseObserver's defaults.
 */
class BindSharedDeviceObserver : BaseObserver<MXBaseBean<Any>>()
