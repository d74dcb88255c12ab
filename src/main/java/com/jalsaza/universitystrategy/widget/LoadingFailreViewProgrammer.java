/*
 * Shows a load-failure screen inflated from view_loadingfailre_programmer. Tapping the reconnect
 * area passes the view to AppUtils.handleViewClick and then reports type 1 to the registered
 * listener; with no listener set, only handleViewClick runs.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.R;

/**
 * 加载失败提示
 */
public class LoadingFailreViewProgrammer extends LinearLayout implements
        View.OnClickListener {

    /** 上下文 */
    private Context context;
    /** 图片 */
    private ImageView lipsImage;
    /** 加载失败的点击 */
    private OnLoadingFailreClickListener clickListener;

    public LoadingFailreViewProgrammer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingFailreViewProgrammer(Context context) {
        super(context);
        init(context);
    }

    /** 初始化 */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.view_loadingfailre_programmer,
                this);
        findViews();
        bindListeners();
    }

    /** 查找控件 */
    private void findViews() {
        lipsImage = (ImageView) findViewById(R.id.ivLips);
    }

    /** 绑定监听事件 */
    private void bindListeners() {
        // Only the reconnect area gets a click listener; other parts of the layout take no taps
        // here.
        findViewById(R.id.llReconecte).setOnClickListener(this);
    }

    /** 点击接口 */
    public interface OnLoadingFailreClickListener {
        /** 点击 */
        public void onLoadingFailreClick(int type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llReconecte:
            AppUtils.handleViewClick(v);
            if (clickListener != null) {
                // 1 is the only type value this view sends.
                clickListener
                        .onLoadingFailreClick(1);
            }
            break;
        }
    }

    /** 设置回调 */
    public void setOnLoadingFailreClickListener(
            OnLoadingFailreClickListener listener) {
        clickListener = listener;
    }
}
