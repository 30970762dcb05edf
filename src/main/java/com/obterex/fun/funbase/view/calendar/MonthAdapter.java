/*
 * Shows one row per MonthModule, each a year-MM title above a nested 7-column grid driven by a new
 * DayAdapter. It holds the current selection, seeded from the Calendar it is given, and passes it
 * to every DayAdapter it builds. Day taps arrive through onDayClick and go on to the
 * OnDateSelectedListener with a 1-based month. They are stored 0-based, so later binds highlight
 * the new day.
 */
package com.obterex.fun.funbase.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;

import java.util.Calendar;
import java.util.List;

/**
 * 描述： month show adapter
 *
 */
public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DayAdapter.OnDayClickListener {

    private List<MonthModule> months;
    private Context context;
    private OnDateSelectedListener listener;
    private GridDividerDecoration divider;

    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    /**
     * Passed to every DayAdapter, but only the last month uses it to limit selectable days.
     */
    private int todayDay;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMonthViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonthViewHolder((MonthViewHolder) holder, position);
    }

    MonthAdapter(Context context, List<MonthModule> months, Calendar calendar, int todayDay) {
        this.context = context;
        this.months = months;
        this.todayDay = todayDay;
        this.divider = new GridDividerDecoration(context);
        initSelection(calendar);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void initSelection(Calendar calendar) {
        // A null calendar leaves -1 in all three fields, which no day cell matches.
        selectedYear = calendar == null ? -1 : calendar.get(Calendar.YEAR);
        selectedMonth = calendar == null ? -1 : calendar.get(Calendar.MONTH);
        selectedDay = calendar == null ? -1 : calendar.get(Calendar.DAY_OF_MONTH);
    }

    public MonthViewHolder createMonthViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_calendar_month_item, parent, false));
    }

    public void bindMonthViewHolder(MonthViewHolder holder, int position) {
        if (null != months) {
            StringBuilder monthTip = new StringBuilder();
            monthTip.append(months.get(holder.getAdapterPosition()).year).append("-");
            if (months.get(holder.getAdapterPosition()).month + 1 < 10) {
                monthTip.append("0");
            }
            monthTip.append(months.get(holder.getAdapterPosition()).month + 1);
            holder.title.setText(monthTip.toString());

            DayAdapter adapter;
            // Position 0 is flagged as first and the final position as last; a one-month list is
            // both.
            adapter = new DayAdapter(months.get(holder.getAdapterPosition()),holder.getAdapterPosition() == 0, holder.getAdapterPosition() == months.size() - 1,
                    selectedDay, selectedMonth, selectedYear, todayDay);
            adapter.setOnDayClickListener(this);

            // The one shared divider is removed before it is added, so a recycled holder never
            // carries it twice.
            holder.dayList.removeItemDecoration(divider);
            holder.dayList.addItemDecoration(divider);
            holder.dayList.setAdapter(adapter);
            // Seven spans make each grid row a Sunday-to-Saturday week.
            holder.dayList.setLayoutManager(new GridLayoutManager(context, 7));
        }
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onDayClick(int selectedDay, int selectedMonth, int selectedYear) {
        if (listener != null) {
            // The listener gets the month plus one, while the stored month stays 0-based to match
            // MonthModule.month in DayAdapter.
            listener.onDateSelected(selectedDay, selectedMonth + 1, selectedYear);
        }
        this.selectedDay = selectedDay;
        this.selectedMonth = selectedMonth;
        this.selectedYear = selectedYear;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int selectedDay, int selectedMonth, int selectedYear);
    }
}
