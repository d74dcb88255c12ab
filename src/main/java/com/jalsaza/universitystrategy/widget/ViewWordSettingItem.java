/*
 * Shows one word-plan option as a row with its name, its description, and either an in-progress
 * label or a selectable button. bind fills the texts and switches to the in-progress state only
 * when the plan's target_id equals the given target id. For any other plan, the label and button
 * keep whatever state the layout or an earlier setShowState call gave them.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsSettingModel.ResBean.PlanModeBean;

public class ViewWordSettingItem extends LinearLayout {

	TextView titleView;
	TextView contentView;
	TextView doingView;
	ImageView buttonView;

	PlanModeBean planMode;
	String targetId;

	public ViewWordSettingItem(Context context) {
		this(context, null);
	}

	public ViewWordSettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {

		inflate(context, R.layout.view_wordsettingitem, this);

		titleView = (TextView) findViewById(R.id.tvPlanTitle);
		contentView = (TextView) findViewById(R.id.tvPlanText);
		doingView = (TextView) findViewById(R.id.tvDoing);
		buttonView = (ImageView) findViewById(R.id.ivPlanButton);
	}

	public void bind(PlanModeBean bean, String manTargetId) {
		this.planMode = bean;
		this.targetId = manTargetId;

		// planMode and targetId are stored before this check, so a null bean clears the stored
		// plan but leaves the texts shown before.
		if (planMode == null) {
			return;
		}
		titleView.setText(planMode.name);
		contentView.setText(planMode.desc);
		if (this.planMode != null && !TextUtils.isEmpty(this.planMode.target_id)
				&& !TextUtils.isEmpty(manTargetId) && this.planMode.target_id.equals(manTargetId)) {
			setShowState(0);
		}
	}

	/**
	 * 0：显示进行中，1：显示按钮（未选中），2：显示按钮（选中）
	 */
	public void setShowState(int status) {
		// Status values other than 0, 1 and 2 leave both views unchanged.
		if (status == 0) {
			doingView.setVisibility(VISIBLE);
			buttonView.setVisibility(GONE);
		} else if (status == 1) {
			doingView.setVisibility(GONE);
			buttonView.setVisibility(VISIBLE);
			buttonView.setSelected(false);
		} else if (status == 2) {
			doingView.setVisibility(GONE);
			buttonView.setVisibility(VISIBLE);
			buttonView.setSelected(true);
		}
	}

}
