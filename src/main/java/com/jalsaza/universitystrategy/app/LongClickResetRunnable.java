package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.jalsaza.universitystrategy.R;

import java.io.IOException;

/**
 * Switches the screen into scanning mode. It hides the wheel, marks it stopped through its tag so
 * release restarts it, and starts the scan line.
 */
class LongClickResetRunnable implements Runnable {
	final BrushLongClickListener listener;
	
	LongClickResetRunnable(BrushLongClickListener longClickListener){
		listener=longClickListener;
	}
	
	@Override
	public void run() {
		listener.activity.initHolder();
		if (listener.activity.camera != null) {
			try {
				// Regains the camera before preview resumes. Failure is only logged.
				listener.activity.camera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		listener.activity.ivZhuanRen.setVisibility(View.GONE);
		listener.activity.ivZhuanpan.clearAnimation();
		listener.activity.ivZhuanpan.setTag(false);
		listener.activity.ivZhuanpan.setVisibility(View.GONE);
		listener.activity.rlRenContent.setVisibility(View.GONE);
	
		listener.activity.startScanAnim();
		listener.activity.vScanLine.setVisibility(View.VISIBLE);
		listener.activity.tvNotice.setText(listener.activity.getResources()
				.getString(R.string.game_face_press_text));
		listener.activity.brushface
				.setBackgroundResource(R.drawable.icon_game_zhuanpan_button_pressed);
	}

}
