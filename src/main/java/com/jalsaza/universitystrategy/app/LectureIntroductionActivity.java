/*
 * Shows the lecture introduction page: after the base setup it loads the lecture layout, sets the
 * title bar text, and fills the expandable text view.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;

/**
 * 讲座活动 Activity
 */
public class LectureIntroductionActivity extends mBaseActivity
{

    /*顶部标题*/
    private MyAppTitle mNewAppTitle;

    /*伸缩文本控件*/
    private MyExpandableTextView mExpandableTextView;

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_lectures);
        initLayout(); //初始化界面
    }

    /**
     * 初始化界面
     */
    private void initLayout()
    {
        mNewAppTitle = (MyAppTitle)findViewById(R.id.myNewAppTitle); //获取顶部标题栏
        setMyAppTitle(); //设置顶部标题栏样式

        mExpandableTextView = (MyExpandableTextView)findViewById(R.id.mExpandableTextView);
        setMyExpandableTextView(); //设置伸缩文本控件样式
    }

    /**
     * 设置顶部标题栏 显示内容
     */
    private void setMyAppTitle()
    {
        mNewAppTitle.setAppTitle("讲座介绍"); //标题
    }


    private void setMyExpandableTextView()
    {
        // The text is empty and no expand/collapse listener is attached, so the view shows no
        // content yet.
        mExpandableTextView.setText(""); //显示内容
        mExpandableTextView.setOnETextViewStateListener(null); //伸缩监听器
    }
}
