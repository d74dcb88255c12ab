/*
 * Lays out forecast report entries as rows of up to five numbered circles inside an inflated
 * container, and opens a single-question screen when one is tapped. setData stores the list, width
 * and subject id, then rebuilds every row. populateRows cuts the list into groups of five, and
 * setOneRowData turns each group into a horizontal row. Each tap listener keeps its own entry but
 * reads subjectId from the view at click time.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForecastSingleQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastReportList;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyReportGridView extends LinearLayout{
	 private int width;
	private List<ForecastReportList> reportList;
	private Context context;
	private String subjectId;
	private LinearLayout gridLayout;
	/**
	 * Width shared by the cells: the width given to setData less 16dp in pixels, divided by five
	 * per cell. For example, 500 px with 16dp at 32 px gives 468 / 5 = 93 px per cell.
	 */
	private int itemWidth;

	public MyReportGridView(Context context,AttributeSet attrs)	{
		super(context, attrs);
		initView(context);
	}
	public MyReportGridView(Context context)
	{
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.view_myreport_gridview, this);
		gridLayout = (LinearLayout) findViewById(R.id.myGridView);
	}
	
	public void setData(List<ForecastReportList> list,int width,String subjectId)
	{
		this.reportList = list;
		this.width = width;
		this.itemWidth = width - AppUtils.dpToPx(16);
		this.subjectId = subjectId;
		// A null list or a width below 1 leaves the existing rows as they are. Otherwise the old
		// rows are removed first, so repeated calls replace the rows rather than append to them.
		if (this.reportList != null&&this.width >= 1)
		{
		  gridLayout.removeAllViews();
		  populateRows(this.reportList);
		}
	}
	
	/**
	 * 将数据分成多个list，一行放5个
	 */
	private void populateRows(List<ForecastReportList> list)
	{
		if (list.size() <= 5)
		{
			setOneRowData(list);
		}
		else
		{
			List<ForecastReportList> subList = new ArrayList<ForecastReportList>();
			// A new group starts at every index divisible by five, and the previous group (empty
			// at index 0) is emitted before the reset. The last index emits the final group in
			// either branch, so 7 entries give rows of 5 and 2, and 11 give rows of 5, 5 and 1.
			for(int i = 0;i < list.size();i++)
			{
				if (i % 5 == 0)
				{
					setOneRowData(subList);
					subList.clear();
					subList.add(list.get(i));
					System.out.println(subList.size());
					if ( i == list.size() -1) {
						setOneRowData(subList);
					}
				}else if (i > 0 && i < list.size() -1) {
					subList.add(list.get(i));
				}else if (i == list.size() -1) {
					subList.add(list.get(i));
					setOneRowData(subList);
				}
			}
		}
	}
	
	private void setOneRowData(List<ForecastReportList> list)
	{
		// Skipping empty groups absorbs the empty flush at index 0.
		if (list == null || list.size() <= 0)
		{
			return;
		}
		LinearLayout linearLayout = new LinearLayout(this.context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		for(int i = 0;i<list.size();i++)
		{
			ForecastReportList model =  list.get(i);
			View view  = LayoutInflater.from(context).inflate(R.layout.adapter_forecast_schoolreport_item, null);
			// A fixed width rather than a weight keeps the cells of a short last row the same size
			// as the full rows.
			LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(itemWidth/5, LayoutParams.WRAP_CONTENT);
			int vPadding = AppUtils.dpToPx(10);
			vParams.setMargins(0, vPadding, 0, vPadding);
			view.setLayoutParams(vParams);
			TextView noText = (TextView) view.findViewById(R.id.tvQuestionNum);
			// A result of "2" gets the orange circle with white text. Any other value, null
			// included, gets the yellow circle with grey text.
			if ("2".equals(model.result))
			{
				
				noText.setBackgroundResource(R.drawable.shape_forecast_report_orange_circle);
				noText.setTextColor(context.getResources().getColor(R.color.white));
			}else {
				noText.setBackgroundResource(R.drawable.shape_forecast_report_yellow_circle);
				noText.setTextColor(Color.rgb(120, 120, 120));
			}
			noText.setText(model.seq_num);
			view.setOnClickListener(new ReportClickListener(model));
			linearLayout.addView(view);
		}
		gridLayout.addView(linearLayout);
		
	}
	
	class ReportClickListener implements View.OnClickListener
	{
		private ForecastReportList model;
		
		public ReportClickListener(ForecastReportList model)
		{
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// A null entry makes the tap do nothing.
			if (model != null )
			{
				Intent intent = new Intent(context, ForecastSingleQuestionActivity.class);
				intent.putExtra("questioinId", model.qid);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("questioinResult",model.result);
				context.startActivity(intent);
			}
		}
		
	}

}
