package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * 反馈提交结果，feedbackType 0 为新反馈，1 为回复
 */
class FeedbackEvent(
    @JvmField val feedbackType: Int,
    @JvmField val success: Boolean,
    @JvmField val massage: String? = null,
)
