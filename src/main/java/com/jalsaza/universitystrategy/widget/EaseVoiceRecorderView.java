/*
 * Shows a recording overlay while a talk button is held, with handleTouch driving the whole flow.
 * On press it stops any playing voice and starts the recorder. While the finger moves, the hint
 * switches depending on whether the finger is above the button's top edge. On release it either
 * sends or cancels the recording. The recorder is built with this view's handler, where a what
 * value from 0 to 13 picks a mic animation frame and a delayed -2 message sends the recording
 * after 60 seconds. A screen-dim wake lock is held from startRecording until stopRecording or
 * cancelRecording releases it.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.VoicePlayClickListener;
import com.jalsaza.universitystrategy.utils.VoiceRecorder;

/**
 * 录音显示的View
 */
public class EaseVoiceRecorderView extends RelativeLayout {
	protected Context context;
	/**
	 * Animation frames indexed directly by the what value of handler messages; init fills it with
	 * 14 drawables.
	 */
	protected Drawable[] micDrawables;
	protected VoiceRecorder recorder;
	/**
	 * Acquired in startRecording and released by stopRecording, cancelRecording or the
	 * startRecording failure path, each checking isHeld first.
	 */
	protected PowerManager.WakeLock wakeLock;
	protected ImageView micImage;
	protected TextView hintText;

	/**
	 * 录音进度
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -2 is the 60-second timeout posted by startRecording; it stops and reports the
			// recording exactly as a normal release does.
			if (msg.what == -2) {
				sendVoice();// 最长60秒 自动发送
			} else if (msg.what > -1 && msg.what < micDrawables.length) {
				// Only what values inside the array bounds change the frame; -1 and anything from
				// 14 up are ignored.
				micImage.setImageDrawable(micDrawables[msg.what]);
			}
		}
	};

	/**
	 * Replaced on every touch event by handleTouch; sendVoice skips the callback while it is null.
	 */
	private VoiceRecordListener listener;

	public EaseVoiceRecorderView(Context context) {
		super(context);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors call this, so every instance has the layout, recorder, frames and
	 * wake lock ready before any touch arrives.
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
		micImage = (ImageView) findViewById(R.id.mic_image);
		hintText = (TextView) findViewById(R.id.recording_hint);
		// The recorder gets this view's handler, so anything it posts there goes through
		// handleMessage above.
		recorder = new VoiceRecorder(handler);

		// 录音动画，14张图轮流播放
		micDrawables = new Drawable[] {getResources().getDrawable(R.drawable.ease_record_animate_01),
				getResources().getDrawable(R.drawable.ease_record_animate_02),
				getResources().getDrawable(R.drawable.ease_record_animate_03),
				getResources().getDrawable(R.drawable.ease_record_animate_04),
				getResources().getDrawable(R.drawable.ease_record_animate_05),
				getResources().getDrawable(R.drawable.ease_record_animate_06),
				getResources().getDrawable(R.drawable.ease_record_animate_07),
				getResources().getDrawable(R.drawable.ease_record_animate_08),
				getResources().getDrawable(R.drawable.ease_record_animate_09),
				getResources().getDrawable(R.drawable.ease_record_animate_10),
				getResources().getDrawable(R.drawable.ease_record_animate_11),
				getResources().getDrawable(R.drawable.ease_record_animate_12),
				getResources().getDrawable(R.drawable.ease_record_animate_13),
				getResources().getDrawable(R.drawable.ease_record_animate_14) };

		// The lock is only created here; it is acquired when recording starts.
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
	}

