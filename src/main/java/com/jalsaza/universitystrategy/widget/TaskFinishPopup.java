/*
 * Covers the whole screen with a one-line message popup that can close itself after a delay.
 * showMessage only sets the text; the caller must show the window. When auto-dismiss is requested
 * it starts a thread that sleeps and then sends message 0 to a handler, which reaches the popup
 * through a weak reference and dismisses it on the handler's thread. Touches above the pop_layout
 * view dismiss on finger-up, and showGoldNotice wraps showMessage for a 3-second notice built from
 * the first result's task_gold.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.Extend_1_Process;

import java.lang.ref.WeakReference;
import java.util.List;

public class TaskFinishPopup extends PopupWindow implements
		View.OnClickListener {

	private View contentView;
	private DismissHandler dismissHandler;
	private TextView messageText;

	public TaskFinishPopup(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The handler binds to the Looper of the thread that constructs the popup, so dismissals
		// run on that thread.
		dismissHandler = new DismissHandler(this);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.popup_task_finish_notice2,
				null);
		messageText = (TextView) contentView.findViewById(R.id.ivTaskFinishNotice);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(00000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (contentView != null) {
					int top = 0;
					try {
						// Touch coordinates and pop_layout's top are both relative to contentView.
						// If the lookup fails the popup closes and top stays 0.
						top = contentView.findViewById(R.id.pop_layout)
								.getTop();
					} catch (Exception ex) {
						ex.printStackTrace();
						dismiss();
					}
					int y = (int) event.getY();
					// Only a finger-up above the top edge closes the popup. Returning true keeps
					// the whole gesture coming to this listener.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							dismiss();
						}
					}
				}
				return true;
			}
		});

	}

	public void showMessage(String username, String content, boolean autoDismiss,
							long delay) {
		messageText.setText(content);
		// Each call with autoDismiss starts its own timer, so two quick calls lead to two dismiss
		// messages.
		if (autoDismiss) {
			scheduleDismiss(delay);
		}
	}

	public void showGoldNotice(List<Extend_1_Process> results) {
		// Needs a non-null, non-empty list with a non-null first element; otherwise nothing
		// happens. A task_gold of 5 shows "金砖 +5".
		if (results != null && results.size() > 0 && results.get(0) != null) {
			showMessage("", "金砖 +" + results.get(0).task_gold, true, 3000);
		}
	}

	private void scheduleDismiss(final long delay) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sending to the handler moves the dismiss off this worker thread.
				dismissHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Both tvDelete and tvCancel simply close the popup.
		switch (v.getId()) {
		case R.id.tvDelete:
			this.dismiss();
			break;
		case R.id.tvCancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	static class DismissHandler extends Handler {
		/**
		 * The weak reference keeps a pending delayed message from holding the popup in memory.
		 */
		private WeakReference<TaskFinishPopup> popupRef;

		public DismissHandler(TaskFinishPopup popup) {
			popupRef = new WeakReference<TaskFinishPopup>(popup);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskFinishPopup popup = popupRef.get();
			// If the popup has already been garbage-collected, the message is ignored.
			if (null == popup)
				return;
			switch (msg.what) {
			case 0:
				popup.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
