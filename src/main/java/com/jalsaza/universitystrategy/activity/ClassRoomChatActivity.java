/*
 * Shows a class group chat: a message list backed by the chat SDK conversation for groupId, plus a
 * video area that plays the room's live stream or shows a preview card. onCreate runs initArgs,
 * which reads the intent extras and preferences, then binds the views. It then loads local
 * messages, wires the list and fetches the room detail over HTTP. That response decides between
 * startPlayback and showPreview. Command messages from the SDK can later switch the stream on or
 * off. A handler with three message codes shows the action bar and media controller and hides them
 * again 3 seconds later. roomDetail, listReady and isFullscreen are shared state read across these
 * paths.
 */
package com.jalsaza.universitystrategy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.interfaceModel.RoomDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.VoicePlayClickListener;
import com.jalsaza.universitystrategy.utils.chat.ChatTypeUtil;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.EaseChatInputMenu;
import com.jalsaza.universitystrategy.widget.EaseChatMessageList;
import com.jalsaza.universitystrategy.widget.EaseVoiceRecorderView;
import com.jalsaza.universitystrategy.widget.IconMenuPopup;
import com.jalsaza.universitystrategy.widget.MediaController2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 班级聊天室界面
 */
public class ClassRoomChatActivity extends BaseActivity2 implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener,
		IconMenuPopup.OnItemSelectListener, EMMessageListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
	/**
	 * Passed unchanged to ChatTypeUtil.getConversationType and to messageList.setupConversation,
	 * so the stored conversation and the list resolve the same conversation kind.
	 */
	protected int chatType = 2;// 聊天类型
	private String groupId;
	private EMConversation conversation;
	private EaseChatMessageList messageList;
	private EaseVoiceRecorderView voiceRecorder;
	private EaseChatInputMenu inputMenu;
	private SwipeRefreshLayout refreshLayout;

	private File photoFile;

	/**
	 * Page size for both the initial fill in loadMessages and each pull-to-refresh; a refresh that
	 * returns fewer than this many messages ends the history.
	 */
	protected int pageSize = 20;
	/**
	 * 是否还有更多历史消息
	 */
	private boolean hasMoreHistory = true;
	private UserInfoModelNew currentUser;
	/**
	 * Set to true only at the end of setupMessageList; lifecycle and SDK callbacks check it before
	 * refreshing or scrolling the list.
	 */
	private boolean listReady;
	private AudioManager audioManager;

	/**
	 * WHAT_HIDE hides the overlays, WHAT_CONTINUE marks the controller as playing and schedules a
	 * hide, and WHAT_SHOW shows the overlays and schedules a hide 3000 ms later.
	 */
	private Activity2Handler handler;
	private static final int WHAT_HIDE = 3;
	private static final int WHAT_CONTINUE = 2;
	private static final int WHAT_SHOW = 4;

	private View actionBar;
	private View videoRoot;
	/**
	 * Set in the default branch of onClick and cleared in exitFullscreen; zoomButton's selected
	 * state mirrors it, and onBackPressed reads that selected state.
	 */
	private boolean isFullscreen;

	private TextView titleView;
	private TextView previewDesc;
	private TextView previewTag;
	private View zoomButton;
	private ProgressBar progressBar;
	private LoadingDialog dialog;
	private RoomDetailModel.RoomDetail roomDetail;
	private IconMenuPopup moreMenu;
	/**
	 * When true, leaving with back also starts MainActivity, so a room opened from a notification
	 * does not leave an empty task.
	 */
	private boolean isFromPush;
	private TextView previewTime;
	private ImageView playButton;
	private PeriscopeLayout likeAnimLayout;
	private TextView likeCountView;
	private View rightMenuButton;

	private MediaController2 mediaController;
	private View playHintLayout;
	/**
	 * Screen width captured in initArgs and restored as the video root width in exitFullscreen.
	 */
	private int videoWidthNormal;
	private IjkVideoView videoView;

	private TextView roomLeftTime;
	/**
	 * Parsed from the first teach_stat entry's good_total and incremented locally after each like
	 * that succeeds.
	 */
	private int likeCount;
	private ClipboardManager clipboard;
	/**
	 * Per-group flag persisted in SpUtils under the groupId key; it is read only to choose the
	 * sheet label and is flipped in onItemClick.
	 */
	private boolean isMute;
	private ActionSheetDialog muteMenu;

	/**
	 * Runs before setContentView, so the player libraries are loaded before the layout containing
	 * the IjkVideoView is inflated, and groupId, currentUser and handler are ready for initViews.
	 */
	protected void initArgs() {
		AppUtils.loadPlayerLibraries();
		videoWidthNormal = AppUtils.getScreenWidth();
		groupId = getIntent().getStringExtra("groupId");
		isFromPush = getIntent().getBooleanExtra("isPush", false);
		currentUser = SpUtils.getUserInfo();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isMute = SpUtils.getUserBoolean(groupId);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		handler = new Activity2Handler(this);
	}

	@Override
	protected void onMessage(Message msg) {
		// Pending hides are removed first, so a hide sent by a tap cancels the one that was
		// scheduled.
		if(msg.what == WHAT_HIDE){
			handler.removeMessages(WHAT_HIDE);
			if(actionBar != null && actionBar.getVisibility() == View.VISIBLE){
				actionBar.setVisibility(View.INVISIBLE);
			}
			if(mediaController != null && mediaController.isShowing()){
				mediaController.hide();
			}
		}else if(msg.what == WHAT_CONTINUE){
			// Sent when the first video frame renders and when fullscreen is left, so the
			// controller shows the playing state and fades out after 3 seconds.
			mediaController.setPlayState(true);
			handler.sendEmptyMessageDelayed(WHAT_HIDE, 3000);
		}else if(msg.what == WHAT_SHOW){
			// Both pending codes are cleared before the new hide is scheduled, so the overlays
			// stay visible for 3 seconds after the most recent show rather than the first.
			handler.removeMessages(WHAT_HIDE);
			handler.removeMessages(WHAT_SHOW);
			if(actionBar != null){
				actionBar.setVisibility(View.VISIBLE);
			}
			if(mediaController != null && !mediaController.isShowing()){
				mediaController.show();
			}
			handler.sendEmptyMessageDelayed(WHAT_HIDE, 3000);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArgs();
		setContentView(R.layout.activity_chat);
		initActionBar();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a voice message is playing, the volume keys adjust the ring stream with UI and
		// sound feedback and the key event is consumed; otherwise default key handling applies.
		boolean isPlaying = VoicePlayClickListener.isPlaying;
		if(!isPlaying){
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Order matters here: loadMessages fills the conversation from the database before
	 * setupMessageList binds the list to it. loadRoomDetail comes last because its response writes
	 * into views bound above.
	 */
	public void initViews() {
		videoView = (IjkVideoView)findViewById(R.id.video_view);
		videoRoot = findViewById(R.id.fl_video_root);
		videoRoot.setOnClickListener(this);
		mediaController = (MediaController2) findViewById(R.id.mm_control);
		playButton = (ImageView)findViewById(R.id.iv_toplay);
		playHintLayout = findViewById(R.id.ll_toplay);
		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
		previewTime = (TextView) findViewById(R.id.tv_yugao_time);
		previewTag = (TextView) findViewById(R.id.tv_yugao_tag);
		previewDesc = (TextView) findViewById(R.id.tv_yugao_desc);
		playButton.setOnClickListener(this);
		likeAnimLayout = (PeriscopeLayout)findViewById(R.id.mPeriscopeLayout);
		likeCountView = (TextView) findViewById(R.id.tv_good_nums);
		likeCountView.setOnClickListener(this);
		voiceRecorder = (EaseVoiceRecorderView)findViewById(R.id.voice_recorder);
		inputMenu = (EaseChatInputMenu)findViewById(R.id.input_menu);
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

			@Override
			public void onSendClicked(Editable editable) {
				LogUtil.debug(getClass().getSimpleName(), editable
						.toString());
				String content = EmojiSpannableUtils
						.emojiSpansToText(editable);
				sendTextMessage(content);
				CommonUtils.hideKeyboard(ClassRoomChatActivity.this
						.getCurrentFocus());
				inputMenu.hideAllMenus();
			}

			@Override
			public boolean onPrimaryMenuTouch(View v, MotionEvent event) {
				// The recorder receives the touch only when storage permission is held; returning
				// false leaves the touch unconsumed.
				if (checkPermissions()) {
					return voiceRecorder.handleTouch(v, event,
							new EaseVoiceRecorderView.VoiceRecordListener() {
								@Override
								public void onRecordFinished(String filePath,
										int size) {
									sendVoiceMessage(filePath, size);
								}
							});
				} else {
					return false;
				}
			}

			@Override
			public void onTakePicClicked(View inputMenu) {
				takePhoto();
			}

			@Override
			public void onPickPicClicked(View inputMenu) {
				openAlbum();
			}
		});
		messageList = (EaseChatMessageList)findViewById(R.id.message_list);
		messageList.setShowUserNick(true);
		// The list owns its refresh layout; a pull-down calls onRefresh on this activity.
		refreshLayout = messageList.getSwipeRefreshLayout();
		refreshLayout.setColorSchemeResources(R.color.black_deep);

		loadMessages();
		setupMessageList();
		refreshLayout.setOnRefreshListener(this);
		loadRoomDetail(groupId);
	}

	/**
	 * Requests any missing storage and audio permissions together under request code 999. The
	 * return value reflects only the storage permission at call time. The request's outcome
	 * arrives later in onRequestPermissionsResult, so the touch that triggered the request is not
	 * handled.
	 */
	private boolean checkPermissions() {
		boolean storageGranted = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean audioGranted = ContextCompat
				.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		ArrayList<String> requestPermissions = new ArrayList<>();
		if (!storageGranted) {
			requestPermissions
					.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!audioGranted) {
			requestPermissions.add(Manifest.permission.RECORD_AUDIO);
		}
		if (requestPermissions.size() > 0) {
			ActivityCompat.requestPermissions(this,
					requestPermissions.toArray(new String[requestPermissions
							.size()]), 999);
		}
		return storageGranted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// grantResults is not read; both permissions are checked again and a tip is shown if
		// either is still missing.
		boolean storageGranted = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean audioGranted = ContextCompat
				.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		if (!storageGranted || !audioGranted) {
			CommonUtils
					.showErrorTip(this,
							"语音群聊需要获取存储权限,请在应用程序设置-权限中开启相关权限");
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void initActionBar() {
		rightMenuButton = findViewById(R.id.iv_right_menu);
		rightMenuButton.setOnClickListener(this);
		actionBar = findViewById(R.id.chat_actionbar);
		View leftButton = findViewById(R.id.tv_left);
		leftButton.setOnClickListener(this);
		roomLeftTime = (TextView) findViewById(R.id.tv_room_left_time);
		titleView = (TextView) findViewById(R.id.actionbar_title);
	}

	/**
	 * Builds the GET URL from the room id, the user id and a token computed from the user id. A
	 * JSON parse failure shows an error tip, and a response with a null res changes nothing.
	 */
	private void loadRoomDetail(String roomId) {
		String url = HttpUtils.buildUrl(AppConstants.ROOM_DETAIL_URL, roomId,
				currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));
		HttpUtils.getInstance().get(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				RoomDetailModel model = HttpUtils.parseJson(response, RoomDetailModel.class);
				if(model == null){
					CommonUtils.showErrorTip(ClassRoomChatActivity.this, R.string.info_json_error);
					return;
				}
				if(model.res != null){
					roomDetail = model.res;
					// The like count comes from the first teach_stat entry only. If good_total is
					// not numeric, the formatted text is still shown but likeCount falls back to
					// 0.
					if(!AppUtils.isCollectionEmpty(roomDetail.teach_stat)){
						String good_total = roomDetail.teach_stat.get(0).good_total;
						likeCountView.setText(CommonUtils.formatCount(good_total));
						try{
							likeCount = Integer.parseInt(good_total);
						}catch (Exception e){
							e.printStackTrace();
							likeCount = 0;
						}
					}
					if(!AppUtils.isCollectionEmpty(roomDetail.user_active)){
						String expire_day = roomDetail.user_active.get(0).expire_day;
						// An expire_day of "0" shows the about-to-expire label; any other value is
						// inserted as a day count, so "5" becomes "(剩余5天)".
						if("0".equals(expire_day)){
							roomLeftTime.setText("(即将到期)");
						}else {
							roomLeftTime.setText("(剩余" + expire_day + "天)");
						}
					}
					titleView.setText(roomDetail.name);
					// Live playback needs both a non-empty stream URL and a play_status of exactly
					// 1; anything else shows the preview card.
					if(!TextUtils.isEmpty(roomDetail.live_stream) && roomDetail.play_status == 1){
						startPlayback();
					}else{
						showPreview();
					}
				}
			}
		}).setTag(ClassRoomChatActivity.this.toString());
	}

	/**
	 * Without a prepare_info id, a fixed notice is shown at 14sp and the tag and description are
	 * hidden. Otherwise the name, alert and formatted start time are shown at 12sp.
	 * showOfflinePreview repeats this after stopping playback.
	 */
	private void showPreview() {
		progressBar.setVisibility(View.GONE);
		playHintLayout.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		previewTime.setVisibility(View.VISIBLE);
		if(roomDetail.prepare_info == null || TextUtils.isEmpty(roomDetail.prepare_info.id)){
			previewTag.setVisibility(View.GONE);
			previewDesc.setVisibility(View.GONE);
			previewTime.setText("老师近期无小组课直播安排！");
			previewTime.setTextSize(14);
		}else{
			previewDesc.setText(roomDetail.prepare_info.name);
			previewTag.setText(roomDetail.prepare_info.play_status_alert);
			previewTime.setText(formatDate(roomDetail.prepare_info.start_date));
			previewTime.setTextSize(12);
			previewTag.setVisibility(View.VISIBLE);
			previewDesc.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" into month-day-time with the Chinese month and day markers,
	 * dropping the year. Input that cannot be parsed, including null, is caught and returned
	 * unchanged.
	 */
	private String formatDate(String start_date) {
		try{
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(start_date);
			return new SimpleDateFormat("MM月dd日HH:mm:ss", Locale.CHINA).format(date);
		}catch (Exception e){
			e.printStackTrace();
			return start_date;
		}
	}

	/**
	 * May run again when a command message arrives, so the controller and player listeners are
	 * wired on every call and any current playback is stopped before a new URL is used. Off Wi-Fi
	 * the stream is not started; the play button is shown instead and leads to the confirmation in
	 * onClick.
	 */
	private void startPlayback() {
		previewDesc.setVisibility(View.GONE);
		previewTime.setVisibility(View.GONE);
		previewTag.setVisibility(View.GONE);
		mediaController.setVisibility(View.VISIBLE);
		mediaController.setMediaPlayer(videoView);
		mediaController.setEnabled(true);
		videoView.setOnInfoListener(this);
		// The zoom button lives inside the controller's layout; its id is not one of the cases in
		// onClick, so its taps fall into the default fullscreen branch.
		zoomButton = mediaController.findViewById(R.id.mediacontroller_play_zoom);
		zoomButton.setOnClickListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		if(videoView.isPlaying()){
			videoView.stopPlayback();
		}
		if(!AppUtils.isWifiConnected()){
			mediaController.hide();
			playHintLayout.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}else{
			playButton.setVisibility(View.GONE);
			videoView.setVideoURI(Uri.parse(roomDetail.live_stream));
			videoView.requestFocus();
			videoView.start();
		}

	}

	@Override
	public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			progressBar.setVisibility(View.GONE);
		} else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
			handler.sendEmptyMessage(WHAT_CONTINUE);
			progressBar.setVisibility(View.GONE);
			playHintLayout.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public void onCompletion(IMediaPlayer mediaPlayer) {
		// The end of the stream stops playback without restarting it.
		videoView.stopPlayback();
	}

	@Override
	public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}

	/**
	 * Opens the group conversation, creating it if absent, and marks it read. It then loads from
	 * the database only when memory holds fewer messages than the total and fewer than pageSize.
	 * For example, with 5 in memory, 100 stored and a pageSize of 20, it loads 15 messages older
	 * than messages.get(0). With none in memory, the start id stays null.
	 */
	protected void loadMessages(){
		conversation = EMClient.getInstance().chatManager()
				.getConversation(groupId,
						ChatTypeUtil.getConversationType(chatType), true);
		conversation.markAllMessagesAsRead();
		List<EMMessage> messages = conversation.getAllMessages();
		int msgCount = messages != null ? messages.size() : 0;
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (messages != null && messages.size() > 0) {
				msgId = messages.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, pageSize - msgCount);
		}
	}

	/**
	 * The touch listener on the list hides the keyboard and input menus but returns false, so
	 * scrolling still works. listReady is set last, once the list is bound.
	 */
	protected void setupMessageList() {
		messageList.setupConversation(groupId, chatType);
		setupItemListener();
		messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideKeyboard(ClassRoomChatActivity.this
						.getCurrentFocus());
				inputMenu.hideAllMenus();
				return false;
			}
		});
		listReady = true;
	}

	private void setupItemListener(){
		messageList.setItemClickListener(new EaseChatMessageList.MessageItemClickListener() {

			@Override
			public void onBubbleLongClick(final EMMessage message) {
				LogUtil.debug("onBubbleLongClick", "onBubbleLongClick");
				// Only text messages are copied; the body is trimmed and converted with
				// toEmojiSpannable before it goes to the clipboard.
				if(message.getType() == EMMessage.Type.TXT){
					EMTextMessageBody body = (EMTextMessageBody) message.getBody();
					clipboard.setText( EmojiSpannableUtils.toEmojiSpannable(body.getMessage().trim(), false));
					CommonUtils.showSnackbar(ClassRoomChatActivity.this, "已复制到剪切板", PromptType.SUCCESS);
				}

			}

			@Override
			public void onResendClick(final EMMessage message) {
				// The dialog is created lazily and shared with the mobile-data prompt in onClick,
				// so the type and all texts are set again on every use.
				if(dialog == null){
					dialog = new LoadingDialog(ClassRoomChatActivity.this);
				}
				dialog.setType(3);
				dialog.setCancelText("取消")
						.setConfirmText("确定")
						.setContent(null, "要重新发送这条消息吗？")
						.setConfirmListener(new LoadingDialog.OnDialogClickListener() {
							@Override
							public void onClick(LoadingDialog dialog, int id) {
								resendMessage(message);
								dialog.dismiss();
							}}
						).show();
			}

			@Override
			public void onAvatarClick(String userId) {

			}

			@Override
			public void onAvatarLongClick(String username) {
				// Routing: your own avatar opens TeacherCenterActivity when the role is "2", the
				// room's teacher opens TeacherCenterActivity, and everyone else opens
				// UserCenterActivity.
				if(username.equals(currentUser.user_id) && "2".equals(currentUser.role)){
					startActivity(new Intent(ClassRoomChatActivity.this,
							TeacherCenterActivity.class).putExtra("user_id", username));
				}else if(username.equals(roomDetail.teacher_id)){
					startActivity(new Intent(ClassRoomChatActivity.this,
							TeacherCenterActivity.class).putExtra("user_id", roomDetail.teacher_id));
				}else{
					startActivity(new Intent(ClassRoomChatActivity.this,
							UserCenterActivity.class).putExtra("user_id", username));
				}
			}

			@Override
			public boolean onBubbleClick(EMMessage message) {
				return false;
			}

		});
	}

	public void resendMessage(EMMessage message) {
		// The status is reset to CREATE before sendMessage is called on the same message object;
		// the refresh then redraws its bubble.
		message.setStatus(EMMessage.Status.CREATE);
		EMClient.getInstance().chatManager().sendMessage(message);
		messageList.refresh();
	}

	/**
	 * Request code 3 is handled in onActivityResult, with at most 9 picks and no camera entry; the
	 * chosen paths are read there from the shared SelectedItems store, not from the result Intent.
	 */
	private void openAlbum(){
		startActivityForResult(new Intent(this, AlbumActivity.class)
				.putExtra("maxNums", 9).putExtra("needCamera",false), 3);
	}

	/**
	 * The target file is named from the current millis under the SDK image path and kept in
	 * photoFile, because a capture with EXTRA_OUTPUT writes to that URI and returns no path;
	 * request code 2 reads it back.
	 */
	private void takePhoto(){
		if(FileUtils2.isExternalStorageMounted()){
			System.gc();
			photoFile = new File(PathUtil.getInstance().getImagePath(),
					System.currentTimeMillis()+".jpg");

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, 2);
		}else{
			CommonUtils.showErrorTip(this, "SD卡不存在，不能拍照");
		}
	}

	private void sendVoiceMessage(String filePath, int length) {
		EMMessage msg = EMMessage.createVoiceSendMessage(
				filePath, length, groupId);
		sendGroupMessage(msg);
	}

	private void sendTextMessage(String content){
		EMMessage message = EMMessage.createTxtSendMessage(content, groupId);
		sendGroupMessage(message);
	}

	/**
	 * Every outgoing text, voice and image message passes through here. Each is marked GroupChat
	 * and carries the sender's avatar and nickname as attributes. A null message is ignored, and
	 * the list scrolls only once it is ready.
	 */
	protected void sendGroupMessage(EMMessage message){
		if(message == null){
			return;
		}
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("avatar", currentUser.avatar);
		message.setAttribute("nickname", currentUser.nickname);
		EMClient.getInstance().chatManager().sendMessage(message);
		if(listReady){
			messageList.scrollToLast();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		groupId = intent.getStringExtra("groupId");
		isFromPush = intent.getBooleanExtra("isPush",false);
		isMute = SpUtils.getUserBoolean(groupId);
		loadRoomDetail(groupId);
		loadMessages();
		setupMessageList();
	}

	@Override
	public void onBackPressed() {
		SelectedItems.clearSelected();
		if (inputMenu.onBackPressed()) {
			if(zoomButton != null && zoomButton.isSelected()){
				exitFullscreen();
			}else{
				if(videoView != null){
					videoView.stopPlayback();
				}
				finish();
				overridePendingTransition(0, 0);
				if(isFromPush){
					startActivity(new Intent(this, MainActivity.class));
				}
			}
		}
	}

	/**
	 * Reverses the steps of the fullscreen branch: width returns to videoWidthNormal, height to
	 * 200dp, both window flags are cleared, and the orientation is locked to portrait.
	 */
	private void exitFullscreen(){
		handler.sendEmptyMessage(WHAT_CONTINUE);
		actionBar.setVisibility(View.VISIBLE);
		if(!mediaController.isShowing()){
			mediaController.show();
		}
		isFullscreen = false;
		zoomButton.setSelected(false);
		ViewGroup.LayoutParams lp = videoRoot.getLayoutParams();
		lp.width = videoWidthNormal;
		lp.height = AppUtils.dpToPx(200);
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attr);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		videoRoot.setLayoutParams(lp);
		// Posted so it runs after the queued layout change, when the menu button is shown again
		// and the list is moved to the bottom.
		handler.post(new Runnable() {
			@Override
			public void run() {
				rightMenuButton.setVisibility(View.VISIBLE);
				messageList.getListView().setSelection( messageList.getListView().getBottom());
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Code 2 sends the captured photo and code 3 sends each
		// selected path; files that do not exist are skipped silently.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					if (photoFile != null && photoFile.exists()) {
						sendImageMessage(photoFile.getAbsolutePath());
					}
					break;
				case 3:
					if(SelectedItems.getSelectedCount() == 0){
						return;
					}
					for(String path : SelectedItems.getSelected()){
						File file = new File(path);
						if(file.exists()){
							sendImageMessage(file.getAbsolutePath());
						}
					}
					break;
			}
		}
	}

	private void sendImageMessage(String path) {
		// The true flag asks the SDK to send the original image rather than a compressed one.
		EMMessage message = EMMessage.createImageSendMessage(path, true, groupId);
		sendGroupMessage(message);
	}


	@Override
	public void onResume() {
		super.onResume();
		if(listReady){
			messageList.refresh();
		}
		// Registered here and removed in onStop, so incoming messages reach this activity only
		// while it is resumed or paused.
		EMClient.getInstance().chatManager().addMessageListener(this);
		if(videoView != null){
			videoView.requestFocus();
			videoView.resume();
			// Showing the overlays on resume also schedules the 3-second hide.
			handler.sendEmptyMessage(WHAT_SHOW);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		// Group and chat-room messages are matched by recipient, single chats by sender; only
		// messages for the open group scroll the list.
		for(EMMessage message : messages){
			String username = null;
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat
					|| message.getChatType() == EMMessage.ChatType.ChatRoom) {
				username = message.getTo();
			} else {
				// 单聊消息
				username = message.getFrom();
			}

			// 如果是当前会话的消息，刷新聊天页面
			if (username.equals(groupId)) {
				messageList.scrollToLast();
			}
		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
		for(EMMessage message : messages){
			// Each command is acked, and its action string is handled on the UI thread because
			// handling it changes views.
			message.setAcked(true);
			final String cmd = ((EMCmdMessageBody) message.getBody()).action();
			LogUtil.debug("onCmdMessageReceived", cmd);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleCmdAction(cmd);
				}
			});
		}
	}

	/**
	 * Ignored until roomDetail has loaded. An action starting with "1" has the form 1#<stream
	 * url>; the text after the first '#' becomes the stream and playback restarts. An action
	 * starting with "2" clears the stream and shows the offline card. An action without a '#' part
	 * throws, and the error is caught and logged.
	 */
	private void handleCmdAction(String action){
		if(roomDetail != null){
			try{
				if(action.startsWith("1")){
					String[] modeAndUrl = action.split("#");
					roomDetail.live_stream = modeAndUrl[1];
					startPlayback();
				}else if (action.startsWith("2")){
					roomDetail.live_stream = null;
					if(videoView != null && videoView.isPlaying()){
						videoView.stopPlayback();
					}
					showOfflinePreview();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops any playback first, then lays out the same preview card as showPreview.
	 */
	private void showOfflinePreview(){
		if(videoView.isPlaying()){
			videoView.stopPlayback();
		}
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		playHintLayout.setVisibility(View.VISIBLE);
		previewTime.setVisibility(View.VISIBLE);
		if(roomDetail.prepare_info == null || TextUtils.isEmpty(roomDetail.prepare_info.id)){
			previewTag.setVisibility(View.GONE);
			previewDesc.setVisibility(View.GONE);
			previewTime.setText("老师近期无小组课直播安排！");
			previewTime.setTextSize(14);
		}else{
			previewDesc.setText(roomDetail.prepare_info.name);
			previewTag.setText(roomDetail.prepare_info.play_status_alert);
			previewTime.setText(formatDate(roomDetail.prepare_info.start_date));
			previewTime.setTextSize(12);
			previewTag.setVisibility(View.VISIBLE);
			previewDesc.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> messages) {
		// Read acks, delivery acks and message changes all just redraw the list once it is ready.
		if(listReady){
			messageList.refresh();
		}
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		if(listReady){
			messageList.refresh();
		}
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
		if(listReady){
			messageList.refresh();
		}
	}

	@Override
	public void onRefresh() {
		if (messageList.getListView().getFirstVisiblePosition() == 0
				&& hasMoreHistory) {
			List<EMMessage> messages;
			try{
				messages = conversation
						.loadMoreMsgFromDB(messageList.getMessage(0).getMsgId()
								, pageSize);
			}catch (Exception e){
				e.printStackTrace();
				refreshLayout.setRefreshing(false);
				return;
			}
			if(messages.size() > 0){
				messageList.selectMessage(messages.size()-1);
				if(messages.size() != pageSize){
					hasMoreHistory = false;
				}
			}else{
				hasMoreHistory = false;
			}
		} else {
			CommonUtils.showSnackbar(this, "没有更多消息了", PromptType.WARNING);
		}
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()){
			case R.id.fl_video_root:
				if(actionBar.getVisibility() == View.VISIBLE){
					handler.removeMessages(WHAT_HIDE);
					handler.sendEmptyMessage(WHAT_HIDE);
				}else{
					handler.sendEmptyMessage(WHAT_SHOW);
				}
				break;
			case R.id.iv_toplay:
				if(roomDetail == null || TextUtils.isEmpty(roomDetail.live_stream)){
					loadRoomDetail(groupId);
					return;
				}
				if(!AppUtils.isWifiConnected()){
					if(dialog == null){
						dialog = new LoadingDialog(this, 3);
					}
					dialog.setContent("提示", "你当前处在移动网络下，播放可能会消耗流量");
					dialog.setConfirmText("继续看").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
						@Override
						public void onClick(LoadingDialog dialog, int id) {
							dialog.dismiss();
							// Confirming hides the tapped play button and starts the stream
							// directly, bypassing startPlayback.
							view.setVisibility(View.GONE);
							if(videoView != null){
								videoView.setVideoURI(Uri.parse(roomDetail.live_stream));
								videoView.requestFocus();
								videoView.start();
							}
						}
					}).setCancelable(true)
					.setCancelText("不看了").show();
				}
				break;
			case R.id.tv_left:
				onBackPressed();
				break;
			case R.id.iv_right_menu:
				if(moreMenu == null){
					moreMenu = new IconMenuPopup(this);
					moreMenu.addItem(new IconMenuPopup.Item(this, "小组成员",
							R.drawable.ic_room_numbers));
					moreMenu.addItem(new IconMenuPopup.Item(this, "消息设置",
							R.drawable.ic_msg_setting));
					moreMenu.setOnItemSelectListener(this);
				}
				// The popup is built once and shown offset 85dp left and 15dp up from the menu
				// button.
				moreMenu.showAsDropDown(view,
						-AppUtils.dpToPx(85), -AppUtils.dpToPx(15));
				break;
			case R.id.tv_good_nums:
				likeTeacher(view);
				break;
			default:
				// Entering fullscreen hides the right menu and marks the zoom button selected,
				// which onBackPressed checks. The video root then fills its parent, the window
				// goes fullscreen without layout limits, and the orientation follows the landscape
				// sensor.
				if(!isFullscreen){
					rightMenuButton.setVisibility(View.GONE);
					view.setSelected(true);
					isFullscreen = true;
					CommonUtils.hideKeyboard(getCurrentFocus());
					ViewGroup.LayoutParams lp = videoRoot.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					videoRoot.setLayoutParams(lp);

					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(attrs);
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}else{
					exitFullscreen();
				}
		}
	}

	/**
	 * The floating-heart animation plays before the request whatever the outcome, and its failures
	 * are swallowed. Without roomDetail no request is sent. Any state other than "0" counts as
	 * success and adds one to the local count, so 41 becomes 42.
	 */
	private void likeTeacher(View view) {
		try {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			AppUtils.animateLikes(likeAnimLayout, location, AppUtils.dpToPx(50));
		}catch (Exception e){
			e.printStackTrace();
		}
		if(roomDetail == null){
			return;
		}
		Map<String, String> map = new ArrayMap<>();
		map.put("uid", currentUser.user_id);
		map.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
		map.put("tid", roomDetail.teacher_id);
		map.put("gnum", "1");
		HttpUtils.getInstance().post(AppConstants.TEACHER_LIKE_URL, map, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				StrRspModel model = HttpUtils.parseJson(response,StrRspModel.class);
				//点赞
				if(model != null && !"0".equals(model.state)){
					likeCountView.setText(CommonUtils.formatCount(++likeCount));
				}else{
					CommonUtils.showErrorTip(ClassRoomChatActivity.this, "点赞失败！");
				}
			}
		}).setTag(ClassRoomChatActivity.this.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(videoView != null){
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending auto-hide so it does not fire while paused; onResume sends WHAT_SHOW
		// again.
		handler.removeMessages(WHAT_HIDE);
		try {
			if(videoView != null){
				videoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(IconMenuPopup.Item item, int position) {
		switch (position) {
			case 0:
				if(roomDetail == null){
					break;
				}
				startActivity(new Intent(this, ClassMembersActivity.class)
						.putExtra("teacher_id", roomDetail.teacher_id));
				break;
			default:
				if(muteMenu == null) {
					muteMenu = new ActionSheetDialog(this);
					muteMenu.setOnItemClickListener(this);
				}
				muteMenu.clearItems();
				if(isMute){
					muteMenu.addBlueItem("关闭免打扰");
				}else{
					muteMenu.addBlueItem("开启免打扰");
				}
				muteMenu.build().show();
				break;
		}
	}

	@Override
	public void onItemClick(int position, int tag, String content) {
		isMute = !isMute;
		SpUtils.setUserBoolean(groupId, isMute);
	}
}
