/*
 * Formats second-based Unix timestamps as text with Locale.CHINA and the default time zone.
 * getTimes and mIsToday both rely on the private isToday, which compares a date's calendar year
 * and day-of-year with the current moment.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import com.belderix.bta.utils.SpUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * 根据时间戳(秒数)获取格式化时间字符串
     * @param dateTime 单位为秒s
     * @param pattern 时间格式
     * @return
     */
    fun getFormatDate(dateTime: Long, pattern: String): String {
        // 根据传入的pattern，将传入的时间戳格式化为指定字符串
        val dateFormat = SimpleDateFormat(pattern, Locale.CHINA)
        // Seconds scale to milliseconds for Date, so 90 becomes 90000 ms.
        return dateFormat.format(Date(dateTime * 1000))
    }

    /**
     * 根据时间戳判断是否是今天，
     * 如果是返回时分(HH:mm)，
     * 不是返回日期
     * @param dateTime 单位为秒s
     */
    fun getTimes(dateTime: Long): String {
        var formatStr = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val date = Date(dateTime * 1000)
        // Code 2 means the same calendar day as now; only then is the time of day shown instead of
        // the date.
        if (isToday(date) == 2) {
            formatStr = SimpleDateFormat("HH:mm", Locale.CHINA)
            return formatStr.format(date)
        }
        return formatStr.format(date)
    }

    /**
     * 判断日期是否是今天
     * @return 是今天返回2，同一年但不是今天返回1，其他返回3
     */
    private fun isToday(date: Date): Int {
        // Stays 3 when the years differ or an exception is swallowed.
        var index = 3
        try {
            val pre = Calendar.getInstance()
            val now = Date(System.currentTimeMillis())
            pre.time = now
            val cal = Calendar.getInstance()
            cal.time = date
            if (cal[Calendar.YEAR] == pre[Calendar.YEAR]) {
                if (cal[Calendar.DAY_OF_YEAR] - pre[Calendar.DAY_OF_YEAR] == 0) {
                    index = 2
                } else {
                    index = 1
                }
            }
        } catch (e: Exception) {
        }
        return index
    }

    fun mIsToday(context: Context): Boolean {
        var dayTime = SpUtil.getLong(context, "lastDate", -1)
        // -1 is the default when nothing is stored, giving false.
        return if (dayTime == -1L) {
            false
        } else {
            // The stored value is used directly as milliseconds, without the seconds scaling.
            isToday(Date(dayTime)) == 2
        }

    }
}
