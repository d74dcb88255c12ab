/*
 * Builds a SwipeToLoadLayout by hand around an empty ListView and lays it out at 480×800. It then
 * sends synthetic drags and counts the calls to the refresh and load-more listeners. With no items
 * the list cannot scroll either way, so the same layout can be pulled both down and up.
 */
package com.jalsaza.universitystrategy.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;

import org.junit.Test;
import com.jalsaza.universitystrategy.ServerRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

@RunWith(ServerRunner.class)
public class SwipeToLoadLayoutTest {
    /**
     * JUnit makes a new instance for each test, so both counters start at 0.
     */
    private int refreshes;
    private int loads;

    /**
     * Sends DOWN, then ten evenly spaced MOVEs, then UP at toY, all at x = 100 and 10 ms apart.
     * For 100 to 500 the MOVEs land at 140, 180, and so on up to 500. Idling afterwards runs
     * whatever the layout posted to the main looper before the asserts.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulling an empty list down refreshes it, pulling it up loads more; the screen ends each. */
    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeToLoadLayout layout = new SwipeToLoadLayout(activity);
        ListView list = new ListView(activity);
        list.setId(R.id.swipe_target);
        layout.addView(list);
        // onFinishInflate normally runs only after XML inflation, so it is called here by hand
        // once the child has been added.
        layout.onFinishInflate();
        activity.setContentView(layout);
        // The layout is measured and laid out explicitly so that the views have sizes before touch
        // events arrive.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });

        drag(layout, 100, 500);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        // The refresh is ended before the pull up. The final check that refreshes is still 1 shows
        // the upward drag did not refresh.
        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());

        drag(layout, 500, 100);
        assertEquals(1, loads);
        assertTrue(layout.isLoadingMore());
        layout.setLoadingMore(false);
        assertFalse(layout.isLoadingMore());
        assertEquals(1, refreshes);
    }
}
