/*
 * Plays audio albums in the background through the MusicPlayer instance and mirrors the state in
 * an ongoing notification. On creation it restores the current album and recent playlist from
 * SpUtils, registers a receiver for the notification's button broadcasts and listens for phone
 * calls. Playback order follows playIndex into playlist: next and previous wrap around, and a stop
 * reported by the player advances to the next album. Player callbacks refresh the notification and
 * are forwarded to the single playbackListener that a bound client sets through MusicBinder.
 */
package com.jalsaza.universitystrategy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.FMActivity;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.MusicDownLoadDao;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.MusicPlayer;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service implements OnPlayerListener {

	private NotificationManager notificationManager;
	
	private OnPlayerListener playbackListener;
	
	//播放器对象
	private MusicPlayer player; 
	private AlbumBean currentAlbum;//当前播放音乐
	private List<AlbumBean> playlist;//临时播放列表
	/**
	 * Index into playlist of the album to play; advanceIndex keeps it in range, and
	 * playCurrentTrack checks it before use.
	 */
	private int playIndex = 0; //播放第几首歌曲
	
	private Notification notification;
	
	private RemoteViews notificationView;
	private ButtonReceiver buttonReceiver = null;
	private CallStateListener callStateListener;
	private boolean pausedByCall = false;
	
	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		currentAlbum = SpUtils.getCurrentFm();
		playlist = SpUtils.getRecentFmList();
		// A current album that is missing from the restored list maps to index 0, the first entry.
		playIndex = indexOfAlbum(playlist, currentAlbum);
		
		 try {
			buttonReceiver = new ButtonReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        // The PendingIntents built in showNotification use this same action, so every
	        // notification button press comes back to this receiver.
	        intentFilter.addAction("com.notifications.intent.action.ButtonClick");
	        registerReceiver(buttonReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 监听电话
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener pauses during a call and calls resumePlayback when the line goes idle, only
		// if the call paused playback.
		callStateListener = new CallStateListener();
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Both ringing and off-hook pause; isPlaying turns the second of the two states
				// into a no-op once playback is paused.
				if (isPlaying()) {
					pausedByCall = true;
					pausePlayback();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (pausedByCall) {
					pausedByCall = false;
					resumePlayback();
				}
				break;
			}
		}
	}
	
	private int  indexOfAlbum(List<AlbumBean> list,AlbumBean album){
		// Returns 0 for a null album, an empty list or no match, so a miss and a match at position
		// 0 give the same result; null entries are skipped. For ids [a, b, c] and album b it
		// returns 1.
		if(album == null||AppUtils.isCollectionEmpty(list)){
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i)==null){
				continue;
			}
			if(list.get(i).id.equals(album.id)){
				return i;
			}
		}
		return 0;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Bind, rebind and start each call resetHandler on an existing player before a client gets
		// the service.
		if (player != null) {
			// 重置播放器回调
			player.resetHandler();
		}
		return new MusicBinder();
	}	
	
	@Override
	public int onStartCommand(Intent intent,int flag,int startId) {
		if (player != null) {
			player.resetHandler();
		}
		return super.onStartCommand(intent,flag,startId);
	}
	
 	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		if (player != null) {
			player.resetHandler();
		}
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		try {
			if(buttonReceiver != null)
			   unregisterReceiver(buttonReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && callStateListener != null) {
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// The player comes from MusicPlayer.getInstance, so its listener is cleared to stop
		// callbacks into this service after it is destroyed.
		if (player != null) {
			player.setPlaybackListener(null);
		}
		if (notificationManager != null) {
			// The layout resource id serves as the notification id for every notify and cancel in
			// this class.
			notificationManager.cancel(R.layout.notification_item);
		}
		super.onDestroy();
	}
	
	@Override
	public void onPrepared() {
		// Once the player is prepared, the notification shows the album title with the pause icon.
		refreshNotification(currentAlbum, true);
		if (playbackListener != null) {
			playbackListener.onPrepared();
		}
	}

	@Override
	public void onPlayPaused() {
		if (playbackListener != null) {
			playbackListener.onPlayPaused();
		}
	}

	@Override
	public void onPlayResumed() {
		if (playbackListener != null) {
			playbackListener.onPlayResumed();
		}
	}

	@Override
	public void onPlayStopped() {
		refreshNotification(currentAlbum, false);
		if (playbackListener != null) {
			playbackListener.onPlayStopped();
		}
		// A stop reported by the player moves on to the next album in playlist, wrapping at the
		// end.
		playNext();
	}
	
	@Override
	public void onPlayProgress(long duration, long position, int percent) {
		if (playbackListener != null) {
			playbackListener.onPlayProgress(duration, position, percent);
		}
	}

	@Override
	public void onComplete() {
		if (playbackListener != null) {
			playbackListener.onComplete();
		}
	}

	public void setPlaybackListener(OnPlayerListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	public AlbumBean getCurrentAlbum() {
		return currentAlbum;
	}
	
	/**
	 * @return the playlist
	 */
	public List<AlbumBean> getPlaylist() {
		return playlist;
	}
	
	public boolean isPlayerReleased() {
		return player == null;
	}
	
	/*
	 * 待播放的下载列表 
	 */
	public void setPlaylist(List<AlbumBean> SaveList) {
		// A null or empty list is ignored, and the previous playlist is kept.
		if (!AppUtils.isCollectionEmpty(SaveList)) {
			playlist = SaveList;
			SpUtils.saveRecentFmList(playlist);
		}
	}
	
	public AlbumBean getPlayingAlbum() {
		return player != null ? player.getCurrentAlbum() : null;
	}
	
	public void setCurrentAlbum(AlbumBean album) {
		currentAlbum = album;	
		SpUtils.saveCurrentFm(album);
	}
	
	public void setPlaylistFromDownloads(List<MusicDownBean> downAblums, int position, boolean playRightNow) {
		if (!AppUtils.isCollectionEmpty(downAblums)) {
			playlist = toAlbumList(downAblums);
			SpUtils.saveRecentFmList(playlist);
			if (playRightNow) {
				// playIndex changes only when playRightNow is set, and nothing is played here;
				// position is not range-checked until playCurrentTrack.
				playIndex = position;
			}
		}
	}
	
	private List<AlbumBean> toAlbumList(List<MusicDownBean> albums) {
		List<AlbumBean> list = null;
		// Returns null rather than an empty list for empty input.
		if (!AppUtils.isCollectionEmpty(albums)) {
			list = new ArrayList<AlbumBean>();
			for (MusicDownBean down : albums) {
				list.add(MusicDownLoadDao.getInstance().toAlbumBean(down));
			}
		}
		return list;
	}
	
	
	public void showNotification() {
		notificationView = new RemoteViews(getPackageName(), R.layout.notification_item);
		
		Intent intent = new Intent("com.notifications.intent.action.ButtonClick");
		intent.putExtra("ButtonId", 2);
		// One Intent object is reused with its ButtonId extra overwritten. The distinct request
		// codes 2, 3 and 1 keep the three PendingIntents apart, because PendingIntent matching
		// ignores extras and FLAG_UPDATE_CURRENT would otherwise rewrite a single shared intent.
		PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 2,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.mPlay, pendingIntentPlay);

		intent.putExtra("ButtonId", 3);
		PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 3,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.mNext, pendingIntentNext);

		intent.putExtra("ButtonId", 1);
		PendingIntent pendingIntentClose = PendingIntent.getBroadcast(this, 1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.mClose, pendingIntentClose);
		

		/* 定义一个notification */
		 Bundle bundle = new Bundle(); // 包装需要传递的信息.
	     bundle.putBoolean("isPush", true);
		Intent intent2 = new Intent(GKApplication.getInstance(),FMActivity.class);
		intent2.putExtra("isPush", true);
		intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		intent2.setClass(GKApplication.getInstance(), FMActivity.class);
		intent2.setAction(Intent.ACTION_VIEW);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(GKApplication.getInstance(), 0,intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		notificationManager = (NotificationManager) GKApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(GKApplication.getInstance())
		.setAutoCancel(false)
		.setOngoing(true)
		.setPriority(2)
		.setContentTitle("高考帮").setContentText("高考帮-"+"高考电台")
		.setContentIntent(contentIntent)
		.setLargeIcon(BitmapFactory.decodeResource(GKApplication.getInstance().getResources(), R.drawable.ic_launcher))
		 .setWhen(System.currentTimeMillis());
		
		// API level 21 and above gets a different small icon.
		if (android.os.Build.VERSION.SDK_INT>20) {
			builder.setSmallIcon(R.drawable.ic_notify_21);
		}else {
			builder.setSmallIcon(R.drawable.ic_notify);
		}
		
		notification = builder.build();
		// The custom RemoteViews replace the builder's layout after build. Every later title or
		// button change re-notifies with this same notification object.
		notification.contentView = notificationView;
		notificationManager.notify(R.layout.notification_item, notification);	
		// An empty title makes updateNotificationTitle show its fixed default text.
		updateNotificationTitle("");
		updatePlayButton(true);
	}
	
	
	private long oldClickTime = 0;
	private int oldCount = 0;
	/**
	 * Throttles the next button. The first click is accepted; after that, each click within
	 * NEXT_CLICK_INTERVAL of the previous one is rejected until NEXT_CLICK_MAX_COUNT rejections
	 * build up. Then one click is accepted and the count resets. Each rejected click moves the
	 * reference time forward, so steady rapid tapping stays throttled. A gap of at least the
	 * interval is always accepted; with a max count of 2, rapid taps go accept, reject, reject,
	 * accept.
	 */
	private boolean acceptButtonClick() {
		boolean acceptFlag = true;
		long newCickTime = System.currentTimeMillis();
		if (oldClickTime == 0) {
			oldCount = 0;
			oldClickTime = newCickTime;
		} else {
			if ((newCickTime - oldClickTime) < ConfigLimits.NEXT_CLICK_INTERVAL
					&& oldCount < ConfigLimits.NEXT_CLICK_MAX_COUNT) {
				oldCount++;
				acceptFlag = false;
				oldClickTime = newCickTime;
			} else {
				oldCount = 0;
				oldClickTime = newCickTime;
			}
		}

		return acceptFlag;
	}
	
	
	
	
	private class ButtonReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// A missing ButtonId reads as 0 and falls to default, doing nothing.
			int buttonId = intent.getIntExtra("ButtonId", 0);
			switch (buttonId) {
			case 1:
				// 停止播放
				stopPlayback();
				// 移除通知栏
				if (notificationManager != null) {
					notificationManager.cancel(R.layout.notification_item);
				}
				if (playbackListener != null) {
					playbackListener.onComplete();
				}
				break;
			case 2:
				// Without a network, a player that is not playing is only shown as paused.
				if (!isPlaying() && !AppUtils.isNetworkReady(context)) {
					updatePlayButton(false);
					return;
				}
				togglePlayPause();
				break;
			case 3:
				// Next needs a ready network and must pass the click throttle; otherwise the press
				// is dropped.
				if (AppUtils.isNetworkReady(context)) {//网络判断
					// "下一首按钮"限制短时间内连续点击
					if (acceptButtonClick()) {
						playNext();
					}
				}
				break;
			case 4:
				playPrevious();
				break;
			default:
				break;
			}
		}
	}
	
	
	public boolean isPlaying(){
		// Each link in the chain is checked, so a player or MediaPlayer that is null reads as not
		// playing.
		if (player != null && player.getMediaPlayer() != null&&player.getMediaPlayer().isPlaying()) {
			return true;
		}
		return false;
	}

	public void playCurrentTrack() {
		try {
			
			// The range check turns an out-of-range playIndex, such as a position beyond the list
			// passed to setPlaylistFromDownloads, into a no-op.
			if (!AppUtils.isCollectionEmpty(playlist) && playIndex >= 0&& playIndex <= playlist.size() - 1) {
				currentAlbum = playlist.get(playIndex % playlist.size());
				playAlbum(currentAlbum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playAlbum(AlbumBean album) {
		startPlayback(album, false);
	}

	public void startPlayback(AlbumBean album, boolean executeSetPlaylist) {

		if (album == null) {
			return;
		}
		currentAlbum = album;
		
		if (executeSetPlaylist) {
			// Recomputes playIndex from the album's place in the current playlist; an album not in
			// the list resets it to 0.
			playIndex = indexOfAlbum(playlist, album);
		}

		// The player is obtained, and this service attached as its listener, only on first
		// playback.
		if (player == null) {
			player = MusicPlayer.getInstance();
			player.setPlaybackListener(this);
		}
			
		// Each playback saves the album and rebuilds the notification, so showNotification runs
		// before updateNotificationTitle uses its views.
		player.play(album);
		SpUtils.saveCurrentFm(album);
		showNotification();
		updateNotificationTitle(album.title);
	}

	/**
	 * 开始/暂停
	 */
	public void togglePlayPause() {
		// Pauses or starts the MediaPlayer directly, then updates the icon and sends the matching
		// paused or resumed event to the client.
		if (isPlaying()) {
			if (player != null&&player.getMediaPlayer()!=null) {
				player.getMediaPlayer().pause();
			}
			updatePlayButton(false);
			if (playbackListener != null) {
				playbackListener.onPlayPaused();
			}
		} else {
			if (player != null&&player.getMediaPlayer()!=null) {
				player.getMediaPlayer().start();
			}
			updatePlayButton(true);
			if (playbackListener != null) {
				playbackListener.onPlayResumed();
			}
		}
	}

	public void pauseOrResume(boolean pauseIfPlaying) {
		// When playing, pauseIfPlaying true pauses and false does nothing. When not playing,
		// playback is started whatever the flag.
		if (isPlaying()) {
			if (pauseIfPlaying) {
				if (player != null&&player.getMediaPlayer()!=null) {
					player.getMediaPlayer().pause();
				}
				updatePlayButton(false);
				if (playbackListener != null) {
					playbackListener.onPlayPaused();
				}
			}
		} else {
			if (player != null&&player.getMediaPlayer()!=null) {
				player.getMediaPlayer().start();
			}
			updatePlayButton(true);
			if (playbackListener != null) {
				playbackListener.onPlayResumed();
			}
		}
	}
	
	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}
	
	public void stopPlayback() {
		// Stop and pause act on the MediaPlayer only while it is playing, but both always show the
		// play icon.
		if (player != null && player.getMediaPlayer()!=null && isPlaying()) {
			player.getMediaPlayer().stop();
		}
		updatePlayButton(false);
	}

	public void pausePlayback() {
		if (player != null && player.getMediaPlayer()!=null && isPlaying()) {
			player.getMediaPlayer().pause();
		}
		updatePlayButton(false);
	}
	
	public void resumePlayback() {
		// Starts the MediaPlayer whatever its state; the call listener uses this when a call that
		// paused playback ends.
		if (player != null && player.getMediaPlayer()!=null) {
			player.getMediaPlayer().start();
		}
		updatePlayButton(true);
	}

	public void playNext() {
		// advanceIndex has already set currentAlbum to the new entry, so playing currentAlbum
		// plays nextAlbum. A null result leaves playback stopped.
		AlbumBean nextAlbum = advanceIndex(true);
		if (player != null && player.getMediaPlayer()!=null) {
			player.getMediaPlayer().stop();
		}
		if (nextAlbum != null) {
			playAlbum(currentAlbum);
		}
	}

	public void playPrevious() {
		AlbumBean prevAlbum = advanceIndex(false);
		if (player != null && player.getMediaPlayer()!=null) {
			player.getMediaPlayer().stop();
		}
		if (prevAlbum != null) {
			playAlbum(currentAlbum);
		}
	}

	private AlbumBean advanceIndex(boolean isForward) {
		AlbumBean album = null;
		if (!AppUtils.isCollectionEmpty(playlist)) {
			if (isForward) {
				playIndex++;
			} else {
				// Going back from index 0 wraps to the last entry. Going forward relies on the
				// remainder below; with a size of 3, index 2 becomes 3 and then 0.
				if (playIndex < 1) {
					playIndex = playlist.size() - 1;
				} else {
					playIndex--;
				}
			}

			playIndex = playIndex % playlist.size();
			// Java's remainder keeps the sign, so only a negative playIndex carried in from
			// setPlaylistFromDownloads can fail this check. It is reset to 0 and null is returned,
			// so nothing plays.
			if (playIndex < 0 || playIndex > playlist.size() - 1) {
				playIndex = 0;
			} else {
				album = playlist.get(playIndex);
				currentAlbum = album;
			}
		}
		return album;
	}

	private void updateNotificationTitle(String albumName) {
		
		// An empty name shows a fixed default title. notificationView and notificationManager are
		// used here without null checks, so showNotification must have run first.
		if (TextUtils.isEmpty(albumName)) {
			notificationView.setTextViewText(R.id.notificationTitle, "高考最后冲刺，如何复习英语");
		} else {
			notificationView.setTextViewText(R.id.notificationTitle, albumName);
		}
		notificationManager.notify(R.layout.notification_item, notification);
	}
	
	private void updatePlayButton(boolean isPlaying) {
		// Returns early until showNotification has built the notification, so earlier state
		// changes show only once playback starts.
		if (notificationView == null || notification == null
				|| notificationManager == null) {
			return;
		}
		notificationView.setImageViewResource(R.id.mPlay,
				isPlaying ? R.drawable.icon_music_pause
						: R.drawable.icon_music_play);
		notificationManager.notify(R.layout.notification_item, notification);
	}

	private void refreshNotification(AlbumBean album, boolean isPlaying) {
		// A null album leaves the notification untouched.
		if (album != null) {
			updateNotificationTitle(album.title);
			updatePlayButton(isPlaying);
		}
	}
}
