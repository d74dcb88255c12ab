/*
 * Shows a school's web page (the host's jiuyeUrl) in a WebView placed inside an observable scroll
 * view, which shares its scroll position with the host SchoolInfoActivity. onCreateView builds and
 * configures the WebView in code. It restores the ARG_SCROLL_Y offset after layout, and again each
 * time a page finishes loading. The page is requested lazily on the first idle scroll, with the
 * user id, a token derived from it and the university id appended. The lifecycle overrides forward
 * pause and resume to the WebView, and onDestroy detaches and destroys it.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;

public class SchoolWebFragment extends BaseScrollFragment<ObservableScrollView> {

	private WebView      webView;
	private LinearLayout webContainer;
	private int          scrollY;
	/**
	 * Reset in onCreateView, so a recreated view with a new WebView loads the page again.
	 */
	private boolean      webLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_school04, container, false);
		final ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R
				.id.scroll);
		webContainer = (LinearLayout) rootView.findViewById(R.id.llWebViewRoot);
		// Created with the fragment's context and added to llWebViewRoot at full width and content
		// height.
		webView = new WebView(getContext());
		webLoaded = false;
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT,
				ViewGroup
						.LayoutParams.WRAP_CONTENT));
		webContainer.addView(webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		// Every link is loaded into this same WebView, and returning true stops the system from
		// handling the URL itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finished page changes the content height, so the saved offset is applied again
				// afterwards.
				restoreScrollAfterLoad(scrollView);
			}
		});
		Bundle args = getArguments();
		scrollY = args.getInt(ARG_SCROLL_Y);
		scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R
				.id.fragment_root));
		// First restore, made before any page has loaded.
		restoreScrollAfterLoad(scrollView);
		updateScrollPosition(scrollY, rootView);
		scrollView.setScrollViewCallbacks(this);
		return rootView;
	}

	private void restoreScrollAfterLoad(final ObservableScrollView scrollView) {
		ViewUtils.runAfterLayout(scrollView, new Runnable() {
			@Override
			public void run() {
				scrollTo(scrollY);
			}
		});
	}

	@Override
	public void onScrollIdle() {
		super.onScrollIdle();
		SchoolInfoActivity activity = (SchoolInfoActivity) getActivity();
		if (activity != null) {
			// Nothing loads when jiuyeUrl is null. Parameters are appended with "&", so jiuyeUrl
			// must already contain a query. The page is loaded once per WebView.
			if (activity.jiuyeUrl != null && !webLoaded) {
				// The flag is set before loadUrl, so later idle events skip loading even while
				// this load is still running.
				webLoaded = true;
				// The token is computed from the stored user id and sent as gkptoken alongside the
				// uid.
				String token = AppUtils.computeUserToken(SpUtils.getUserId());
				String url = activity.jiuyeUrl + "&e=1&uid=" + SpUtils.getUserId() + "&gkptoken=" +
						token
						+
						"&uni_id=" + activity.uniId;
				webView.loadUrl(url);
			}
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
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the WebView only once onCreateView has created it.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void updateScrollPosition(int pos, View containerView) {
		ObservableScrollView oscrollView = (ObservableScrollView) containerView.findViewById(R.id
				.scroll);
		SchoolInfoActivity activity = (SchoolInfoActivity) getActivity();
		// Syncing is skipped while the fragment is detached.
		if (activity != null) {
			activity.syncScroll(pos, oscrollView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown order: detach from the container, stop loading, disable JavaScript, clear
		// history and content, remove children, then destroy. Any Throwable is printed, so
		// onDestroy still returns normally.
		try {
			webContainer.removeView(webView);
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
