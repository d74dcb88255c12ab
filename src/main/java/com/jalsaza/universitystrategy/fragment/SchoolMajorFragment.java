/*
 * Shows a university's majors, grouped in an expandable list, inside a scroll view whose position
 * is kept in step with the host SchoolInfoActivity. onCreateView restores the offset passed in the
 * arguments. Each time scrolling goes idle, onScrollIdle either fetches the list or rebinds the
 * list it already has. handleMajorResponse stores the groups, binds the adapter and, after layout,
 * expands the first group and restores the scroll. Tapping a child opens that major's detail
 * screen. The host must be a SchoolInfoActivity, because both the request and the scroll sync cast
 * getActivity() to it.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MajorDetailActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.adapter.MajorExpandableAdapter;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.ChildMajorInfoListModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;
import com.jalsaza.universitystrategy.widget.ScrollExpandaleListView;

import java.util.List;

public class SchoolMajorFragment extends BaseScrollFragment<ObservableScrollView> implements
		ExpandableListView.OnChildClickListener {

	/**
	 * Stays null until a successful response. It also acts as the cache that tells onScrollIdle
	 * whether to request again.
	 */
	private List<ChildMajorInfoListModel> majorGroups;
	private ObservableScrollView          scrollView;
	private ScrollExpandaleListView       majorList;
	/**
	 * Offset read from ARG_SCROLL_Y (0 when absent), applied again after each adapter bind.
	 */
	private int                           scrollY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_school03, container, false);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
		scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R
				.id.fragment_root));
		majorList = (ScrollExpandaleListView) rootView.findViewById(R.id.elvList);
		// The fragment expects an arguments Bundle to be set.
		Bundle args = getArguments();
		scrollY = args.getInt(ARG_SCROLL_Y);
		// The scroll is deferred until layout has run, so the content has a measured height to
		// scroll within.
		ViewUtils.runAfterLayout(scrollView, new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollY);
			}
		});
		// Reports the initial offset to the host right away, before any user scrolling.
		updateScrollPosition(scrollY, rootView);
		scrollView.setScrollViewCallbacks(this);
		return rootView;
	}

	@Override
	public void onScrollIdle() {
		// A null or empty list means nothing has loaded yet, for example after an earlier error,
		// so this idle event retries the request.
		if (AppUtils.isCollectionEmpty(majorGroups)) {
			loadMajorList();
		} else {
			majorList.setAdapter(new MajorExpandableAdapter(getActivity(), majorGroups));
			// Group 0 exists here because majorGroups is known to be non-empty.
			majorList.expandGroup(0);
			ViewUtils.runAfterLayout(scrollView, new Runnable() {
				@Override
				public void run() {
					scrollTo(scrollY);
				}
			});
			majorList.setOnChildClickListener(this);
		}
	}

	private void loadMajorList() {
		SchoolInfoActivity activity = (SchoolInfoActivity) getActivity();
		String uniId = activity.uniId;
		// The host's uniId is substituted into the majors URL template.
		String url = HttpUtils.formatUrl(AppConstants.URL_SCHOOL_MAJORS, uniId);
		HttpUtils.getInstance().request(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				handleMajorResponse(response);
			}
		}).setTag(this.toString());
	}

	private void handleMajorResponse(String s) {
		MajorInfoResModel majorInfo = HttpUtils.parseJson(s, MajorInfoResModel.class);
		// Three failure cases: unparsable JSON shows a generic error; an errcode other than "0"
		// shows the server's errmsg; a success with no res or an empty major_list also shows
		// errmsg. In every failure case majorGroups is left unchanged, so the next idle event
		// requests again.
		if (majorInfo == null) {
			CommonUtils.showErrorTip(getActivity(), R.string.info_json_error);
		} else if (!"0".equals(majorInfo.errcode)) {
			CommonUtils.showErrorTip(getActivity(), majorInfo.errmsg);
		} else if (majorInfo.res == null || AppUtils.isCollectionEmpty(majorInfo.res
				.major_list)) {
			CommonUtils.showErrorTip(getActivity(), majorInfo.errmsg);
		} else {
			majorGroups = majorInfo.res.major_list;
			majorList.setAdapter(new MajorExpandableAdapter(getActivity(), majorGroups));
			majorList.setOnChildClickListener(this);
			// Expanding the first group and restoring the offset both wait for the next layout
			// pass after the new adapter is set.
			ViewUtils.runAfterLayout(scrollView, new Runnable() {
				@Override
				public void run() {
					majorList.expandGroup(0);
					scrollTo(scrollY);
				}
			});
		}
	}

	@Override
	public void scrollTo(int scrollY) {
		// When getScrollView() yields null, neither the listener nor the host is updated.
		OnPositionListener onPositionListener = getScrollView();
		if (onPositionListener != null) {
			onPositionListener.onPositionChanged(scrollY);
			updateScrollPosition(scrollY, getView());
		}
	}

	@Override
	protected void updateScrollPosition(int pos, View containerView) {
		// Looks up the scroll view by id in the given container; scrollTo passes getView() here.
		ObservableScrollView oscrollView = (ObservableScrollView) containerView.findViewById(R.id
				.scroll);
		SchoolInfoActivity activity = (SchoolInfoActivity) getActivity();
		// getActivity() is null while detached, and then syncing is skipped.
		if (activity != null) {
			activity.syncScroll(pos, oscrollView);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
								int
										childPosition, long id) {
		// The two positions index directly into majorGroups and its child list, which are the same
		// lists the adapter was built from.
		MajorInfoModel majorInfoModel = majorGroups.get(groupPosition).child_major_list.get
				(childPosition);
		Intent intent = new Intent(getActivity(), MajorDetailActivity.class);
		intent.putExtra("major_id", majorInfoModel.major_id);
		startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
