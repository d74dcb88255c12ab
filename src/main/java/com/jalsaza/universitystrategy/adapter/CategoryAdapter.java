/*
 * Feeds a list of category strings to an AdapterView, one text row per item, reusing rows through
 * a holder kept in each row's tag.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private Activity activity;

	public CategoryAdapter(Activity activity, ArrayList<String> items) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// The item object is the string itself, and the id is simply the position.
		return getText(position);
	}

	public String getText(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		// Inflate only when no recycled row is given; a reused row already carries its holder in
		// its tag, which is read back in both cases.
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_zuowen_cate, parent, false);
			holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category01);
			convertView.setTag(holder);
		}
		holder = (CategoryViewHolder) convertView.getTag();
		holder.categoryView.setText(items.get(position));
		return convertView;
	}

	class CategoryViewHolder {
		TextView categoryView;
	}

}
