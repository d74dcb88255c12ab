/*
 * Collapses text to three lines and expands it to up to 200 on each click or toggle() call,
 * keeping the current limit in lineLimit. Every draw compares the line count with the collapsed
 * limit and reports a code to the listener: 0 when the text fits in three lines, 1 when it is
 * longer and collapsed, 2 when it is longer and not collapsed.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyExpandableTextView extends TextView {
    private static int collapsedLines = 3;
    private static int expandedLines = 200;

    private int lineLimit = collapsedLines;
    private boolean expanded = false;
    private OnETextViewStateListener stateListener;

    public MyExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setMaxLines(lineLimit);
        // Calls super directly, because this class's own setOnClickListener does not install
        // listeners.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lineLimit == collapsedLines) {
                    lineLimit = expandedLines;
                    setMaxLines(lineLimit);
                } else {
                    lineLimit = collapsedLines;
                    setMaxLines(lineLimit);
                }
            }
        });
    }

    /**
     * Keeps the toggle handler from init as the only click action: a listener passed here is not
     * stored, and only clickability is switched on.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
    }

    public void toggle() {
        if (lineLimit == collapsedLines) {
            lineLimit = expandedLines;
            setMaxLines(lineLimit);
        } else {
            lineLimit = collapsedLines;
            setMaxLines(lineLimit);
        }

    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Derives expanded from lineLimit, not from the argument, so callers must update lineLimit
        // first, as toggle and setMaxLine do.
        expanded = lineLimit == expandedLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw, so the listener receives the same code again and again while nothing
        // changes.
        if (getLineCount() <= collapsedLines) {
            super.onDraw(canvas);

            if (stateListener != null) {
                stateListener.onStateChanged(0);
            }
        } else {
            if (lineLimit == collapsedLines) {
                if (stateListener != null) {
                    stateListener.onStateChanged(1);
                }
            } else {
                if (stateListener != null) {
                    stateListener.onStateChanged(2);
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Any limit other than 3 counts as open. After setMaxLine(5), onDraw reports 2 for long text,
     * and the next click or toggle() collapses to 3.
     */
    public void setMaxLine(int maxLine) {
        lineLimit = maxLine;
        setMaxLines(maxLine);
    }

    public void setOnETextViewStateListener(OnETextViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public static interface OnETextViewStateListener {
        void onStateChanged(int state);
    }
}
