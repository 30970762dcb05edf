/*
 * Supplies calendar facts measured from one fixed instant: the moment the shared instance was
 * first requested. Every method clones the stored Calendar before reading or setting fields, so
 * that instant never moves and month offsets always count from the same current month.
 */
package com.obterex.fun.funbase.view.calendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * 描述： calendar util
 *
 */
public class CalendarHelper {
    private Calendar calendar;

    /**
     * The holder class delays construction until the first getInstance call, and class
     * initialization runs it once.
     */
    private static class InstanceHolder {static CalendarHelper instance = new CalendarHelper();}
    private CalendarHelper() {this.calendar = Calendar.getInstance(Locale.CHINA);
        this.calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public static CalendarHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the weekday of day 1 of the month monthCount months ahead, as Calendar.DAY_OF_WEEK
     * (Sunday = 1), or 0 for a negative offset. With current month index 10 and an offset of 3,
     * month becomes 13, the year goes up by 1 and the month becomes 1.
     */
    public int getFirstWeekdayOfMonth(int monthCount) {

        if (monthCount < 0) return 0;
        Calendar calendar = (Calendar) this.calendar.clone();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int month = currMonth + monthCount;
        int plusYear;
        plusYear = month / 12;
        currYear = currYear + plusYear;
        // The modulo is skipped only when the current month is 0 and no year was added, and then
        // month is already below 12.
        if ((currMonth + plusYear) != 0) {
            month = month % 12;
        }
        calendar.set(Calendar.YEAR, currYear);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns null for a negative offset; otherwise builds a new module for the target month, with
     * year and month worked out as in getFirstWeekdayOfMonth.
     */
    public MonthModule getMonthModule(int monthCount) {

        if (monthCount < 0) return null;
        MonthModule module = new MonthModule();

        Calendar calendar = (Calendar) this.calendar.clone();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int month = currMonth + monthCount;
        int plusYear;
        plusYear = month / 12;
        module.year = currYear + plusYear;
        currYear = currYear + plusYear;
        if ((currMonth + plusYear) != 0) {
            month = month % 12;
        }
        module.month = month;
        // Day 1 first, so today's 29th to 31st cannot roll a shorter month into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, currYear);
        calendar.set(Calendar.MONTH, month);

        // Read before DAY_OF_MONTH is moved to the last day for the second weekday field.
        module.theDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        module.firstDayOfWeekOfMonth = calendar.get(Calendar.DAY_OF_WEEK);

        // Moving to the last day gives the weekday that closes the month's grid.
        calendar.set(Calendar.DAY_OF_MONTH, module.theDaysOfMonth);
        module.lastDayOfWeekOfMonth = calendar.get(Calendar.DAY_OF_WEEK);

        return module;
    }

    /**
     * Formats the stored month as year-MM, made 1-based and zero padded, the same form the month
     * titles use.
     */
    public String getYearMonthString() {

        Calendar calendar = (Calendar) this.calendar.clone();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int month = currMonth + 1;
        StringBuilder builder = new StringBuilder()
                .append(currYear)
                .append("-")
                .append((month < 10) ? ("0" + month) : month);

        return builder.toString();
    }

    public int getCurrentDay() {
        return ((Calendar) this.calendar.clone()).get(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentMonth() {
        return ((Calendar) this.calendar.clone()).get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return ((Calendar) this.calendar.clone()).get(Calendar.YEAR);
    }

}
