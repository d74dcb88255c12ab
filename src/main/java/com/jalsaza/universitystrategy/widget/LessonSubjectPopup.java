/*
 * Popup with four subject tabs, each a label above an underline view. highlightSubject colours the
 * chosen label blue and shows its underline, and greys and hides the rest. A tap maps the clicked
 * view to a 0-based index and reports a 1-based subject number to the listener. The popup then
 * closes. The fourth tab starts selected.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

public class LessonSubjectPopup extends PopupWindow implements View.OnClickListener{

	private TextView[] subjectViews;
	private View[] lineViews;
	
	private Context context;
	private int selectedIndex ;

	private OnSubjectSelectedListener listener;

	public LessonSubjectPopup(View contentView, int width, int height) {
		super(contentView, width, height);

		// Index 3 is the fourth tab, highlighted by the call at the end of the constructor.
		selectedIndex = 3;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable());

		context = contentView.getContext();
		subjectViews = new TextView[4];
		subjectViews[0] = (TextView) contentView.findViewById(R.id.tv_lesson_sub01);
		subjectViews[0].setOnClickListener(this);
		subjectViews[1] = (TextView) contentView.findViewById(R.id.tv_lesson_sub02);
		subjectViews[1].setOnClickListener(this);
		subjectViews[2] = (TextView) contentView.findViewById(R.id.tv_lesson_sub03);
		subjectViews[2].setOnClickListener(this);
		subjectViews[3] = (TextView) contentView.findViewById(R.id.tv_lesson_sub04);
		subjectViews[3].setOnClickListener(this);
		
		lineViews = new View[4];
		lineViews[0] = contentView.findViewById(R.id.iv_lesson_sub01);
		lineViews[1] = contentView.findViewById(R.id.iv_lesson_sub02);
		lineViews[2] = contentView.findViewById(R.id.iv_lesson_sub03);
		lineViews[3] = contentView.findViewById(R.id.iv_lesson_sub04);
		highlightSubject(selectedIndex);
	}

	/**
	 * Unlike a tap, this changes the highlight without notifying the listener.
	 */
	public void setSelected(int index){
		this.selectedIndex = index;				
		highlightSubject(index);
	}

	@Override
	public void onClick(View v) {
		// A view id that matches no tab maps to index 0.
		int choice = indexOfView(v.getId());
		// Tapping the already selected tab only closes the popup, with no callback.
		if (choice == selectedIndex) {
			dismiss();
		} else {
			highlightSubject(choice);
			selectedIndex = choice;
			// The listener receives a 1-based subject number
			if (null != listener) {
				listener.onSubjectSelected(choice + 1);
			}
			dismiss();
		}
	}

	/**
	 * Also updates selectedIndex. An index outside 0 to 3 greys every tab and leaves selectedIndex
	 * unchanged.
	 */
	public void highlightSubject(int index) {
		for (int i = 0; i < 4; i++) {
			if (index == i) {
				subjectViews[i].setTextColor(Color.rgb(35, 151, 255));
				lineViews[i].setVisibility(View.VISIBLE);
				selectedIndex = i;
			} else {
				subjectViews[i].setTextColor(Color.rgb(102, 102, 102));
				lineViews[i].setVisibility(View.GONE);
			}
		}
	}

	public void setOnSubjectSelectedListener(OnSubjectSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnSubjectSelectedListener {
		void onSubjectSelected(int subject);
	}

	private int indexOfView(int viewId) {
		for (int i = 0; i < 4; i++) {
			if (viewId == subjectViews[i].getId()) {
				return i;
			}
		}
		return 0;
	}
	
	
}
