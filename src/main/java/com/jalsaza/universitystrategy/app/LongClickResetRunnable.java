/*
 * Puts a BrushGameCameraActivity into its scanning state: it sets up the surface again, reconnects
 * the camera if one is open, hides the face image and stops the dial, then shows the moving scan
 * line, the press prompt and the pressed button background.
 */
package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrushGameCameraActivity;

import java.io.IOException;

class LongClickResetRunnable implements Runnable {
	final BrushGameCameraActivity activity;
	
	LongClickResetRunnable(BrushGameCameraActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void run() {
		activity.initSurface();
		if (activity.camera != null) {
			try {
				activity.camera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		activity.faceImage.setVisibility(View.GONE);
		activity.panImage.clearAnimation();
		// A false tag marks the dial animation as stopped.
		activity.panImage.setTag(false);
		activity.panImage.setVisibility(View.GONE);
	
		activity.startScanAnimation();
		activity.scanLine.setVisibility(View.VISIBLE);
		activity.noticeView.setText(activity.getResources()
				.getString(R.string.game_face_press_text));
		activity.brushButton
				.setBackgroundResource(R.drawable.icon_game_zhuanpan_button_pressed);
	}

}
