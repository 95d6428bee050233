package belderix.sdk.ilop.belderix_component.utils

object MxSwitchConfig {

    // bugly 上报
    // true: 开启  false:关闭
    const val OPEN_BUGLY = true

    /**
     * These are compile-time constants inlined where used, so changing one needs a rebuild.
     */
    const val OPEN_LOG_CATCHER = false

    // H5 调试模式
    const val OPEN_H5_DEBUG = false

    const val OPEN_ENV_CONFIG = false

}
