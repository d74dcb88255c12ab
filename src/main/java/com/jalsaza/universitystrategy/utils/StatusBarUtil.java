/*
 * Makes the status bar transparent so the activity draws beneath it, choosing by Android version.
 * It uses translucent window flags on 4.4, a transparent bar colour with the
 * draw-system-bar-backgrounds flag from 5.0, and the light-status-bar flag for dark icons from
 * 6.0. MIUI dark icons are tried separately through reflection. applyStatusBar asks for dark icons
 * only when isDarkFont is true, while applyTranslucentStatusBar always asks for them and also
 * makes the navigation bar transparent or translucent.
 */
package com.jalsaza.universitystrategy.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 状态栏管理
 */
public class StatusBarUtil {

    /**
     * 状态栏应用
     *
     * @param activity
     * @param isDarkFont  状态栏字体和图标是否设置为深色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void applyStatusBar(Activity activity,boolean isDarkFont) {
        // Below 4.4 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // 1、修改MIUI状态栏字体和图标颜色
            if (isDarkFont) {
                // Off MIUI the reflective call fails inside its own catch, so this has no effect.
                setMiuiDarkStatusBar(window);
            }

            // 2、修改状态栏字体和图标颜色，android-6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDarkFont) {
                // 设置状态栏文字为深色
                window.setStatusBarColor(Color.TRANSPARENT);
                // The visibility value is set rather than combined, replacing earlier system UI
                // flags. LIGHT_STATUS_BAR gives dark icons and LAYOUT_FULLSCREEN lets content
                // extend under the bar.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0及以上透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Also reached on 6.0 and later when isDarkFont is false, which leaves light
                // icons. LAYOUT_STABLE keeps the layout insets steady as bars show and hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置全透明
                window.setStatusBarColor(Color.TRANSPARENT);
            } else { // 4.4
                // setStatusBarColor needs 5.0, so on 4.4 only the translucent flag is set.
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 状态栏应用
     *
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void applyTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // 1、修改MIUI状态栏字体和图标颜色
            setMiuiDarkStatusBar(window);

            // 2、修改状态栏字体和图标颜色，android-6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 设置状态栏文字为深色
                window.setStatusBarColor(Color.TRANSPARENT);
                // Unlike applyStatusBar, the navigation bar is cleared too.
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0到6.0以内透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置全透明
                window.setStatusBarColor(Color.TRANSPARENT);
            } else { // 4.4
                // On 4.4 both the status and navigation bars become translucent.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * 设置MIUI系统状态栏字体颜色为深色
     *
     * @param window
     * @return 设置成功时返回 true
     */
    private static boolean setMiuiDarkStatusBar(Window window) {
        // Returns true only if every reflective step succeeds; a missing class, field or method
        // lands in the empty catch and yields false.
        boolean result = false;
        Class<? extends Window> windowClass = window.getClass();
        try {
            // Looked up by name, so this works only where the platform defines this class and
            // field.
            Class miuiLayoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");

            // 状态栏深色字体和图标
            int darkModeFlag = miuiLayoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    .getInt(miuiLayoutParamsClass);
            // set dark status bar
            Method setExtraFlags = windowClass.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

}
