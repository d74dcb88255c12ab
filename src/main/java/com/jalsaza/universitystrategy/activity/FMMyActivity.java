/*
 * Lists the saved album downloads with per-row progress, pause/resume, play and delete, plus a
 * clear-all action. Every list change goes through the ActivityHandler: message 110 re-reads the
 * playing album from MusicService and redraws, 210 reloads the download table from
 * MusicDownLoadDao and hands it to the player as a playlist, and 310 updates one row's progress.
 * Download service callbacks and click listeners post these messages instead of changing views
 * themselves. Rows register in itemHolders so progress can reach the row drawn for an album id.
 * Both services are bound in onResume and released, listeners first, in onPause.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.MusicDownLoadDao;
import com.jalsaza.universitystrategy.database.MusicDownTaskDao;
import com.jalsaza.universitystrategy.listener.OnEventListener;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.service.DownLoadService;
import com.jalsaza.universitystrategy.service.MusicService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.CircleProgressBar;
import com.jalsaza.universitystrategy.widget.SwipeView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FMMyActivity extends BaseLoadActivity implements View.OnClickListener, OnEventListener, OnRefreshListener {

	private FMMyActivity.DownloadAdapter adapter;

	private ListView listView;
	private SwipeToLoadLayout swipeLayout;
	private MusicService musicService;
	private DownLoadService downLoadService;
	/**
	 * Album MusicService reports as current; rows with the same id get the highlight title color.
	 */
	private AlbumBean playingAlbum;
	/**
	 * Rows of the download table; the adapter's count and positions come from this list, and
	 * message 210 replaces it.
	 */
	private List<MusicDownBean> downloadList;
	/**
	 * Pairs each bound row view with the album drawn in it, so findItemHolder can update one row's
	 * progress in place without redrawing the list.
	 */
	private List<ListItem> itemHolders;
	private BaseActivity.ActivityHandler handler;

	/**
	 * Handles messages posted by setup, pull-to-refresh, the service callbacks and the click
	 * listeners.
	 */
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 110:
			if (musicService != null) {
				playingAlbum = musicService.getCurrentAlbum();
			}
			// Cleared before the redraw so the list holds only the rows that getView binds next.
			clearItemHolders();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 210:
			downloadList = MusicDownLoadDao.getInstance().findAll();
			clearItemHolders();
			adapter.notifyDataSetChanged();
			if (musicService != null) {
				// The reloaded downloads replace the player's playlist, starting at index 0.
				musicService.setPlaylistFromDownloads(downloadList, 0, false);
			}
			break;
		case 310:
			// download progress update for a single row
			int progress = msg.arg1;
			// arg1 carries the percentage and obj the album id, both set in sendProgressMessage;
			// if no registered row matches the id, nothing changes.
			String albumId = (String) msg.obj;
			ListItem listItem = findItemHolder(albumId);
			if (listItem != null && listItem.holder != null) {
				if (listItem.holder.progressBar != null) {
					listItem.holder.progressBar.setProgress(progress);
				}
				if (listItem.holder.progressText != null) {
					listItem.holder.progressText.setText(progress + "%");
				}
			}
			break;
		default:
			break;
		}
	}

	// Drops the row bindings; rows register again when the adapter redraws them
	private void clearItemHolders() {
		if (itemHolders == null) {
			itemHolders = new ArrayList<ListItem>();
		}
		itemHolders.clear();
	}

	@Override
	protected void initData() {
		setActionBarEnabled(true);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_myfm;
	}

	/**
	 * Order matters: the handler must exist before setupAdapter posts 110, and initViews must find
	 * swipeLayout and listView before setupAdapter uses them.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		handler = new BaseActivity.ActivityHandler(this);
		initViews();
		setupAdapter();
		initRefreshListener();
	}

	private void initRefreshListener() {
		swipeLayout.setOnRefreshListener(this);
	}

	private void setupAdapter() {
		// Created before the adapter is attached, because getView appends to it.
		itemHolders = new ArrayList<FMMyActivity.ListItem>();
		swipeLayout.setLoadMoreEnabled(false);
		downloadList = MusicDownLoadDao.getInstance().findAll();
		adapter = new FMMyActivity.DownloadAdapter();
		listView.setAdapter(adapter);
		// If musicService is still null when this 110 runs, the list is only redrawn without a
		// playing album.
		handler.sendEmptyMessageDelayed(110, 1000);
	}

	private void initViews() {
		actionBars.setLeftImgBack(this);
		actionBars.setTitle("电台下载");
		actionBars.getRightButton().setText("清空");
		actionBars.getRightButton().setVisibility(View.VISIBLE);
		actionBars.getRightButton().setOnClickListener(this);
		actionBars.setBackgroundColor(Color.WHITE);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		listView = (ListView) findViewById(R.id.mListView);
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(210);
		// The indicator is closed at once; the reload runs later on the handler.
		swipeLayout.setRefreshing(false);
	}

	private void sendProgressMessage(String albumId, int progress) {
		// Nothing is posted when no rows are registered, since message 310 could not find a row to
		// update.
		if (!AppUtils.isCollectionEmpty(itemHolders)) {
			Message msg = Message.obtain();
			msg.what = 310;
			msg.obj = albumId;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns the first entry whose album id equals albumId, or null when the list is empty or
	 * nothing matches; each album id must be non-null.
	 */
	private FMMyActivity.ListItem findItemHolder(String albumId) {
		if (!AppUtils.isCollectionEmpty(itemHolders)) {
			for (FMMyActivity.ListItem item : itemHolders) {
				if (item != null && item.album != null && item.album.id.equals(albumId)) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			showClearDialog();
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		}
	}

	/**
	 * Confirming empties both download tables, deletes the gkb_fm folder under external storage
	 * with its contents, and then reloads the now empty list and playlist after 300 ms.
	 */
	private void showClearDialog() {
		new LoadingDialog(this, LoadingDialog.TYPE_NORMAL).setContent("提示", "确定清空吗？").setConfirmText("确定").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
			@Override
			public void onClick(LoadingDialog dialog, int which) {
				MusicDownLoadDao.getInstance().clearTable();
				MusicDownTaskDao.getInstance().clearTable();
				File file = new File(Environment.getExternalStorageDirectory() + "/gkb_fm");
				if (file.exists()) {
					AppUtils.deleteRecursively(file);
				}
				handler.sendEmptyMessageDelayed(210, 300);
				dialog.dismiss();
				dialog.cancel();
			}
		}).setCancelText("取消").setCancelListener(new LoadingDialog.OnDialogClickListener() {
			@Override
			public void onClick(LoadingDialog dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * One value shared by all albums; only changes are forwarded, so callbacks with 5, 5, 6 post 5
	 * and then 6.
	 */
	private int lastProgress = 0;

	@Override
	public void onProgress(String albumId, long completeSize, long totalSize, int progress) {
		if (lastProgress != progress) {
			sendProgressMessage(albumId, progress);
			lastProgress = progress;
		}
	}

	@Override
	public void onFinished(String albumId) {
		handler.sendEmptyMessage(210);
		handler.sendEmptyMessageDelayed(110, 500);
	}

	/**
	 * Returns null rather than an empty list when downloadList is empty; otherwise only the
	 * finished entries, so three downloads with one finished give a list of one.
	 */
	private List<AlbumBean> getFinishedDownloads() {
		List<AlbumBean> albums = null;
		if (!AppUtils.isCollectionEmpty(downloadList)) {
			albums = new ArrayList<AlbumBean>();
			for (MusicDownBean album : downloadList) {
				if (album.isDownFinished) {
					albums.add(album);
				}
			}
		}
		return albums;
	}

	/**
	 * A paused download shows the play icon and an active one the pause icon.
	 */
	private void setPlayIcon(ImageView iconView, boolean isPaused) {
		if (isPaused) {
			iconView.setImageResource(R.drawable.icon_fm_my_play);
		} else {
			iconView.setImageResource(R.drawable.icon_fm_my_pause);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The service listeners are removed before unbinding, so no callback reaches the activity
	 * while it is paused.
	 */
	@Override
	protected void onPause() {
		if (downLoadService != null) {
			downLoadService.setListener(null);
		}
		if (musicService != null) {
			musicService.setPlaybackListener(null);
		}
		unbindServices();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindServices();
		handler.sendEmptyMessageDelayed(110, 1000);
	}

	/**
	 * Each unbind has its own try, so if the first throws, for example because it was never bound,
	 * the second still runs.
	 */
	private void unbindServices() {
		try {
			if (musicConnection != null) {
				unbindService(musicConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (downloadConnection != null) {
				unbindService(downloadConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each service is started before it is bound, so it keeps running after onPause unbinds it.
	 */
	private void bindServices() {
		try {
			Intent intent = new Intent(this, MusicService.class);
			intent.setPackage("com.jalsaza.universitystrategy");
			if (musicConnection != null) {
				startService(intent);
				bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent(this, DownLoadService.class);
			intent.setPackage("com.jalsaza.universitystrategy");
			if (musicConnection != null) {
				startService(intent);
				bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On connect, takes the service from its binder and registers a listener; only onPrepared and
	 * onPlayStopped act, re-reading the current album and redrawing.
	 */
	ServiceConnection musicConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = MusicService.MusicBinder.class.cast(service).getService();
			if (musicService != null) {
				musicService.setPlaybackListener(new OnPlayerListener() {
					@Override
					public void onPrepared() {
						playingAlbum = musicService.getCurrentAlbum();
						clearItemHolders();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPlayProgress(long progress, long max, int bufferProgress) {

					}

					@Override
					public void onPlayResumed() {

					}

					@Override
					public void onPlayPaused() {

					}

					@Override
					public void onPlayStopped() {
						playingAlbum = musicService.getCurrentAlbum();
						clearItemHolders();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onComplete() {

					}
				});
			}
		}
	};

	/**
	 * Registers this activity as the download listener, which routes onProgress and onFinished
	 * here.
	 */
	ServiceConnection downloadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downLoadService = DownLoadService.DownloadBinder.class.cast(service).getService();
			downLoadService.setListener(FMMyActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadList == null ? 0 : downloadList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the download bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FMMyActivity.DownloadViewHolder holder;
			if (convertView == null) {
				holder = new FMMyActivity.DownloadViewHolder();
				convertView = LayoutInflater.from(FMMyActivity.this).inflate(R.layout.adapter_my_fm, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.progressText = (TextView) convertView.findViewById(R.id.tvTextProgress);
				holder.downIcon = (ImageView) convertView.findViewById(R.id.ivDown);
				holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.mCircleProgressBar);
				// The progress colors are set only when a row is inflated; reused rows keep them.
				holder.progressBar.setCircleBgColor(Color.argb(255, 236, 236, 236));
				holder.progressBar.setCircleProgressColor(Color.rgb(96, 206, 255));
				holder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
				holder.leftItem = (RelativeLayout) convertView.findViewById(R.id.rlLeftItem);
				holder.downRoot = (RelativeLayout) convertView.findViewById(R.id.rlDownRoot);
				holder.swipeView = (SwipeView) convertView.findViewById(R.id.swipeView);
				convertView.setTag(holder);
			} else {
				holder = (FMMyActivity.DownloadViewHolder) convertView.getTag();
			}
			// Reset on each bind because a reused row may still carry the highlight color.
			holder.titleView.setTextColor(getResources().getColor(R.color.color_444444));
			if (!AppUtils.isCollectionEmpty(downloadList)) {
				MusicDownBean album = downloadList.get(position);
				FMMyActivity.ListItem listItem = new FMMyActivity.ListItem();
				listItem.holder = holder;
				listItem.album = album;
				// Every bind appends an entry, and only clearItemHolders empties the list. It can
				// therefore hold several entries for one album, and findItemHolder returns the
				// first.
				itemHolders.add(listItem);
				if (album != null) {
					if (playingAlbum != null && playingAlbum.id.equals(album.id)) {
						holder.titleView.setTextColor(getResources().getColor(R.color.color_61cfff));
					}
					// downState 0 marks an active download and anything else a paused one,
					// matching how DownloadClickListener toggles it.
					if (album.downState == 0) {
						setPlayIcon(holder.downIcon, false);
					} else {
						setPlayIcon(holder.downIcon, true);
					}
					// A row counts as finished when its cache progress is 100 or its finished flag
					// is set; the progress area is then hidden.
					if (album.datCacheProgress == 100 || album.isDownFinished) {
						holder.progressText.setText("100%");
						holder.progressBar.setProgress(100);
						holder.downRoot.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
					} else {
						holder.progressText.setText(album.datCacheProgress + "%");
						holder.progressBar.setProgress(album.datCacheProgress);
						holder.downRoot.setVisibility(View.VISIBLE);
						holder.progressText.setVisibility(View.VISIBLE);
					}
					holder.titleView.setText(album.title);
					// New listeners are made on each bind, so a reused row acts on the album it
					// now shows.
					holder.downIcon.setOnClickListener(new FMMyActivity.DownloadClickListener(album, holder));
					holder.progressBar.setOnClickListener(new FMMyActivity.DownloadClickListener(album, holder));
					holder.leftItem.setOnClickListener(new PlayClickListener(album));
					holder.deleteButton.setOnClickListener(new FMMyActivity.AlbumDeleteListener(album));
				}
			}
			return convertView;
		}
	}

	/**
	 * Acts only on finished downloads. With a network connection it opens FMDetailActivity without
	 * autoplay; offline it plays the album itself, with all finished downloads as the playlist.
	 */
	class PlayClickListener implements View.OnClickListener {
		private MusicDownBean download;

		public PlayClickListener(MusicDownBean download) {
			this.download = download;
		}

		@Override
		public void onClick(View v) {
			if (download != null && (download.isDownFinished || download.datCacheProgress == 100)) {
				if (AppUtils.isNetworkConnected()) {
					startActivity(new Intent(FMMyActivity.this, FMDetailActivity.class).putExtra("fm_id", download.id).putExtra("needPlay", false).putExtra("isFromOtherPager", true));
				} else if (musicService != null) {
					musicService.setPlaylist(getFinishedDownloads());
					musicService.playAlbum(download);
				}
			}
		}
	}

	/**
	 * Toggles one download. From state 1 it re-queues the task if no unfinished task row exists,
	 * marks the row active and wakes an idle service. From state 0 it deletes the task, marks the
	 * row paused, and cancels the service's current download if it is this album before restarting
	 * the queue. The list reloads 300 ms later.
	 */
	class DownloadClickListener implements View.OnClickListener {
		private MusicDownBean download;
		private FMMyActivity.DownloadViewHolder holder;

		public DownloadClickListener(MusicDownBean download, FMMyActivity.DownloadViewHolder holder) {
			this.download = download;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (download != null) {
				MusicDownBean unfinishedDownload = MusicDownTaskDao.getInstance().findUnfinishedById(download);
				if (download.downState == 1) {
					if (unfinishedDownload != null) {
						MusicDownLoadDao.getInstance().updateDownState(download.id, false);
						setPlayIcon(holder.downIcon, false);
					} else {
						MusicDownTaskDao.getInstance().insert(MusicDownTaskDao.getInstance().toMusicDownBean(download));
						MusicDownLoadDao.getInstance().updateDownState(download.id, false);
					}
					if (downLoadService != null && downLoadService.isIdle()) {
						downLoadService.resumeDownloads();
					}
				} else if (download.downState == 0) {
					MusicDownTaskDao.getInstance().deleteById(download);
					MusicDownLoadDao.getInstance().updateDownState(download.id, true);
					setPlayIcon(holder.downIcon, true);
					if (downLoadService != null && downLoadService.getCurrentAlbum() != null && downLoadService.getCurrentAlbum().id.equals(download.id)) {
						downLoadService.cancelCurrentDownload();
						downLoadService.resumeDownloads();
					} else if (downLoadService != null && downLoadService.isIdle()) {
						downLoadService.resumeDownloads();
					}
				}
				handler.sendEmptyMessageDelayed(210, 300);
			}
		}
	}

	/**
	 * Deletes the cached file or folder stored for the album, removes the album from both tables,
	 * closes the swipe menu on the registered rows, and reloads the list after 300 ms.
	 */
	class AlbumDeleteListener implements View.OnClickListener {
		private AlbumBean album;

		public AlbumDeleteListener(AlbumBean album) {
			this.album = album;
		}

		@Override
		public void onClick(View v) {
			if (album != null) {
				// The stored row is looked up to get its cachePath; without a path no file is
				// deleted, but the table rows still are.
				MusicDownBean queryDown = MusicDownLoadDao.getInstance().findById(MusicDownLoadDao.getInstance().toMusicDownBean(album));
				if (queryDown != null && !TextUtils.isEmpty(queryDown.cachePath)) {
					File file = new File(queryDown.cachePath);
					if (file.exists()) {
						AppUtils.deleteRecursively(file);
					}
				}
				MusicDownLoadDao.getInstance().deleteById(album);
				MusicDownTaskDao.getInstance().deleteById(album);
				for (FMMyActivity.ListItem item : itemHolders) {
					if (item != null && item.holder != null && item.holder.swipeView != null) {
						item.holder.swipeView.close();
					} else {
						itemHolders.remove(item);
					}
				}
				handler.sendEmptyMessageDelayed(210, 300);
			}
		}
	}

	/**
	 * Links a row's view holder to the album it last showed.
	 */
	class ListItem {
		public FMMyActivity.DownloadViewHolder holder;

		public AlbumBean album;
	}

	class DownloadViewHolder {
		TextView titleView;
		ImageView downIcon;
		TextView deleteButton;
		CircleProgressBar progressBar;
		TextView progressText;
		RelativeLayout leftItem;
		RelativeLayout downRoot;
		SwipeView swipeView;
	}
}
