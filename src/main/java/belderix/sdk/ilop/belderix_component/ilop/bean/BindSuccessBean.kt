package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * Describe:显示当前是否成功绑定ILOP
 */
data class BindSuccessBean(val bindSuccess: Boolean)
