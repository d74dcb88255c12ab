/*
 * Shows the playlist passed in the intent, highlights the album MusicService reports as current
 * and scrolls to it. The list comes only from the "playList" extra and is never reloaded. A tap
 * depends on the "type" extra: 1 returns the album id and position with result code 200, 2 opens
 * FMDetailActivity without autoplay, and both then finish; other values do nothing. MusicService
 * is bound in onResume and released in onPause, and its onPrepared and onPlayStopped callbacks
 * refresh the highlight.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.service.MusicService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

public class FMPlayListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private FMPlayListActivity.PlayListAdapter adapter;

	private ListView listView;
	private ArrayList<AlbumBean> playList;
	private MusicService musicService;
	private AlbumBean playingAlbum;
	private BaseActivity.ActivityHandler handler;
	/**
	 * Read from the "type" extra, 0 when absent; onItemClick acts only on 1 and 2.
	 */
	private int listType;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 110:
			if (musicService != null) {
				playingAlbum = musicService.getCurrentAlbum();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Scrolls to the playing row, or to the first row when there is none.
			listView.setSelection(indexOfPlayingAlbum());
			break;
		}
	}

	// Position of the playing album in the list, 0 if it is not there
	private int indexOfPlayingAlbum() {
		int position = 0;
		if (playingAlbum != null && playList != null && !AppUtils.isCollectionEmpty(playList)) {
			for (int i = 0; i < playList.size(); i++) {
				AlbumBean item = playList.get(i);
				if (item != null && item.id.equals(playingAlbum.id)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	@Override
	protected void initData() {
		setActionBarEnabled(true);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_fm_playlist;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The handler is created before setupAdapter posts message 110.
		handler = new BaseActivity.ActivityHandler(this);
		listType = getIntent().getIntExtra("type", 0);
		playList = getIntent().getParcelableArrayListExtra("playList");
		actionBars.setTitle("播放列表");
		actionBars.setLeftImgBack(this);
		listView = (ListView) findViewById(R.id.mListView);
		SwipeToLoadLayout swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		// Refresh and load more are both off; the list never changes after it is read from the
		// intent.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		swipeToLoadLayout.setRefreshEnabled(false);
		setupAdapter();
		bindListeners();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
	}

	private void setupAdapter() {
		// The loading state lasts a fixed 2000 ms, whatever the list holds.
		setLoading(true);
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setLoading(false);
			}
		}, 2000);
		adapter = new FMPlayListActivity.PlayListAdapter();
		listView.setAdapter(adapter);
		// After 1000 ms the handler reads the playing album; if the service is not yet connected,
		// it only redraws and scrolls.
		handler.sendEmptyMessageDelayed(110, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against positions outside the list, for example a tap that arrives while the list
		// is empty.
		if (!AppUtils.isCollectionEmpty(playList) && position >= 0 && position <= playList.size() - 1) {
			AlbumBean album = playList.get(position);
			if (album != null) {
				if (listType == 1) {
					Intent intent = new Intent();
					intent.putExtra("fm_id", album.id);
					intent.putExtra("isFromOtherPager", true);
					intent.putExtra("position", position);
					setResult(200, intent);
					finish();
				} else if (listType == 2) {
					startActivity(new Intent(this, FMDetailActivity.class).putExtra("fm_id", album.id).putExtra("needPlay", false).putExtra("isFromOtherPager", true));
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The service is started before binding, so it keeps running once onPause unbinds.
			Intent intent = new Intent(this, MusicService.class);
			intent.setPackage("com.jalsaza.universitystrategy");
			if (musicConnection != null) {
				startService(intent);
			}
			bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The listener is cleared before unbinding so no playback callback reaches the paused
		// activity.
		try {
			if (musicService != null) {
				musicService.setPlaybackListener(null);
			}
			if (musicConnection != null) {
				unbindService(musicConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On connect, takes the service from its binder and registers a listener; only onPrepared and
	 * onPlayStopped re-read the current album and redraw.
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
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPlayStopped() {
						if (musicService != null) {
							playingAlbum = musicService.getCurrentAlbum();
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPlayPaused() {

					}

					@Override
					public void onPlayResumed() {

					}

					@Override
					public void onPlayProgress(long progress, long max, int bufferProgress) {

					}

					@Override
					public void onComplete() {

					}
				});
			}
		}
	};

	public class PlayListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return playList == null ? 0 : playList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the album.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FMPlayListActivity.PlayListAdapter.PlayListViewHolder holder;
			if (convertView == null) {
				holder = new FMPlayListActivity.PlayListAdapter.PlayListViewHolder();
				convertView = LayoutInflater.from(FMPlayListActivity.this).inflate(R.layout.adapter_playlist, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (FMPlayListActivity.PlayListAdapter.PlayListViewHolder) convertView.getTag();
			}
			// Reset on each bind because a reused row may still carry the highlight color.
			holder.titleView.setTextColor(getResources().getColor(R.color.color_444444));
			if (!AppUtils.isCollectionEmpty(playList)) {
				AlbumBean album = playList.get(position);
				if (album != null) {
					if (playingAlbum != null && playingAlbum.id.equals(album.id)) {
						holder.titleView.setTextColor(getResources().getColor(R.color.color_61cfff));
					}
					holder.titleView.setText(album.title);
				}
			}
			return convertView;
		}

		class PlayListViewHolder {
			TextView titleView;
		}
	}
}
