/*
 * A sliding indicator bar whose width is one page's share of the available width and which moves
 * with TranslateAnimation as pages change. Its width comes from the first exactly sized measure,
 * or else from the parent's width at the first global layout, divided by pageCount. setWeight and
 * setCurrentPage must be called before sizing for the width and start position to use them.
 * slideToPage animates from the last offset and stores the new one in currentOffset.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

public class ViewPagerInstruct extends View {
    int viewWidth = 0;
    /**
     * Divisor for the width; it must not be 0, because setViewWidth divides by it.
     */
    int pageCount = 1;
    int currentPage;
    private boolean measured;
    private float currentOffset;

    public ViewPagerInstruct(Context context) {
        this(context, null);
    }

    public ViewPagerInstruct(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure can size the bar, because measured is set after every measure,
        // exact or not.
        if (!measured && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            setViewWidth(pageCount);
            // Example: width 900 and pageCount 3 give 300; with currentPage 2, slideToPage(1, 1)
            // moves the bar to 1 × 300 + 300 = 600.
            if (currentPage > 0)
                slideToPage(currentPage - 1, 1);
        }
        measured = true;
    }

    public void setWeight(final int pageCount) {
        this.pageCount = pageCount;
    }

    final void setViewWidth(int count) {
        // Divides viewWidth in place, so each call shrinks it again; the view must already have
        // layout params.
        viewWidth /= count;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = viewWidth;
        setLayoutParams(layoutParams);
    }

    public void slideToPage(int position, final float progress) {
        TranslateAnimation animation;
        // Only the current page or the one before it moves the bar; other positions are ignored.
        if (position == currentPage) {
            // Example: with width 300, currentPage 1 and progress 0.5, the bar moves to 300 + 150
            // = 450, stored truncated to an int.
            animation = new TranslateAnimation(currentOffset, currentPage * viewWidth + viewWidth * progress, 0, 0);
            currentOffset = (int) (currentPage * viewWidth + viewWidth * progress);
            animation.setFillAfter(true);
            animation.setDuration(500);
            startAnimation(animation);
        } else if (position + 1 == currentPage) {
            animation = new TranslateAnimation(currentOffset, position * viewWidth + viewWidth * progress, 0, 0);
            currentOffset = (int) (position * viewWidth + viewWidth * progress);
            animation.setFillAfter(true);
            animation.setDuration(500);
            startAnimation(animation);
        }
    }

    public void setCurrentPage(int newCurrentPage) {
        // Negative pages are clamped to 0.
        currentPage = newCurrentPage < 0 ? 0 : newCurrentPage;
    }

    /**
     * Sizes the bar from the parent's width at the first layout, when no measure gave an exact
     * width; then stops listening.
     */
    static class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ViewPagerInstruct bar;

        LayoutChangeListener(ViewPagerInstruct bar) {
            this.bar = bar;
        }

        @Override
        public void onGlobalLayout() {
            bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (bar.viewWidth == 0 && bar.getParent() instanceof View) {
                bar.viewWidth = ((View) bar.getParent()).getWidth();
                bar.setViewWidth(bar.pageCount);
            }
        }
    }
}
