package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.utils.PromptType;

/**
 * 顶部提示条: a bar that slides in at the top of the window with the prompt type's icon and
 * colour, stays for a while and is removed again.
 */
public class TSnackbar {
    private static final int DEFAULT_DURATION = 2000;

    /** The bar itself, added to the window's root view while it shows. */
    public static class SnackbarLayout extends LinearLayout {
        final ImageView iconView;
        final TextView textView;

        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            iconView = new ImageView(context);
            addView(iconView);
            textView = new TextView(context);
            textView.setTextColor(0xffffffff);
            textView.setTextSize(15);
            textView.setPadding(pad / 2, 0, 0, 0);
            addView(textView);
        }
    }

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final int duration;
    private final int marginTop;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration, int marginTop) {
        this.parent = parent;
        this.duration = duration > 0 ? duration : DEFAULT_DURATION;
        this.marginTop = marginTop;
        view = new SnackbarLayout(parent.getContext());
        view.textView.setText(text);
    }

    /**
     * @param duration  how long it shows in ms (0 or less: 2 s)
     * @param marginTop extra space above the bar, below the status bar
     */
    public static TSnackbar make(ViewGroup parent, CharSequence text, int duration, int marginTop) {
        return new TSnackbar(parent, text, duration, marginTop);
    }

    public TSnackbar setPromptType(PromptType type) {
        view.iconView.setImageResource(type.getIconRes());
        view.setBackgroundColor(parent.getResources().getColor(type.getColorRes()));
        return this;
    }

    public void show() {
        int statusBar = 0;
        int id = parent.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = parent.getResources().getDimensionPixelSize(id);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.topMargin = statusBar + marginTop;
        parent.addView(view, lp);
        TranslateAnimation in = new TranslateAnimation(0, 0, -200, 0);
        in.setDuration(250);
        view.startAnimation(in);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == parent) {
                    parent.removeView(view);
                }
            }
        }, duration);
    }
}
