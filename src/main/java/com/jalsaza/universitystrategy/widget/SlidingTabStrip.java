/*
 * Draws tab titles in a horizontal row, with an underline under the selected tab and thin divider
 * lines along the top and bottom edges. Callers drive it through setScrollPosition, passing a tab
 * index and an offset from 0 to 1 toward the next tab; onDraw then interpolates the underline's
 * edges and colour between the two tabs. Colours come from a custom TabColorizer when one is set,
 * and otherwise from an internal colorizer that cycles through an array;
 * setSelectedIndicatorColors drops the custom one. A non-zero indicator width centres a bar of
 * that width under the tab instead of spanning it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;

@Deprecated
class SlidingTabStrip extends LinearLayout {
    private final int indicatorHeight;
    private final Paint indicatorPaint;
    private final Paint dividerPaint;
    private final SimpleTabColorizer defaultColorizer;
    private RectF indicatorRect;
    private int indicatorWidth;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so this is required for the indicator and dividers
        // to be painted.
        setWillNotDraw(false);
        indicatorRect = new RectF();
        float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);

        defaultColorizer = new SimpleTabColorizer();
        // The default colorizer gets one colour at once, so getIndicatorColor has an array to
        // index before any colours are set.
        defaultColorizer.setIndicatorColors(0xFF33B5E5);

        dividerPaint = new Paint();
        dividerPaint.setColor(CommonUtils
                .getAppColor(R.color.line));

        // 3dp converted to pixels; at density 2.0 the bar is 6px tall.
        indicatorHeight = (int) (3 * density);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Passing colours makes the default colorizer active again even if a custom one was set
     * earlier.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setIndicatorWidth(int width) {
        // No invalidate here, so a new width shows on the next redraw.
        indicatorWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer
                : defaultColorizer;
        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must index an existing child, since getChildAt returns null outside
            // the range.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation happens only mid-scroll and only when a tab exists to the right; on
            // the last tab the bar stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // positionOffset weights the next tab's colour, so the colour shifts fully to
                    // it as the offset approaches 1.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear blend of both edges. With the current tab at 0–100, the next at 100–220
                // and an offset of 0.25, the bar spans 25–130.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            if (indicatorWidth == 0) {
                indicatorRect.set(left, height - indicatorHeight, right, height);
            } else {
                // Centres a bar of indicatorWidth. A 200px tab with an 80px width gives 60px
                // padding per side; a 60px tab gives max(0, -10) = 0, so the bar spans the whole
                // tab.
                int padding = Math.max(0, (right - left - indicatorWidth) / 2);
                indicatorRect.set(left + padding, height - indicatorHeight, right - padding, height);
            }

            // The corner radius is half the bar height by integer division, so a 6px bar gets a
            // 3px radius.
            canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
        }
        // Divider lines along the bottom and top edges
        canvas.drawRect(0, height - 2, getWidth(), height, dividerPaint);
        canvas.drawRect(0, 0, getWidth(), 2, dividerPaint);
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        // Per channel, red 200 and 100 at a ratio of 0.25 give 200×0.25 + 100×0.75 = 125,
        // truncated to an int.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Color.rgb gives full opacity, so any alpha in the inputs is discarded.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The position wraps around the array; with 3 colours, position 4 uses index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
