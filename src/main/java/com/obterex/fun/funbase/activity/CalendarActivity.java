/*
 * Activity that shows a scrolling calendar and returns the date the user picks. initViews builds a
 * CalendarController over the RecyclerView and the floating month bar, starting from the current
 * date, and setListeners sends each selection to onDateSelected.
 */
package com.obterex.fun.funbase.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.view.calendar.CalendarController;
import com.zhuge.DateFormatter;

import java.lang.ref.WeakReference;

public class CalendarActivity extends BaseDecorActivity {

    /** The picked date in the result: day of month, month (1-based) and year. */
    public static final String EXTRA_DAY = "day", EXTRA_MONTH = "month", EXTRA_YEAR = "year";

    private RecyclerView recyclerView;
    private CalendarController calendarController;

    private LinearLayout suspensionBar;
    private TextView suspensionTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_calendar;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findContentView(R.id.rv_base_calendar);
        suspensionBar = (LinearLayout) findContentView(R.id.ll_base_calendar_suspension_bar);
        suspensionTitle = (TextView) findContentView(R.id.tv_base_calendar_suspension_bar);

        // The controller holds this activity only through a WeakReference, so it does not keep the
        // activity alive.
        calendarController = new CalendarController(new WeakReference<>(this), recyclerView, 12, DateFormatter.getCurrentDate(), -1, suspensionBar, suspensionTitle);
        calendarController.setup();
    }

    @Override
    protected void setListeners() {
        calendarController.setCalendarSelectListener(this::onDateSelected);
    }

    /**
     * Returns the pick as RESULT_OK with the day, the 1-based month and the year in the EXTRA_
     * keys, then closes, so the caller reads them in onActivityResult.
     */
    private void onDateSelected(int day, int month, int year) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DAY, day);
        data.putExtra(EXTRA_MONTH, month);
        data.putExtra(EXTRA_YEAR, year);
        setResult(RESULT_OK, data);
        finish();
    }
}
