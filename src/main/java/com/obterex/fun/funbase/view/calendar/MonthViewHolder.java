/*
 * Caches a month row's title and the nested RecyclerView that MonthAdapter fills with a DayAdapter
 * grid.
 */
package com.obterex.fun.funbase.view.calendar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;

public class MonthViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView dayList;
    public TextView title;

    public MonthViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tv_base_calendar_month_tip);
        dayList = itemView.findViewById(R.id.rv_base_calender_month);
    }
}
