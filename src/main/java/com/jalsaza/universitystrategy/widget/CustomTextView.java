package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 题目文字: a TextView for question text that may carry image spans; setMText shows it,
 * setLineSpacingDP sets the extra space between lines in dp.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }

    public void setLineSpacingDP(int dp) {
        setLineSpacing(dp * getResources().getDisplayMetrics().density, 1f);
    }
}
