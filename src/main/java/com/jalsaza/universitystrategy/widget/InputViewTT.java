/*
 * Runs an input bar made of a text field and panels that swap in below it: an emoji pager, a
 * reward picker, a menu and a strip of picture previews. Buttons call switchShowType, which posts
 * a message to InputHandler; the handler calls applyShowType to set which panel is visible and to
 * give the root view a collapsed or expanded height. Panels that replace the keyboard are posted
 * after a delay so the keyboard can close first. showType records the current panel and is read by
 * the toggle buttons, restoreShowState and updateHeights. selectedPics drives both the preview
 * strip and the computed heights, and user actions go out through the single OnTextChangeListener.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.EmojiResources;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputViewTT extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private Context context;

	private View rootView;

	private ViewPager emotionPager;
	private LinearLayout emotionContent;

	private TextView sendButton;
	private EditText contentEdit;

	private LinearLayout pointContainer;
	private LinearLayout pointRoot;

	private ImageView selectPicButton;

	private LinearLayout previewPicContainer;// preView Content
	private LinearLayout previewPicRoot;
	private HorizontalScrollView previewScroll;
	private ImageView emotionButton;

	private OnTextChangeListener listener;

	private LinearLayout rewardContent;

	private ImageView rewardButton;

	/**
	 * Three reward prefixes loaded in init; indexes 0, 1 and 2 match reward buttons 1, 2 and 3,
	 * and text that starts with any of them is treated as carrying a reward prefix by the key
	 * listener, insertReward and removeRewardPrefix.
	 */
	private String[] rewardTexts;

	/**
	 * Stays -1 until setRedDotShowState is called; only the value 1 shows the red dots and lets
	 * the reward button clear them.
	 */
	private int redDotState;

	private ImageView redDotAddMore, redDotReward;

	/**
	 * Current panel as one of the SHOW_Q_INPUT_* values, starting at SHOW_Q_INPUT_NOTHING (-1).
	 * NOTHING, NORMAL and KEYBOARD are written by switchShowType at once; EMOTION, REWARD and
	 * REWARD_MENU are written only when the handler applies them through the matching
	 * setXxxVisible(true).
	 */
	private int showType = -1;

	private ImageView menuButton;

	private LinearLayout inputMenuContent;

	private InputHandler handler;

	private TextView reward1Text, reward10Text, reward50Text;

	/**
	 * Pixel heights from computeHeight, refreshed by updateHeights whenever the picture selection
	 * is redrawn.
	 */
	private int collapsedHeight = 0, expandedHeight = 0;

	/**
	 * Pictures last passed to setPreviewPictures; whether it is empty decides the computed heights
	 * and whether the preview strip is shown.
	 */
	private List<String> selectedPics;

	private RelativeLayout addPicLayout;
	private ImageView addPicButton;

	/**
	 * Used as the width of the root layout params, and stays 0 until setScreenWidth is called, so
	 * it should be set before any show type is applied.
	 */
	private int screenWidth = 0;

	private LinearLayout communityRewardLayout;

	public InputViewTT(Context context) {
		super(context);
		init(context);
	}

	public InputViewTT(Context context, AttributeSet atts) {
		super(context, atts);
		init(context);
	}

	/**
	 * rewardTexts must be filled before the key listener can run. updateHeights runs before
	 * findViews, so rootView is still null and setInputRootHei skips it, while the 101/102 message
	 * it posts is handled later on the handler's looper, after findViews has set previewScroll.
	 */
	private void init(Context context) {
		this.context = context;
		handler = new InputHandler(this);
		redDotState = -1;
		selectedPics = new ArrayList<String>();
		rewardTexts = new String[] {
				getResources().getString(R.string.string_inputview_reward_1),
				getResources().getString(R.string.string_inputview_reward_10),
				getResources().getString(R.string.string_inputview_reward_50) };
		LayoutInflater.from(context).inflate(R.layout.view_inputview_tt, this);
		updateHeights();
		findViews();
		setListeners();
	}

	/**
	 * Heights in dp before conversion: expanded is 270, plus 50 when pictures are selected (320);
	 * collapsed is 50, or 100 with pictures, leaving room for the text row and the preview strip.
	 */
	private int computeHeight(boolean expanded) {
		int keyHei = 270;
		int preViewPicHei = 50;
		int rootViewHei = AppUtils.dpToPx(keyHei);
		if (expanded) {
			if (selectedPics != null && selectedPics.size() > 0) {
				rootViewHei += AppUtils.dpToPx(preViewPicHei);
			}
		} else {
			if (selectedPics != null && selectedPics.size() > 0) {
				rootViewHei = AppUtils.dpToPx(preViewPicHei)
						+ AppUtils.dpToPx(preViewPicHei);
			} else {
				rootViewHei = AppUtils.dpToPx(preViewPicHei);
			}
		}

		return rootViewHei;
	}

	/**
	 * Only state 1 is handled: both dots show when the stored red-dot value is above 0 and are
	 * made invisible otherwise; any other state is recorded but changes no view.
	 */
	public void setRedDotShowState(int stata) {
		this.redDotState = stata;
		switch (redDotState) {
		case 1:
			int redDotStata = SpUtils.getRedDot(1, 1);
			redDotAddMore.setVisibility(redDotStata > 0 ? VISIBLE : INVISIBLE);
			redDotReward.setVisibility(redDotStata > 0 ? VISIBLE : INVISIBLE);
			break;

		}
	}

	/**
	 * Reached from InputHandler messages 101 and 102, which updateHeights posts depending on
	 * whether pictures are selected.
	 */
	public void setPrePicState(boolean show) {
		if (show) {
			if (previewScroll != null) {
				previewScroll.setVisibility(VISIBLE);
			}
		} else {
			if (previewScroll != null) {
				previewScroll.setVisibility(GONE);
			}
		}
	}

	private void setListeners() {
		emotionButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		sendButton.setOnClickListener(this);
		selectPicButton.setOnClickListener(this);
		emotionPager.setOnPageChangeListener(this);

		addPicButton.setOnClickListener(this);
		addPicLayout.setOnClickListener(this);

		rewardButton.setOnClickListener(this);
		reward1Text.setOnClickListener(this);
		reward10Text.setOnClickListener(this);
		reward50Text.setOnClickListener(this);

		// Makes backspace remove a reward prefix as one unit instead of one character at a time.
		contentEdit.setOnKeyListener(new android.view.View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int key, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Only the key-down half of a delete is handled, so one press acts once.
					if (key == KeyEvent.KEYCODE_DEL) {
						String text = contentEdit.getText().toString();
						if (text.startsWith(rewardTexts[0])
								|| text.startsWith(rewardTexts[1])
								|| text.startsWith(rewardTexts[2])) {
							int currenPosition = contentEdit
									.getSelectionStart();
							if (text.startsWith(rewardTexts[0])) {
								// With the cursor right after the prefix, the whole prefix is
								// removed and the key is consumed; with the cursor anywhere else
								// false is returned and the field deletes a single character as
								// usual.
								if (currenPosition == rewardTexts[0].length()) {
									boolean deleteDone = removeRewardPrefix();
									if (deleteDone) {
										return true;
									}
								} else {
									return false;
								}
							} else if (text.startsWith(rewardTexts[1])) {
								if (currenPosition == rewardTexts[1].length()) {
									boolean deleteDone = removeRewardPrefix();
									if (deleteDone) {
										return true;
									}
								} else {
									return false;
								}
							} else if (text.startsWith(rewardTexts[2])) {
								if (currenPosition == rewardTexts[2].length()) {
									boolean deleteDone = removeRewardPrefix();
									if (deleteDone) {
										return true;
									}
								} else {
									return false;
								}
							} else {
								return false;
							}
						} else {
							// Text without a prefix only regains focus and falls through to false,
							// leaving the delete to the field.
							contentEdit.requestFocus();
						}
					}
					break;
				}

				return false;
			}
		});
	}

	/**
	 * initEmotionPages needs emotionPager and pointContainer, so it must stay after they are
	 * looked up.
	 */
	private void findViews() {
		menuLayout = (RelativeLayout) findViewById(R.id.llInputviewMenu);
		redDotAddMore = (ImageView) findViewById(R.id.ivAddMoreReddot);
		redDotReward = (ImageView) findViewById(R.id.ivReddotReward);

		rootView = findViewById(R.id.inputRoot);

		emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
		emotionContent = (LinearLayout) findViewById(R.id.llEmotionContent);

		emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
		contentEdit = (EditText) findViewById(R.id.etCoummunityContent);
		sendButton = (TextView) findViewById(R.id.iputviewSend);

		pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
		pointRoot = (LinearLayout) findViewById(R.id.llPointRoot);

		selectPicButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);

		previewPicContainer = (LinearLayout) findViewById(R.id.inputPreviewPic);
		previewPicRoot = (LinearLayout) findViewById(R.id.inputPreviewPicRoot);

		addPicButton = (ImageView) findViewById(R.id.ivAddPic);
		addPicLayout = (RelativeLayout) findViewById(R.id.rlAddPic);

		previewScroll = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);

		menuButton = (ImageView) findViewById(R.id.inputviewMenu);
		rewardContent = (LinearLayout) findViewById(R.id.llRewardContent);

		inputMenuContent = (LinearLayout) findViewById(R.id.llInputMenuContent);

		rewardButton = (ImageView) findViewById(R.id.ivCommunityReward);

		reward1Text = (TextView) findViewById(R.id.tvReward1);
		reward10Text = (TextView) findViewById(R.id.tvReward10);
		reward50Text = (TextView) findViewById(R.id.tvReward50);

		communityRewardLayout=(LinearLayout)findViewById(R.id.llCommunityReward);

		initEmotionPages();
	}

	public void setScreenWidth(int width) {
		this.screenWidth = width;
	}
	
	public  void hideReward(){
		if(communityRewardLayout!=null){
			communityRewardLayout.setVisibility(GONE);
		}
	}
	
	public void hideMenu(){
		if(menuLayout!=null){
			menuLayout.setVisibility(GONE);
		}
	}
	
	public void showMenu(){
		if(menuLayout!=null){
			menuLayout.setVisibility(VISIBLE);
		}
	}
	
	
	/**
	 * Replays the stored showType, for example after setShowTypeValue, using the same delays as
	 * switchShowType; PREVIEW_PHOTO does nothing and the focus-request code is not handled here.
	 */
	public void restoreShowState() {
		switch (showType) {
		case SHOW_Q_INPUT_NOTHING:
			handler.sendEmptyMessage(SHOW_Q_INPUT_NOTHING);
			showType = SHOW_Q_INPUT_NOTHING;
			break;
		case SHOW_Q_INPUT_NORMAL:
			handler.sendEmptyMessage(SHOW_Q_INPUT_NORMAL);
			showType = SHOW_Q_INPUT_NORMAL;
			break;
		case SHOW_Q_INPUT_KEYBOARD:
			handler.sendEmptyMessage(SHOW_Q_INPUT_KEYBOARD);
			showType = SHOW_Q_INPUT_KEYBOARD;
			break;
		case SHOW_Q_INPUT_EMOTION:
			hideKeyboard();
			// A 300 ms wait when the input method is active lets the keyboard go down before the
			// panel expands the root.
			emotionContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_EMOTION);
				}
			}, getDelayedTime());
			break;
		case SHOW_Q_INPUT_PREVIEW_PHOTO:
			break;
		case SHOW_Q_INPUT_REWARD:
			hideKeyboard();
			rewardContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_REWARD);
				}
			}, getDelayedTime());
			break;
		case SHOW_Q_INPUT_REWARD_MENU:
			hideKeyboard();
			rewardContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_REWARD_MENU);
				}
			}, getDelayedTime());
			break;
		}
	}

	/**
	 * set show type
	 * 
	 * @param type
	 */
	public void switchShowType(int type) {
		// Panel types do not write showType here; it changes only when the delayed message reaches
		// applyShowType, so until then the toggle buttons still see the previous value.
		switch (type) {
		case SHOW_Q_INPUT_NOTHING:
			handler.sendEmptyMessage(SHOW_Q_INPUT_NOTHING);
			showType = SHOW_Q_INPUT_NOTHING;
			break;
		case SHOW_Q_INPUT_NORMAL:
			handler.sendEmptyMessage(SHOW_Q_INPUT_NORMAL);
			showType = SHOW_Q_INPUT_NORMAL;
			break;
		case SHOW_Q_INPUT_KEYBOARD:
			handler.sendEmptyMessage(SHOW_Q_INPUT_KEYBOARD);
			showType = SHOW_Q_INPUT_KEYBOARD;
			break;
		case SHOW_Q_INPUT_EMOTION:
			hideKeyboard();
			emotionContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_EMOTION);
				}
			}, getDelayedTime());
			break;
		case SHOW_Q_INPUT_PREVIEW_PHOTO:
			break;
		case SHOW_Q_INPUT_REWARD:
			hideKeyboard();
			rewardContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_REWARD);
				}
			}, getDelayedTime());
			break;
		case SHOW_Q_INPUT_REWARD_MENU:
			hideKeyboard();
			rewardContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_Q_INPUT_REWARD_MENU);
				}
			}, getDelayedTime());
			break;
		// Brings up the keyboard through the handler without changing showType.
		case SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE:
			handler.sendEmptyMessage(SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE);
			break;
		}
	}

	/**
	 * Runs on the handler's thread. Each case hides the other panels and then sets the root
	 * height, so at most one panel is visible; setXxxVisible(true) also writes showType. NOTHING
	 * additionally hides the keyboard, and PREVIEW_PHOTO expands the root and scrolls the previews
	 * to the end.
	 */
	public void applyShowType(int type) {
		switch (type) {
		case SHOW_Q_INPUT_NORMAL:
			setEmotionVisible(false);
			setInputRootHei(false);
			setRewardVisible(false);
			setInputMenuVisible(false);
			break;
		case SHOW_Q_INPUT_PREVIEW_PHOTO:
			setEmotionVisible(false);
			setInputRootHei(true);
			setRewardVisible(false);
			setInputMenuVisible(false);
			scrollPreviewToEnd();
			break;
		case SHOW_Q_INPUT_EMOTION:
			setRewardVisible(false);
			setInputMenuVisible(false);
			setEmotionVisible(true);
			setInputRootHei(true);
			break;
		case SHOW_Q_INPUT_NOTHING:
			hideKeyboard();
			setEmotionVisible(false);
			setInputRootHei(false);
			setRewardVisible(false);
			setInputMenuVisible(false);
			break;
		case SHOW_Q_INPUT_KEYBOARD:
			setEmotionVisible(false);
			setRewardVisible(false);
			setInputMenuVisible(false);
			setInputRootHei(false);
			break;
		case SHOW_Q_INPUT_REWARD:
			setEmotionVisible(false);
			setInputMenuVisible(false);
			setRewardVisible(true);
			setInputRootHei(true);
			break;
		case SHOW_Q_INPUT_REWARD_MENU:
			setEmotionVisible(false);
			setRewardVisible(false);
			setInputMenuVisible(true);
			setInputRootHei(true);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// The menu, emoji and reward buttons act as toggles: pressing the one already shown goes
		// back to NORMAL.
		switch (view.getId()) {
		case R.id.inputviewMenu:
			if (showType == SHOW_Q_INPUT_REWARD_MENU) {
				switchShowType(SHOW_Q_INPUT_NORMAL);
			} else {
				switchShowType(SHOW_Q_INPUT_REWARD_MENU);
			}
			break;
		case R.id.iputviewEmotion:
			if (showType == SHOW_Q_INPUT_EMOTION) {
				switchShowType(SHOW_Q_INPUT_NORMAL);
			} else {
				switchShowType(SHOW_Q_INPUT_EMOTION);
			}
			break;
		case R.id.iputviewSend:
			if (contentEdit != null) {
				if (listener != null) {
					// The listener receives the field's current text, including emoji spans and
					// the coloured reward prefix.
					listener.onSendClick(CLICK_Q_INPUT_SEND, 0,
							contentEdit.getText());
				}
			}
			break;
		case R.id.ivCommunitySelectPic:
			if (listener != null) {
				listener.onInputAction(CLICK_Q_INPUT_SELSECT_PICTURE, 0, "");
			}
			break;
		case R.id.ivAddPic:
		case R.id.rlAddPic:
			if (listener != null) {
				listener.onInputAction(CLICK_Q_INPUT_ADD_PICTURE, 0, "");
			}
			break;
		case R.id.ivCommunityReward:
			if (showType == SHOW_Q_INPUT_REWARD) {
				switchShowType(SHOW_Q_INPUT_NORMAL);
			} else {
				switchShowType(SHOW_Q_INPUT_REWARD);
			}
			// The first reward press while state 1 is set stores 0 through SpUtils and hides both
			// dots.
			if (redDotState == 1) {
				SpUtils.setRedDot(1, 0);
				redDotAddMore.setVisibility(INVISIBLE);
				redDotReward.setVisibility(INVISIBLE);
			}
			break;
		case R.id.tvReward1:
			insertReward(1);
			break;
		case R.id.tvReward10:
			insertReward(2);
			break;
		case R.id.tvReward50:
			insertReward(3);
			break;
		}
	}

	/**
	 * which is 1, 2 or 3 for the three reward buttons. Example: the text starts with
	 * rewardTexts[0] and the third button is pressed, so the old prefix is cut off, rewardTexts[2]
	 * is prepended in the reward colour, and the cursor moves to the end.
	 */
	private void insertReward(int which) {
		String reward = "";
		switch (which) {
		case 1:
			reward = rewardTexts[0];
			break;
		case 2:
			reward = rewardTexts[1];
			break;
		case 3:
			reward = rewardTexts[2];
			break;
		}
		Editable oldText = contentEdit.getText();
		// Prefixes are checked in index order, and only the first match is stripped, so the text
		// never carries two prefixes.
		if (oldText.toString().startsWith(rewardTexts[0])) {
			oldText = (Editable) oldText.subSequence(rewardTexts[0].length(),
					oldText.length());
		} else if (oldText.toString().startsWith(rewardTexts[1])) {
			oldText = (Editable) oldText.subSequence(rewardTexts[1].length(),
					oldText.length());
		} else if (oldText.toString().startsWith(rewardTexts[2])) {
			oldText = (Editable) oldText.subSequence(rewardTexts[2].length(),
					oldText.length());
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableString headSpan = new SpannableString(reward);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.inputview_reward_test_color));
		// Exclusive on both ends, so characters typed next to the prefix do not pick up its
		// colour.
		headSpan.setSpan(span, 0, reward.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(headSpan);
		builder.append(oldText);
		contentEdit.setText(builder);
		contentEdit.setSelection(contentEdit.getText().toString().length());
	}

	/**
	 * Returns true only when a prefix was found and removed; the key listener consumes the delete
	 * only in that case.
	 */
	private boolean removeRewardPrefix() {
		boolean deleteDone = false;
		String text = contentEdit.getText().toString();
		if (text.startsWith(rewardTexts[0])) {
			deleteDone = true;
			CharSequence oldText = contentEdit.getText().subSequence(
					rewardTexts[0].length(), text.length());
			contentEdit.setText(oldText);
		} else if (text.startsWith(rewardTexts[1])) {
			deleteDone = true;
			CharSequence oldText = contentEdit.getText().subSequence(
					rewardTexts[1].length(), text.length());
			contentEdit.setText(oldText);
		} else if (text.startsWith(rewardTexts[2])) {
			deleteDone = true;
			CharSequence oldText = contentEdit.getText().subSequence(
					rewardTexts[2].length(), text.length());
			contentEdit.setText(oldText);
		}
		return deleteDone;
	}

	/**
	 * Showing the menu records REWARD_MENU as the showType; hiding leaves showType unchanged.
	 */
	private void setInputMenuVisible(boolean show) {
		if (show) {
			showType = SHOW_Q_INPUT_REWARD_MENU;
			inputMenuContent.setVisibility(VISIBLE);
		} else {
			inputMenuContent.setVisibility(GONE);
		}
	}

	private void setRewardVisible(boolean show) {
		if (show) {
			showType = SHOW_Q_INPUT_REWARD;
			rewardContent.setVisibility(VISIBLE);
		} else {
			rewardContent.setVisibility(GONE);
		}
	}

	private void setEmotionVisible(boolean show) {
		if (show) {
			showType = SHOW_Q_INPUT_EMOTION;
			emotionPager.setVisibility(VISIBLE);
			emotionContent.setVisibility(VISIBLE);
			pointRoot.setVisibility(VISIBLE);
		} else {
			emotionPager.setVisibility(GONE);
			emotionContent.setVisibility(GONE);
			pointRoot.setVisibility(GONE);
		}
	}

	/**
	 * Hides the soft keyboard through the window token of the text field.
	 */
	public void hideKeyboard() {
		if (contentEdit != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Treats InputMethodManager.isActive(), true when some view is active in the input method, as
	 * the sign that the keyboard may be up.
	 */
	private boolean isKeyboardActive() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * 300 ms when the input method is active, 0 otherwise; used by switchShowType and
	 * restoreShowState before showing a panel.
	 */
	private int getDelayedTime() {
		boolean keyboardActive = isKeyboardActive();
		int delayTime = 0;
		if (keyboardActive) {
			delayTime = 300;
		} else {
			delayTime = 0;
		}
		return delayTime;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Moves the highlighted page dot to the selected emoji page.
	 */
	@Override
	public void onPageSelected(int position) {
		setEmotionPagerStata(position);
	}

	/**
	 * Adds one 5dp dot with a 5dp left margin per emoji page; after each dot is added the first
	 * dot is marked as selected.
	 */
	private void initEmotionPages() {
		EmotionPagerAdapter adapter = new EmotionPagerAdapter();
		emotionPager.setAdapter(adapter);
		int pageCount = getPageCount();
		for (int i = 0; i < pageCount; i++) {
			View pointView = new View(context);
			pointView.setBackgroundResource(R.drawable.bg_community_point_unselect);
			int sizeDp = 5;
			int sizePx = AppUtils.dpToPx(sizeDp);
			LayoutParams lp = new LayoutParams(sizePx, sizePx);
			lp.setMargins(sizePx, 0, 0, 0);
			pointView.setLayoutParams(lp);
			pointContainer.addView(pointView);
			setEmotionPagerStata(0);
		}
	}

	/**
	 * A position beyond the number of dots is ignored; otherwise exactly one dot gets the selected
	 * background.
	 */
	private void setEmotionPagerStata(int position) {
		if (pointContainer != null) {
			int pageCount = pointContainer.getChildCount();
			if (position < pageCount) {
				for (int i = 0; i < pageCount; i++) {
					View pointIcon = pointContainer.getChildAt(i);
					if (i == position) {
						pointIcon
								.setBackgroundResource(R.drawable.bg_community_point_select);
					} else {
						pointIcon
								.setBackgroundResource(R.drawable.bg_community_point_unselect);
					}
				}
			}
		}
	}

	/**
	 * Twenty emojis per page, rounded up. Examples: 20 or fewer give 1 page; 40 gives 2.0, a whole
	 * number, so 2; 45 gives 2.25, so 3.
	 */
	private int getPageCount() {
		int count = 1;
		float exactPages = EmojiResources.emojiResIds.length / 20.0f;
		if (exactPages <= 1.0f) {
			count = 1;
		} else {
			count = (int) exactPages;
			float wholePages = count / 1.0f;
			if (wholePages == exactPages) {
				count = (int) exactPages;
			} else {
				count = (int) exactPages + 1;
			}
		}
		return count;
	}

	/**
	 * Builds each emoji page from the expression_pager layout, read as a stack of rows with seven
	 * cells each.
	 */
	class EmotionPagerAdapter extends PagerAdapter {
		private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			// Recomputed on each call from the emoji count, so it always matches the dots made in
			// initEmotionPages.
			return getPageCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout viewToAdd = (LinearLayout) View.inflate(context,
					R.layout.expression_pager, null);
			LinearLayout emotionParent = (LinearLayout) viewToAdd
					.findViewById(R.id.llEmotionParent);
			emotionParent.setBackgroundResource(R.color.white);
			int emotionTableCount = viewToAdd.getChildCount();
			for (int i = 0; i < emotionTableCount; i++) {
				LinearLayout table = (LinearLayout) viewToAdd.getChildAt(i);
				int emotionRowCount = table.getChildCount();
				for (int j = 0; j < emotionRowCount; j++) {
					ImageView expressionImage = (ImageView) table
							.getChildAt(j);
					expressionImage
							.setBackgroundResource(R.drawable.expression_selector);
					int pad = AppUtils.dpToPx(10);
					expressionImage.setPadding(pad, pad, pad, pad);
					// Equal to position*20 + i*7 + j, since the last cell of every page holds
					// delete instead of an emoji. Example: page 1, row 0, cell 0 gives 21 + 0 + 0
					// - 1 = 20, the first emoji after page 0.
					int emotionIndex = position * 21 + i * 7 + j - position;
					// Cells past the end of the emoji list keep the background and padding but get
					// no image; only the last cell becomes the delete key.
					if (emotionIndex >= EmojiResources.emojiResIds.length) {
						if (i == emotionTableCount - 1
								&& j == emotionRowCount - 1) {
							expressionImage
									.setImageResource(R.drawable.icon_jw_emotion_del_nor);
							expressionImage
									.setOnClickListener(new EmotionClickListener(
											emotionIndex, true));
						}
					} else {
						// The final cell of every page is the delete key, so page n holds emojis
						// 20n to 20n+19.
						if (j == emotionRowCount - 1
								&& i == emotionTableCount - 1) {
							expressionImage
									.setImageResource(R.drawable.icon_jw_emotion_del_nor);
							expressionImage
									.setOnClickListener(new EmotionClickListener(
											emotionIndex, true));
						} else {
							expressionImage
									.setImageResource(EmojiResources.emojiResIds[emotionIndex]);
							expressionImage
									.setOnClickListener(new EmotionClickListener(
											emotionIndex, false));
						}

					}
				}
			}
			// Caching by position lets destroyItem remove the very view it added.
			viewCache.put(position, viewToAdd);
			container.addView(viewToAdd);
			return viewToAdd;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewCache.remove(position));
		}
	}

	/**
	 * One listener per cell: an emoji index with isDelete false inserts that emoji, and isDelete
	 * true deletes text before the cursor.
	 */
	class EmotionClickListener implements OnClickListener {
		private int position;
		private boolean isDelete = false;

		public EmotionClickListener(int position, boolean isDelete) {
			this.position = position;
			this.isDelete = isDelete;
		}

		@Override
		public void onClick(View v) {
			if (isDelete) {
				if (listener != null) {
					// The listener hears about the delete before the text is changed.
					listener.onInputAction(CLICK_Q_INPUT_REMOVE_EMOTION, -1, "");
				}
				if (contentEdit != null) {
					int index = contentEdit.getSelectionStart();
					String text = contentEdit.getText().toString();
					// A cursor at 0 has nothing before it, so nothing is deleted.
					if (index > 0) {
						// an emotion code ends with "]", so remove it back to its "["
						if ("]".equals(text.substring(index - 1))
								&& text.lastIndexOf("[") >= 0) {
							// Example: text "hi[ab]" with the cursor at 6 gives substring(5) =
							// "]", so lastIndexOf("[") = 2 and delete(2, 6) leaves "hi". The check
							// matches only when the cursor is at the end of the text.
							int first = text.lastIndexOf("[");
							contentEdit.getText().delete(first, index);
						} else {
							contentEdit.getText().delete(index - 1, index);
						}
					}
				}
			} else {
				// emojiCodes and emojiResIds are indexed alike; the span pairs the code text with
				// its image, and append adds it at the end of the text rather than at the cursor.
				String emotionText = EmojiResources.emojiCodes[position];
				SpannableString span = EmojiSpannableUtils.buildSpan(
						EmojiResources.emojiResIds[position], emotionText);
				if (listener != null) {
					listener.onEmotionInsert(CLICK_Q_INPUT_INSERT_EMOTION,
							position, span);
				}
				if (contentEdit != null) {
					contentEdit.append(span);
				}
			}
		}
	}

	/**
	 * With add false and a list equal in order to the current one (sizes 1 to 5), only the stored
	 * copy is refreshed and the views are kept. Every other call copies the list, recomputes
	 * heights and rebuilds all preview views.
	 */
	public void setPreviewPictures(List<String> pictures, boolean add) {
		boolean ignoreDraw = false;
		if (!add) {
			if (selectedPics != null && pictures != null) {
				if (selectedPics.size() > 0
						&& selectedPics.size() == pictures.size()) {
					// Sizes above 5 match no case and fall through to a full redraw.
					switch (pictures.size()) {
					case 1:
						if (selectedPics.get(0).equals(pictures.get(0))) {
							selectedPics.clear();
							selectedPics.addAll(pictures);
							ignoreDraw = true;
						}
						break;
					case 2:
						if (selectedPics.get(0).equals(pictures.get(0))
								&& selectedPics.get(1).equals(pictures.get(1))) {
							selectedPics.clear();
							selectedPics.addAll(pictures);
							ignoreDraw = true;
						}
						break;
					case 3:
						if (selectedPics.get(0).equals(pictures.get(0))
								&& selectedPics.get(1).equals(pictures.get(1))
								&& selectedPics.get(2).equals(pictures.get(2))) {
							selectedPics.clear();
							selectedPics.addAll(pictures);
							ignoreDraw = true;
						}
						break;
					case 4:
						if (selectedPics.get(0).equals(pictures.get(0))
								&& selectedPics.get(1).equals(pictures.get(1))
								&& selectedPics.get(2).equals(pictures.get(2))
								&& selectedPics.get(3).equals(pictures.get(3))) {
							selectedPics.clear();
							selectedPics.addAll(pictures);
							ignoreDraw = true;
						}
						break;
					case 5:
						if (selectedPics.get(0).equals(pictures.get(0))
								&& selectedPics.get(1).equals(pictures.get(1))
								&& selectedPics.get(2).equals(pictures.get(2))
								&& selectedPics.get(3).equals(pictures.get(3))
								&& selectedPics.get(4).equals(pictures.get(4))) {
							selectedPics.clear();
							selectedPics.addAll(pictures);
							ignoreDraw = true;
						}
						break;
					}
				}
			}
		}

		// A null list leaves selectedPics as it was but still clears the previews.
		if (!ignoreDraw) {
			if (selectedPics != null && pictures != null) {
				selectedPics.clear();
				selectedPics.addAll(pictures);
			}
			updateHeights();
			if (pictures == null) {
				previewPicContainer.removeAllViews();
				addPicLayout.setVisibility(VISIBLE);
			} else if (pictures.size() <= 0) {
				previewPicContainer.removeAllViews();
				addPicLayout.setVisibility(VISIBLE);
			} else {
				// The add tile stays visible below 5 pictures and is hidden at 5 or more.
				if (pictures.size() < 5) {
					addPicLayout.setVisibility(VISIBLE);
				} else {
					addPicLayout.setVisibility(GONE);
				}
				previewPicContainer.removeAllViews();
				for (int i = 0; i < pictures.size(); i++) {
					String pictureUrl = pictures.get(i);
					ViewPreViewPictureAndDelete2 preViewPictureAndDelete = new ViewPreViewPictureAndDelete2(
							context);
					final int index = i;
					preViewPictureAndDelete.showPicture(pictureUrl, index, true);
					preViewPictureAndDelete
							.setOnViewPreViewPictureAndDeleteListener(new ViewPreViewPictureAndDelete2.OnPictureActionListener() {
								@Override
								public void onPictureAction(int action,
										int index, String url) {
									// Actions 0 and 1 both report CLICK_Q_INPUT_DELETE_PICTURE
									// with the index and url given by the preview view.
									switch (action) {
									case 0:
										if (listener != null) {
											listener.onInputAction(CLICK_Q_INPUT_DELETE_PICTURE,
													index, url);
										}
										break;
									case 1:
										if (listener != null) {
											listener.onInputAction(CLICK_Q_INPUT_DELETE_PICTURE,
													index, url);
										}
										break;
									}
								}
							});
					previewPicContainer.addView(preViewPictureAndDelete);
				}
				// Scrolls once the new previews are laid out, so the newest picture is in view.
				scrollPreviewToEnd();
			}
		}
	}

	/**
	 * Found in findViews; hideMenu and showMenu check it for null.
	 */
	private RelativeLayout menuLayout;

	/**
	 * Only NOTHING, NORMAL and KEYBOARD get the collapsed height here; every other showType gets
	 * the expanded one.
	 */
	private void updateHeights() {
		expandedHeight = computeHeight(true);
		collapsedHeight = computeHeight(false);
		if (selectedPics != null && selectedPics.size() > 0) {
			// The preview strip is switched through the handler rather than directly, so it also
			// works when called from init before findViews.
			handler.sendEmptyMessage(101);
		} else {
			handler.sendEmptyMessage(102);
		}
		if (showType == SHOW_Q_INPUT_NOTHING
				|| showType == SHOW_Q_INPUT_NORMAL
				|| showType == SHOW_Q_INPUT_KEYBOARD) {
			setInputRootHei(false);
		} else {
			setInputRootHei(true);
		}
	}

	/**
	 * Waits for the next layout pass and unregisters itself so it runs only once; a width of 0
	 * means the strip has not been laid out and no scroll is posted.
	 */
	private void scrollPreviewToEnd() {
		previewScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						previewScroll.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int scrollHeight = previewScroll.getHeight();
						int scrollWidth = previewScroll.getWidth();
						if (scrollWidth > 0) {
							handler.sendEmptyMessage(SCROLL_VIEW_TO_END);
						}
					}
				});
	}

	public void setOnInputViewClickListener(OnTextChangeListener listener) {
		this.listener = listener;
	}

	public void clearInput() {
		if (contentEdit != null) {
			contentEdit.setText("");
		}
	}

	/**
	 * Replaces the root's layout params each time, with screenWidth as the width and the height
	 * chosen by expanded.
	 */
	private void setInputRootHei(boolean expanded) {
		if (rootView != null) {
			LayoutParams lp = null;
			if (expanded) {
				lp = new LayoutParams(screenWidth, expandedHeight);
			} else {
				lp = new LayoutParams(screenWidth, collapsedHeight);
			}
			rootView.setLayoutParams(lp);
		}
	}

	/**
	 * A null or empty hint clears the hint.
	 */
	public void setHintText(String hint) {
		if (TextUtils.isEmpty(hint)) {
			contentEdit.setHint("");
		} else {
			contentEdit.setHint(hint);
		}
	}

	/**
	 * Holds the view through a WeakReference, so a queued or delayed message does not keep the
	 * view reachable, and messages that arrive after it has been collected are dropped.
	 */
	private static class InputHandler extends Handler {
		private WeakReference<InputViewTT> reference;

		public InputHandler(InputViewTT view) {
			reference = new WeakReference<InputViewTT>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			final InputViewTT view = reference.get();
			if (view != null) {
				switch (msg.what) {
				case SCROLL_VIEW_TO_END:
					// Scrolls by the width of the preview root, which brings the last-added
					// picture into view.
					view.previewScroll
							.scrollTo(view.previewPicRoot.getWidth(), 0);
					break;
				case SHOW_Q_INPUT_NORMAL:
					view.applyShowType(SHOW_Q_INPUT_NORMAL);
					break;
				case SHOW_Q_INPUT_NOTHING:
					view.applyShowType(SHOW_Q_INPUT_NOTHING);
					break;
				case SHOW_Q_INPUT_KEYBOARD:
					view.applyShowType(SHOW_Q_INPUT_KEYBOARD);
					break;
				case SHOW_Q_INPUT_REWARD:
					view.applyShowType(SHOW_Q_INPUT_REWARD);
					break;
				case SHOW_Q_INPUT_EMOTION:
					view.applyShowType(SHOW_Q_INPUT_EMOTION);
					break;
				case SHOW_Q_INPUT_REWARD_MENU:
					view.applyShowType(SHOW_Q_INPUT_REWARD_MENU);
					break;
				case SHOW_Q_INPUT_PREVIEW_PHOTO:
					view.applyShowType(SHOW_Q_INPUT_PREVIEW_PHOTO);
					break;
				case 101:
					view.setPrePicState(true);
					break;
				case 102:
					view.setPrePicState(false);
					break;
				case SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE:
					// Casts the text field's context to Activity to find the focused view, so the
					// view must be inflated with an Activity context.
					view.contentEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) view.contentEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(
							((Activity) (view.contentEdit.getContext()))
									.getCurrentFocus(),
							InputMethodManager.SHOW_FORCED);
					break;

				}
			}
		}
	}

	/**
	 * true shows the picture-select button and false hides it.
	 */
	public void setReplyObject(boolean reply) {
		if (reply) {
			selectPicButton.setVisibility(VISIBLE);
		} else {
			selectPicButton.setVisibility(GONE);
		}
	}

	/**
	 * Handler message codes share one space with the show types; 0x15, 100, 101, 102 and 111 must
	 * stay distinct from the show-type values.
	 */
	private static final int SCROLL_VIEW_TO_END = 0x15;

	// show type
	public static final int SHOW_Q_INPUT_NOTHING = -1;
	/**
	 * Show types are used both as showType values and as handler message codes.
	 */
	public static final int SHOW_Q_INPUT_NORMAL = 0;
	public static final int SHOW_Q_INPUT_KEYBOARD = 1;
	public static final int SHOW_Q_INPUT_EMOTION = 2;
	public static final int SHOW_Q_INPUT_PREVIEW_PHOTO = 3;
	public static final int SHOW_Q_INPUT_REWARD = 4;
	public static final int SHOW_Q_INPUT_REWARD_MENU = 100;

	/**
	 * A message code only: it is never stored in showType.
	 */
	public static final int SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE = 111;

	// click type
	public static final int CLICK_Q_INPUT_REMOVE_EMOTION = 0;
	/**
	 * Passed as the first argument of the OnTextChangeListener callbacks so the listener can tell
	 * actions apart.
	 */
	public static final int CLICK_Q_INPUT_INSERT_EMOTION = 2;
	public static final int CLICK_Q_INPUT_SEND = 3;
	public static final int CLICK_Q_INPUT_SELSECT_PICTURE = 4;
	public static final int CLICK_Q_INPUT_DELETE_PICTURE = 6;
	public static final int CLICK_Q_INPUT_ADD_PICTURE = 7;

	/**
	 * Sets showType without touching any view; restoreShowState then applies it.
	 */
	public void setShowTypeValue(int showType) {
		this.showType = showType;
	}

	/**
	 * True only for SHOW_Q_INPUT_NOTHING, the initial value.
	 */
	public boolean isNoneShowType() {
		if (showType == SHOW_Q_INPUT_NOTHING) {
			return true;
		} else {
			return false;
		}
	}
}
