/*
 * Converts and compares dates held in several forms: yyyyMMdd strings or ints, seconds-of-day
 * counts, and a packed int. The packed int has the year from bit 20 up, month in bits 16-19, day
 * in 11-15, hour in 6-10 and minute in 0-5. Each SimpleDateFormat is created per call and uses the
 * default time zone and locale. Most parse failures are caught and turned into "", false, 0 or the
 * current date instead of an exception. The packed decoders tell the two int forms apart by
 * decimal length, reading up to eight characters as yyyyMMdd.
 */
package com.sellalia.utils;

import android.content.Context;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.bean.CellValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Returns smdate minus bdate in whole days, truncated toward zero, so ("20150810", "20150807")
     * gives 3 and the swapped order gives -3. Any exception yields 0, whether from an unparsable
     * date or a day count that does not fit an int.
     */
    public static int daysBetween(String smdate, String bdate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            long days = (time1 - time2) / (1000 * 3600 * 24);
            return Integer.parseInt(String.valueOf(days));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 剩余到期天数
     */
    public static CellValue getDaysLabel(Context context, int endDate) {
        CellValue delayDays = new CellValue();
        // Subtracting today from endDate makes a future end date positive: endDate 20150810
        // checked on 20150807 gives "3天". A past date is clamped to "0天" below.
        int days = daysBetween(String.valueOf(endDate), getToday());
        // 超过到期日显示 0天
        if (days < 0) {
            days = 0;
        }
        // An endDate of 0 is checked after the clamp and replaces the count with a dashed
        // placeholder.
        if (endDate == 0) {
            delayDays.displayText = "- - - -";
        } else {
            delayDays.displayText = days + "天";
        }
        // value carries a color, always the same yellow resource, not the day count.
        delayDays.value = context.getResources().getColor(
                ColorResources.ql_yellow);
        return delayDays;
    }

    public static String getToday() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
        return formatDate.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 日期转化，如20150807转化为2015/08/07
     * 
     * @param date
     *            日期
     * @param fromFormat
     *            日期格式
     * @param toFormat
     *            日期格式
     */
    public static String reformatDate(String date, String fromFormat,
            String toFormat) {
        SimpleDateFormat fromFormater = new SimpleDateFormat(fromFormat);
        Date dateTime = null;
        try {
            dateTime = fromFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFormater = new SimpleDateFormat(toFormat);
        // If parsing failed, dateTime is still null and the result is "" rather than a partly
        // formatted string.
        return dateTime == null ? "" : toFormater.format(dateTime);
    }

    /**
     * 日期转化成Calendar对象
     * 
     * @param date 日期字符串
     * @param fromFormat 日期格式
     */
    public static Calendar parseCalendar(String date, String fromFormat) {
        SimpleDateFormat fromFormater = new SimpleDateFormat(fromFormat);
        Date dateTime = null;
        try {
            dateTime = fromFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, the returned Calendar still holds the current moment, so callers get
        // now rather than null.
        Calendar dateCal = Calendar.getInstance();
        if (dateTime != null) {
            dateCal.setTime(dateTime);
        }
        return dateCal;
    }

    /**
     * 将紧凑型日期格式的月日和时分格式输出
     * 0-5分,6-10时,11-15日,16-19月,20-31年
     */
    public static String formatCompactDate(int datetime) {

        String formatedTime = "";
        try {
            // Values of up to eight characters become "MM-dd", e.g. 20150807 gives "08-07". A
            // shorter value makes substring throw, which is caught and leaves "".
            if (String.valueOf(datetime).length() <= 8) { // yyyyMMdd格式
                formatedTime = String.valueOf(datetime).substring(4, 6) + "-"
                        + String.valueOf(datetime).substring(6, 8);

            } else {
                // Packed values yield only "HH:mm". For example, 2113419870 has 30 in its low 6
                // bits and 9 in bits 6-10, so it gives "09:30".
                int day = (datetime << 16) >>> 27;
                int month = (datetime << 12) >>> 28;
                int year = datetime >>> 20;
                int hour = (datetime << 21) >>> 27;
                int minte = (datetime << 26) >>> 26;
                formatedTime = padTwoDigits(hour) + ":" + padTwoDigits(minte);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatedTime;
    }

    /**
     * 紧凑型日期格式或yyyyMMdd格式返回为yyyy/MM/dd HH:mm或yyyy/MM/dd
     */
    public static String formatCompactDateTime(int arg) {
        String ret = "";
        // Up to eight characters are sliced into yyyy/MM/dd. If slicing fails on a short value,
        // the raw digits are returned instead.
        if (String.valueOf(arg).length() <= 8) {
            try {
                ret = String.valueOf(arg).substring(0, 4)
                        + "/"
                        + String.valueOf(arg).substring(4, 6)
                        + "/"
                        + String.valueOf(arg).substring(6, 8);
            } catch (Exception e) {
                ret = String.valueOf(arg);
            }
        } else {
            // This uses the same bit layout as formatCompactDate, so 2113419870 becomes
            // "2015/08/07 09:30"; the year is not padded.
            int year = arg >>> 20;
            int month = (arg << 12) >>> 28;
            int day = (arg << 16) >>> 27;
            int hour = (arg << 21) >>> 27;
            int min = (arg << 26) >>> 26;
            ret = year + "/" + padTwoDigits(month) + "/"
                    + padTwoDigits(day) + " " + padTwoDigits(hour) + ":"
                    + padTwoDigits(min);
        }

        return ret;
    }

    /**
     * 紧凑型日期格式转为yyyyMMdd
     */
    public static String packDateTime(int arg) {
        String ret = "";
        // Values of up to eight characters pass through unchanged. Packed values keep only year,
        // month and day, so 2113419870 gives "20150807".
        if (String.valueOf(arg).length() <= 8) {
            ret = String.valueOf(arg);
        } else {
            int min = (arg << 26) >>> 26;
            int hour = (arg << 21) >>> 27;
            int day = (arg << 16) >>> 27;
            int month = (arg << 12) >>> 28;
            int year = arg >>> 20;

            String tMonth = String.valueOf(month);
            String tDay = String.valueOf(day);
            if (month < 10) {
                tMonth = String.valueOf(0) + String.valueOf(month);
            }
            if (day < 10) {
                tDay = String.valueOf(0) + String.valueOf(day);
            }

            ret = String.valueOf(year) + tMonth + tDay;
        }

        return ret;
    }

    public static String formatDigitTime(int time) {
        String head = String.valueOf(time);
        StringBuilder result = new StringBuilder(head);
        // A six-digit value such as 143005 becomes "14:30:05". A five-digit one such as 93005 is
        // first padded to "093005" and then gets colons, giving "09:30:05". Any other length comes
        // back as plain digits.
        if (head.length() == 6) { // HHmmss插入冒号
            result.insert(2, ':');
            result.insert(5, ':');
        } else if (head.length() == 5) { // 左补一位0后插入冒号
            result.insert(0, '0');
            result.insert(2, ':');
            result.insert(5, ':');
        }
        return result.toString();
    }

    /**
     * 当日秒数转为 HH:mm:ss，如 34205 为 "09:30:05"
     */
    public static String formatFullTime(int seconds) {
        // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        return padTwoDigits(seconds / 3600) + ":" + padTwoDigits(seconds / 60 % 60) + ":" + padTwoDigits(seconds % 60);
    }

    /**
     * 当日秒数转为 HH:mm，如 34205 为 "09:30"
     */
    public static String formatShortTime(int seconds) {
        return padTwoDigits(seconds / 3600) + ":" + padTwoDigits(seconds / 60 % 60);
    }

    public static String formatDuration(int seconds) {
        String formatDuration = "00:00";
        if (seconds <= 0) {
            formatDuration = "00:00";
        } else {
            // minutes is taken before seconds is reduced. Under an hour the result is "mm:ss",
            // e.g. 125 gives "02:05".
            int minutes = seconds / 60;
            if (minutes < 60) {
                seconds = seconds % 60;
                formatDuration = padTwoDigits(minutes) + ":"
                        + padTwoDigits(seconds);
            } else if (minutes >= 60) {
                int hour = minutes / 60;
                // 100 hours or more, i.e. 360000 seconds and up, is capped at "99:59:59".
                if (hour > 99) {
                    formatDuration = "99:59:59";
                } else {
                    minutes = minutes % 60;
                    // This leaves the seconds after whole hours and minutes: 3725 gives 1 hour, 2
                    // minutes and 5 seconds, so "01:02:05".
                    seconds = seconds - hour * 3600 - minutes * 60;
                    formatDuration = padTwoDigits(hour) + ":"
                            + padTwoDigits(minutes) + ":"
                            + padTwoDigits(seconds);
                }
            }
        }

        return formatDuration;
    }

    public static String padTwoDigits(int num) {
        // Only 0 to 9 get a leading zero. Negatives and values of 10 or more are returned as they
        // are, so -5 stays "-5" and 123 stays "123".
        return (num < 0 || num >= 10) ? "" + num : "0" + Integer.toString(num);
    }

    /**
     * 获取N个月前的日期，按指定格式输出
     */
    public static String getMonthsAgo(int months, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so going one month back from a
        // 31st can land on the 28th, 29th or 30th.
        cal.add(Calendar.MONTH, -1 * months);
        return sdf.format(cal.getTime());
    }

    /**
     * 获取N天前的日期，按指定格式输出
     */
    public static String getDaysAgo(int days, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        // Day arithmetic rolls across month and year boundaries, and a negative count moves
        // forward.
        cal.add(Calendar.DAY_OF_MONTH, -1 * days);
        return sdf.format(cal.getTime());
    }

    /**
     * 从yyyyMM 获取中文 XX月
     */
    public static String getChineseMonth(int date) {
        // Only characters 4 and 5 of the decimal string are read, so yyyyMMdd input works too.
        // Fewer than six digits make substring throw, and an unknown pair such as "13" returns "".
        String month = String.valueOf(date).substring(4, 6);
        if (month.equals("01")) {
            return "1月";
        } else if (month.equals("02")) {
            return "2月";
        } else if (month.equals("03")) {
            return "3月";
        } else if (month.equals("04")) {
            return "4月";
        } else if (month.equals("05")) {
            return "5月";
        } else if (month.equals("06")) {
            return "6月";
        } else if (month.equals("07")) {
            return "7月";
        } else if (month.equals("08")) {
            return "8月";
        } else if (month.equals("09")) {
            return "9月";
        } else if (month.equals("10")) {
            return "10月";
        } else if (month.equals("11")) {
            return "11月";
        } else if (month.equals("12")) {
            return "12月";
        }
        return "";
    }

    /**
     * 从yyyyMM 获取中文 yyyy年MM月
     */
    public static String getChineseYearMonth(int date) {
        String str = String.valueOf(date);

        String year = str.substring(0, 4);
        String month = str.substring(4, 6);

        // The year is kept as its four characters, so 201508 gives "2015年8月". An unknown month
        // pair discards the year as well and returns "".
        String ret = year + "年";
        if (month.equals("01")) {
            ret += "1月";
        } else if (month.equals("02")) {
            ret += "2月";
        } else if (month.equals("03")) {
            ret += "3月";
        } else if (month.equals("04")) {
            ret += "4月";
        } else if (month.equals("05")) {
            ret += "5月";
        } else if (month.equals("06")) {
            ret += "6月";
        } else if (month.equals("07")) {
            ret += "7月";
        } else if (month.equals("08")) {
            ret += "8月";
        } else if (month.equals("09")) {
            ret += "9月";
        } else if (month.equals("10")) {
            ret += "10月";
        } else if (month.equals("11")) {
            ret += "11月";
        } else if (month.equals("12")) {
            ret += "12月";
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * 判断是否为同一年
     * 
     * @param date 日期，格式 20150801
     * @param datetemp 比较日期，格式 20150801
     */
    public static boolean isSameYear(String date, String datetemp) {
        // 输出格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        // 需要转化为时间戳的字符串
        Date dates;
        try {
            dates = formatter.parse(date);
            Date datetemps = formatter.parse(datetemp);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dates);
            Calendar calendartemp = Calendar.getInstance();
            calendartemp.setTime(datetemps);

            // Only the YEAR field is compared, and either string failing to parse gives false.
            if (calendar.get(Calendar.YEAR) == calendartemp.get(Calendar.YEAR)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否同一月,先进行同年判断
     * 
     * @param date 日期，格式 20150801
     * @param datetemp 比较日期，格式 20150801
     */
    public static boolean isSameMonth(String date, String datetemp) {
        // The month match below counts only when isSameYear already holds. Both strings are parsed
        // again here, and a parse failure gives false.
        boolean sameYear = isSameYear(date, datetemp);
        // 输出格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        // 需要转化为时间戳的字符串
        Date dates;
        try {
            dates = formatter.parse(date);
            Date datetemps = formatter.parse(datetemp);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dates);
            Calendar calendartemp = Calendar.getInstance();
            calendartemp.setTime(datetemps);

            if (sameYear
                    && calendar.get(Calendar.MONTH) == calendartemp
                            .get(Calendar.MONTH)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否为同一周
     * 
     * @param date 日期，格式 20150801
     * @param datetemp 比较日期，格式 20150801
     */
    public static boolean isSameWeek(String date, String datetemp) {
        // 输出格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        // 需要转化为时间戳的字符串
        Date dates;
        try {
            dates = formatter.parse(date);
            Date datetemps = formatter.parse(datetemp);

            Calendar calendar = Calendar.getInstance();
            // Both calendars count weeks from Monday, so a Sunday belongs with the Monday to
            // Saturday before it.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);// 设置每周的第一天为星期一
            calendar.setTime(dates);
            Calendar calendartemp = Calendar.getInstance();
            calendartemp.setFirstDayOfWeek(Calendar.MONDAY);// 设置每周的第一天为星期一
            calendartemp.setTime(datetemps);
            // yearoff is this date's year minus the compared one's. Gaps of two or more years fall
            // through to false.
            int yearoff = calendar.get(Calendar.YEAR)
                    - calendartemp.get(Calendar.YEAR);
            if (yearoff == 0) { // 同年
                // Within one year, the month check stops late-December days that Calendar may
                // number as week 1 from matching early-January days of that same week number.
                if (calendar.get(Calendar.WEEK_OF_YEAR) == calendartemp
                        .get(Calendar.WEEK_OF_YEAR)
                        && Math.abs(calendar.get(Calendar.MONTH)
                                - calendartemp.get(Calendar.MONTH)) <= 1) {
                    return true;
                } else {
                    return false;
                }
            } else if (yearoff == 1 // 比较日期在前一年12月
                    && calendartemp.get(Calendar.MONTH) == Calendar.DECEMBER) {
                // With the compared date in the previous December, only week numbers are compared.
                // This lets a Monday-first week that spans the year change match; the branch below
                // mirrors it the other way round.
                if (calendar.get(Calendar.WEEK_OF_YEAR) == calendartemp
                        .get(Calendar.WEEK_OF_YEAR)) {
                    return true;
                } else {
                    return false;
                }
            } else if (yearoff == -1 // 日期在前一年12月
                    && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                if (calendar.get(Calendar.WEEK_OF_YEAR) == calendartemp
                        .get(Calendar.WEEK_OF_YEAR)) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取日前N天的日期
     * 
     * @param days 大于0天为前移
     * @param datetemp 格式YYYYMMDD
     */
    public static String getDateDaysBefore(int days, String datetemp) {
        // 输出格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        Calendar calendartemp = Calendar.getInstance();
        try {
            // If datetemp does not parse, the calendar keeps the current date and the offset is
            // applied to that instead.
            calendartemp.setTime(formatter.parse(datetemp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A negative days value moves forward; 3 days before 20150301 gives 20150226.
        calendartemp.add(Calendar.DATE, -days);

        return formatter.format(calendartemp.getTime());
    }

    /**
     * 判断是否为今天
     * 
     * @param day 日期
     */
    public static boolean isToday(Date day) {
        Date temp = new Date();// 获取系统当前时间(Date)

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        // Both sides are formatted as yyyyMMdd in the default time zone, so any time on the same
        // calendar day matches.
        String dateStr2 = formatter.format(temp);

        String dateStr1 = formatter.format(day);

        return dateStr1.equals(dateStr2);
    }

}
