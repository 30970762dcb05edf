/*
 * Static helpers that parse date text with SimpleDateFormat (always with Locale.CHINA), compare it
 * or count days through Calendar millisecond values, and shift dates by days, months or years.
 * Each method builds its own formatter and Calendar, so calls share no state. The shifting methods
 * parse with forStrFormatDate using the yyyy-MM-dd pattern and format results back with
 * forDateFormatStr. Failures are absorbed: comparisons return false, daysBetween returns 0,
 * getDayOfWeekByDate returns "-1", and the two format wrappers return null or an empty string.
 */
package link.here.btprotocol.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimerUtils {

    /**
     * Pattern strings for SimpleDateFormat, passed as formatStr to forStrFormatDate and
     * forDateFormatStr; the methods below use yyyy_MM_dd for day-level work and
     * yyyy_MM_dd_HH_mm_ss for second-level work.
     */
    public static final String yyyyMMdd = "yyyyMMdd";
    public static final String MM_dd_HH_mm = "MM-dd HH:mm";
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    public static final String yyyy_MM_dd_HH = "yyyy-MM-dd HH";
    public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    public static final String MMCdd = "MM月dd日";
    public static final String MMCddCHH = "MM月dd日 HH点";
    public static final String MMCddCHHCmm = "MM月dd日 HH点mm分";
    public static final String MMCddCPPHH_mm = "MM月dd日  HH:mm";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";
    public static final String yyyyMMddHHmm = "yyyyMMddHHmm";
    public static final String yyyy_MM_dd_HH_mm_ssSSS = "yyyy-MM-dd HH:mm:ss:SSS";
    public static final String yyyyDMM = "yyyy.MM";
    public static final String yyyyDMMDdd_HH_mm_ss = "yyyy.MM.dd HH:mm:ss";


    /**
     * 判断两个时间是否相等, 精确到秒
     */
    public static boolean checkdaysEquals(String date1, String date2) {
        boolean checkResult = false;
        try {
            // Both strings are parsed as yyyy-MM-dd HH:mm:ss and compared as millisecond instants.
            // An unparseable string lands in the catch and gives false, the same answer as two
            // different times.
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss, Locale.CHINA);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(Format.parse(date1));
            cal2.setTime(Format.parse(date2));
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            if (time1 == time2) {
                checkResult = true;
            } else {
                checkResult = false;
            }
        } catch (Exception e) {
            return false;
        }
        return checkResult;
    }

    /**
     * 判断 date1 是否早于 date2, 精确到秒
     */
    public static boolean checkdaysLess(String date1, String date2) {
        boolean checkResult = false;
        try {
            // Strictly earlier: "2024-05-01 10:00:00" against "2024-05-01 10:00:01" gives true,
            // while equal times or the reverse order give false.
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss, Locale.CHINA);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(Format.parse(date1));
            cal2.setTime(Format.parse(date2));
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            if (time1 < time2) {
                checkResult = true;
            } else {
                checkResult = false;
            }
        } catch (Exception e) {
            return false;
        }
        return checkResult;
    }

    /**
     * 判断 date1 是否不晚于 date2, 只比较天，月，年
     */
    public static boolean checkdaysLessAndEquals(String date1, String date2) {
        boolean checkResult = false;
        try {
            // With a day-only pattern each value parses to midnight of its day, so the comparison
            // is by calendar day, and the same day gives true because the test is <=.
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd, Locale.CHINA);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(Format.parse(date1));
            cal2.setTime(Format.parse(date2));
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            if (time1 <= time2) {
                checkResult = true;
            } else {
                checkResult = false;
            }
        } catch (Exception e) {
            return false;
        }
        return checkResult;
    }

    /**
     * 判断选择的时间与结束时间相差的天数是否不大于与开始时间相差的天数
     *
     * @param date1select 选择的时间
     * @param date2start  开始时间
     * @param date3end    结束时间
     */
    public static boolean checkdaysBetween(String date1select, String date2start, String date3end) {
        boolean checkResult = false;
        try {
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd, Locale.CHINA);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            Calendar cal3 = Calendar.getInstance();
            cal1.setTime(Format.parse(date1select));//选择的日期
            cal2.setTime(Format.parse(date2start));//开始日期
            cal3.setTime(Format.parse(date3end));//结束日期
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            long time3 = cal3.getTimeInMillis();
            // Distances are whole days: the absolute millisecond gap divided by 86,400,000,
            // truncated. For select 2024-05-10, start 2024-05-01 and end 2024-05-31, between_days
            // is 9 and between_days2 is 21, so the result is false; it is true only when the
            // selected day is at least as close to the end as to the start.
            long between_days = (Math.abs(time1 - time2)) / (1000 * 3600 * 24);
            long between_days2 = (Math.abs(time1 - time3)) / (1000 * 3600 * 24);
            if (between_days2 <= between_days) {
                checkResult = true;
            } else {
                checkResult = false;
            }
        } catch (Exception e) {
            return false;
        }
        return checkResult;
    }

    /**
     * @param d1 最后日期
     * @param d2 开始日期
     * @return 两时间差, 只比较天，月，年
     */
    public static int daysBetween(String d1, String d2) {
        try {
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd, Locale.CHINA);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(Format.parse(d1));
            cal2.setTime(Format.parse(d2));
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            // Signed, so d1 before d2 gives a negative count; d1 2024-03-01 and d2 2024-02-01 give
            // 29. A parse failure returns 0, the same as two equal dates.
            long between_days = (time1 - time2) / (1000 * 3600 * 24);
            return Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 得到日期对应的星期, 解析失败时返回 "-1"
     */
    public static String getDayOfWeekByDate(String dateTime) {
        String dayofweek = "-1";
        try {
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd, Locale.CHINA);
            Date myDate = Format.parse(dateTime);
            // Pattern "E" gives the short weekday name for the Chinese locale.
            SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.CHINA);
            dayofweek = sdf.format(myDate);
        } catch (Exception e) {
            return "-1";
        }
        return dayofweek;
    }

    /**
     * date 是否是同一天
     */
    public static boolean isSameDate(Date date1, Date date2) {
        // Formatting both as yyyy-MM-dd in the default time zone makes any two instants on the
        // same calendar day equal, whatever their times.
        SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd, Locale.CHINA);
        String data1 = Format.format(date1);
        String data2 = Format.format(date2);
        return data1.equals(data2);
    }

    /**
     * 得到当前月的天数
     */
    public static int getCurrentMonthDays() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        // roll changes only the day field and wraps inside the month, so day 1 rolled back by one
        // becomes the last day (31 in May) without moving the month.
        cal.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int MaxDate = cal.get(Calendar.DATE);
        return MaxDate;
    }

    /**
     * 根据某年某月得到当前月的天数
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // month is 1 to 12 and shifted to Calendar's 0-based month, so getDaysByYearMonth(2024, 2)
        // returns 29.
        cal.set(Calendar.MONTH, month - 1);
        // The day must be set before the roll, because the roll first resolves the fields and a
        // leftover day such as 31 in February would resolve into March.
        cal.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        cal.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int MaxDate = cal.get(Calendar.DATE);
        return MaxDate;
    }

    /**
     * 把时间字符串按相应的格式解析成时间
     */
    public static Date forStrFormatDate(String formatStr, String dataStr) {
        Date date = null;
        try {
            SimpleDateFormat Format = new SimpleDateFormat(formatStr, Locale.CHINA);
            // On a parse failure the stack trace is printed and null is returned; the shifting
            // methods pass this value straight to Calendar.setTime.
            date = Format.parse(dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 把时间转换成相应的时间字符串
     */
    public static String forDateFormatStr(String formatStr, Date data) {
        String date = "";
        try {
            SimpleDateFormat Format = new SimpleDateFormat(formatStr, Locale.CHINA);
            // Returns an empty string when formatting throws, for example on an invalid pattern.
            date = Format.format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * 把时间设置为当天的 23:59:59
     */
    public static String forDataFormatStrTo59(Date data) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        // Milliseconds since midnight from the hour, minute and second fields only, so seDay keeps
        // the input's milliseconds. For 2024-05-01 10:30:15.250 this is 37,815,000, seDay is
        // midnight plus 250 ms, and adding defaultLong gives 23:59:59.250, formatted as
        // "2024-05-01 23:59:59".
        long msecOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND) * 1000;
        long seDay = cal.getTimeInMillis() - msecOfDay;


        long defaultLong = (23 * 60 * 60 * 1000L + 59 * 60 * 1000L + 59 * 1000L);

        long newMsec = seDay + defaultLong;
        cal.setTimeInMillis(newMsec);

        return forDateFormatStr(DateTimerUtils.yyyy_MM_dd_HH_mm_ss, cal.getTime());
    }


    /**
     * 把时间的秒设置为 59
     */
    public static String forDataFormatStrMillisTo59(Date data) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(data);

        // Minutes are kept and milliseconds drop out in the output pattern, so 10:30:15 becomes
        // 10:30:59.
        cal.set(Calendar.SECOND, 59);

        return forDateFormatStr(DateTimerUtils.yyyy_MM_dd_HH_mm_ss, cal.getTime());
    }


    /**
     * 以 yyyy-MM-dd HH:mm:ss 的格式显示时间
     */
    public static String toString(Date data) {
        String date = "";
        try {
            SimpleDateFormat Format = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss, Locale.CHINA);
            date = Format.format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * 给时间加减天数的时间
     */
    public static Date addDaySubtractDay(String data, int addNum) {
        Calendar c = Calendar.getInstance();
        // The string is read as yyyy-MM-dd, so the result is midnight of the shifted day; add
        // carries across months, e.g. "2024-02-28" plus 2 gives 2024-03-01, and a negative addNum
        // moves back.
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, data));
        c.add(Calendar.DAY_OF_MONTH, addNum);
        return c.getTime();
    }


    /**
     * 给时间加减天数的时间
     */
    public static Date addDaySubtractDay(Date data, int addNum) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        // Unlike the String overload, the time of day of data is kept.
        c.add(Calendar.DAY_OF_MONTH, addNum);
        return c.getTime();
    }

    /**
     * 给时间加减天数的时间
     */
    public static String addDayNotSubtractDay(String data, int addNum) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, data));
        c.add(Calendar.DAY_OF_MONTH, addNum);
        return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());
    }

    /**
     * 给时间加月的日期天数不减去的日期
     */
    public static String addMonthNotSubtractDay(String day, int addNum) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, day));
        int ddNum = c.get(Calendar.DAY_OF_MONTH);
        int c_MaxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A month-end input stays at month end: "2024-02-29" plus 1 gives "2024-03-31". Other days
        // keep their number, with add clamping in a shorter month: "2024-01-30" plus 1 gives
        // "2024-02-29".
        if (ddNum == c_MaxDate) {
            c.add(Calendar.MONTH, addNum);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());
        } else {
            c.add(Calendar.MONTH, addNum);
            return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());
        }
    }


    /**
     * 给时间加月并减去一天的日期
     */
    public static String addMonthSubtractDay(String day, int addNum) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, day));
        int ddNum = c.get(Calendar.DAY_OF_MONTH);
        int c_MaxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A month-end input gives the day before the target month's end: "2024-01-31" plus 1 gives
        // "2024-02-28". Otherwise the month is added, then one day taken off: "2024-01-15" plus 1
        // gives "2024-02-14".
        if (ddNum == c_MaxDate) {
            c.add(Calendar.MONTH, addNum);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());
        } else {
            c.add(Calendar.MONTH, addNum);
            c.add(Calendar.DAY_OF_MONTH, -1);
            return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());
        }
    }

    /**
     * 开始日期加一个月再减一天，判断结束时间是否早于该日期
     */

    public static boolean lessOneMonth(String startTime, String finTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, startTime));
        // add carries month 12 into the next year, e.g. 2024-12-15 becomes 2025-01-15, and clamps
        // the day, e.g. 2024-01-31 becomes 2024-02-29, before the day is subtracted.
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String endTime = DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, c.getTime());

        // Both are compared by day, as endTime has no time part.
        boolean checkresut = checkdaysLessAndEquals(finTime, endTime) && !checkdaysLessAndEquals(endTime, finTime);
        // True only when finTime is a strictly earlier day than endTime: for startTime
        // "2024-01-15", endTime is "2024-02-14", so finTime "2024-02-13" gives true and
        // "2024-02-14" gives false. An unparseable finTime also gives false.
        if (checkresut) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 给日期加减年数
     * year 年
     */
    public static String addYear(String date, int year) {
        //获取一个日期实例
        Calendar c = Calendar.getInstance();
        // add clamps a leap day: "2024-02-29" plus 1 gives "2025-02-28".
        c.setTime(DateTimerUtils.forStrFormatDate(DateTimerUtils.yyyy_MM_dd, date));
        //加上年数
        c.add(Calendar.YEAR, year);
        Date toDate = new Date(c.getTime().getTime());
        return DateTimerUtils.forDateFormatStr(DateTimerUtils.yyyy_MM_dd, toDate);
    }
}
