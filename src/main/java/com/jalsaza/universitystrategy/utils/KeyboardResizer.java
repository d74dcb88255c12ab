/*
 * Shrinks the activity's content view to the visible window area while a soft keyboard is open and
 * restores full height when it closes, by watching global layout passes of the first child of
 * android.R.id.content.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content window to avoid a soft keyboard.
 */
public class KeyboardResizer {
    public static void attach(Activity activity) {
        // The instance is not stored; the registered layout listener keeps it reachable.
        new KeyboardResizer(activity);
    }

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleBottom();
        // Acting only on a changed bottom stops the requestLayout below from retriggering a resize
        // on every pass.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // For example root 1920 with visible bottom 1100 gives 820, above 480, so height
            // becomes 1100; bottom 1850 gives 70, so the full 1920.
            if (keyboardHeight > rootHeight / 4) {
                // keyboard probably just became visible
                contentParams.height = rootHeight - keyboardHeight;
            } else {
                // keyboard probably just became hidden
                contentParams.height = rootHeight;
            }
            contentView.requestLayout();

            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
