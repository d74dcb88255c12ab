/*
 * Works as a like button. A tap spawns one of eight icons that scales and fades in, then flies
 * along a random Bezier curve and is removed when its animation ends. The same tap posts a like
 * request and, if the response reports success, raises the shown count. setData supplies the click
 * id and the starting count, and the raw count string is kept in the count view's tag so
 * incrementCount can parse it. The start point is computed once, on the first emission, and every
 * emission draws a new end point and new control points from the shared Random.
 */
package com.jalsaza.universitystrategy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.BezierEvaluator;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.Random;

public class AnimFrameView extends FrameLayout implements View.OnClickListener {
    /**
     * emitIcon picks an index with nextInt(8), so this array has to keep exactly eight entries.
     */
    private int[] iconResIds;
    private LayoutParams iconLayoutParams;

    private PointF startPoint;
    private PointF endPoint;
    private Interpolator[] interpolators;

    /**
     * maxOffsetX and maxOffsetY shift random pixel values into negative ranges. For example, at
     * density 2 maxOffsetX is 80, so nextInt(50) - 80 gives an x from -80 to -31, and maxOffsetY
     * is 300, so nextInt(100) - 300 gives a y from -300 to -201.
     */
    private int maxOffsetX;
    private int maxOffsetY;

    private Random random;
    /**
     * Stays null until setData is called; onClick passes it to HttpUtils.buildUrl either way.
     */
    private String clickId;

    private TextView countView;

    public AnimFrameView(Context context) {
        this(context, null);
    }

