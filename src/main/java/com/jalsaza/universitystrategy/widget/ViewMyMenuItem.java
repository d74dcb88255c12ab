/*
 * Renders one menu row from a UseMyInfoModel.IndexModelFunction (icon and title) and reports that
 * function to an optional listener when the row is tapped.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;

public class ViewMyMenuItem extends RelativeLayout implements View.OnClickListener {
    /**
     * Stays null until setData, so a tap before that reports null to the listener.
     */
    private UseMyInfoModel.IndexModelFunction function;
    private NetImageView icon;
    private NetImageView tagImage;
    private TextView textView;
    private OnMyMenuClickListener clickListener;
    private View lineView;
    private View arrowView;

    public interface OnMyMenuClickListener {
        void onMenuClick(UseMyInfoModel.IndexModelFunction function);
    }

    public ViewMyMenuItem(Context context) {
        this(context, null);
    }

    public ViewMyMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_my_menu_item, this);
        findViews();
    }

    private void findViews() {
        icon = (NetImageView) findViewById(R.id.ivNenuIcon);
        tagImage = (NetImageView) findViewById(R.id.ivMenuTag);
        textView = (TextView) findViewById(R.id.tvMenuText);
        lineView = findViewById(R.id.view_line);
        arrowView = findViewById(R.id.ivMenuArrow);
        // The click is attached to the inner row container, so taps anywhere on it reach onClick.
        findViewById(R.id.rlMenuItem).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onMenuClick(function);
        }
    }

    public void setOnMyMenuClickListener(OnMyMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Shows the function's icon and title; a tap reports this function. */
    public void setData(UseMyInfoModel.IndexModelFunction function) {
        this.function = function;
        // function must be non-null here; its fields are read without a check.
        icon.setImageUrl(function.icon);
        textView.setText(function.title);
    }

    /** The arrow at the end of the row: shown, or hidden keeping its space. */
    public void setArrowShowState(boolean show) {
        arrowView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
