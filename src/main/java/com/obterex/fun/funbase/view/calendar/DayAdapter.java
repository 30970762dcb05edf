/*
 * Lays out one month as a Sunday-first grid: blank cells for the weekdays before day 1, then one
 * cell per day, so cell position p shows day p - firstDayOfWeekOfMonth + 2. In the first month,
 * days before today are greyed and disabled. In the last month, days after todayDay are. Taps on
 * enabled cells go to the OnDayClickListener, which MonthAdapter sets to itself.
 */
package com.obterex.fun.funbase.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MonthModule monthModule;
    /**
     * True for the list's first month, which is the current month.
     */
    private boolean firstMonth;
    private boolean lastMonth;
    private Context context;

    private OnDayClickListener listener;
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    /**
     * Last enabled day of the last month; a -1 from the caller becomes today's day.
     */
    private int todayDay;

    DayAdapter(MonthModule monthModule, boolean firstMonth, boolean lastMonth,int selectedDay, int selectedMonth, int selectedYear, int todayDay){
        this.monthModule = monthModule;
        this.firstMonth = firstMonth;
        this.lastMonth = lastMonth;
        this.selectedDay = selectedDay;
        this.selectedMonth = selectedMonth;
        this.selectedYear = selectedYear;
        this.todayDay = todayDay == -1 ? CalendarHelper.getInstance().getCurrentDay() : todayDay;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayViewHolder((DayViewHolder) holder, position);
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        // Kept here for the colour lookups in bindDayViewHolder; RecyclerView creates a holder
        // before it binds one.
        context = parent.getContext();
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_calendar_day_item,
                parent, false));
    }

    public void bindDayViewHolder(DayViewHolder holder, int position) {
        if (null != monthModule) {
            // Leading blanks: when day 1 falls on weekday 4, positions 0 to 2 are empty and
            // disabled, so taps on them are ignored.
            if (position < (monthModule.firstDayOfWeekOfMonth-1)) {
                holder.dayText.setText("");
                holder.dayText.setEnabled(false);
                holder.dayText.setSelected(false);
            } else {
                if (firstMonth) {
                    int currentDayLen = CalendarHelper.getInstance().getCurrentDay();
                    // In the first month, cells before today are greyed. With today the 15th and
                    // first weekday 4, positions 3 to 16 (days 1 to 14) are disabled, and position
                    // 17, which is day 15, is enabled.
                    if (position >= (monthModule.firstDayOfWeekOfMonth-1) && (position) < (currentDayLen + monthModule.firstDayOfWeekOfMonth-2)) {
                        holder.dayText.setText(String.format("%s", position - monthModule.firstDayOfWeekOfMonth + 2));
                        holder.dayText.setEnabled(false);
                        holder.dayText.setSelected(false);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.gray_949aa7));
                        ((ViewGroup) holder.dayText.getParent()).setBackgroundColor(context.getResources()
                                .getColor(R.color.gray_f8f8f8));
                        holder.dayText.setBackgroundColor(context.getResources()
                                .getColor(R.color.gray_f8f8f8));
                    } else  if (((position) <= (monthModule.theDaysOfMonth + monthModule.firstDayOfWeekOfMonth-2))
                            && (position) >= (currentDayLen + monthModule.firstDayOfWeekOfMonth-2)) {
                        holder.dayText.setText(String.format("%s", position - monthModule.firstDayOfWeekOfMonth + 2));
                        holder.dayText.setEnabled(true);
                        holder.dayText.setSelected(false);
                    }
                }
                // Last month: days after todayDay are greyed and disabled, earlier days are
                // enabled. When one month is both first and last, the days up to todayDay keep
                // the first-month block's state, so days before today stay disabled.
                if (lastMonth) {
                    // position > todayDay + first - 2 is the same test as day > todayDay: with
                    // todayDay 10 and first weekday 4, days 11 onward are disabled.
                    if (((position) <= (monthModule.theDaysOfMonth + monthModule.firstDayOfWeekOfMonth-2))
                            && (position) > (todayDay + monthModule.firstDayOfWeekOfMonth -2)) {
                        holder.dayText.setText(String.format("%s", position - monthModule.firstDayOfWeekOfMonth + 2));
                        holder.dayText.setEnabled(false);
                        holder.dayText.setSelected(false);
                        holder.dayText.setTextColor(context.getResources().getColor(R.color.gray_949aa7));
                        ((ViewGroup) holder.dayText.getParent()).setBackgroundColor(context.getResources()
                                .getColor(R.color.gray_f8f8f8));
                        holder.dayText.setBackgroundColor(context.getResources()
                                .getColor(R.color.gray_f8f8f8));
                    } else if (!firstMonth) {
                        holder.dayText.setText(String.format("%s", position - monthModule.firstDayOfWeekOfMonth + 2));
                        holder.dayText.setEnabled(true);
                        holder.dayText.setSelected(false);
                    }
                }
                // Months between the first and the last are fully selectable.
                if (!firstMonth && !lastMonth) {
                    holder.dayText.setText(String.format("%s", position - monthModule.firstDayOfWeekOfMonth + 2));
                    holder.dayText.setEnabled(true);
                    holder.dayText.setSelected(false);
                }

                // The month is compared 0-based, as MonthAdapter stores it, and a -1 selection
                // matches no cell.
                if (monthModule.year == selectedYear
                        && monthModule.month == selectedMonth
                        && position - monthModule.firstDayOfWeekOfMonth + 2 == selectedDay) {
                    holder.dayText.setSelected(true);
                }

            }
            ((ViewGroup) holder.dayText.getParent()).setOnClickListener((v)->onDayClick(holder, position, v));
        }
    }

    /**
     * Bound to the cell's parent at every position, blanks included. Only enabled cells are
     * forwarded, with the day computed from the position as in binding.
     */
    private void onDayClick(DayViewHolder holder, int position, View v){
        if (listener != null && holder.dayText.isEnabled()) {
            selectedDay = position - monthModule.firstDayOfWeekOfMonth + 2;
            selectedMonth = monthModule.month;
            selectedYear = monthModule.year;
            listener.onDayClick(selectedDay, selectedMonth, selectedYear);
        }
    }

    @Override
    public int getItemCount() {
        // Blank cells plus days: 30 days starting on weekday 4 give 33 cells, which span 5 rows of
        // 7.
        return monthModule.theDaysOfMonth + monthModule.firstDayOfWeekOfMonth - 1;
    }

    public interface OnDayClickListener{
        void onDayClick(int day, int month, int year);
    }
}