    public AnimFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_anim_zan, this);

        countView = (TextView) findViewById(R.id.tv_zan_nums);

        iconResIds = new int[]{R.drawable.anim_good_one, R.drawable.anim_good_two, R.drawable.anim_good_three,
                R.drawable.anim_good_four, R.drawable.anim_good_five, R.drawable.anim_good_six,
                R.drawable.anim_good_seven, R.drawable.anim_good_eight};
        random = new Random();

        maxOffsetX = AppUtils.dpToPx(40);
        maxOffsetY = AppUtils.dpToPx(150);

        interpolators = new Interpolator[]{new LinearInterpolator(), new AccelerateInterpolator(), new DecelerateInterpolator(), new AccelerateDecelerateInterpolator()};

        // The whole frame, including the count label, reacts to taps.
        setOnClickListener(this);
    }

    public void emitIcon() {
        // 初始化图标布局参数
        if (iconLayoutParams == null) {
            iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            int left = AppUtils.dpToPx(5);
            iconLayoutParams.setMargins(left, 0, 0, 0);
            // For example, with a height of 200 px at density 2, 42dp is 84 px, so the start y is
            // (200 - 84) / 2 = 58.
            startPoint = new PointF(left, (getHeight() - AppUtils.dpToPx(42)) / 2);
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconResIds[random.nextInt(8)]);
        imageView.setLayoutParams(iconLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Each icon is a new child on top of the others and lives only until
        // RemoveViewOnEndListener removes it.
        addView(imageView);
        Animator animator = buildAnimator(imageView);
        animator.addListener(new RemoveViewOnEndListener(imageView));
        animator.start();
    }

    private Animator buildAnimator(View target) {
        AnimatorSet fadeScaleSet = buildFadeScaleSet(target);
        ValueAnimator moveAnimator = buildMoveAnimator(target);

        AnimatorSet set = new AnimatorSet();
        // The 500 ms fade and scale run first, then the 3000 ms flight, so one icon lasts about
        // 3.5 s.
        set.playSequentially(fadeScaleSet, moveAnimator);
        // 设置属性动画插值器
        set.setInterpolator(interpolators[random.nextInt(3)]);
        set.setTarget(target);
        return set;
    }

    public void setData(String clickId, String count) {
        // An empty or "0" count shows the placeholder label and leaves the tag unset. The first
        // successful like then makes parseInt fail in incrementCount, whose catch branch shows
        // "1".
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            countView.setText("赞");
        } else {
            // The tag keeps the unformatted number, because the displayed text comes from
            // CommonUtils.formatCount and may not parse back.
            countView.setTag(count);
            countView.setText(CommonUtils.formatCount(count));
        }
        this.clickId = clickId;
    }

    private class RemoveViewOnEndListener extends AnimatorListenerAdapter {
        private View mView;

        RemoveViewOnEndListener(View view) {
            this.mView = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Calls the outer frame's removeView, so the finished icon leaves the layout.
            removeView(mView);
        }
    }

    private AnimatorSet buildFadeScaleSet(View view) {
        // 设置渐变动画（透明度）
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 1f);
        // 设置X轴缩放（从0.2～1）
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1f);
        // 设置Y轴缩放（从0.2～1）
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1f);

        AnimatorSet set = new AnimatorSet();
        // The duration set here applies to all three child animators.
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        set.setTarget(view);
        return set;
    }

    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The PointF comes from BezierEvaluator, which interpolates between startPoint and
            // endPoint through the two control points.
            PointF currentPoint = (PointF) animation.getAnimatedValue();
            // 动画过程中的X轴位置更新
            view.setX(currentPoint.x);
            // 动画过程中的Y轴位置更新
            view.setY(currentPoint.y);
            // 动画过程中的透明度更新（时间流逝的恒定速率）
            view.setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    private ValueAnimator buildMoveAnimator(View view) {
        // 结束点
        endPoint = new PointF(random.nextInt(50) - maxOffsetX, random.nextInt(100) - maxOffsetY);
        android.support.v4.util.Pair<PointF, PointF> controlPoints = randomControlPoints();

        // 设置点按照什么样的飞行轨迹移动
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(controlPoints.first, controlPoints.second), startPoint, endPoint);
        animator.addUpdateListener(new PositionUpdateListener(view));
        animator.setTarget(view);
        //动画时间
        animator.setDuration(3000);
        return animator;
    }

    private android.support.v4.util.Pair<PointF, PointF> randomControlPoints() {
        PointF control1 = new PointF();
        // control1 uses the same random ranges as endPoint.
        control1.x = random.nextInt(50) - maxOffsetX;
        control1.y = random.nextInt(100) - maxOffsetY;
        // Both y values are usually negative, so max keeps the one nearer zero: endPoint.y -250
        // and control1.y -200 give max(-250, -400) = -250.
        PointF control2 = new PointF(control1.x * random.nextFloat(), Math.max(endPoint.y, control1.y * 2));

        return new android.support.v4.util.Pair<>(control1, control2);
    }

    @Override
    public void onClick(View v) {
        // The icon flies whatever the request returns; only the count waits for a successful
        // response.
        emitIcon();

        // The current user id is sent both as a value and through AppUtils.computeUserToken.
        String url = HttpUtils.buildUrl(AppConstants.LIKE_URL, clickId, "",
                AppUtils.computeUserToken(SpUtils.getUserId()),
                SpUtils.getUserId());
        HttpUtils.getInstance().post(url, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                StrRspModel rspModel = HttpUtils.parseJson(body, StrRspModel.class);
                // A null body, a failed parse or a res without the success text leaves the count
                // unchanged.
                if (rspModel != null && rspModel.res != null && rspModel.res.contains("成功")) {
                    incrementCount(countView);
                }
            }
        });
    }

    private void incrementCount(TextView view) {
        try {
            // For example, tag "12" becomes 13, so the label shows formatCount(13) and the tag
            // stores "13".
            int countNew = Integer.parseInt((String) view.getTag()) + 1;
            view.setText(CommonUtils.formatCount(countNew));
            view.setTag(String.valueOf(countNew));
        } catch (Exception e) {
            e.printStackTrace();
            view.setText("1");
            view.setTag("1");
        }
    }
}
