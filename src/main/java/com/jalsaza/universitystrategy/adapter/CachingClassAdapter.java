/*
 * Lists lessons still being downloaded. Each row shows its index, title, a state label (waiting,
 * downloading or paused), the downloaded size and a progress bar, with a swipe-revealed delete
 * button. The adapter does not act on taps itself: row taps and delete taps are forwarded by
 * position to the play and delete listeners set by the owner. The id of the lesson whose swipe
 * menu is open is stored in swipedItemId and reapplied on every bind, so the open menu survives
 * rebinding. A per-row SwipeStatusListener keeps that id and the single open SwipeView up to date.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.SwipeView;

import java.util.List;

public class CachingClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements View.OnClickListener {

	private Context context;
	private List<DLPlistSkuModel> items;
	private OnItemClickListener playListener;
	private OnDeleteListener deleteListener;
	/**
	 * Id of the lesson whose swipe menu is open; when it is empty or null, binding closes every
	 * row.
	 */
	private String swipedItemId;
	/**
	 * The currently open SwipeView, kept so it can be closed when another row opens.
	 */
	private SwipeView swipeView;

	public CachingClassAdapter(Context context, List<DLPlistSkuModel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);

		return new CachingViewHolder(inflater.inflate(R.layout.view_cachingclass_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		CachingViewHolder viewHOlder = (CachingViewHolder) holder;
		final DLPlistSkuModel item = items.get(position);
		if(item != null) {
			viewHOlder.titleView.setText(item.title);
			viewHOlder.indexView.setText(item.lesson_dl_index);

			// State 1 marks both labels as selected, and every other state clears the flag;
			// clearing matters because holders are recycled.
			if(item.lesson_dl_state == 1) {
				viewHOlder.stateView.setSelected(true);
				viewHOlder.progressView.setSelected(true);
			} else {
				viewHOlder.stateView.setSelected(false);
				viewHOlder.progressView.setSelected(false);
			}
			viewHOlder.stateView.setText(getStateText(item));
			viewHOlder.progressView.setText(CommonUtils.formatDownloadSize(item));

			// The bar is set on every bind from CommonUtils.getDownloadPercent, so the row
			// reflects the item's current downloaded amount.
			viewHOlder.progressBar.setProgress(CommonUtils.getDownloadPercent(item));

			viewHOlder.leftLayout.setTag(R.id.tag_first, position);
			viewHOlder.leftLayout.setTag(R.id.tag_second, item);
			viewHOlder.leftLayout.setOnClickListener(this);

			viewHOlder.deleteView.setTag(R.id.tag_first, position);
			viewHOlder.deleteView.setOnClickListener(this);

			// Reopens the row whose lesson id matches the remembered one and closes all others, so
			// the open menu follows the lesson rather than the recycled holder.
			if(!TextUtils.isEmpty(swipedItemId) && swipedItemId.equals(item.id)) {
				viewHOlder.swipeView.open();
			} else {
				viewHOlder.swipeView.close();
			}

			// A new listener per bind captures this row's position, so opening the menu can record
			// which lesson it belongs to.
			viewHOlder.swipeView.setOnSwipeStatusChangeListener(new SwipeStatusListener(position));
		}
	}

	/**
	 * Maps lesson_dl_state 2 to paused and 1 to downloading; a null item or any other value reads
	 * as waiting.
	 */
	private String getStateText(DLPlistSkuModel item) {
		String stateText = "等待中";
		if(item == null) {
			stateText = "等待中";
		} else {
			if(item.lesson_dl_state == 2 ) {
				// 已经暂停
				stateText = "暂停";
			} else if(item.lesson_dl_state == 1) {
				// 正在下载
				stateText = "下载中";
			} else {
				// 等待中
				stateText = "等待中";
			}
		}

		return stateText;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Only forwards events: deletion and playback are left to the listeners, and with no listener
	 * set a tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		// The position comes from the tag set in onBindViewHolder; every view other than tvDelete
		// counts as a play tap.
		int position = (Integer) v.getTag(R.id.tag_first);
		if(!AppUtils.isCollectionEmpty(items)) {
			DLPlistSkuModel item = items.get(position);
			if(item != null && position >= 0) {
				switch (v.getId()) {
					case R.id.tvDelete:
						if(deleteListener != null) {
							deleteListener.onDelete(position);
						}
						break;
					default:

						if(playListener != null) {
							playListener.onPlay(position);
						}
						break;
				}
			}
		}
	}

	private class CachingViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		// 状态 等待中 暂停 下载中
		TextView stateView;
		// 已下载
		TextView progressView;
		TextView indexView;
		ProgressBar progressBar;
		SwipeView swipeView;
		TextView deleteView;
		LinearLayout leftLayout;

		CachingViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.tvTitle);
			stateView = (TextView) itemView.findViewById(R.id.tvState);
			progressView = (TextView) itemView.findViewById(R.id.tvProgress);
			indexView = (TextView) itemView.findViewById(R.id.tvLessonIndex);
			progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progressbar);
			swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
			deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
			leftLayout = (LinearLayout) itemView.findViewById(R.id.llLeft);
		}
	}

	public void setPlayListener(OnItemClickListener playListener) {
		this.playListener = playListener;
	}

	public void setDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Receives the position of a tapped row.
	 */
	public interface OnItemClickListener {
		void onPlay(int position);
	}

	/**
	 * Receives the position whose delete button was tapped; removing the item and refreshing the
	 * list is left to the implementer.
	 */
	public interface OnDeleteListener {
		void onDelete(int position);
	}

	/**
	 * 侧滑控件状态监听
	 */
	class SwipeStatusListener implements SwipeView.OnSwipeStatusChangeListener {

		/**
		 * The adapter position captured when the row was bound.
		 */
		private int position;

		public SwipeStatusListener(int position) {
			this.position = position;
		}

		@Override
		public void onSwipeOpened(SwipeView swipeView) {
			if(CachingClassAdapter.this.swipeView != null && CachingClassAdapter.this.swipeView != swipeView) {
				// 保证同一时间只打开一个 item 的侧滑菜单
				CachingClassAdapter.this.swipeView.close();
			}
			// After the open view is remembered, the captured position is checked against the
			// current list because it dates from bind time. An out-of-range position or a null
			// item clears the remembered id instead of storing one.
			CachingClassAdapter.this.swipeView = swipeView;

			// 侧滑之后，要记住该 item 的状态
			if(!AppUtils.isCollectionEmpty(items) && position >= 0 && position < items.size()) {
				if(items.get(position)!=null) {
					swipedItemId = items.get(position).id;
				} else {
					swipedItemId = "";
				}
			} else {
				swipedItemId = "";
			}
		}

		@Override
		public void onSwipeClosed(SwipeView swipeView) {
			// 侧滑关闭后，清除记住的 item
			swipedItemId = "";
		}

		@Override
		public void onSwipeMoving(SwipeView swipeView) {
		}
	}
}
