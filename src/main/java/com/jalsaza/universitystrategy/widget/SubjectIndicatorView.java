/*
 * A centred text tab for one subject whose text colour and bottom line follow its selected state.
 * The builder-style methods set the title, the selected flag, the subject id tag and the click
 * listener, and each returns the view, so a tab can be built in one chained expression.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

/**
 * 科目标签: one subject tab of the lesson centre; its tag is the subject id, and the selected
 * tab is drawn blue with a line under it.
 */
public class SubjectIndicatorView extends android.widget.TextView {
    private static final int SELECTED_COLOR = 0xff2397ff;
    private final Paint linePaint = new Paint();
    private final float density;

    public SubjectIndicatorView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextSize(15);
        int pad = (int) (15 * density);
        setPadding(pad, 0, pad, 0);
        // States are matched in order, so the selected state must come before the empty set, which
        // matches every other state.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{SELECTED_COLOR, 0xff666666}));
        linePaint.setColor(SELECTED_COLOR);
    }

    public SubjectIndicatorView bind(String name, boolean selected) {
        setText(name);
        setSelected(selected);
        return this;
    }

    public SubjectIndicatorView withSubjectId(String subjectId) {
        setTag(subjectId);
        return this;
    }

    public SubjectIndicatorView withClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Draws a line two density-independent pixels high along the bottom edge, spanning the
            // text area between the paddings.
            canvas.drawRect(getPaddingLeft(), getHeight() - 2 * density, getWidth() - getPaddingRight(), getHeight(), linePaint);
        }
    }
}
