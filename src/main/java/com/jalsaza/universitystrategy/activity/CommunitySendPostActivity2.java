/*
 * Runs a screen for composing a community post made of text, an optional leading "#topic#" tag,
 * and up to nine images kept in SelectedItems' shared pending list. Submitting strips the tag and
 * turns emoji spans into text. If images are pending, it uploads them through OssManager first,
 * then sends the form fields through HttpUtils. A successful reply clears the shared selections
 * and closes the screen after one second. The picker results (request 120) refill the pending list
 * that PicAdapter reads directly, and topic results (request 100) insert or replace the tag at the
 * start of the input.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySendModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.BuildPostInputView;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunitySendPostActivity2 extends BaseLoadActivity implements
    View.OnClickListener, BuildPostInputView.InputClickListener, FloatKeyboardMonitor.KeyBoardStateListener,
    LoadingDialog.OnDialogListener {
	
	private EditText contentInput;
	private UserInfoModelNew userInfo;
	private GridView picGrid;
	/**
	 * topicName is the text of the tag at the start of the input. topicId is sent as subject_id
	 * and is set to null when the tag is deleted with backspace.
	 */
	private String topicName,topicId;
	private BuildPostInputView inputView;
	private PicAdapter picAdapter;
	/**
	 * Read from the intent, defaulting to 0, and sent as "type". A value of 4 hides the subject
	 * icon and makes at least one image required.
	 */
	private int type;
  /**
   * Created on first use by showDeleteDialog and then reused for every image delete.
   */
  private LoadingDialog deleteDialog;
	
	@Override
	protected void initData() {
		setActionBarEnabled(false);
		userInfo = SpUtils.getUserInfo();
		topicName = getIntent().getStringExtra("topicName");
		topicId = getIntent().getStringExtra("topicId");
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_community_send2;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setLeftImgBack(this);
		actionBars.setTitle("发帖");
		TextView rightButton = actionBars.getRightButton();
		rightButton.setText("提交");
		// The right button submits the post through onClick. It is disabled during a submit and
		// re-enabled on each failure or response path.
		rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
		
		picGrid = (GridView) findViewById(R.id.gvSelectedPic);
		FloatKeyboardMonitor keyboardMonitor=(FloatKeyboardMonitor) findViewById(R.id.keyboard_listener);
		keyboardMonitor.setOnKeyBoardStateChangeListener(CommunitySendPostActivity2.this);
		contentInput = (EditText) findViewById(R.id.et_post_content);
		inputView = (BuildPostInputView) findViewById(R.id.build_post_input);
		inputView.setEditView(contentInput);
		inputView.setSubjectShow(type != 4);
		inputView.setOnInputClickListener(this);
		
		// Adds the entries already in the selected list to the pending list, which is the list the
		// grid adapter shows.
		SelectedItems.getPending().addAll(SelectedItems.getSelected());
		picAdapter = new PicAdapter(CommunitySendPostActivity2.this);
		picGrid.setAdapter(picAdapter);
		
		bindEditListeners();
	}
	
	private void bindEditListeners() {
		// A topic passed in the intent is prefilled as "#name#" with the cursor placed after it.
		if (!TextUtils.isEmpty(topicName)) {
			contentInput.setText("#" + topicName + "#");
			contentInput.setSelection(contentInput.getText().length());
		}
		contentInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.showKeyboard(v);
				if(inputView.isEmotionPanelShown()) {
					inputView.hideEmotionPanel();
				}
				// Returning false lets the EditText still handle the touch, for example cursor
				// placement, after the keyboard is shown.
				return false;
			}
		});
		
		contentInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// deleting right behind the leading "#topic#" removes the whole topic tag
				if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					int selection = contentInput.getSelectionStart();
					String text = contentInput.getText().toString();
					String subjectStr = "#"+topicName+"#";
					
					// The tag is removed only when the cursor sits exactly at its end. For
					// example, with topicName "math", text "#math#hello" and cursor 6, the text
					// becomes "hello" and topicId is cleared.
					if (text.startsWith(subjectStr) && selection == subjectStr.length()) {
						Editable editable = contentInput.getText();
						topicId = null;
						contentInput.setText(editable.subSequence(selection, editable.length()));
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.right_button:
			if (!AppUtils.isNetworkConnected()) {
				CommonUtils.showErrorTip(CommunitySendPostActivity2.this, "网络异常，请检查网络状态！");
				break;
			}
			
			Editable textContent = contentInput.getText();
			// The leading tag is left out of the content, since the topic travels separately as
			// subject_id. For example, "#math#hi" with topicName "math" gives "hi".
			String check = "#"+topicName+"#";
			final String postContent = EmojiSpannableUtils.emojiSpansToText(textContent.toString().startsWith(check)
					? 
					textContent.subSequence(check.length(), textContent.length())
					:
					textContent);
			
			// Content that is empty or only whitespace is rejected before any upload starts.
			if (TextUtils.isEmpty(postContent) || TextUtils.isEmpty(postContent.trim())) {
				CommonUtils.showErrorTip(CommunitySendPostActivity2.this, "帖子内容不能为空");
				break;
			}

			// Disabling the button blocks a second tap from sending a duplicate post while the
			// request is in flight.
			v.setEnabled(false);
			CommonUtils.hideKeyboard(contentInput);
			// When images are pending, they must be uploaded before posting, because the post
			// carries their uploaded URLs rather than local paths.
			if (SelectedItems.getPendingCount()>0) {
				setLoading(true);
				uploadImagesThenPost(postContent);
			} else {
				// For type 4 a post without images is refused, and the button is re-enabled so the
				// user can retry.
				if (type == 4) {
					CommonUtils.showErrorTip(CommunitySendPostActivity2.this, "亲呀，你无照！补上吧~有照有人撩，无照不上路~");
					v.setEnabled(true);
					break;
				}
				setLoading(true);
				submitPost(null, postContent);
			}
			break;
		}
	}

	private void uploadImagesThenPost(final String postContent) {
		ArrayList<String> imageList = SelectedItems.getPending();
		// Uploads the whole pending list starting at index 0. The callback receives the URLs that
		// were uploaded.
		OssManager.getInstance().uploadImages(imageList, 0, new OssManager.UploadListCallback() {
			@Override
			public void onUploadFinished(ArrayList<String> uploadedPicList) {
				// An empty result counts as failure. Any non-empty result is posted even if it
				// holds fewer URLs than were pending.
				if (uploadedPicList.size() > 0) {
					submitPost(join(uploadedPicList), postContent);
				} else {
					actionBars.getRightButton().setEnabled(true);
					setLoading(false);
					// The error tip is skipped when the activity is already finishing.
					if (!isFinishing()) {
						CommonUtils.showErrorTip(CommunitySendPostActivity2.this, "图片上传失败！");
					}
				}
			}
		});
	}

	private void submitPost(String picUrls, final String postContent) {
		// When offline, no request is sent.
		if (!AppUtils.isNetworkConnected()) {
			return;
		}
		
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("uid", userInfo.user_id);
		// The token is derived from the user id by AppUtils.
		maps.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
		maps.put("content", postContent);
		// subject_id is added only while a topic is chosen and has not been removed with
		// backspace.
		if (topicId!=null) {
			maps.put("subject_id", topicId);
		}
		maps.put("type", Integer.toString(type));
		if (picUrls != null) {
			maps.put("img", picUrls);
		}
		
		HttpUtils.getInstance().post(AppConstants.COMMUNITY_SEND_POST, maps, true,new ResponseListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both callbacks restore the button and hide loading before doing anything else.
				actionBars.getRightButton().setEnabled(true);
				setLoading(false);
			}
			
			@Override
			public void onResponse(String response) {
				actionBars.getRightButton().setEnabled(true);
				setLoading(false);
				handleResponse(response);
			}
		}).setTag(toString());		
	}

	private void handleResponse(String response) {
		CommunitySendModel item = HttpUtils.fromJson(response, CommunitySendModel.class);
		if (item == null) {
			CommonUtils.showErrorTip(CommunitySendPostActivity2.this, R.string.info_json_error);
			return;
		}
		// Success needs errcode "0" and a state other than "0". Within that, only the exact res
		// text "添加成功" clears the selections and closes the screen. Any other res shows nothing.
		if ("0".equals(item.errcode) && !"0".equals(item.state)) {
			if (item.res != null && item.res.equals("添加成功")) {
				SelectedItems.clearPending();
				SelectedItems.clearSelected();
				// A task-progress notice replaces the success snackbar when the first ext_1 entry
				// has show_task "1".
				if(!AppUtils.isCollectionEmpty(item.ext_1) && item.ext_1.get(0) != null && "1".equals(item.ext_1.get(0).show_task)  ){
					CommonUtils.showTaskFinishNotice(CommunitySendPostActivity2.this, 1, -1,item.ext_1.get(0).task_process);
				}else {
					CommonUtils.showSnackbar(CommunitySendPostActivity2.this, "添加成功", PromptType.SUCCESS);
				}
				// The one-second delay keeps the prompt visible before finish runs.
				new BaseActivity.ActivityHandler(CommunitySendPostActivity2.this).postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}	
		} else {
			CommonUtils.showErrorTip(CommunitySendPostActivity2.this, item.errmsg);
		}
	}

	// joins the uploaded image urls with '#'
	private String join(List<String> picList) {
		// It is only called with a non-empty list, because of the size check in
		// uploadImagesThenPost. For example, ["a","b"] builds "a#b#" and the last character is cut
		// to give "a#b".
		StringBuilder sb = new StringBuilder();
		for (String picUrl : picList) {
			sb.append(picUrl).append("#");
		}
		return sb.substring(0, sb.length()-1);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the emotion panel. Only a second press deletes the temp directory and
		// leaves.
		if (inputView!=null&&inputView.isEmotionPanelShown()) {
			inputView.hideEmotionPanel();
		} else {
			FileUtils2.deleteFile(new File(FileUtils2.getTempPath()));
			super.onBackPressed();
		}
	}

	@Override
	public void onIconClick(BuildPostInputView.IconType action) {
		// 点击发送照片
		if (action == BuildPostInputView.IconType.PicIcon) {

			// maxNums 9 matches the nine-image cap that PicAdapter's cell count uses.
			startActivityForResult(new Intent(CommunitySendPostActivity2.this,
					CommunityBaoZhaoActivity.class).putExtra("maxNums", 9), 120);
			MobclickAgent.onEvent(getApplicationContext(),"insert_pic");

		}
		// 点击选取专题
		else if (action == BuildPostInputView.IconType.SubjectIcon) {
			MobclickAgent.onEvent(getApplicationContext(),"insert_topic");
			startActivityForResult(new Intent(CommunitySendPostActivity2.this,
					CommunitySelectTopicActivity.class), 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is handled whatever the resultCode is, as long as data is present.
		switch (requestCode) {
		case 100:
			if (data != null) {
				String subjectTitle = data.getStringExtra("subjectTitle");
				topicId =data.getStringExtra("subjectId");
				// With no earlier tag, the new tag is put in front of the existing text, keeping
				// its spans.
				if (TextUtils.isEmpty(topicName)) {
					//第一次选中
					Editable spannable = contentInput.getText();
          SpannableStringBuilder message = new SpannableStringBuilder();
					message.append("#").append(subjectTitle).append("#");
					message.append(spannable);
					contentInput.setText(message);
				} else {
					//再次选中
					String text = contentInput.getText().toString();
					String subjectStr = "#"+topicName+"#";
					if (text.startsWith(subjectStr)) {
						Editable spannable = contentInput.getText();
						// The old tag is swapped in place. For example, with topicName "math" and
						// new title "art", "#math#hi" becomes "#art#hi". If the user has already
						// edited the old tag away, the new one is put in front instead.
						spannable.replace(0, subjectStr.length(), "#"+subjectTitle+"#");
						contentInput.setText(spannable);
					} else {
						Editable spannable = contentInput.getText();
						SpannableStringBuilder message = new SpannableStringBuilder();
						message.append("#").append(subjectTitle).append("#");
						message.append(spannable);
						contentInput.setText(message);
					}
				}
				// Updating topicName keeps the backspace check and the submit stripping matched to
				// the tag that is now shown.
				topicName = subjectTitle;
				contentInput.setSelection(contentInput.getText().toString().length());
			}
			break;
		case 120:
			if (resultCode == RESULT_OK) {
				// The picker's selection replaces the pending list entirely. The selected list is
				// then emptied so it does not carry over.
				SelectedItems.clearPending();
				SelectedItems.addPending(SelectedItems.getSelected());
				if (picAdapter != null) {
					picAdapter.notifyDataSetChanged();
				}
				SelectedItems.clearSelected();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStateChanged(int state) {
		// State 0 always shows the grid. Any other state hides the grid only while images are
		// pending.
		if (state == 0) {
			if (picGrid.getVisibility() != View.VISIBLE) {
				picGrid.setVisibility(View.VISIBLE);
			}
		} else if (SelectedItems.getPendingCount() == 0) {
			picGrid.setVisibility(View.VISIBLE);
		} else {
			picGrid.setVisibility(View.GONE);
		}

	}
	
	static class PicAdapter extends BaseAdapter implements View.OnClickListener{
		private CommunitySendPostActivity2 activity;
		private int itemSize;
		PicAdapter(CommunitySendPostActivity2 activity) {
			this.activity = activity;
			// Four square cells fill the screen width minus 15dp. For example, 1080px width with
			// 15dp equal to 45px gives (1080-45)/4 = 258 in integer division.
			itemSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(15f)) / 4;
		}

		@Override
		public int getCount() {
			int size = SelectedItems.getPendingCount();
			// One extra cell is added for the add button until nine images are pending. For
			// example, 3 pending gives 4 cells and 9 pending gives 9.
			return size != 9 ? size + 1 : 9;
		}

		@Override
		public Object getItem(int position) {
			return getPath(position);
		}
		
		public String getPath(int position) {
			return SelectedItems.getPending().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_pic_preview, parent, false);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                		itemSize, itemSize);
				convertView.setLayoutParams(lp);
            }

			View delete = convertView.findViewById(R.id.iv_baozhao_delete);
			ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_baozhao_bg);
			int size = SelectedItems.getPendingCount();
			// The last cell is the add button when fewer than nine images are pending, so it gets
			// the add icon and no delete badge.
			if (size < 9 && position == size) {
				Glide.with(activity)
				.load(Integer.valueOf(R.drawable.icon_community_addmore))
				.asBitmap()
				.into(new BitmapImageViewTarget(ivPic));
				delete.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.VISIBLE);
				String path = SelectedItems.getPending().get(position);
				// The path is stored in the delete view's tag so onClick knows which image to
				// remove.
				delete.setTag(path);
				delete.setOnClickListener(this);
				Glide.with(activity)
				.load(path)
				.crossFade()
				.centerCrop()
				.placeholder(R.drawable.empty_photo)
				.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(ivPic));
			}
			
			// Tapping any image cell, not only the add cell, reopens the picker.
			ivPic.setOnClickListener(this);
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The image view opens the picker with request 120. Any other view, which is the
			// delete badge, asks for confirmation using its tagged path.
			switch (v.getId()) {
			case R.id.iv_baozhao_bg:
				CommonUtils.hideKeyboard(activity.getCurrentFocus());
				activity.startActivityForResult(new Intent(activity,
						CommunityBaoZhaoActivity.class).putExtra("maxNums", 9), 120);
				break;
			default:
				String path = (String) v.getTag();
        activity.showDeleteDialog(path);
				break;
			}
			
		}
		
	}
	
	@Override
	public void onDialogAction(int action, String path) {
		// Only action 1 removes the image, after which the grid is refreshed to match the shorter
		// pending list.
		if (action == 1) {
			SelectedItems.removePending(path);
			picAdapter.notifyDataSetChanged();
		}
		
	}

  private void showDeleteDialog(String path){
    if (deleteDialog == null) {
      deleteDialog = new LoadingDialog(CommunitySendPostActivity2.this);
      deleteDialog.setOnDialogListener(CommunitySendPostActivity2.this);
    }
    // The shared dialog is pointed at the current path each time before it is shown.
    deleteDialog.setImagePath(path);
    deleteDialog.show();
  }
	
	@Override
	public void finish() {
		super.finish();
		// The shared pending and selected lists are cleared whenever this activity finishes, both
		// after a successful post and when leaving with back.
		SelectedItems.clearPending();
		SelectedItems.clearSelected();
	}
}
