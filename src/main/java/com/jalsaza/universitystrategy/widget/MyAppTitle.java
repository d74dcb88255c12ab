package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Older version's title bar: the current {@link ActionBars} with the older setters. The left text
 * button is the back or action button; -1 or 0 for a resource keeps what the bar has.
 */
public class MyAppTitle extends ActionBars {

    public interface OnLeftButton2ClickListener {
        void onLeftButton2Click(View v);
    }

    public interface OnRightButtonClickListener {
        void OnRightButtonClick(View v);
    }

    public MyAppTitle(Context context) {
        super(context);
    }

    public MyAppTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides, from left to right: back image, left button, title, right image, right button. */
    public void setViewsVisible(boolean leftImage, boolean leftButton, boolean title, boolean rightImage,
                                boolean rightButton) {
        getLeftImage().setVisibility(leftImage ? View.VISIBLE : View.GONE);
        getLeft_button().setVisibility(leftButton ? View.VISIBLE : View.GONE);
        getTitleView().setVisibility(title ? View.VISIBLE : View.GONE);
        getRightImage().setVisibility(rightImage ? View.VISIBLE : View.GONE);
        getRightButton().setVisibility(rightButton ? View.VISIBLE : View.GONE);
    }

    public void setAppTitle(String title) {
        setTitle(title);
    }

    /** The bar's background: the colour when useColor, else the drawable resource. */
    public void setAppBackground(boolean useColor, int color, int resId) {
        if (useColor) {
            setBackgroundColor(color);
        } else if (resId > 0) {
            setBackgroundResource(resId);
        }
    }

    /** The left button's icon (drawn before the text), background and text. */
    public void setLeftButton(int iconRes, int backgroundRes, String text) {
        TextView button = getLeft_button();
        if (iconRes > 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (backgroundRes > 0) {
            button.setBackgroundResource(backgroundRes);
        }
        button.setText(text);
    }

    public void setRightButton(boolean visible, String text, int iconRes) {
        TextView button = getRightButton();
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setText(text);
        if (iconRes > 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
    }

    public void setOnLeftButton2ClickListener(final OnLeftButton2ClickListener listener) {
        getLeft_button().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftButton2Click(v);
            }
        });
    }

    public void setOnRightButtonClickListener(final OnRightButtonClickListener listener) {
        getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnRightButtonClick(v);
            }
        });
    }
}
