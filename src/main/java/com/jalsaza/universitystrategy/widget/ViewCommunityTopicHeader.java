/*
 * Shows a row of participant avatars that fits the header's measured width, next to a label chosen
 * by headerType. The width may still be 0 before the first layout, so setData stores its arguments
 * in fields and a global layout listener replays setData once a positive width is seen. Those
 * fields, together with headerType, are shared by setData, the layout listener and both click
 * handlers. Avatar taps report id 0 with their user. A tap on the right-hand area reports id 100
 * with no user, and only when headerType is 3.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class ViewCommunityTopicHeader extends LinearLayout implements View.OnClickListener {
	LinearLayout headerContent;
	private TextView joinNumText;
	private ImageView goodMoreImage;
	private Context context;
	private OnHeaderInterClickListener interClickListener;

	/**
	 * These hold the arguments of the latest setData call so the layout listener can replay it.
	 * headerType starts at -1, which matches no label case and no click case.
	 */
	int headerType = -1;
	String joinNum;
	List<UserInfoModelNew> joinModels;
	int cachedWidth;

	public ViewCommunityTopicHeader(Context context) {
		super(context);
		init(context);
	}

	public ViewCommunityTopicHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_community_topicheader, this);

		findViews();
		setListeners();
		addLayoutListener();
	}

	private void setListeners() {
		findViewById(R.id.rlRightContent).setOnClickListener(this);
	}

	private void addLayoutListener() {
		headerContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself only after it sees a positive width. Until then it
				// stays registered and checks again on every layout pass.
				cachedWidth = headerContent.getWidth();

				if (cachedWidth > 0) {
					headerContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// The data is replayed only if setData has already stored a list. Otherwise
					// the width is just cached for the next setData call.
					if (joinModels != null) {
						setData(joinModels, joinNum, headerType);
					}
				}
			}
		});
	}

	private void findViews() {
		headerContent = (LinearLayout) findViewById(R.id.llHeaderConent);
		joinNumText = (TextView) findViewById(R.id.tvJoinNum);
		goodMoreImage = (ImageView) findViewById(R.id.ivGoodMore);
	}

	public void setData(List<UserInfoModelNew> models, String joinNum, int headerType) {
		this.joinNum = joinNum;
		joinModels = models;
		this.headerType = headerType;

		if (headerContent != null) {
			// Clearing first means repeated calls, including the replay from the layout listener,
			// rebuild the row instead of adding more avatars.
			headerContent.removeAllViews();
			int w = 0;
			if (models != null && models.size() > 0) {
				w = headerContent.getWidth();

				// not measured yet: use the last known width and wait for the next layout pass
				if (w <= 0) {
					// If neither width is known, w stays 0 and no avatar is added. The listener
					// fills cachedWidth and re-applies the stored data once the width is known.
					if (cachedWidth > 0)
						w = cachedWidth;

					// Each call that finds no width adds another listener. Every one of them
					// removes itself once the width is positive.
					addLayoutListener();
				}

				// Each avatar takes 36dp: a 30dp image plus a 3dp margin on both sides. With
				// avatarViewWidth 36 and w 200, the test passes for i = 0 to 4 (180 < 200) and fails at
				// i = 5 (216), so five avatars show.
				int avatarViewWidth = AppUtils.dpToPx(36.0F);

				// The test grows with i, so once an avatar fails to fit, none of the later ones
				// fit either. The loop still checks every model.
				for (int i = 0; i < models.size(); i++) {
					if (w > (i + 1) * avatarViewWidth) {
						addAvatar(models.get(i));
					}
				}

				// Type 0 with joinNum "12" shows 12人参与, and type 1 shows 共12人点赞. Type 3 shows the
				// arrow icon instead of the label, and any other type leaves both as they were.
				// With a null or empty list, none of this runs.
				switch (headerType) {
				case 0: {
					goodMoreImage.setVisibility(View.GONE);
					joinNumText.setVisibility(View.VISIBLE);
					joinNumText.setText(joinNum + "人参与");
				}
					break;
				case 1: {
					goodMoreImage.setVisibility(View.GONE);
					joinNumText.setVisibility(View.VISIBLE);
					joinNumText.setText("共" + joinNum + "人点赞");
				}
					break;
				case 3: {
					goodMoreImage.setVisibility(View.VISIBLE);
					joinNumText.setVisibility(View.GONE);
				}
					break;
				}
			}

		}
	}

	private void addAvatar(UserInfoModelNew model) {
		// A null model adds no view, so it leaves no gap in the row.
		if (model != null) {
			RoundedImageView image = new RoundedImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(30.0F), AppUtils.dpToPx(30.0F));
			int margin = AppUtils.dpToPx(3.0F);
			params.setMargins(margin, 0, margin, 0);
			image.setLayoutParams(params);
			image.setOval(true);
			image.setBorderColor(context.getResources().getColor(R.color.white));
			image.setBorderWidth((float) AppUtils.dpToPx(1.0F));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.mutateBackground(true);

			// A null or empty avatar URL uses the default header icon, so no load is attempted.
			if (!TextUtils.isEmpty(model.avatar)) {
				AppUtils.loadImage(image, model.avatar);
			} else {
				image.setImageResource(R.drawable.topic_default_header_icon);
			}

			image.setOnClickListener(new AvatarClickListener(model));

			headerContent.addView(image);
		}
	}

	/**
	 * Each listener keeps its own model, but it reads headerType and interClickListener when
	 * clicked, so it reports the values from the latest setData and setter calls.
	 */
	class AvatarClickListener implements View.OnClickListener {

		private UserInfoModelNew model;

		public AvatarClickListener(UserInfoModelNew model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (model != null) {
				if (interClickListener != null) {
					interClickListener.onHeaderInterClick(model, headerType, 0);
				}
			}
		}
	}

	public void setOnHeaderInterClickListener(OnHeaderInterClickListener listener) {
		interClickListener = listener;
	}

	public interface OnHeaderInterClickListener {

		void onHeaderInterClick(UserInfoModelNew model, int headerType, int id);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlRightContent:
			if (interClickListener != null) {
				// The right-hand area reports only when headerType is 3, which is the same type
				// that shows the arrow icon. Its id 100 tells it apart from avatar taps, which use
				// id 0.
				if (headerType == 3) {
					interClickListener.onHeaderInterClick(null, headerType, 100);
				}
			}
			break;
		}
	}
}
