/*
 * Feeds a two-column grid of function entries with an icon and a title each. An odd list is padded
 * with one blank slot so the last row is filled. getFunction returns null for that extra slot, and
 * getView shows it as an empty, disabled cell.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.VolunteerIndexModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.List;

class VolunteerFuncAdapter extends BaseAdapter {

	private Activity activity;
	private List<VolunteerIndexModel.ChongCiFuns> functions;

	VolunteerFuncAdapter(Activity context, List<VolunteerIndexModel.ChongCiFuns> items) {
		this.activity = context;
		this.functions = items;
	}

	@Override
	public int getCount() {
		// pad to an even count so the last row is complete
		int size = functions.size();
		// For example, 5 functions give 6 cells, and position 5 maps to no entry.
		return size % 2 != 0 ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return getFunction(position);
	}

	public VolunteerIndexModel.ChongCiFuns getFunction(int position) {
		// Positions past the real list are padding and yield null instead of throwing.
		if (position < functions.size()) {
			return functions.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FuncViewHolder funcViewHolder;
		if (convertView == null) {
			funcViewHolder = new FuncViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_volunteer_adfunc, parent, false);
			// The background is set only when a new view is inflated, and recycled views keep it.
			convertView.setBackgroundColor(CommonUtils.getAppColor(R.color.gv_item_bg_selector));
			funcViewHolder.icon = (NetImageView) convertView.findViewById(R.id.niv_icon);
			funcViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(funcViewHolder);
		} else {
			funcViewHolder = (FuncViewHolder) convertView.getTag();
		}
		VolunteerIndexModel.ChongCiFuns function = getFunction(position);
		if (function == null) {
			// The padding cell is disabled and blank. The other branch restores enabled state and
			// visibility, because a recycled view may previously have been the blank cell.
			convertView.setEnabled(false);
			funcViewHolder.icon.setVisibility(View.GONE);
			funcViewHolder.title.setVisibility(View.GONE);
		} else {
			convertView.setEnabled(true);
			funcViewHolder.icon.setVisibility(View.VISIBLE);
			funcViewHolder.title.setVisibility(View.VISIBLE);
			funcViewHolder.title.setText(function.title);
			funcViewHolder.icon.setImageUrl(function.icon);
		}
		return convertView;
	}

	/**
	 * Holds the icon and title views of a cell, stored as the view's tag so recycled views skip
	 * the findViewById lookups.
	 */
	private static class FuncViewHolder {
		NetImageView icon;
		TextView title;
	}
}
