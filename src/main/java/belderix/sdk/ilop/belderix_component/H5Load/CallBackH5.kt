package belderix.sdk.ilop.belderix_component.H5Load

import belderix.sdk.ilop.belderix_component.H5Load.bean.H5Result

/**
 * Progress of H5ModuleEntranceUtil.entranceH5, called on the main thread: onBefore, then onAfter
 * and onResponse; onError only when no panel can be shown at all.
 */
interface CallBackH5 {
    fun onBefore()

    fun onAfter()

    fun onResponse(result: H5Result)

    fun onError()
}
