/*
 * Shows a news row with a picture, a summary and a time. The picture view gets its placeholder and
 * corner radius once at construction, and setNews then only sets the URL and the two texts.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

public class ViewTeacherNewsItem extends LinearLayout {
    private NetImageView2 picView;
    private TextView summaryText, timeText;

    public ViewTeacherNewsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTeacherNewsItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_teachernews_item, this);
        bindViews();
        initExtras();
    }

    private void bindViews() {
        picView = (NetImageView2) findViewById(R.id.ivNewsPic);
        picView.setDefaultImageResId(R.drawable.empty_photo);
        picView.setCornerRadius(10);
        summaryText = (TextView) findViewById(R.id.tvSummary);
        timeText = (TextView) findViewById(R.id.tvNesTime);
    }

    private void initExtras() {

    }

    public void setNews(String pic, String summary, String time) {
        picView.setImageUrl(pic);
        summaryText.setText(summary);
        timeText.setText(time);
    }
}
