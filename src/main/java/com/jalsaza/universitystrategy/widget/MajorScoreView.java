/*
 * One table row showing a major's name and its scores for three years, all shown as "-" when
 * missing. bindScores looks up each of the first three year labels in the major's score list and
 * returns this, so a row can be created and filled in one expression.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class MajorScoreView extends FrameLayout {

	public MajorScoreView(Context context) {
		super(context);
		inflate(context, R.layout.view_tool_schoolenroll_avgitem2, this);
	}
	
	public MajorScoreView bindScores(SchoolDescModel.MajorScore score, String ...yearLabelNames){
		TextView tvMajorName = (TextView) findViewById(R.id.tvMajorName);
		TextView tvAvg1 = (TextView) findViewById(R.id.tvAvg1);
		TextView tvAvg2 = (TextView) findViewById(R.id.tvAvg2);
		TextView tvAvg3 = (TextView) findViewById(R.id.tvAvg3);

		// With no score data, the texts keep whatever the layout defines, including the major
		// name.
		if(score == null || AppUtils.isCollectionEmpty(score.score_info))
			return this;
		
		tvMajorName.setText(orDash(score.profess));
		// yearLabelNames must hold at least three entries; each label is matched exactly against
		// the score's year string.
		tvAvg1.setText(orDash(findScore(yearLabelNames[0], score.score_info)));
		tvAvg2.setText(orDash(findScore(yearLabelNames[1], score.score_info)));
		tvAvg3.setText(orDash(findScore(yearLabelNames[2], score.score_info)));
		
		return this;
	}
	
	private String findScore(String year, List<SchoolDescModel.ScoreInfo> scores){
		for (SchoolDescModel.ScoreInfo info : scores) {
			// A null entry or year ends the search: for entries [null, {year "2019"}] a lookup of
			// "2019" returns "-".
			if(info == null || info.year==null){
				return "-";
			}
			// The first matching year wins; a null or empty score there becomes "-" through
			// orDash.
			if(info.year.equals(year))
				return info.score;
		}
		
		return "-";
	}
	
	private String orDash(String str){
		return TextUtils.isEmpty(str) ? "-" : str;
	}
}
