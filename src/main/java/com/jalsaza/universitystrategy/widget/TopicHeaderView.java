/*
 * Shows a row of round user avatars and a caption whose content depends on a type code, inside
 * view_community_topicheader. setData stores the users, count and type, clears the row, then adds
 * as many 36dp avatar slots as fit the container width. If the container has not been measured
 * yet, a one-shot global layout listener records the width and replays setData with the stored
 * fields. Avatar taps report the user with index 0, and a tap on the right-hand area reports a
 * null user with index 100 for type 3 only, both through OnHeaderClickListener.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class TopicHeaderView extends LinearLayout implements View.OnClickListener {

	public interface OnHeaderClickListener {
		public void onHeaderClick(UserInfoModelNew user, int type, int index); // 0是点头像，100是点右侧
	}

	private LinearLayout headerContainer;
	private TextView joinCountText;
	private ImageView goodMoreIcon;
	private List<UserInfoModelNew> users;
	private String joinCount;
	/**
	 * -1 means setData has not supplied a type yet; the layout listener replays setData only once
	 * it has.
	 */
	private int type = -1;

	/**
	 * Last width seen by the layout listener, reused by setData when the container still reports a
	 * width of 0.
	 */
	private int containerWidth = 0;
	private Context context;

	public TopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicHeaderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_community_topicheader, this);

		findViews();
		setupClickListener();
		addLayoutListener();
	}

	private void setupClickListener() {
		findViewById(R.id.rlRightContent).setOnClickListener(this);
	}

	/**
	 * Registered once at init and again from setData whenever the width is still 0; each
	 * registration removes itself on its first callback.
	 */
	private void addLayoutListener() {
		headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				headerContainer.getHeight();
				containerWidth = headerContainer.getWidth();

				// will add header view
				if (headerContainer.getWidth() > 0 && users != null) {
					// Replays a setData call that came before layout finished; the width is now
					// above 0, so the replay registers no further listener and does not loop.
					if (type != -1) {
						setData(users, joinCount, type);
					}
				}
			}
		});
	}

	private void findViews() {
		headerContainer = (LinearLayout) findViewById(R.id.llHeaderConent);
		joinCountText = (TextView) findViewById(R.id.tvJoinNum);
		goodMoreIcon = (ImageView) findViewById(R.id.ivGoodMore);
	}

	public void setData(List<UserInfoModelNew> users, String joinCount, int type) {
		this.joinCount = joinCount;
		this.users = users;
		this.type = type;

		// The fields are stored before this check, so a later layout pass can replay them even
		// when this call returns early.
		if (headerContainer != null) {
			headerContainer.removeAllViews();
		} else {
			return;
		}

		// A null or empty list leaves the row empty and also skips the caption update below.
		if (users == null || users.size() <= 0) {
			return;
		}

		// 判断view是否已经测量过了
		int containerWidth = headerContainer.getWidth();
		// Without a measured width, the cached width is used if there is one; otherwise the local
		// stays 0, the loop adds no avatars, and the layout listener fills them in later.
		if (containerWidth <= 0) {
			if (this.containerWidth > 0) {
				containerWidth = this.containerWidth;
			}

			addLayoutListener();
		}

		// Each slot is budgeted at 36dp: a 30dp avatar plus 3dp margin on each side. Example: if
		// dpToPx(36) returns 108, a 200px container fits i=0 (200 > 108) and stops at i=1 (200 is
		// not > 216), so one avatar is shown.
		int avatarViewWidth = AppUtils.dpToPx(36);
		for (int i = 0; i < users.size(); i++) {
			// The comparison is strict, so a container exactly n slots wide shows n - 1 avatars.
			if (containerWidth > (i + 1) * avatarViewWidth) {
				addAvatar(users.get(i));
			} else {
				break;
			}
		}

		// Type 0 shows "N人参与" and type 1 shows "共N人点赞", type 3 shows the more icon and hides the
		// count, and any other type leaves both views as they were.
		switch (type) {
		case 0:
			goodMoreIcon.setVisibility(View.GONE);
			joinCountText.setVisibility(View.VISIBLE);
			joinCountText.setText(joinCount + "人参与");
			break;
		case 1:
			goodMoreIcon.setVisibility(View.GONE);
			joinCountText.setVisibility(View.VISIBLE);
			joinCountText.setText("共" + joinCount + "人点赞");
			break;
		case 3:
			goodMoreIcon.setVisibility(View.VISIBLE);
			joinCountText.setVisibility(View.GONE);
			break;
		}

	}

	private void addAvatar(UserInfoModelNew user) {
		// A null entry adds nothing but still uses up its slot in the width check of the loop.
		if (user == null) {
			return;
		}

		int width = AppUtils.dpToPx(30);
		LayoutParams rlp = new LayoutParams(width, width);
		int pad = AppUtils.dpToPx(3);
		rlp.setMargins(pad, 0, pad, 0);

		// Top VIP users get the avatar placed straight in the row; others get a RelativeLayout
		// wrapper holding a centred 29dp avatar, plus a full-size border overlay when role is "2".
		if (AppUtils.isTopVip(user)) {
			NetImageView2 header = new NetImageView2(context);
			header.setOval(true);
			header.setDefaultImageResId(R.drawable.topic_default_header_icon);
			header.setImageUrl(user.avatar);
			header.setOnClickListener(new AvatarClickListener(user));
			header.setLayoutParams(rlp);
			headerContainer.addView(header);
		} else {
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(rlp);

			NetImageView2 header = new NetImageView2(context);
			header.setOval(true);
			header.setDefaultImageResId(R.drawable.topic_default_header_icon);
			header.setImageUrl(user.avatar);
			header.setOnClickListener(new AvatarClickListener(user));

			RelativeLayout.LayoutParams avatarRlp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(29), AppUtils.dpToPx(29));
			avatarRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			header.setLayoutParams(avatarRlp);
			rl.addView(header);

			// The overlay is added after the avatar so that it draws on top of it.
			if ("2".equals(user.role)) {
				ImageView teacherIcon = new ImageView(context);
				RelativeLayout.LayoutParams imgRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				teacherIcon.setLayoutParams(imgRlp);
				teacherIcon.setImageResource(R.drawable.ic_teacher_border);
				rl.addView(teacherIcon);
			}
			headerContainer.addView(rl);
		}
	}

	private OnHeaderClickListener mOnHeaderInterClickListener;

	public void setOnHeaderInterClickListener(OnHeaderClickListener listener) {
		mOnHeaderInterClickListener = listener;
	}

	/**
	 * Keeps its own user from creation, but reads type from the outer view at click time, so a
	 * click reports the type from the latest setData.
	 */
	class AvatarClickListener implements View.OnClickListener {

		private UserInfoModelNew user;

		public AvatarClickListener(UserInfoModelNew user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			if (user != null) {
				if (mOnHeaderInterClickListener != null) {
					mOnHeaderInterClickListener.onHeaderClick(user, type, 0);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.rlRightContent:
			if (mOnHeaderInterClickListener != null) {
				// Right-area taps are reported only for type 3, the type that shows the more icon.
				if (type == 3) {
					mOnHeaderInterClickListener.onHeaderClick(null, type, 100);
				}
			}
			break;
		}
	}
}
