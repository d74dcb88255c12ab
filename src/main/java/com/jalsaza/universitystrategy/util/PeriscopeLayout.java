/*
 * Plays a floating-image animation inside a RelativeLayout. Each addBubble call adds one ImageView
 * showing a random one of eight drawables at a given point. It then grows and fades the image in,
 * and moves it along a random curve to the top edge while it fades out. The curve's interior
 * points and end x are drawn from the measured size cached in onMeasure, so bubbles can only be
 * added once the layout has been measured. When a bubble's animation ends, a listener removes its
 * view.
 */
package com.jalsaza.universitystrategy.util;

import com.jalsaza.universitystrategy.utils.BezierEvaluator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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

import java.util.Random;

/**
 * 类描述：飞心动画
 */
@TargetApi(14)
public class PeriscopeLayout extends RelativeLayout {

    /**
     * One LayoutParams object is shared by every bubble. addBubble rewrites its margins before
     * each new view is attached.
     */
    private RelativeLayout.LayoutParams bubbleLayoutParams;
    private Drawable[] drawables;
    private int drawableWidth;
    private int drawableHeight;

    private Interpolator[] interpolators;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Cached on every measure pass for randomPoint, which subtracts 100 from each before drawing a
     * random offset.
     */
    private int measuredHeight;
    private int measuredWidth;

    private Random random = new Random();
    private int startX = 0;
    private int startY = 0;

    public PeriscopeLayout(Context context) {
        super(context);
        initBubbles();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBubbles();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBubbles();
    }

    private void initBubbles() {
        int size = 8;
        drawables = new Drawable[size];

        Drawable drawable1 = getResources().getDrawable( R.drawable.anim_good_one);
        Drawable drawable2 = getResources().getDrawable(R.drawable.anim_good_two);
        Drawable drawable3 = getResources().getDrawable(R.drawable.anim_good_three);
        Drawable drawable4 = getResources().getDrawable(R.drawable.anim_good_four);
        Drawable drawable5 = getResources().getDrawable(R.drawable.anim_good_five);
        Drawable drawable6 = getResources().getDrawable(R.drawable.anim_good_six);
        Drawable drawable7 = getResources().getDrawable(R.drawable.anim_good_seven);
        Drawable drawable8 = getResources().getDrawable(R.drawable.anim_good_eight);

        drawables[0] = drawable1;
        drawables[1] = drawable2;
        drawables[2] = drawable3;
        drawables[3] = drawable4;
        drawables[4] = drawable5;
        drawables[5] = drawable6;
        drawables[6] = drawable7;
        drawables[7] = drawable8;


        // Every bubble is sized from the first drawable's intrinsic width and height, so the other
        // seven are shown inside that same box.
        drawableHeight = drawable1.getIntrinsicHeight();
        drawableWidth = drawable1.getIntrinsicWidth();

        bubbleLayoutParams = new RelativeLayout.LayoutParams(drawableWidth, drawableHeight);
        bubbleLayoutParams.setMargins(0, 0, 0, 0);

        // Each bubble picks one of these four pacing curves at random in createBubbleAnimator.
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * The two ints in xyPosition are taken as x and y margins within this layout, and y is raised
     * by weidhHalf. Example: {300, 800} with weidhHalf 40 places the bubble at (300, 760), and
     * that point is also where its curved path starts.
     */
    public void addBubble(int[] xyPosition, int weidhHalf) {
        startX = xyPosition[0];
        startY = xyPosition[1] - weidhHalf;
        bubbleLayoutParams.setMargins(startX, startY, 0, 0);
        ImageView newImg = new ImageView(getContext());
        newImg.setImageDrawable(drawables[random.nextInt(drawables.length)]);
        newImg.setLayoutParams(bubbleLayoutParams);

        addView(newImg);

        Animator animator = createBubbleAnimator(newImg);
        // Removing the view on end keeps finished bubbles from piling up as children of the
        // layout.
        animator.addListener(new RemoveViewOnEnd(newImg));
        animator.start();
    }

    private Animator createBubbleAnimator(View target) {
        AnimatorSet bubbleAnimator = createAlphaScaleSet(target);
        ValueAnimator pathAnimator = createPathAnimator(target);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(bubbleAnimator);
        animatorSet.playSequentially(bubbleAnimator, pathAnimator);
        // Picking a random interpolator per bubble gives each bubble a different pacing.
        animatorSet.setInterpolator(interpolators[random.nextInt(4)]);
        animatorSet.setTarget(target);
        return animatorSet;
    }

    private AnimatorSet createAlphaScaleSet(View target) {
        // Alpha and both scales run together from 0.2 to 1 over 500 ms. After that the path
        // animation takes over for 3000 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2F, 1F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2F, 1F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2F, 1F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        set.setTarget(target);
        return set;
    }

    private ValueAnimator createPathAnimator(View target) {
        // The path starts at the bubble's start point and ends at a random x on the top edge, at y
        // 0. Two random interior points are passed to BezierEvaluator to shape the curve.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(randomPoint(2), randomPoint(1)),
                new PointF(startX, startY),
                new PointF(random.nextInt(getWidth()), 0)
        );
        animator.addUpdateListener(new PathUpdateListener(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    private PointF randomPoint(int rate) {
        PointF point = new PointF();
        point.x = random.nextInt(measuredWidth - 100);
        // x falls in [0, measuredWidth - 100), and y in [0, measuredHeight - 100) divided by rate.
        // With a height of 900, rate 1 gives y below 800 and rate 2 gives y below 400, in the
        // upper part of the layout.
        point.y = random.nextInt(measuredHeight - 100) / rate;
        return point;
    }

    private class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View animatedView;

        public PathUpdateListener(View target) {
            animatedView = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            animatedView.setX(pointF.x);
            animatedView.setY(pointF.y);
            // Alpha drops linearly with the path's progress, from 1 at the start to 0 when the
            // bubble reaches the top.
            animatedView.setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    private class RemoveViewOnEnd extends AnimatorListenerAdapter {
        private View animatedView;

        public RemoveViewOnEnd(View view) {
            animatedView = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Called once the whole sequence (fade-in, then path) has finished.
            removeView(animatedView);
        }

    }
}
