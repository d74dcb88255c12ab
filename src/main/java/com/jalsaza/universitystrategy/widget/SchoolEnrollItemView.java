/*
 * A FrameLayout row with five score cells that bindScores fills by reflection. Each title's key
 * names a declared field of SchScore, and the cell at that title's index shows that field's value,
 * or "-" when the value is empty. Cells beyond the number of titles are hidden.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;

import java.lang.reflect.Field;
import java.util.List;

public class SchoolEnrollItemView extends FrameLayout{

	public SchoolEnrollItemView(Context context) {
		super(context);
		inflate(context, R.layout.view_tool_schoolenroll_item2, this);
	}

	/**
	 * Looks at only the first five titles. For example, 3 titles hide cells 4 and 5; cell 1 is
	 * never hidden, even with no titles. Returns this view so the caller can add it directly.
	 */
	public View bindScores(SchoolDescModel.SchScore score,List<SchoolDescModel.MajorTitleScore> titleScores){
		TextView[] tvs = new TextView[]{(TextView)findViewById(R.id.tvtitle01),(TextView)findViewById(R.id.tvtitle02),
				(TextView)findViewById(R.id.tvtitle03),(TextView)findViewById(R.id.tvtitle04),(TextView)findViewById(R.id.tvtitle05)
		};
		Field[] fields = SchoolDescModel.SchScore.class.getDeclaredFields();
		int count = titleScores.size();
		if(count < 5){
			tvs[4].setVisibility(View.GONE);
		}
		if(count < 4){
			tvs[3].setVisibility(View.GONE);
		}
		if(count < 3){
			tvs[2].setVisibility(View.GONE);
		}
		if(count < 2){
			tvs[1].setVisibility(View.GONE);
		}
		// 按标题的key通过反射取出对应字段的分数
		for(int i = 0 ; i < count && i < tvs.length; i++){
			SchoolDescModel.MajorTitleScore key = titleScores.get(i);
			for (Field field : fields) {
				field.setAccessible(true);
				// If a key matches no declared field, its cell keeps the layout's text.
				if(key.key.equals(field.getName())){
					try {
						// The cast requires the matched field to hold a String.
						tvs[i].setText(orDash((String)field.get(score)));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return this;
	}
	/**
	 * Turns null or empty into "-".
	 */
	private String orDash(String val){
		return TextUtils.isEmpty(val) ? "-" : val;
	}
}
