/*
 * Builds an answer card: setDate splits a question list into rows of four, inflates one numbered
 * cell per question and colours it by whether AppUtils.isAnswered reports it as answered. Each
 * call rebuilds the rows from scratch inside the container inflated from view_myreport_gridview.
 * Tapping a cell passes the question's parent index, child index and question index to the
 * registered review listener.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * des:答题卡2
 */
public class MyReportGridView2 extends LinearLayout {

    private Context context;
    private LinearLayout container;
    /**
     * Cells per row. Both the row split in layoutRows and each cell's width divide by it.
     */
    private int columnCount = 4;
    private int itemWidth;
    private OnQuestionReviewListener questionReviewListener;

    public MyReportGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyReportGridView2(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_myreport_gridview, this);
        container = (LinearLayout) findViewById(R.id.myGridView);
    }

    public void setDate(List<Question5Bean> questionList) {
        //可用宽度:屏幕宽度减去16dp
        int parentWidth = AppUtils.getScreenWidth();
        // Each cell gets a quarter of this width. On a 1080 px screen where dpToPx(16) gives 48,
        // cells are 1032 / 4 = 258 px wide.
        itemWidth = parentWidth - AppUtils.dpToPx(16.0F);
        // A null list or a zero width leaves the previous rows in place, because removeAllViews
        // only runs in layoutRows.
        if (questionList != null && parentWidth >= 1) {
            layoutRows(questionList);
        }
    }

    private void layoutRows(List<Question5Bean> questionList) {
        container.removeAllViews();
        if (questionList.size() <= columnCount) {
            setOneRowData(questionList);
        } else {
            // One buffer is reused. Each index divisible by columnCount first flushes the buffered
            // row (empty at i = 0, so setOneRowData skips it) and starts a new row, and the last
            // index flushes the remainder. Six questions give rows [0..3] and [4, 5]. With five, i
            // = 4 flushes [0..3] and then, being the last index, flushes [4] alone.
            List<Question5Bean> list = new ArrayList<>();
            for (int i = 0; i < questionList.size(); i++) {
                if (i % columnCount == 0) {
                    //将上一次的list添加进来
                    setOneRowData(list);
                    // Clearing after the flush works because setOneRowData has already read and
                    // bound every item.
                    list.clear();
                    list.add(questionList.get(i));
                    System.out.println(list.size());
                    if (i == questionList.size() - 1) {
                        setOneRowData(list);
                    }
                } else if (i > 0 && i < questionList.size() - 1) {
                    list.add(questionList.get(i));
                } else if (i == questionList.size() - 1) {
                    list.add(questionList.get(i));
                    setOneRowData(list);
                }
            }
        }
    }

    private void setOneRowData(List<Question5Bean> rowList) {
        if (rowList == null || rowList.size() <= 0) return;
        LinearLayout rowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayout.setLayoutParams(rowParams);
        //遍历数据源设置每一个item的显示
        for (int i = 0; i < rowList.size(); i++) {
            //遍历行的数据源
            Question5Bean question5Bean = rowList.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_forecast_schoolreport_item, rowLayout, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth / columnCount,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //上下外边距10dp
            int dpValue = AppUtils.dpToPx(10.0F);
            layoutParams.setMargins(0, dpValue, 0, dpValue);
            itemView.setLayoutParams(layoutParams);
            //赋值
            TextView tvQuestionNum = (TextView) itemView.findViewById(R.id.tvQuestionNum);
            boolean answered = AppUtils.isAnswered(question5Bean);
            if (!answered) {
                //没做过
                tvQuestionNum.setBackgroundResource(R.drawable.shape_forecast_commit_gray);
                tvQuestionNum.setTextColor(getResources().getColor(R.color.color_0086ff));
            } else {
                tvQuestionNum.setBackgroundResource(R.drawable.shape_forecast_commit_orange);
                tvQuestionNum.setTextColor(getResources().getColor(R.color.white));
            }
            //设置题号
            tvQuestionNum.setText(String.valueOf(question5Bean.question_index + 1));

            //查看解析
            itemView.setOnClickListener(new QuestionClickListener(question5Bean));
            rowLayout.addView(itemView);
        }
        container.addView(rowLayout);
    }

    /**
     * 跳转到某一个试题
     */
    class QuestionClickListener implements OnClickListener {

        private Question5Bean bean;

        public QuestionClickListener(Question5Bean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {

            // Taps before a listener is registered do nothing. The field is read at click time, so
            // a listener set after setDate still applies.
            if (questionReviewListener != null) {
                questionReviewListener.onQuestionReview(bean.parent_index, bean.child_index_in_parent, bean.question_index);
            }
        }

    }

    public void setOnQuestionReviewListener(OnQuestionReviewListener listener) {
        this.questionReviewListener = listener;
    }
}
