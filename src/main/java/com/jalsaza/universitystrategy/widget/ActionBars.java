/*
 * Builds a vertical title bar from the item_titlebar layout: a status bar strip above a frame that
 * holds the left image, the left and right buttons, the title, a right image and a divider line.
 * The constructor inflates the layout into this view and caches the child views by id, and the
 * other methods work on those cached views. Callers then configure the bar piece by piece: title
 * text, back image, attention button, red dot, second left button or extra content views.
 * setTranslucent clears the backgrounds and sizes the strip through adjustStatusBarHeight, and
 * reset hides the left and right controls and clears the title.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

/**
 * 功能描述: 自定义标题栏
 *
 */
public class ActionBars extends LinearLayout{

    private FrameLayout barLayout;
    public View statusBar;
    private ImageView leftImage;
    private TextView titleView;
    private ImageView rightImage;
    private TextView leftButton;
    private TextView leftButton2;
    private TextView rightButton;
    public View lineView;

    private LinearLayout leftMenu;

    private View leftRedDot;

    public ActionBars(Context context) {
        this(context, null);
    }

    public ActionBars(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views as children of the bar,
        // which is why the findViewById calls below can find them.
        View.inflate(context, R.layout.item_titlebar, this);

        setBackgroundColor(Color.rgb(245, 245, 245));
        setOrientation(LinearLayout.VERTICAL);

        // With clipping off, children such as the red dot added later can draw outside their
        // parent's bounds.
        setClipToPadding(false);
        setClipChildren(false);

        // Default params are full width and wrapping height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        barLayout = (FrameLayout) findViewById(R.id.rl_bar);
        statusBar = findViewById(R.id.v_statusbar);
        leftImage = (ImageView) findViewById(R.id.left_image);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        rightImage = (ImageView) findViewById(R.id.right_image);
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView) findViewById(R.id.right_button);
        lineView = findViewById(R.id.view_line);
        leftMenu = (LinearLayout) findViewById(R.id.mLeftMenu);
        // Color 0 is fully transparent, so on that ROM the strip shows whatever lies behind the
        // bar.
        if (AppUtils.isEmuiRom()) {
            statusBar.setBackgroundColor(0);
        }
    }

    /** 隐藏左边的返回图标和按钮 */
    public void hideLeftButton() {
        leftImage.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getLeft_button() {
        return leftButton;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    /**
     * 左键设置红点标识功能
     * @param show
     */
    public void setLeftRedDot(boolean show){
        // The dot is created once, on the first show, and after that it is only switched between
        // VISIBLE and GONE; hiding it before it was ever shown does nothing.
        if (show){
            if (null == leftRedDot){
                leftRedDot = new View(getContext());
                // The value is in pixels and serves as both the dot's width and height and its top
                // margin; the left margin of 40dp is measured from the left edge of the bar frame.
                int height = AppUtils.dpToPx(11);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(height,height);
                layoutParams.setMargins(AppUtils.dpToPx(40), height, 0, 0);

                leftRedDot.setLayoutParams(layoutParams);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.rgb(0xf7, 0x02, 0x02));
                gradientDrawable.setShape(GradientDrawable.OVAL);

                leftRedDot.setBackgroundDrawable(gradientDrawable);
                // Added to barLayout, a FrameLayout, so the dot overlays the other bar children at
                // its margin position instead of taking part in the vertical layout.
                barLayout.addView(leftRedDot);
            }else {
                leftRedDot.setVisibility(VISIBLE);
            }
        }else {
            if (null != leftRedDot){
                leftRedDot.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置专用"关注/已关注"按钮
     */
    public TextView setupAttentionButton() {
        // The cast needs the right button's parent to use FrameLayout.LayoutParams; any other
        // params type throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rightButton.getLayoutParams();
        layoutParams.setMargins(0,0,AppUtils.dpToPx(10),0);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(layoutParams);

        rightButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundResource(R.drawable.attention_green_select_bar);
        //设置id，用于后续查找button
        rightButton.setId(R.id.tag_first);
        rightButton.setVisibility(VISIBLE);
        return rightButton;
    }

    /**
     * 显示第二左键
     * @param listener
     */
    public void showLeftButton2(OnClickListener listener) {
        // The view is looked up here on first use because the constructor does not cache it; a
        // repeat call while it is visible changes nothing, so the first listener stays in place.
        if (leftButton2 == null || leftButton2.getVisibility() != VISIBLE) {
            leftButton2 = (TextView) findViewById(R.id.left_button2);
            leftButton2.setVisibility(VISIBLE);
            leftButton2.setOnClickListener(listener);
            // Replaces the title padding on all four sides with 30dp on the left only.
            titleView.setPadding(AppUtils.dpToPx(30), 0, 0, 0);
        }
    }

    /**
     * 功能描述: 设置标题栏
     *
     * @param title
     * @return 标题 TextView
     */
    public TextView setTitle(CharSequence title) {
        titleView.setText(title);
        return titleView;
    }

    /**
     * Same as setTitle; it returns the title view so callers can chain further styling.
     */
    public TextView setTitleText(CharSequence title) {
        return setTitle(title);
    }

    /**
     * Returns the same drawable as getBackground().
     */
    public android.graphics.drawable.Drawable getBackGround() {
        return getBackground();
    }

    /** 恢复默认: no title, no left or right image or button. */
    public void reset() {
        titleView.setText(null);
        leftImage.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    /** 透明标题栏: the bar and its status bar strip lie see-through over the content. */
    public void setTranslucent() {
        // The divider is hidden as well, and the strip is sized so the bar content starts below
        // the system status bar.
        setBackgroundColor(Color.TRANSPARENT);
        statusBar.setBackgroundColor(Color.TRANSPARENT);
        lineView.setVisibility(View.GONE);
        // On API 18 and below this collapses the strip to zero height.
        adjustStatusBarHeight();
    }

    public LinearLayout getLeftMenu() {
        return leftMenu;
    }
    /**
     * 获取标题
     * @return
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 获取title中的内容
     * @return
     */
    public String getTitle() {
        // Converts the current CharSequence to a String, which drops any spans the title may
        // carry.
        return titleView.getText().toString();
    }

    /**
     * 功能描述: 设置线条是否展示
     *
     * @param visible
     */
    public void setLineVisible(boolean visible) {
        if (visible) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述: 更改statusBar的高度
     */
    public void adjustStatusBarHeight() {
        // 如果当前系统版本大于 4.3，则可见
        if (Build.VERSION.SDK_INT <= 18) {
            // Fresh LinearLayout.LayoutParams replace whatever params the strip had, including any
            // margins.
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }
        //获取系统状态栏高度
        int barHeight = AppUtils.getStatusBarHeight();
        // Uses the height reported by AppUtils.getStatusBarHeight(), so the strip matches the
        // system bar when the bar is drawn under it.
        statusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
    }

    /**
     * 功能描述: 设置左图片返回键
     *
     * @param listener
     */
    public void setLeftImgBack(OnClickListener listener) {
        // Shows the back drawable through setLeftImage, so the left image becomes visible and
        // takes the listener.
        setLeftImage(R.drawable.ic_back, listener);
    }

    /**
     * 功能描述: 左图标
     *
     * @param res
     * @param listener
     */
    public void setLeftImage(int res, OnClickListener listener) {
        leftImage.setImageResource(res);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(listener);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The view is added to the bar frame, not to this LinearLayout, so layoutParams positions it
     * over the title row.
     */
    public void addContentView(View view, FrameLayout.LayoutParams layoutParams) {
        barLayout.addView(view, layoutParams);
    }

}
