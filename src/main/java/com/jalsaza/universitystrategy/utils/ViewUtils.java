/*
 * View helpers: running code once after the next layout pass, and clamping a float to a range.
 */
package com.jalsaza.universitystrategy.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 视图辅助：布局完成后执行、数值限定在范围内
 */
public class ViewUtils {

    /**
     * 视图下一次布局完成后执行一次runnable
     */
    public static void runAfterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the runnable run once; left attached, it would
                // run again on every later layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                runnable.run();
            }
        });
    }

    /**
     * 把value限定在[min, max]内
     */
    public static float clamp(float value, float min, float max) {
        // Example: clamp(15, 0, 10) gives 10.
        return Math.min(Math.max(value, min), max);
    }
}
