/*
 * Reports the vertical scroll offset to one listener, once on each touch event and then, after the
 * finger lifts, by polling until the offset stops changing, which follows a fling. It can also
 * allow extra overscroll once scrolled away from the top.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyFloatScrollView extends ScrollView {
	private OnScrollListener scrollListener;
	private int lastScrollY;

	public MyFloatScrollView(Context context) {
		super(context, null);
	}

	public MyFloatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyFloatScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		void onScrolled(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * The handler is bound to the looper of the thread that builds the view. Each message reads
	 * scrollY and posts itself again 5 ms later while the value still differs from lastScrollY. It
	 * reports the value every time, so the final resting offset is sent once more when polling
	 * ends.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (scrollListener != null) {
				scrollListener.onScrolled(scrollY);
			}
		}
	};
	private int overScrollRange;

	public void setOverScrollRange(int overScrollRange) {
		this.overScrollRange = overScrollRange;
	}

	// 设置这个后可以将最大滚动范围设置大一些
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only when overScrollRange is set and the view is below the top, for example range 200 at
		// scrollY 50, is 200 used as the vertical overscroll limit.
		if (overScrollRange != 0 && scrollY > 0) {

			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, overScrollRange,
					isTouchEvent);
		}

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScrolled(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll comes 20 ms after release.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(ev);
	}

}
