/*
 * Caches the day text view of one grid cell, which DayAdapter fills, enables and selects.
 */
package com.obterex.fun.funbase.view.calendar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;

public class DayViewHolder extends RecyclerView.ViewHolder {
    public TextView dayText;

    public DayViewHolder(View itemView) {
        super(itemView);
        dayText = itemView.findViewById(R.id.tv_base_calendar_day);
    }
}
