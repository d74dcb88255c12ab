/*
 * Shows a challenge plan as a list of calendar months, from the month of start_time to the month
 * of end_time. Each item is a CircleMonthView given the plan range and the completed days, with
 * this adapter as its date-click listener. A clicked day opens WordsDetailActivity, but only if it
 * is inside the plan and not after the current time.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MyCalenderActivity;
import com.jalsaza.universitystrategy.activity.WordsDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsResponseModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.widget.calender.BaseMonthView;
import com.jalsaza.universitystrategy.widget.calender.CircleMonthView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历RecyclerView适配器
 */
public class CalenderAdapter extends RecyclerView.Adapter  implements BaseMonthView.OnDateClickListener{
    /**
     * Used for inflating views, showing snackbars and starting activities.
     */
    private MyCalenderActivity activity;
    /**
     * Handed unchanged to every month view.
     */
    private List<String> completeDays;
    private Date startDate;
    private Date endDate;

    public CalenderAdapter(MyCalenderActivity myCalenderActivity, WordsResponseModel.ResBean.UserPlanBean user_plan, List<String> completeDays) {
        activity = myCalenderActivity;
        this.completeDays = completeDays;
        // Both plan times must match this pattern. A failed parse leaves that date null, and
        // getItemCount then returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            startDate = sdf.parse(user_plan.start_time);
            endDate = sdf.parse(user_plan.end_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from
                (activity).inflate(R.layout.item_canlender, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonth((MonthViewHolder) holder, position);
    }

    private void bindMonth(MonthViewHolder holder, int position) {
        // Months are 1-based here. If the plan starts in November (getMonth 10), position 3 gives
        // month 14, which becomes 2 of the following year.
        int month = startDate.getMonth() + 1 + position;
        int year = startDate.getYear() + 1900;
        if (month > 12) {
            month -= 12;
            year += 1;
        }
        holder.monthText.setText(year + "年" + month + "月");
        holder.monthView.setYearMonth(year, month);
        // Every month view gets the full plan range and marks the plan's days itself.
        holder.monthView.setRange(startDate, endDate);
        holder.monthView.setDaysComplete(completeDays);
        holder.monthView.setDateClick(this);
        holder.monthView.requestLayout();
    }

    @Override
    public int getItemCount() {
        // The count includes both end months. From November (getMonth 10) to February of the next
        // year (getMonth 1): (1 × 12) + 1 - 10 + 1 = 4 items.
        return (startDate == null || endDate == null) ? 0 : (endDate.getYear() - startDate.getYear()) * 12 + endDate.getMonth() - startDate.getMonth() + 1;
    }

    @Override
    public void onDateClick(int year, int month, int day, boolean canFocus, boolean canClick) {
        // canClick is false for days outside the plan.
        if(!canClick) {
            CommonUtils.showSnackbar(activity, "当前选择未在挑战计划中", PromptType.WARNING);
            return;
        }
        // Builds a zero-padded "yyyy-MM-dd" string; month 3, day 7 gives "-03-07".
        StringBuilder sb = new StringBuilder(10);
        sb.append(year);
        sb.append("-");
        if (month < 10)
            sb.append(0);
        sb.append(month);
        sb.append("-");
        if (day < 10)
            sb.append(0);
        sb.append(day);
        try {
            // The selected day is parsed as local midnight. Today is therefore always allowed,
            // because midnight is earlier than now.
            long date_select = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(sb.toString()).getTime();
            long time_now = new Date().getTime();
            if (date_select > time_now) {//选择时间未到
                CommonUtils.showSnackbar(activity, "当前选择尚未到开放日期", PromptType.WARNING);
                return;
            }
            // The date is passed as epoch seconds in a String. isComplete comes from canFocus.
            activity.startActivity(new Intent(activity, WordsDetailActivity.class).putExtra("date", String.valueOf(date_select / 1000)).putExtra
                    ("type", 1).putExtra("isComplete", canFocus));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    static  class MonthViewHolder extends RecyclerView.ViewHolder
    {
        TextView monthText;
        CircleMonthView monthView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.tv_canlender_month);
            monthView = (CircleMonthView) itemView.findViewById(R.id.cmv_calender);
        }
    }
}
