package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 天气信息 Bean
 */
data class MxWeatherBean(
    val icon_image: String,
    val icon_phrase: String,
    val temperature: String,
    val wind_level: String,
    val wind_direction: String
)
