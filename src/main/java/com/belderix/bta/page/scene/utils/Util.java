/*
 * Static helpers for the scene pages: they show or hide the soft keyboard, turn comparison
 * symbols, temperature units and weekdays into display text, and convert between cron strings and
 * ConditionTimeRange objects. The 5-field cron layout used here puts minutes in field 0 and hours
 * in field 1, each either a single number or "begin-end". Field 4 holds a comma-separated weekday
 * list, where 1 is Monday and 7 is Sunday, or "*". timeRangeToCron writes this layout,
 * cronToConditionTimeRange reads it back, and timeCronToString renders it as text. Every resource
 * and system-service lookup goes through getApplication.
 */
package com.belderix.bta.page.scene.utils;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.page.scene.data.ConditionTimeRange;
import com.belderix.bta.scene.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {
    private static Application mApplication;

    /**
     * Returns BaseApplication's instance, so the keyboard and text helpers below need that
     * instance to be set before they run.
     */
    public static Application getApplication() {
        return BaseApplication.getInstance();
    }

    public static void hideKeyBoard(View focusView) {
        hideKeyBoard(focusView.getWindowToken());
    }

    /**
     * Hides the keyboard only while the input method is active for some view; flag 0 requests no
     * special hide behaviour.
     */
    public static void hideKeyBoard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(windowToken, 0); //隐藏键盘
        }
    }

    public static void showKeyBoard(View focusView) {
        // Focus is requested first because showSoftInput targets the view that is about to receive
        // input.
        focusView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(focusView, 0); //显示键盘
        }
    }

    /**
     * Only the exact symbols "==", ">" and "<" are mapped; any other value, such as ">=", falls
     * through and yields "".
     */
    public static String compareSymbolToString(String compareSymbol) {
        if (TextUtils.isEmpty(compareSymbol)) {
            return "";
        }
        String compareSymbolStr = "";
        switch (compareSymbol) {
            case "==":
                compareSymbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_equal);
                break;
            case ">":
                compareSymbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_greater_than);
                break;
            case "<":
                compareSymbolStr = getApplication().getResources().getString(R.string.scene_create_scene_compare_less_than);
                break;
        }
        return compareSymbolStr;
    }

    /**
     * 温度单位转字符串
     *
     * @param tempSign
     * @return
     */
    public static String TempUnitTypeToString(String tempSign) {
        // Only upper-case "C" and "F" map to degree signs; "c" or any other code gives "".
        if (TextUtils.isEmpty(tempSign)) {
            return "";
        }
        String tempSignStr = "";
        switch (tempSign) {
            case "C":
                tempSignStr = "℃";
                break;
            case "F":
                tempSignStr = "℉";
                break;
        }
        return tempSignStr;
    }

    /**
     * @param timeCron cron表达式（5段或7段）
     * @description cron表达式转文字描述
     */
    public static String timeCronToString(String timeCron) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(timeCron)) {
            // Empty input returns null, while a non-empty string with an unsupported field count
            // returns "".
            return null;
        }
        String[] cronArray = timeCron.split(" ");
        // The 7-field form starts with seconds, so minutes are at index 1 and hours at index 2; "0
        // 30 8 ..." renders as "08:30" followed by the execute-once text.
        if (cronArray.length == 7) { //单次执行：秒 分 时 ...
            builder.append(String.format("%02d:%02d", Integer.parseInt(cronArray[2]), Integer.parseInt(cronArray[1])));
            builder.append(" ").append(getApplication().getResources().getString(R.string.scene_execute_once));
            return builder.toString();
        }
        if (cronArray.length == 5) {
            boolean isSingleTime = true;
            if (cronArray[0].contains("-")) { //8-00-18-00 时间段定时
                isSingleTime = false;
                String[] minutes = cronArray[0].split("-");
                String[] hours = cronArray[1].split("-");
                builder.append(String.format("%02d:%02d - %02d:%02d",
                        Integer.parseInt(hours[0]), Integer.parseInt(minutes[0]), Integer.parseInt(hours[1]),
                        Integer.parseInt(minutes[1])));
            } else {  //8-00-每天 定时执行一次
                isSingleTime = true;
                // Single time, e.g. "5 7 * * *", renders as "07:05".
                builder.append(String.format("%02d:%02d", Integer.parseInt(cronArray[1]), Integer.parseInt(cronArray[0])));
            }
            // "*" means every day for a single time, but a range with "*" is labelled as running
            // once.
            if (cronArray[4].equals("*")) {
                if (isSingleTime) {
                    builder.append(" ").append(getApplication().getResources().getString(R.string.scene_everyday));
                } else {
                    builder.append(" ").append(getApplication().getResources().getString(R.string.scene_execute_once));
                }
            } else {
                String[] weekdays = cronArray[4].split(",");
                // Any list with seven entries counts as every day, without checking the values.
                if (weekdays.length == 7) {//每天
                    builder.append(" ").append(getApplication().getResources().getString(R.string.scene_everyday));
                } else if (cronArray[4].equals("1,2,3,4,5")) {//工作日
                    builder.append(" ").append(getApplication().getResources().getString(R.string.scene_workday));
                } else if (cronArray[4].equals("6,7")) { //周末
                    builder.append(" ").append(getApplication().getResources().getString(R.string.scene_weekend));
                } else {
                    builder.append(" ");
                    // Tokens outside 1 to 7 are skipped silently, and each name adds a trailing
                    // space.
                    for (String weekday : weekdays) {
                        if (weekday.equals("1")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_monday)).append(" ");
                        } else if (weekday.equals("2")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_tuesday)).append(" ");
                        } else if (weekday.equals("3")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_wednesday)).append(" ");
                        } else if (weekday.equals("4")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_thursday)).append(" ");
                        } else if (weekday.equals("5")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_friday)).append(" ");
                        } else if (weekday.equals("6")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_saturday)).append(" ");
                        } else if (weekday.equals("7")) {
                            builder.append(getApplication().getResources().getString(R.string.scene_week_sunday)).append(" ");
                        }
                    }
                }
            }
        }
        // Field counts other than 5 or 7 never write to the builder, so "" is returned.
        return builder.toString();
    }

    public static String getDisplayName(String deviceName, String defaultName) {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        return defaultName;
    }

    /**
     * The boxed Long is unboxed, so null throws. The date uses the default time zone and locale,
     * formatted as month/day plus the weekday name.
     */
    public static String getTitleDateText(Context context, Long mLongTime) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(mLongTime));
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("MM/dd").format(now.getTime()));
        sb.append(" ").append(context.getString(getWeekStr(now.get(Calendar.DAY_OF_WEEK))));
        return sb.toString();
    }

    private static int getWeekStr(int day_of_week) {
        switch (day_of_week) {
            case Calendar.SUNDAY:
                return R.string.scene_week_sunday;
            case Calendar.MONDAY:
                return R.string.scene_week_monday;
            case Calendar.TUESDAY:
                return R.string.scene_week_tuesday;
            case Calendar.WEDNESDAY:
                return R.string.scene_week_wednesday;
            case Calendar.THURSDAY:
                return R.string.scene_week_thursday;
            case Calendar.FRIDAY:
                return R.string.scene_week_friday;
            case Calendar.SATURDAY:
                return R.string.scene_week_saturday;
            // Calendar.DAY_OF_WEEK only yields values 1 to 7, so this branch is reached only for
            // other inputs and falls back to Sunday.
            default:
                return R.string.scene_week_sunday;
        }
    }

    public static boolean isDoubleOrFloat(String str) {
        // An optional sign followed by digits with at most one dot, and at least one digit.
        // The empty string, "+" and "1.2.3" do not match, and null throws.
        Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
        return pattern.matcher(str).matches();
    }

    public static ConditionTimeRange cronToConditionTimeRange(String conditionTimeRangeStr) {
        if (TextUtils.isEmpty(conditionTimeRangeStr)) {
            // Returns null for empty input or a field count other than 5.
            return null;
        }
        String[] cronArray = conditionTimeRangeStr.split(" ");
        if (cronArray.length != 5) {
            return null;
        }
        ConditionTimeRange timeRange = new ConditionTimeRange();
        // Only the range form fills format, begin and end. A single-time cron such as "30 8 * * *"
        // returns a range with those fields unset.
        if (cronArray[0].contains("-")) { //8-00-18-00 时间段定时
            String[] minutes = cronArray[0].split("-");
            String[] hours = cronArray[1].split("-");
            timeRange.setFormat("HH:mm");
            timeRange.setBeginDate(String.format("%02d:%02d", Integer.parseInt(hours[0]), Integer.parseInt(minutes[0])));
            timeRange.setEndDate(String.format("%02d:%02d", Integer.parseInt(hours[1]), Integer.parseInt(minutes[1])));
        }
        // A "*" weekday field leaves repeat unset, which timeRangeToCron turns back into "*".
        if (!cronArray[4].equals("*")) {
            timeRange.setRepeat(cronArray[4]);
        }
        return timeRange;
    }

    /**
     * Null input returns null. beginDate and endDate must each contain a colon; a null date throws
     * NullPointerException, and a string without a colon throws ArrayIndexOutOfBoundsException.
     */
    public static String timeRangeToCron(ConditionTimeRange timeRange) {
        if (timeRange != null) {
            String begin[], end[];
            begin = new String[2];
            end = new String[2];
            String beginDate = timeRange.getBeginDate();
            String endDate = timeRange.getEndDate();
            String repeat = timeRange.getRepeat();

            String[] beginArray = beginDate.split(":");
            begin[1] = beginArray[1];  //分
            begin[0] = beginArray[0]; //时

            String[] endArray = endDate.split(":");
            end[1] = endArray[1];  //分
            end[0] = endArray[0]; //时

            StringBuilder cron = new StringBuilder();
            // Parts are copied as text, so leading zeros stay. For begin "08:00", end "18:30" and
            // repeat "6,7" the result is "00-30 08-18 * * 6,7", and cronToConditionTimeRange
            // parses that back to the same times.
            cron.append(begin[1]).append("-").append(end[1]).append(" ");
            cron.append(begin[0]).append("-").append(end[0]).append(" ");
            cron.append("*").append(" ").append("*");
            // A null or empty repeat gives "*", which the readers treat as every day.
            if (TextUtils.isEmpty(repeat)) { //每天
                cron.append(" ").append("*");
            } else {
                cron.append(" ").append(repeat);
            }
            return cron.toString();
        }
        return null;
    }

    /**
     * Null becomes "" rather than "null"; anything else uses its own toString.
     */
    public static String stringValueOf(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }
}
