/*
 * Shows a list of text items in which one position is marked as selected: that row shows its mark
 * view and its text is selected. Calling setSelectedPosition stores the index and redraws the
 * list.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

import java.util.List;

/**
 * 可以设置一个选中项的列表
 */

public class SelectableListAdapter extends BaseAdapter {

	/**
	 * Public and starting at 0, so the first row is marked until another position is set; a value
	 * outside the list marks no row.
	 */
	public int selectedPosition;

	private Activity activity;

	private List<Pair<String, Integer>> items;

	public SelectableListAdapter(Activity cActivity, List<Pair<String, Integer>> cItems) {
		activity = cActivity;
		items = cItems;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		SelectableItemHolder holder;
		if (v == null) {
			holder = new SelectableItemHolder();
			v = LayoutInflater.from(activity).inflate(R.layout.simple_list_item_1,parent,false);
			holder.markView= v.findViewById(R.id.iv_tag_mark);
			holder.textView=(TextView) v.findViewById(R.id.tv_text01);
			v.setTag(holder);
		} else {
			holder = (SelectableItemHolder) v.getTag();
		}
		holder.textView.setText(items.get(position).first);
		// Both branches set the mark and the text state, so a recycled row never keeps the
		// selection of the item it showed before.
		if (position==selectedPosition) {
			holder.markView.setVisibility(View.VISIBLE);
			holder.textView.setSelected(true);
		}else {
			holder.textView.setSelected(false);
			holder.markView.setVisibility(View.GONE);
		}
		return v;
	}

	private static class SelectableItemHolder{
		TextView textView;
		View markView;
	}
}