	/**
	 * 长按说话按钮touch事件
	 */
	public boolean handleTouch(View v, MotionEvent event, VoiceRecordListener listener) {
		// The listener passed with the final ACTION_UP is the one that receives the finished
		// recording.
		this.listener = listener;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				// Stops voice playback first so playback and recording do not overlap.
				if (VoicePlayClickListener.isPlaying)
					VoicePlayClickListener.currentPlayer.stopPlaying();
				v.setPressed(true);
				startRecording();
			} catch (Exception e) {
				e.printStackTrace();
				v.setPressed(false);
			}
			return true;
		case MotionEvent.ACTION_MOVE: {
			// A negative y means the finger is above the top edge of the touched view, which is
			// the cancel zone.
			if (event.getY() < 0) {
				showReleaseHint();
			} else {
				showSlideUpHint();
			}
			return true;
		}
		case MotionEvent.ACTION_UP: // 抬起
			// Drops the pending 60-second auto-send so it cannot fire after this release has
			// already stopped the recording.
			handler.removeMessages(-2);
			v.setPressed(false);
			if (event.getY() < 0) { // 离开文本，取消发送
				cancelRecording();
			} else { // 正常发送
				sendVoice();
			}
			return true;
		// Other actions, such as ACTION_CANCEL, discard the recording and return false so the
		// event is not consumed.
		default:
			handler.removeMessages(-2);
			cancelRecording();
			return false;
		}
	}

	/**
	 * 发送语音
	 */
	private void sendVoice() {
		try {
			// stopRecording hides the overlay and releases the wake lock before returning the
			// recorder's duration, which can also be a status code.
			int length = stopRecording();
			// Any positive duration but the no-permission code 401 goes to the listener with the file path.
			if (length > 0 && length != 401) {
				if(listener!=null){
					listener.onRecordFinished(getVoiceFilePath(), length);
				}
			} else if (length == 401) {
				CommonUtils.showToast("无录音权限");
			} else {
				CommonUtils.showToast("录音时间太短");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast("发送失败，请检测服务器是否连接");
		}
	}

	/**
	 * start recording to the file
	 */
	public void startRecording() {
		// Without mounted external storage, nothing starts: no wake lock, no overlay and no
		// timeout message.
		if (!FileUtils2.isExternalStorageMounted()) {
			CommonUtils.showToast("发送语音需要sdcard支持");
			return;
		}
		try {
			// The catch block below undoes each of these steps (lock, visibility, recorder) if any
			// of them throws.
			wakeLock.acquire();
			setVisibility(View.VISIBLE);
			hintText.setText("手指上滑，取消发送");
			hintText.setBackgroundColor(Color.TRANSPARENT);
			recorder.startRecording(context);
			handler.sendEmptyMessageDelayed(-2, 60000);// 最长60秒 自动发送
		} catch (Exception e) {
			e.printStackTrace();
			// Reverts a partial start so a failed attempt leaves no lock held and no overlay
			// showing.
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
			if (recorder != null)
				recorder.stopRecording();
			setVisibility(View.INVISIBLE);
			CommonUtils.showToast("录音失败，请重试！");
		}
	}

	/**
	 * Shown while the finger is in the cancel zone; the highlighted background marks that
	 * releasing now discards the recording.
	 */
	public void showReleaseHint() {
		hintText.setText("松开手指，取消发送");
		hintText.setBackgroundResource(R.drawable.ease_recording_text_hint_bg);
	}

	public void showSlideUpHint() {
		hintText.setText("手指上滑，取消发送");
		hintText.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * The wake lock is released before the recorder call, so it is freed even if stopping throws;
	 * the overlay is hidden only when the recorder reports it was recording.
	 */
	public void cancelRecording() {
		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		try {
			if (recorder.isRecording()) {
				recorder.stopRecording();
				setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Visibility and the lock are handled before stopAndGetDuration, so both happen even if that
	 * call throws.
	 */
	public int stopRecording() {
		setVisibility(View.INVISIBLE);
		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		return recorder.stopAndGetDuration();
	}
	/**
	 * sendVoice hands this path to the listener only after a positive duration other than 401.
	 */
	public String getVoiceFilePath(){
		return recorder.getFilePath();
	}

	public String getVoiceFileName(){
		return recorder.getFileName();
	}
	public interface VoiceRecordListener{
		/**
		 * 录音完成监听
		 * @param filePath 录音的文件路径
		 * @param length 录音的长度
		 */
		void onRecordFinished(String filePath, int length);
	}
}
