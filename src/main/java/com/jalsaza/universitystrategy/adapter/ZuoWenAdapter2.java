/*
 * Lists essay entries in a RecyclerView, with an optional empty-result header at position 0 when
 * showEmptyHeader is set. Each data row shows the title with keyword matches highlighted, the
 * intro and the tag. A tap on a row opens the detail screen with the item's id. The header flag
 * shifts every data position by one, and item count, view type and binding all apply that shift.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ZuoWenDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ZuoWenAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private List<ZuoWenModel> items;
	private String keyword;
	private boolean showEmptyHeader;
	private Activity activity;
	
	public ZuoWenAdapter2(Activity activity, ArrayList<ZuoWenModel> items, String keyword) {
		this.activity = activity;
		this.items = items;
		setKeyword(keyword);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 is produced only for the header, so the empty layout is inflated only while
		// the flag is on.
		if (showEmptyHeader && viewType == 0) {
			return new ZuoWenViewHolder(View.inflate(activity, R.layout.item_zuowen_empty, null));
		}
		return new ZuoWenViewHolder(View.inflate(activity, R.layout.item_zuowen, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (showEmptyHeader) {
			// The header row binds nothing; the data row at position p shows items.get(p - 1).
			if (position != 0) {
				bindItem((ZuoWenViewHolder) holder, position - 1);
			}
		} else {
			bindItem((ZuoWenViewHolder) holder, position);
		}
	}

	private void bindItem(ZuoWenViewHolder holder, int position) {
		ZuoWenModel item = items.get(position);
		if (item != null) {
			holder.titleView.setText(CommonUtils.highlightMatches(item.title, keyword, Color.rgb(0x45, 0xC0, 0x1A)));
			holder.descView.setText(item.intro);
			holder.tagView.setText(item.tag);
			
			// The model is stored on the row so onClick can read its id without a position lookup.
			holder.itemView.setTag(item);
			holder.itemView.setOnClickListener(this);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		if (showEmptyHeader && position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getItemCount() {
		// e.g. 4 items with the header give 5 rows.
		return showEmptyHeader ? items.size() + 1 : items.size();
	}
	
	/**
	 * Only stores the flag; count, view types and binding read it on their next call, so the list
	 * has to be refreshed for a change to show.
	 */
	public void setShowEmptyHeader(boolean showEmptyHeader) {
		this.showEmptyHeader = showEmptyHeader;
	}
	
	public boolean isShowEmptyHeader() {
		return showEmptyHeader;
	}

	class ZuoWenViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView tagView;
		TextView descView;

		public ZuoWenViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
			tagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
			descView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
		}
	}

	@Override
	public void onClick(View v) {
		final ZuoWenModel item = (ZuoWenModel) v.getTag();
		// The item id goes to the detail screen under the "zuowen_id" extra.
		activity.startActivity(new Intent(activity, ZuoWenDetailActivity.class).putExtra("zuowen_id", item.id));
	}
}
