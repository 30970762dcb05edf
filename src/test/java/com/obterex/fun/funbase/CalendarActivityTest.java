/*
 * Tests CalendarActivity and CalendarController against the real clock, except where today()
 * overwrites the private "calendar" field of the CalendarHelper singleton through reflection.
 * restoreToday puts the saved Calendar back after each test, so later tests see the real date
 * again. month() scrolls the month list and forces a measure and layout so that month's view
 * holder exists. dayCell turns a day of the month into its position in that month's day grid. The
 * tests check the result intent of a pick, the disabled days before today and beyond twelve months
 * ahead, and month sizes.
 */
package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.activity.CalendarActivity;
import com.obterex.fun.funbase.view.calendar.CalendarController;
import com.obterex.fun.funbase.view.calendar.CalendarHelper;
import com.obterex.fun.funbase.view.calendar.MonthViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;

/** A day picked in the calendar comes back as the activity's result; past days cannot be picked. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * Holds the helper's original Calendar; it stays null when today() was never called in a test.
     */
    private Calendar savedToday;

    /** Sets the calendar's today (the helper's snapshot of the clock) to a fixed date. */
    private void today(int year, int month, int day) throws Exception {
        Field field = CalendarHelper.class.getDeclaredField("calendar");
        field.setAccessible(true);
        savedToday = (Calendar) field.get(CalendarHelper.getInstance());
        // The clone keeps the time of day and the time zone, so only the date changes.
        Calendar fixed = (Calendar) savedToday.clone();
        fixed.set(year, month, day);
        field.set(CalendarHelper.getInstance(), fixed);
    }

    @After
    public void restoreToday() throws Exception {
        // Nothing was replaced, so there is nothing to restore.
        if (savedToday == null) return;
        Field field = CalendarHelper.class.getDeclaredField("calendar");
        field.setAccessible(true);
        field.set(CalendarHelper.getInstance(), savedToday);
    }

    private static MonthViewHolder month(RecyclerView months, int monthIndex) {
        // RecyclerView binds only positions that have been laid out. Scrolling, idling and then an
        // explicit 1080×1920 measure and layout make findViewHolderForAdapterPosition return a
        // holder instead of null.
        months.scrollToPosition(monthIndex);
        shadowOf(Looper.getMainLooper()).idle();
        months.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 1080, 1920);
        return (MonthViewHolder) months.findViewHolderForAdapterPosition(monthIndex);
    }

    private static View dayCell(CalendarActivity activity, int monthIndex, int day) {
        MonthViewHolder month = month(activity.findViewById(R.id.rv_base_calendar), monthIndex);
        // Uses the real clock, not the helper's, so this helper matches the activity only in tests
        // that do not call today().
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, monthIndex);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so a month whose 1st is a Thursday (5) has 4 leading blanks. Day
        // 10 of that month then sits at position 4 + 9 = 13.
        int position = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        return month.dayList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedDayReturnsAsResult() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        dayCell(activity, 0, today.get(Calendar.DAY_OF_MONTH)).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), result.getIntExtra(CalendarActivity.EXTRA_DAY, 0));
        // Calendar.MONTH is zero-based, and the extra is expected to be one-based.
        assertEquals(today.get(Calendar.MONTH) + 1, result.getIntExtra(CalendarActivity.EXTRA_MONTH, 0));
        assertEquals(today.get(Calendar.YEAR), result.getIntExtra(CalendarActivity.EXTRA_YEAR, 0));
    }

    @Test
    public void daysBeforeTodayAndBeyondTheLimitAreDisabled() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        // On the 1st there is no earlier day in the current month to test.
        if (day > 1) {
            View past = dayCell(activity, 0, day - 1);
            assertFalse(past.findViewById(R.id.tv_base_calendar_day).isEnabled());
            past.performClick();
            assertFalse(activity.isFinishing());
        }
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, 12);
        // The month twelve ahead has a day after today's date only if today's date is below that
        // month's last day. Today's date in that month is the last enabled day.
        if (day < last.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            assertFalse(dayCell(activity, 12, day + 1).findViewById(R.id.tv_base_calendar_day).isEnabled());
        }
        assertTrue(dayCell(activity, 12, day).findViewById(R.id.tv_base_calendar_day).isEnabled());
    }

    @Test
    public void openedOnJanuary31stFebruaryHasItsOwnDaysAtTheAdaptedDensity() throws Exception {
        // January 31 is chosen so that the next month is shorter than today's day of the month;
        // February must still list its own days.
        today(2024, Calendar.JANUARY, 31);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // The suspension bar's height must be the adapted size of 40 dp.
        assertEquals(BaseScreensTest.adapted(activity, 40),
                activity.findViewById(R.id.ll_base_calendar_suspension_bar).getLayoutParams().height);
        // February 2024: 29 days from a Thursday, so 4 blanks before day 1
        assertEquals(4 + 29, month(activity.findViewById(R.id.rv_base_calendar), 1).dayList.getAdapter().getItemCount());
    }

    @Test
    public void aSingleMonthKeepsDaysBeforeTodayDisabled() throws Exception {
        // Fixed to January 15 so that the enabled boundary falls at a known grid position.
        today(2024, Calendar.JANUARY, 15);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView months = new RecyclerView(activity);
        // The controller is built directly on a plain activity and its own RecyclerView; setup()
        // fills in the months.
        new CalendarController(new WeakReference<>(activity), months, 0, Calendar.getInstance(), -1,
                new LinearLayout(activity), new TextView(activity)).setup();
        // January 2024 starts on a Monday: day d sits at position d
        RecyclerView days = month(months, 0).dayList;
        // Position 14 is January 14, the day before the fixed today, and must be disabled;
        // position 15, today, must be enabled.
        assertFalse(days.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.tv_base_calendar_day).isEnabled());
        assertTrue(days.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.tv_base_calendar_day).isEnabled());
    }
}
