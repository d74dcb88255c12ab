package com.jalsaza.universitystrategy.utils;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;

/**
 * Moves a ValueAnimator along a cubic Bezier with fixed control points. Start and end values must
 * be PointF.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BezierEvaluator implements TypeEvaluator {

    private PointF control1;
    private PointF control2;

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    /**
     * 三阶贝塞曲线
     *
     * @param t  0-1的变换比例
     * @param p0 起始点
     * @param p3 终止点
     * @return t比例的贝塞尔点
     * B(t) = P0*(1-t)*(1-t)*(1-t) + 3 * P1 * t * (1-t) * (1-t) + 3 * P2 * t * t * (1-t) + P3 * t * t * t,
     * 其中 0 <= t <= 1
     */
    public PointF interpolate(float t, PointF p0, PointF p3) {
        //参数
        PointF p1 = control1;
        PointF p2 = control2;
        // At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8. With x values 0, 0, 100 and 100 this
        // gives 50.
        float x = p0.x * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.x * t * (1 - t) * (1 - t)
                + 3 * p2.x * t * t * (1 - t)
                + p3.x * t * t * t;

        float y = p0.y * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.y * t * (1 - t) * (1 - t)
                + 3 * p2.y * t * t * (1 - t)
                + p3.y * t * t * t;
        // A fresh PointF is returned for every frame.
        PointF point = new PointF();
        point.x = x;
        point.y = y;
        return point;
    }

}
