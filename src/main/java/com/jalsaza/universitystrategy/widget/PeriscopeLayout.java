/*
 * Floats heart images upward from a given point inside a RelativeLayout. addHeart adds an
 * ImageView showing one of eight preloaded drawables at that point. It then runs an animation that
 * first fades and scales the image in, then moves it along a curve to a random spot on the top
 * edge while fading it out. When the animation ends the image is removed, so each heart lives for
 * only one run. onMeasure caches the layout size that randomPoint uses to pick curve points.
 */
package com.jalsaza.universitystrategy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.BezierEvaluator;

import java.util.Random;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PeriscopeLayout extends RelativeLayout {
    /**
     * A single params object sized to the first drawable and reused for every heart; addHeart sets
     * its margins to the start point before each addView.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Drawable[] drawables;

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private Interpolator[] interpolators;
    /**
     * Taken from the first drawable only; it stays 0 if that drawable is null, which gives
     * zero-size hearts.
     */
    private int drawableWidth;
    private int drawableHeight;
    private Random random = new Random();
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Start point of the current heart, read by createPathAnimator as the path's first point; each
     * addHeart call overwrites it.
     */
    private int startX = 0, startY = 0;

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        drawables = new Drawable[8];
        Drawable drawableOne = getResources().getDrawable(R.drawable.anim_good_one);
        Drawable drawableTwo = getResources().getDrawable(R.drawable.anim_good_two);
        Drawable drawableThree = getResources().getDrawable(R.drawable.anim_good_three);
        Drawable drawableFour = getResources().getDrawable(R.drawable.anim_good_four);
        Drawable drawableFive = getResources().getDrawable(R.drawable.anim_good_five);
        Drawable drawableSix = getResources().getDrawable(R.drawable.anim_good_six);
        Drawable drawableSeven = getResources().getDrawable(R.drawable.anim_good_seven);
        Drawable drawableEight = getResources().getDrawable(R.drawable.anim_good_eight);

        drawables[0] = drawableOne;
        drawables[1] = drawableTwo;
        drawables[2] = drawableThree;
        drawables[3] = drawableFour;
        drawables[4] = drawableFive;
        drawables[5] = drawableSix;
        drawables[6] = drawableSeven;
        drawables[7] = drawableEight;

        if (drawableOne != null) {
            drawableHeight = drawableOne.getIntrinsicHeight();
            drawableWidth = drawableOne.getIntrinsicWidth();
        }
        layoutParams = new RelativeLayout.LayoutParams(drawableWidth, drawableHeight);
        layoutParams.setMargins(0, 0, 0, 0);
        // Pool of four pacing curves; createAnimator picks one per heart at random.
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for randomPoint, which needs both values to exceed 100 or Random.nextInt throws,
        // so hearts added before the first measure fail.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * location is an x,y pair used as margins, and offset lifts the start point: with location
     * {300, 900} and offset 50, the heart starts at 300, 850.
     */
    public void addHeart(int[] location, int offset) {
        this.startX = location[0];
        this.startY = location[1] - offset;

        layoutParams.setMargins(startX, startY, 0, 0);
        ImageView child = new ImageView(getContext());
        // nextInt(8) returns 0..7, so every drawable can be chosen with equal chance.
        child.setImageDrawable(drawables[random.nextInt(drawables.length)]);
        child.setLayoutParams(layoutParams);
        addView(child);
        Animator animator = createAnimator(child);
        // The listener is attached before start so the image is removed when the whole animation
        // ends.
        animator.addListener(new ViewRemoveListener(child));
        animator.start();
    }

    private Animator createAnimator(View target) {
        AnimatorSet allAnimatorSet = new AnimatorSet();
        AnimatorSet alphaAnimatorSet = createAlphaScaleAnimator(target);
        ValueAnimator translateAnimator = createPathAnimator(target);
        allAnimatorSet.playSequentially(alphaAnimatorSet);
        // The fade-in runs first and the path second, so a heart lasts about 3.5 seconds in all.
        allAnimatorSet.playSequentially(alphaAnimatorSet, translateAnimator);
        // A random interpolator is applied to the set's child animations, so hearts travel with
        // different pacing.
        allAnimatorSet.setInterpolator(interpolators[random.nextInt(4)]);
        allAnimatorSet.setTarget(target);
        return allAnimatorSet;
    }

    private AnimatorSet createAlphaScaleAnimator(View target) {
        // Alpha and both scales rise together from 0.2 to 1 over 500ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        set.setTarget(target);
        return set;
    }

    private ValueAnimator createPathAnimator(View target) {
        // The path runs from the start point to a random x on the top edge (y 0), and the two
        // random points go to BezierEvaluator alongside them. getWidth must be positive here for
        // nextInt.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(randomPoint(2), randomPoint(1)),
                new PointF(startX, startY),
                new PointF(random.nextInt(getWidth()), 0));
        animator.addUpdateListener(new PositionUpdateListener(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    /**
     * x lies in 0..measuredWidth-101 and y in 0..measuredHeight-101 divided by count, so count 2
     * keeps the point in the upper half of that range: with a measured height of 1100, y is 0..999
     * for count 1 and 0..499 for count 2.
     */
    private PointF randomPoint(int count) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(measuredWidth - 100);
        pointF.y = random.nextInt(measuredHeight - 100) / count;
        return pointF;
    }

    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // setX and setY move the view away from its margin position on every frame.
            PointF pointF = (PointF) animation.getAnimatedValue();
            view.setX(pointF.x);
            view.setY(pointF.y);
            // Fades from 1 toward 0 as the path progresses, replacing the alpha of 1 left by the
            // fade-in.
            view.setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    private class ViewRemoveListener extends AnimatorListenerAdapter {
        private View view;

        public ViewRemoveListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing each finished heart keeps children from piling up across repeated addHeart
            // calls.
            removeView(view);
        }
    }
}
