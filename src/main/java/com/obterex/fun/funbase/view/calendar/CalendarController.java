/*
 * Builds a vertically scrolling list of month grids that starts at the current month, and keeps a
 * floating header title in step with the month at the top. The constructor loads the MonthModule
 * list from CalendarHelper. setup() must run next, because it creates the MonthAdapter and
 * CalendarLayoutManager that onDateSelected uses, and it attaches the scroll listener. Day taps
 * travel from DayAdapter to MonthAdapter, then to this class, then to the registered
 * CalendarSelectListener, with the month already 1-based.
 */
package com.obterex.fun.funbase.view.calendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zhuge.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述： handle trigger both calendar listener and scroll calendar
 *
 */
public class CalendarController implements MonthAdapter.OnDateSelectedListener {

    private RecyclerView recyclerView;
    private MonthAdapter monthAdapter;
    private List<MonthModule> months;
    private WeakReference<Context> contextRef;
    /**
     * One more than the constructor argument, because index 0 is the current month; an argument of
     * 3 loads four months.
     */
    private int monthCount;
    private Calendar calendar;

    private CalendarSelectListener listener;
    private CalendarLayoutManager layoutManager;

    /**
     * Handed to MonthAdapter as its todayDay, the last selectable day of the final month; -1 there
     * means the current day.
     */
    private int dayLimit;

    private int currentMonthIndex = 0;
    private TextView monthTitle;
    private LinearLayout header;
    /**
     * Read at each scroll-state change, so it stays zero until the first drag or fling begins.
     */
    private int headerHeight;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            headerHeight = header.getHeight();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 处理上滑时 头部导航栏y轴数值，是否显示和滑动
            View v = layoutManager.findViewByPosition(currentMonthIndex + 1);
            if (null != v) {
                // When the next month's top rises into the header, the header moves up by the
                // overlap: a height of 100 px and a top of 40 px give y = -60, so the next title
                // seems to push it away.
                if (v.getTop() <= headerHeight) {
                    header.setY(-0-(headerHeight - v.getTop()));
                } else {
                    header.setY(-0);
                }
            }

            // When another month becomes first visible, the title is rebuilt as year-MM from the
            // 0-based month plus one with zero padding (month 2 gives -03), and the header snaps
            // back to y 0.
            if (currentMonthIndex != layoutManager.findFirstVisibleItemPosition()) {
                currentMonthIndex = layoutManager.findFirstVisibleItemPosition();
                StringBuilder monthTip = new StringBuilder();
                monthTip.append(months.get(currentMonthIndex).year).append("-");
                if (months.get(currentMonthIndex).month + 1 < 10) {
                    monthTip.append("0");
                }
                monthTip.append(months.get(currentMonthIndex).month + 1);
                monthTitle.setText(String.format("%s", monthTip.toString()));
                header.setY(-0);
            }
        }
    };

    public CalendarController(WeakReference<Context> contextRef, RecyclerView recyclerView, int monthCount, Calendar initialDate,int dayLimit, LinearLayout header, TextView monthTitle) {
        this.contextRef = contextRef;
        this.recyclerView = recyclerView;
        this.monthCount = monthCount + 1;
        this.calendar = initialDate;
        this.dayLimit = dayLimit;
        this.monthTitle = monthTitle;
        this.header = header;
        monthTitle.setText(CalendarHelper.getInstance().getYearMonthString());
        // Loaded here so the list already exists when setup() hands it to MonthAdapter.
        this.loadMonths();
    }

    public void setup() {

        // Returns early without a live context, leaving the adapter, layout manager and scroll
        // listener unattached.
        if (null == contextRef || null == recyclerView || contextRef.get() == null) {
            return;
        }
        if (monthCount < 0) {
            monthCount = 1;
        }

        this.monthAdapter = new MonthAdapter(contextRef.get(), months, calendar, dayLimit);
        this.monthAdapter.setOnDateSelectedListener(this);
        this.recyclerView.setAdapter(this.monthAdapter);

        // The offset is the height of the rows above today's row minus 22 dp, so the first layout
        // brings today's row near the top; when today is in the first row the offset is 0.
        this.layoutManager = new CalendarLayoutManager(contextRef.get(),computeListHeight() == 0 ? 0 :
                computeListHeight() - CommonUtils.dpToPx(contextRef.get(), 22.0));

        this.recyclerView.setLayoutManager(this.layoutManager);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Refills the same list in place; index i holds the month i months after the current one, and
     * CalendarHelper wraps past December into the next year.
     */
    private void loadMonths() {
        if (this.months == null) {
            months = new ArrayList<>();
        }
        this.months.clear();

        // 根据月份的长度将MonthModule对象的数据填满
        if (monthCount == 0) return;
        for (int index = 0; index < this.monthCount; index++) {
            MonthModule module = CalendarHelper.getInstance().getMonthModule(index);
            this.months.add(module);
        }
    }

    /**
     * 计算日历高度
     * @return 返回当前月份中今天所在行之前各行的高度
     */
    private int computeListHeight() {
        // Blank leading cells plus today's day: for the 15th in a month whose first weekday is 4
        // this gives 18 cells, which is 3 rows, so 2 rows of 54 dp lie above today's row.
        int lenOfMonthSum = CalendarHelper.getInstance().getCurrentDay() + CalendarHelper.getInstance().getFirstWeekdayOfMonth(0) - 1;
        int weeks = lenOfMonthSum / 7 + ((lenOfMonthSum % 7 == 0) ? 0 : 1) - 1;
        return weeks * CommonUtils.dpToPx(contextRef.get(), 54.0);
    }

    @Override
    public void onDateSelected(int selectedDay, int selectedMonth, int selectedYear) {

        // Turned off before the rebind, or the layout that notifyDataSetChanged requests would
        // shift the list by the initial offset again.
        layoutManager.disableAutoScroll();
        if (null != recyclerView && recyclerView.isFocusable()) {
            recyclerView.setFocusable(false);
        }
        monthAdapter.notifyDataSetChanged();
        if (null != listener) {
            // The month here is already 1-based, since MonthAdapter adds one before calling.
            listener.onDateSelected(selectedDay, selectedMonth, selectedYear);
        }
    }

    public void setCalendarSelectListener(CalendarSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Java 监听器接口
     */
    public interface CalendarSelectListener {
        /**
         * 在日历中点击时抛回所点击的日期
         * @param day 日
         * @param month 月
         * @param year 年
         */
        void onDateSelected(int day, int month, int year);
    }
}
