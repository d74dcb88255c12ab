/*
 * Drives the home screen's RecyclerView: a head row at position 0, then a countdown row, an
 * embedded web page, one row per daily-hot group, a second header and the feed posts, in an order
 * picked from the index fields of qiang, today_buy and day_hot. getItemViewType picks each row's
 * type and also records dayHotOffset and feedOffset, which binding and onFeedOpened later use to
 * turn adapter positions into list indices. Red-dot state for the function grid is merged with the
 * FunctionRedDao table in the constructor and in updateData, and a grid tap marks a dot as
 * clicked. Taps in the head row play the daily sentence audio, open a share dialog or open the
 * school group screen.
 */
package com.jalsaza.universitystrategy.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BxbActivity;
import com.jalsaza.universitystrategy.activity.CreditActivity;
import com.jalsaza.universitystrategy.activity.FMActivity;
import com.jalsaza.universitystrategy.activity.LessonsActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.NewsIndexActivity;
import com.jalsaza.universitystrategy.activity.TiKuNewActivity;
import com.jalsaza.universitystrategy.activity.UserEditInfoActivity;
import com.jalsaza.universitystrategy.activity.WordsActivity;
import com.jalsaza.universitystrategy.activity.ZuoWenActivity;
import com.jalsaza.universitystrategy.database.FunctionRedDao;
import com.jalsaza.universitystrategy.fragment.HomeFragment;
import com.jalsaza.universitystrategy.listener.OnActionListener;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.listener.OnRefreshTouchListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeRespModel;
import com.jalsaza.universitystrategy.model.usuallyModel.HomeFunctionRed;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.AudioPlayer;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.HomeHotsItemView;
import com.jalsaza.universitystrategy.widget.HomeTimerItemView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.PostBaoZhaoItemView;
import com.jalsaza.universitystrategy.widget.PostNormalItemView;
import com.jalsaza.universitystrategy.widget.PostVoteItemView;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 
 * 首页的适配器
 * 
 * 
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnFeedListener {
	/**
	 * Used to inflate rows, build item views, start screens and log analytics events; onItemClick
	 * also casts it to MainActivity for the "unsupported feature" message.
	 */
	private FragmentActivity activity;

	/**
	 * Replaced whole by updateData; appendFeeds adds to its feed_data list in place.
	 */
	private HomeRespModel.ResBean homeData;

	/**
	 * Built on the first bindWebView call and reused by every later web row bind.
	 */
	private HomeFragment.H5WebViewClient webViewClient;
	/**
	 * Both fields are written only by onFeedOpened; currentFeedIndex holds an adapter position,
	 * not an index into feed_data.
	 */
	public FeedBaseBean currentFeed;
	public int currentFeedIndex;

	/**
	 * Position of the first feed in the list, set inside getItemViewType. Binding and onFeedOpened
	 * subtract or add it, so they are only right after getItemViewType has run for the current
	 * layout.
	 */
	private int feedOffset;
	/**
	 * Adapter position of the first daily-hot row, written by getItemViewType; bindHotList
	 * subtracts it to find the group index.
	 */
	private int dayHotOffset;
	/**
	 * Badge of the bound-school block, kept so onClick can hide it; set only when the school is
	 * bound and benxiao_info exists.
	 */
	private TextView groupNewText;
	/**
	 * Number of day_hot groups, one row each; stays 0 when day_hot is missing or empty.
	 */
	private int hotCount;
	/**
	 * Given the zoomable header view each time the head row binds.
	 */
	private OnRefreshTouchListener refreshListener;

	/**
	 * Cached red-dot records passed by reference to every ToolGridAdapter built in bindHead, so
	 * refilling this list and notifying the grid changes its dots; it is only cleared when the DAO
	 * returns a non-empty result.
	 */
	private ArrayList<HomeFunctionRed> functionRedList;

	public void setRefreshListener(OnRefreshTouchListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Holder for rows whose item view binds itself, such as the post views and the hot-list
	 * wrapper.
	 */
	private static class PlainViewHolder extends RecyclerView.ViewHolder {
		public PlainViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Shared by the head, second header, timer and web rows; in each layout the ids it lacks
	 * resolve to null, and only the fields of the layout being bound are used.
	 */
	private static class HeadViewHolder extends RecyclerView.ViewHolder {
		TextView englishText, chineseText;
		private RelativeLayout zoomHeader;
		private ImageView collectButton, shareButton;
		GridView headGrid;
		NetImageView schoolIcon;
		TextView bindSchoolText, bindSchoolDescText, schoolNameText, groupNewText;
		LinearLayout webRootLayout;
		private View localGroupView;
		private WebView webView;

		HeadViewHolder(View itemView) {
			super(itemView);
			// 底部班级社区
			localGroupView = itemView.findViewById(R.id.ll_local_group);
			englishText = (TextView) itemView.findViewById(R.id.tv_soup_english);
			chineseText = (TextView) itemView.findViewById(R.id.tv_soup_chinese);
			bindSchoolText = (TextView) itemView.findViewById(R.id.tv_bind_school);
			bindSchoolDescText = (TextView) itemView.findViewById(R.id.tv_bind_school_desc);
			headGrid = (GridView) itemView.findViewById(R.id.gv_head);
			schoolIcon = (NetImageView) itemView.findViewById(R.id.niv_school_icon);
			webRootLayout = (LinearLayout) itemView.findViewById(R.id.llWebViewRoot);
			webView = (WebView) itemView.findViewById(R.id.webView);
			// The null check covers layouts without a web view; the hardware layer is set only on
			// API 19 and above.
			if(webView != null && Build.VERSION.SDK_INT >= 19){
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);   //硬件加速
			}
			collectButton = (ImageView) itemView.findViewById(R.id.iv_soup_collect);
			shareButton = (ImageView) itemView.findViewById(R.id.iv_soup_share);
			schoolNameText = (TextView) itemView.findViewById(R.id.tv_group_name);
			groupNewText = (TextView) itemView.findViewById(R.id.tv_group_new);

			zoomHeader = (RelativeLayout) itemView.findViewById(R.id.rl_zoom_header);
		}
	}

	/**
	 * The last web view bound and its parent, kept for releaseWebView; both stay null until
	 * bindWebView runs.
	 */
	private WebView webView;
	private LinearLayout webViewRoot;

	/**
	 * View type ids; typeWebView has no case of its own in onCreateViewHolder and is built by its
	 * default branch.
	 */
	private final int typeHead = 0;
	private final int typeHotList = 1;
	private final int typeHead2 = 2;
	private final int typeNormalPost = 3;
	private final int typeVotePost = 4;
	private final int typeBaoZhaoPost = 5;
	private final int typeTimer = 6;
	private final int typeWebView = 7;

	/**
	 * functionRedList must exist before syncFunctionRed runs, since that method reads and refills
	 * it.
	 */
	public HomeAdapter(FragmentActivity activity, HomeRespModel.ResBean homeData) {
		this.activity = activity;
		this.homeData = homeData;
		if (this.homeData.day_hot != null && !AppUtils.isCollectionEmpty(this.homeData.day_hot.data)) {
			hotCount = this.homeData.day_hot.data.size();
		}
		functionRedList = new ArrayList<>();
		syncFunctionRed(this.homeData.function_icon);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		PlainViewHolder plainHolder;
		// The hot-list row starts as an empty vertical LinearLayout that bindHotList fills; the
		// timer row wraps a custom view in a HeadViewHolder, so all of that holder's looked-up
		// fields are null.
		final LayoutInflater inflater = LayoutInflater.from(activity);
		switch (viewType) {
		case typeHead:
			return new HeadViewHolder(inflater.inflate(R.layout.item_home_head, parent, false));

		case typeHotList:
			LinearLayout wrapperLayout = new LinearLayout(activity);
			wrapperLayout.setOrientation(LinearLayout.VERTICAL);
			wrapperLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			plainHolder = new PlainViewHolder(wrapperLayout);
			return plainHolder;

		case typeHead2:
			return new HeadViewHolder(inflater.inflate(R.layout.item_home_head2, parent, false));

		case typeNormalPost:
			view = new PostNormalItemView(activity);
			plainHolder = new PlainViewHolder(view);
			return plainHolder;

		case typeVotePost:
			view = new PostVoteItemView(activity);
			plainHolder = new PlainViewHolder(view);
			return plainHolder;

		case typeBaoZhaoPost:
			view = new PostBaoZhaoItemView(activity);
			plainHolder = new PlainViewHolder(view);
			return plainHolder;

		case typeTimer:
			return new HeadViewHolder(new HomeTimerItemView(activity));

		default:
			return new HeadViewHolder(inflater.inflate(R.layout.item_home_webview, parent, false));
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Calling getItemViewType here also refreshes feedOffset and dayHotOffset before they are
		// used below; for example with feedOffset 5, position 7 binds feed_data index 2.
		switch (getItemViewType(position)) {
		case typeHead:
			bindHead((HeadViewHolder) holder);
			break;

		case typeHotList:
			LinearLayout layout = (LinearLayout) holder.itemView;
			bindHotList(layout, position);
			break;

		case typeHead2:
			bindSchoolName((HeadViewHolder) holder);
			break;

		case typeNormalPost:
			PostNormalItemView normalPostView = (PostNormalItemView) holder.itemView;
			normalPostView.setData(homeData.feed_data.get(position - feedOffset));
			break;

		case typeVotePost:
			PostVoteItemView votePostView = (PostVoteItemView) holder.itemView;
			votePostView.bindData(homeData.feed_data.get(position - feedOffset), this);
			break;

		case typeBaoZhaoPost:
			PostBaoZhaoItemView baoZhaoPostView = (PostBaoZhaoItemView) holder.itemView;
			baoZhaoPostView.bindData(homeData.feed_data.get(position - feedOffset), this);
			break;

		case typeTimer:
			HomeTimerItemView timer = (HomeTimerItemView) holder.itemView;
			// Relies on qiang and qiang.data being present whenever a timer row is laid out.
			timer.setSchedules(homeData.qiang.data.begin_period, homeData.qiang.data.stop_period);
			break;

		case typeWebView:
			bindWebView((HeadViewHolder) holder);
			break;

		default:
			break;
		}
	}

	private void bindHotList(LinearLayout layout, int position) {
		// A recycled wrapper may still hold the previous group's children, so it is emptied before
		// being refilled.
		layout.removeAllViews();
		// With dayHotOffset 2, position 3 gives group index 1.
		int indexInHot = position - dayHotOffset;
		HomeRespModel.DayHotData dayHot = homeData.day_hot.data.get(indexInHot);
		if (dayHot == null || AppUtils.isCollectionEmpty(dayHot.data)) {
			// An empty or missing group hides the row, but the row still counts in getItemCount.
			layout.setVisibility(View.GONE);
			return;
		}

		layout.setVisibility(View.VISIBLE);
		int size = dayHot.data.size();
		for (int i = 0; i < size; i++) {
			HomeRespModel.DayHotDataDetail item = dayHot.data.get(i);
			// Skipped null items still use up an index i, so the style code below follows list
			// position, not the number of rows drawn.
			if (item == null) {
				continue;
			}
			HomeHotsItemView hotsItem = new HomeHotsItemView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			hotsItem.setLayoutParams(params);
			// Last argument is a style code chosen by the item's place in its group and whether
			// the group is the last one: single item in the last group gets 3, single item
			// elsewhere 4, first of several 0, last of several 4 in the last group or 1 otherwise,
			// any middle item 5.
			if (i == 0) {
				if (size > 1) {
					hotsItem.setData(item, dayHot.icon, dayHot.type, 0);
				} else {
					if (indexInHot == homeData.day_hot.data.size() - 1) {
						hotsItem.setData(item, dayHot.icon, dayHot.type, 3);
					} else {
						hotsItem.setData(item, dayHot.icon, dayHot.type, 4);
					}
				}
			} else if (i == size - 1) {
				if (indexInHot == homeData.day_hot.data.size() - 1) {
					hotsItem.setData(item, dayHot.icon, dayHot.type, 4);
				} else {
					hotsItem.setData(item, dayHot.icon, dayHot.type, 1);
				}
			} else {
				hotsItem.setData(item, dayHot.icon, dayHot.type, 5);
			}
			layout.addView(hotsItem);
		}
	}

	private void bindSchoolName(HeadViewHolder holder) {
		holder.schoolNameText.setText(homeData.school_name);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindWebView(HeadViewHolder holder) {
		webViewRoot = holder.webRootLayout;
		webView = holder.webView;
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 支持中文，否则页面出现乱码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置web视图支持js脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置是否支持HTML5的“local storage” 的 API
		webView.getSettings().setDomStorageEnabled(true);
		// 设置是否使用数据库
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// 解决自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webView.getSettings().setUseWideViewPort(false);
		if (null == webViewClient) {
			// The client is built with the web view of the first holder bound and then reused for
			// later holders.
			webViewClient = new HomeFragment.H5WebViewClient(holder.webView, activity);
		}
		holder.webView.setWebViewClient(webViewClient);
		holder.webView.loadUrl(homeData.today_buy.url);
	}

	/**
	 * Apart from the refresh listener call, all work here depends on day_word being present;
	 * without it the grid, school block and buttons keep whatever state the recycled view had.
	 */
	private void bindHead(HeadViewHolder holder) {
		if (null != refreshListener) {
			refreshListener.onRefreshTouch(holder.zoomHeader);
		}
		if (null != homeData.day_word) {
			holder.englishText.setText(homeData.day_word.english);
			holder.chineseText.setText(homeData.day_word.chinese);
			holder.headGrid.setAdapter(new ToolGridAdapter(ToolListAdapter.filterVisible(homeData.function_icon),
					functionRedList));
			holder.headGrid.setOnItemClickListener(this);

			// is_bind_school 0 shows a prompt to bind a school; a bound school with no
			// benxiao_info hides the block.
			if (0 == homeData.is_bind_school) {
				// 未绑定学校
				holder.localGroupView.setVisibility(View.VISIBLE);
				holder.bindSchoolText.setText("还未绑定学校");
				holder.bindSchoolDescText.setText("找到高考帮里同校的小伙伴");
				holder.schoolIcon.setImageResource(R.drawable.ic_local_group);
			} else {
				if (null == homeData.benxiao_info) {
					holder.localGroupView.setVisibility(View.GONE);
				} else {
					holder.localGroupView.setVisibility(View.VISIBLE);
					holder.bindSchoolText.setText(homeData.benxiao_info.school_name);
					holder.bindSchoolDescText.setText(homeData.benxiao_info.dynamic_num + "动态");
					holder.schoolIcon.setImageUrl(homeData.benxiao_info.img);
					// onClick reads this tag back to get subject_id and the school name.
					holder.localGroupView.setTag(homeData.benxiao_info);
					groupNewText = holder.groupNewText;
				}
			}
			holder.localGroupView.setOnClickListener(this);

			// 朗读和分享的按钮
			holder.shareButton.setTag(homeData.day_word);
			holder.collectButton.setTag(homeData.day_word);
			holder.collectButton.setOnClickListener(this);
			holder.shareButton.setOnClickListener(this);

			// 班级圈数目判断
			if (homeData.benxiao_info == null) {
				holder.groupNewText.setVisibility(View.GONE);
			} else {
				int userDynNumber = SpUtils.getUserDynamicNum(homeData.benxiao_info.school_id, -1);
				if (userDynNumber == -1) {
					holder.groupNewText.setVisibility(View.GONE);
					SpUtils.setUserDynamicNum(homeData.benxiao_info.school_id, homeData.benxiao_info.dynamic_num);
				} else {
					int diff = homeData.benxiao_info.dynamic_num - userDynNumber;
					if (diff < 1) {
						holder.groupNewText.setVisibility(View.GONE);
					} else {
						holder.groupNewText.setText(String.valueOf(diff));
						holder.groupNewText.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	}

	/**
	 * Position 0 is always the head. Each branch below handles one combination of index fields,
	 * returns the row type and stores the offsets; for example qiang.index 0, day_hot.index 1,
	 * today_buy.index 2 with a url and hotCount 2 gives head 0, timer 1, hot rows 2–3, web 4,
	 * second header 5, and feeds from 6.
	 */
	@Override
	public int getItemViewType(int position) {
		if (0 == position) {
			return typeHead;
		}

		if (homeData.qiang != null && homeData.qiang.index == 0) {
			// 抢购在最上面
			if (1 == position) {
				return typeTimer;
			}

			if (homeData.day_hot != null && homeData.day_hot.index == 1) {
				// 每日热门
				if (position < hotCount + 2) {
					dayHotOffset = 2;
					return typeHotList;
				}

				if (homeData.today_buy != null && homeData.today_buy.index == 2
						&& !TextUtils.isEmpty(homeData.today_buy.url)) {
					if (position == hotCount + 2) {
						return typeWebView;
					} else if (position == hotCount + 3) {
						return typeHead2;
					}
					feedOffset = hotCount + 4;
					return feedItemType(position - feedOffset);
				}

				if (position == hotCount + 2) {
					return typeHead2;
				}

				feedOffset = hotCount + 3;
				return feedItemType(position - feedOffset);

			} else if (homeData.today_buy != null
					&& homeData.today_buy.index == 1) {
				// today_buy is second but has no url, so no web row is placed and the hot rows
				// begin right after the timer.
				if (TextUtils.isEmpty(homeData.today_buy.url)) {
					if (position < hotCount + 2) {
						dayHotOffset = 2;
						return typeHotList;
					}
					if (position == hotCount + 2) {
						return typeHead2;
					}
					feedOffset = hotCount + 3;
					return feedItemType(position - feedOffset);
				}

				// The web row takes position 2, which moves the hot rows to start at 3.
				if (position == 2) {
					return typeWebView;
				}
				// 每日热门
				if (position < hotCount + 3) {
					dayHotOffset = 3;
					return typeHotList;
				}
				if (position == hotCount + 3) {
					return typeHead2;
				}
				feedOffset = hotCount + 4;
				return feedItemType(position - feedOffset);
			}
		} else if (homeData.today_buy != null && homeData.today_buy.index == 0) {
			// With no url the web row is dropped, and whichever of qiang or day_hot has index 1
			// decides what follows the head.
			if (TextUtils.isEmpty(homeData.today_buy.url)) {
				if (homeData.qiang != null && homeData.qiang.index == 1) {
					// 抢购在每日热门之前
					if (1 == position) {
						return typeTimer;
					}
					if (position < hotCount + 2) {
						dayHotOffset = 2;
						return typeHotList;
					}
					if (position == hotCount + 2) {
						return typeHead2;
					}
					feedOffset = hotCount + 3;
					return feedItemType(position - feedOffset);

				} else if (homeData.day_hot != null && homeData.day_hot.index == 1) {
					// 每日热门
					if (position < hotCount + 1) {
						dayHotOffset = 1;
						return typeHotList;
					}
					if (position == hotCount + 1) {
						return typeTimer;
					}
					if (position == hotCount + 2) {
						return typeHead2;
					}
					feedOffset = hotCount + 3;
					return feedItemType(position - feedOffset);
				}
			} else {
				// The page goes directly under the head, moving everything else down by one.
				if (1 == position) {
					return typeWebView;
				}
				if (homeData.qiang != null && homeData.qiang.index == 1) {
					// 抢购在每日热门之前
					if (2 == position) {
						return typeTimer;
					}
					if (position < hotCount + 3) {
						dayHotOffset = 3;
						return typeHotList;
					}
					if (position == hotCount + 3) {
						return typeHead2;
					}
					feedOffset = hotCount + 4;
					return feedItemType(position - feedOffset);

				} else if (homeData.day_hot != null && homeData.day_hot.index == 1) {
					// 每日热门
					if (position < hotCount + 2) {
						dayHotOffset = 2;
						return typeHotList;
					}
					if (position == hotCount + 2) {
						return typeTimer;
					}
					if (position == hotCount + 3) {
						return typeHead2;
					}
					feedOffset = hotCount + 4;
					return feedItemType(position - feedOffset);
				}
			}

		} else if (homeData.day_hot != null && homeData.day_hot.index == 0) {
			// 每日热门
			if (position < hotCount + 1) {
				dayHotOffset = 1;
				return typeHotList;
			}
			if (homeData.qiang != null && homeData.qiang.index == 1) {
				// 抢购在每日热门之后
				if (position == hotCount + 1) {
					return typeTimer;
				}

				if (homeData.today_buy != null && homeData.today_buy.index == 2
						&& !TextUtils.isEmpty(homeData.today_buy.url)) {
					if (position == hotCount + 2) {
						return typeWebView;
					} else if (position == hotCount + 3) {
						return typeHead2;
					}
					feedOffset = hotCount + 4;
					return feedItemType(position - feedOffset);
				}

				if (position == hotCount + 2) {
					return typeHead2;
				}

				feedOffset = hotCount + 3;
				return feedItemType(position - feedOffset);

			} else if (homeData.today_buy != null && homeData.today_buy.index == 1) {
				if (TextUtils.isEmpty(homeData.today_buy.url)) {
					if (homeData.qiang != null && homeData.qiang.index == 2) {
						// 抢购在每日热门之后
						if (position != hotCount + 1) {
							if (position == hotCount + 2) {
								return typeHead2;
							}
							feedOffset = hotCount + 3;
							return feedItemType(position - feedOffset);
						}
						return typeTimer;

					} else {
						// The second header follows the hot rows directly and feeds come after it.
						if (position == hotCount + 1) {
							return typeHead2;
						}
						feedOffset = hotCount + 2;
						return feedItemType(position - feedOffset);
					}
				} else {
					if (hotCount + 1 == position) {
						return typeWebView;
					}

					if (homeData.qiang != null && homeData.qiang.index == 2) {
						// 抢购在每日热门之后
						if (position != hotCount + 2) {
							if (position == hotCount + 3) {
								return typeHead2;
							}
							feedOffset = hotCount + 4;
							return feedItemType(position - feedOffset);
						}
						return typeTimer;

					} else {
						if (position == hotCount + 2) {
							return typeHead2;
						}
						feedOffset = hotCount + 3;
						return feedItemType(position - feedOffset);
					}
				}

			}
		}

		// 其余情况按固定顺序排列
		return fallbackItemType(position);

	}

	/**
	 * Walks the slots in a fixed order, moving next past each one: web if it is first, timer if
	 * daily-hot is not first, hot rows, timer if daily-hot is first, web if not first, second
	 * header, then feeds. For example, with no qiang, a web url at index 3, daily-hot at index 5
	 * and hotCount 2: hot rows 1–2, web 3, second header 4, feedOffset 5.
	 */
	private int fallbackItemType(int position) {
		int next = 1;
		boolean hotFirst = homeData.day_hot != null && homeData.day_hot.index == 0;
		boolean hasWeb = homeData.today_buy != null && !TextUtils.isEmpty(homeData.today_buy.url);
		boolean webFirst = hasWeb && homeData.today_buy.index == 0;
		if (webFirst) {
			if (position == next) {
				return typeWebView;
			}
			next++;
		}
		if (!hotFirst && homeData.qiang != null) {
			if (position == next) {
				return typeTimer;
			}
			next++;
		}
		if (position < next + hotCount) {
			dayHotOffset = next;
			return typeHotList;
		}
		next += hotCount;
		if (hotFirst && homeData.qiang != null) {
			if (position == next) {
				return typeTimer;
			}
			next++;
		}
		if (hasWeb && !webFirst) {
			if (position == next) {
				return typeWebView;
			}
			next++;
		}
		if (position == next) {
			return typeHead2;
		}
		feedOffset = next + 1;
		return feedItemType(position - feedOffset);
	}

	/**
	 * Type "4" gives the BaoZhao view; "0", a null feed or a null type give the normal view; "5"
	 * and any other string give the vote view.
	 */
	private int feedItemType(int feedIndex) {
		FeedBaseBean feed = homeData.feed_data.get(feedIndex);
		if (feed == null || feed.type == null) {
			return typeNormalPost;
		}
		switch (feed.type) {
		case "4":
			return typeBaoZhaoPost;
		case "0":
			return typeNormalPost;
		case "5":
		default:
			return typeVotePost;
		}
	}

	@Override
	public int getItemCount() {
		// Counts the head, one row per hot group, a web row when the url is non-empty, a timer row
		// when qiang exists, and the feeds plus the second header only when feed_data is
		// non-empty; for example hotCount 2, a url, qiang and 10 feeds gives 1+2+1+1+11 = 16.
		int count = 1 + hotCount;

		// 有网页
		if (homeData.today_buy != null
				&& !TextUtils.isEmpty(homeData.today_buy.url)) {
			count++;
		}

		// 有抢购
		if (homeData.qiang != null) {
			count++;
		}

		if (!AppUtils.isCollectionEmpty(homeData.feed_data)) {
			count += homeData.feed_data.size() + 1;
		}
		return count;
	}

	@Override
	public void onClick(View v) {

		// bindHead registers this listener on all three views handled here.
		switch (v.getId()) {

		// 朗读
		case R.id.iv_soup_collect:
			MobclickAgent.onEvent(activity, "dayenglish_liston");
			final HomeRespModel.DayWordBean dayWord = (HomeRespModel.DayWordBean) v.getTag();
			if (dayWord != null) {
				final View view = v;
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_word_play);
				// The pulse animation keeps running until the player's callback clears it.
				v.startAnimation(animation);
				AudioPlayer.getInstance().playWithListener(dayWord.audio, new OnActionListener() {
					@Override
					public void onAction() {
						view.clearAnimation();
					}
				});
			}
			break;

		// 分享
		case R.id.iv_soup_share:
			MobclickAgent.onEvent(activity, "dayenglish_share");
			final HomeRespModel.DayWordBean tag = (HomeRespModel.DayWordBean) v.getTag();
			// The tag set in bindHead is used here without a null check; only a completed share is
			// reported back, with type "1" and the sentence id.
			new ShareDialog(activity).setTitle(tag.chinese).setText("英语每日一句「高考帮」").setImageUrl(null)
					.setShareUrl("http://api.app.example/application-share-dayword?id=" + tag.id).setPlatformListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
							reportShareCallback("1", tag.id);
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {

						}

						@Override
						public void onCancel(Platform platform, int i) {

						}
					}).show();

			break;

		// 底部班级社区
		case R.id.ll_local_group:
			if (groupNewText != null) {
				groupNewText.setVisibility(View.GONE);
			}
			// With no school bound or no school info the profile editor opens; otherwise the
			// current dynamic count becomes the new badge baseline before the group screen opens
			// with the tagged subject id.
			if (homeData.benxiao_info == null || homeData.is_bind_school == 0) {
				activity.startActivity(new Intent(activity, UserEditInfoActivity.class).putExtra("flag", "edit"));
			} else {
				SpUtils.setUserDynamicNum(homeData.benxiao_info.school_id, homeData.benxiao_info.dynamic_num);
				HomeRespModel.BenXiaoInfo bxinfo = (HomeRespModel.BenXiaoInfo) v.getTag();
				activity.startActivity(new Intent(activity, BxbActivity.class).putExtra("subject_id", bxinfo.subject_id)
						.putExtra("subject_title", bxinfo.school_name));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the request and handles no response here.
	 */
	private void reportShareCallback(String type, String id) {
		HttpUtils.getInstance().request(AppConstants.BASE_URL + "/application-share-callback?type=" + type + "&id=" + id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ToolGridAdapter adapter = (ToolGridAdapter) parent.getAdapter();
		FunctionIconBean tool = adapter.getTool(position);
		if (tool != null && !TextUtils.isEmpty(tool.id) && !"0".equals(tool.open)) {
			String umengId = "f" + (position + 1);
			MobclickAgent.onEvent(activity, umengId);
			FunctionRedDao.getInstance().updateRed(tool.cache_id, tool.point_time, 0, 1);
			ArrayList<HomeFunctionRed> cacheList = FunctionRedDao.getInstance().queryAll();
			if (!AppUtils.isCollectionEmpty(cacheList)) {
				functionRedList.clear();
				functionRedList.addAll(cacheList);
			}
			adapter.notifyDataSetChanged();
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", tool.url));
				}
				return;
			}

			// ID 1 题库
			if ("1".equals(tool.id)) {
				activity.startActivity(new Intent(activity, TiKuNewActivity.class));
			}
			// ID 2 听力FM
			else if ("2".equals(tool.id)) {
				activity.startActivity(new Intent(activity, FMActivity.class));
			}
			// ID 3 积分
			else if ("3".equals(tool.id)) {
				Intent creditIntent = new Intent();
				creditIntent.setClass(activity, CreditActivity.class);
				creditIntent.putExtra("navColor", R.color.white);
				creditIntent.putExtra("titleColor", R.color.title_text_right_color);
				creditIntent.putExtra("url", AppUtils.appendUserParams(AppConstants.CREDIT_URL));
				activity.startActivity(creditIntent);
			}
			// ID 11 作文
			else if ("11".equals(tool.id)) {
				activity.startActivity(new Intent(activity, ZuoWenActivity.class));
			}
			// ID 12 高考资讯
			else if ("12".equals(tool.id)) {
				activity.startActivity(new Intent(activity, NewsIndexActivity.class).putExtra(NewsIndexActivity.TAB_INDEX_FLAG, 0));
			}
			// ID 13 课程
			else if ("13".equals(tool.id)) {
				activity.startActivity(new Intent(activity, LessonsActivity.class));
			}
			// ID 14 单词
			else if ("14".equals(tool.id)) {
				activity.startActivity(new Intent(activity, WordsActivity.class));
			} else {
				((MainActivity) activity).getShareDialog().showMessage("当前版本不支持该功能，请及时更新应用");
			}
		}

	}

	/**
	 * Unlike the constructor, this resets hotCount to 0 when there are no hot groups, so stale
	 * rows are not counted; the offsets are rebuilt by the next getItemViewType calls.
	 */
	public void updateData(HomeRespModel.ResBean resBean) {
		this.homeData = resBean;
		if (this.homeData.day_hot != null && !AppUtils.isCollectionEmpty(this.homeData.day_hot.data)) {
			hotCount = this.homeData.day_hot.data.size();
		} else {
			hotCount = 0;
		}

		// 同步功能菜单的红点
		syncFunctionRed(this.homeData.function_icon);
		// Any exception from the refresh is printed and does not propagate.
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs bindWebView to have run first so both fields are set. The view is detached from its
	 * parent before loading stops and it is destroyed.
	 */
	public void releaseWebView()throws Throwable {
		webViewRoot.removeView(webView);
		webView.stopLoading();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.clearView();
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public void onFeedOpened(FeedBaseBean feed) {
		currentFeed = feed;
		// indexOf matches by equals; a feed not in the list gives -1, so the result is feedOffset
		// minus one.
		currentFeedIndex = homeData.feed_data.indexOf(feed) + feedOffset;
	}

	/** The adapter position right after the last row, where appended feeds start. */
	public int getFeedCount() {
		return getItemCount();
	}

	/** Redraws the feed row at this adapter position. */
	public void rebindFeed(int position) {
		notifyItemChanged(position);
	}

	/**
	 * The notified range comes from the caller, not from list.size(); when feed_data is null
	 * nothing is added and no change is notified.
	 */
	public void appendFeeds(ArrayList<FeedBaseBean> list, int startPosition, int count) {
		if (homeData.feed_data != null) {
			homeData.feed_data.addAll(list);
			notifyItemRangeInserted(startPosition, count);
		}
	}

	/**
	 * Merges the server's icon list into the local red-dot table: an empty table gets every icon
	 * inserted. Otherwise each icon with a cache_id and point_time is checked: a matching record
	 * with the same date that was already clicked stays cleared (point 0, clicked 1), one with the
	 * same date not yet clicked or a changed date takes the server's point with clicked 0, and a
	 * missing record is inserted. The table is then read back into functionRedList.
	 */
	private void syncFunctionRed(ArrayList<FunctionIconBean> functionIcon) {
		ArrayList<HomeFunctionRed> cacheList = FunctionRedDao.getInstance().queryAll();
		if (!AppUtils.isCollectionEmpty(cacheList)) {
			functionRedList.clear();
			functionRedList.addAll(cacheList);
		}
		if (AppUtils.isCollectionEmpty(functionRedList)) {
			FunctionRedDao.getInstance().insertAll(functionIcon);
		} else {
			for (FunctionIconBean bean : functionIcon) {
				HomeFunctionRed cache = findFunctionRed(bean);
				if (bean != null && !TextUtils.isEmpty(bean.cache_id) && !TextUtils.isEmpty(bean.point_time)) {
					if (cache != null) {
						if (!TextUtils.isEmpty(bean.point_time) && bean.point_time.equals(cache.red_date)) {
							if (cache.red_click == 1) {
								// 已经点击
								FunctionRedDao.getInstance().updateRed(bean.cache_id, bean.point_time, 0, 1);
							} else {
								FunctionRedDao.getInstance().updateRed(bean.cache_id, bean.point_time, bean.point, 0);
							}
						} else {
							FunctionRedDao.getInstance().updateRed(bean.cache_id, bean.point_time, bean.point, 0);
						}
					} else {
						FunctionRedDao.getInstance().insertRed(bean.cache_id, bean.point_time, bean.point, 0);
					}
				}
			}
		}

		ArrayList<HomeFunctionRed> result = FunctionRedDao.getInstance().queryAll();
		if (!AppUtils.isCollectionEmpty(result)) {
			functionRedList.clear();
			functionRedList.addAll(result);
		}
	}

	/**
	 * Linear search matching the icon's cache_id to a record's fid; returns null when the list is
	 * empty, cache_id is empty or nothing matches.
	 */
	private HomeFunctionRed findFunctionRed(FunctionIconBean tool) {
		if (AppUtils.isCollectionEmpty(functionRedList)) {
			return null;
		} else {
			if (!TextUtils.isEmpty(tool.cache_id)) {
				for (HomeFunctionRed cache : functionRedList) {
					if (tool.cache_id.equals(cache.fid)) {
						return cache;
					}
				}
			}
			return null;
		}
	}
}
