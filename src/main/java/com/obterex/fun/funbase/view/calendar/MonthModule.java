/*
 * Holds the numbers one month grid needs: the year, the 0-based month, the day count, and the
 * Calendar.DAY_OF_WEEK of the first and last days.
 */
package com.obterex.fun.funbase.view.calendar;

import java.io.Serializable;

/**
 * 描述： a date of month module
 *
 */
public class MonthModule implements Serializable {

    /**
     * 年
     */
    public int year;
    /**
     * 月
     */
    public int month;
    /**
     * 月份总共几天
     */
    public int theDaysOfMonth;
    /**
     * 第一天是星期几
     */
    public int firstDayOfWeekOfMonth;
    /**
     * 最后一天是星期几
     */
    public int lastDayOfWeekOfMonth;
    public int lastBusinessDayOfWeekOfMonth;

    {
        // A new module defaults to the current year and month until CalendarHelper overwrites
        // them.
        year = CalendarHelper.getInstance().getCurrentYear();
        month = CalendarHelper.getInstance().getCurrentMonth();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(year + "年,");
        builder.append("(一月=0，二月=1)" + month + "月,");
        builder.append("有" + theDaysOfMonth + "天， ");
        builder.append( "第一天是星期(星期日=1,星期一=2)" + firstDayOfWeekOfMonth + "， ");
        builder.append( "最后一天是星期" + lastDayOfWeekOfMonth);
        return builder.toString();
    }
}
