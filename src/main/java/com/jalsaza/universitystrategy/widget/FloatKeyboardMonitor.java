/*
 * Infers soft keyboard state from this view's own height changes. When the height grows by more
 * than 70dp, the listener gets 0 (keyboard hidden); when it shrinks by more than 70dp, it gets 1
 * (keyboard shown). Smaller changes, and any change where either height is 0, report nothing.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * 键盘状态检测View，用于检测底部浮动键盘的状态
 */
public class FloatKeyboardMonitor extends View {
    private KeyBoardStateListener stateListener;

    public FloatKeyboardMonitor(Context context) {
        super(context);
    }

    public FloatKeyboardMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatKeyboardMonitor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, final int h, int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero height, as on the first layout, would look like a large jump, so those changes
        // are skipped.
        if(stateListener!=null&&h!=0&&oldh!=0) {
            // Posting runs the check after the current layout pass. With 70dp at 3x density
            // (210px), shrinking from 1800 to 1000 reports 1, while a 100px change reports
            // nothing.
            post(new Runnable() {
                @Override
                public void run() {
                    // 0：键盘收起，1：键盘弹出
                    if (h > oldh && (h - oldh) > AppUtils.dpToPx(70)) {
                        stateListener.onStateChanged(0);
                    } else if (oldh > h && (oldh - h) > AppUtils.dpToPx(70)) {
                        stateListener.onStateChanged(1);
                    }
                }
            });
        }
    }

    private int oritation = Configuration.ORIENTATION_UNDEFINED;
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(oritation!=newConfig.orientation){
            oritation = newConfig.orientation;
        }
    }

    public interface KeyBoardStateListener{
        public void onStateChanged(int state);
    }

    public void setOnKeyBoardStateChangeListener(KeyBoardStateListener listener){
        this.stateListener = listener;
    }


}
