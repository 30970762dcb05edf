package com.obterex.fun.funbase.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.view.calendar.CalendarController;
import com.zhuge.DateFormatter;

import java.lang.ref.WeakReference;

public class CalendarActivity extends BaseDecorActivity {

    private RecyclerView recyclerView;
    private CalendarController calendarController;

    private LinearLayout suspensionBar;
    private TextView suspensionTitle;

    @Override
    protected void onResume() {
        super.onResume();
        calendarController.setup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_calendar;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findContentView(R.id.rv_base_calendar);
        suspensionBar = (LinearLayout) findContentView(R.id.ll_base_calendar_suspension_bar);
        suspensionTitle = (TextView) findContentView(R.id.tv_base_calendar_suspension_bar);

        calendarController = new CalendarController(new WeakReference<>(this), recyclerView, 12, DateFormatter.getCurrentDate(), -1, suspensionBar, suspensionTitle);
    }

    @Override
    protected void setListeners() {

    }
}
