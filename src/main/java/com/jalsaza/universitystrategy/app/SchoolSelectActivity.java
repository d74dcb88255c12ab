/*
 * Shows a filterable, paged list of schools that the user can pull to refresh or extend, tap to
 * open details, or follow and unfollow. Four filter popups (area, batch, feature, major) each
 * store an id in a field and call initNetData, which builds one request URL from all current
 * filters, the user's province and a start offset. Online replies are parsed by setNetResponse
 * into selectList and also cached under that URL; offline, the cached reply for the identical URL
 * is replayed instead. The isLoading flag, set in the request's onStart and cleared on error or
 * finish, keeps only one request in flight; mNetRequestStateBean tracks how many extra pages have
 * loaded and whether the last page had rows.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolSelectResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolSelectResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.StatusTip;
import com.jalsaza.universitystrategy.widget.AreaPopupWindow;
import com.jalsaza.universitystrategy.widget.BatchPopupWindow;
import com.jalsaza.universitystrategy.widget.MajorPopupWindow;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.SelectSpecialPopupWindow;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选学校
 *
 */
public class SchoolSelectActivity extends mBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMajorItemSelectListener, AreaPopupWindow.AreaSelectListener, BatchPopupWindow.BatchSelectListener,
        SelectSpecialPopupWindow.OnSpecialSelectListener{
	// 头部菜单
	private LinearLayout llOptMenu, llOptMenuArea, llOptMenuBatch, llOptMenuSpecial, llOptMenuMajor;
	private TextView tvOptMenuArea, tvOptMenuBatch, tvOptMenuSpecial, tvOptMenuMajor,llEmpty;
	private ImageView arrowMenuArea, arrowMenuBatch, arrowMenuMajor, arrowMenuSpecial;

	// 查询参数
	private String selectedAreaId = "-";//地区
	/**
	 * Each filter id starts as "-", which handleParams turns into an empty query value, so "-"
	 * means no filter; the popups pass "-" back when the user clears a choice.
	 */
	private String selectedbatchId = "-";//批次
	private String selectedSpecialId = "-";//特色
	private String selectedMajorId = "-";//专业方向
	/**
	 * Column positions last committed in the major popup, passed back to it on reopening so the
	 * previous selection is shown; the left one only changes when a right-hand item is committed.
	 */
	private int majorLeftPosition = 0;//专业方向-左侧位置
	private int majorRightPosition = 0;//专业方向-右侧位置
	/**
	 * Number of the most recently highlighted menu (1 area, 2 batch, 3 feature, 4 major), written
	 * by setMenuIsSelected.
	 */
	private int OptMenuType = -1;

	// 底部弹出框
	private AreaPopupWindow mSelectAreaPopupWindow;// 地区选取
	private BatchPopupWindow mSelectBatchPopupWindow;// 批次选取
	private SelectSpecialPopupWindow mSelectSpecialPopupWindow;// 特色选取
	private MajorPopupWindow mSelectMajorPopupWindow;// 专业方向选取
	// 底部弹出框高度
	private int mHeight;

	// 数据显示
	PullToRefreshListView src_data;
	/**
	 * hasData says whether the last page returned any rows and requestCount counts pages loaded
	 * after the first; together they give the next page offset.
	 */
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Second progress tip, shown for filter changes instead of the activity's main status tip.
	 */
	StatusTip mStatusTip2;
	private MyAdapter myAdapter;
	List<SchoolSelectResModel> selectList;

	/**
	 * True from a request's onStart until its error or finish callback; while true, initNetData
	 * does nothing, so extra pulls or filter picks are dropped.
	 */
	boolean isLoading = false;

	/**
	 * Last URL built by initNetData; it is both the request address and the cache key, so it
	 * includes filters, offset, user id and token.
	 */
	String urlStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_select);
		// Order matters: views must be found before listeners are attached to them, and initData
		// uses the list view and starts the first request.
		initIntentData();
		initLayout();
		initListener();
		initData();
	}

	private void initIntentData() {
	}

	private void initListener() {
		tvOptMenuArea.setOnClickListener(this);
		tvOptMenuBatch.setOnClickListener(this);
		tvOptMenuSpecial.setOnClickListener(this);
		tvOptMenuMajor.setOnClickListener(this);
		llOptMenuArea.setOnClickListener(this);
		llOptMenuBatch.setOnClickListener(this);
		llOptMenuSpecial.setOnClickListener(this);
		llOptMenuMajor.setOnClickListener(this);
		arrowMenuArea.setOnClickListener(this);
		arrowMenuBatch.setOnClickListener(this);
		arrowMenuSpecial.setOnClickListener(this);
		arrowMenuMajor.setOnClickListener(this);
		src_data.setOnItemClickListener(this);

		findViewById(R.id.topbarTitleBack).setOnClickListener(this);
		findViewById(R.id.topbarTitleSearch).setOnClickListener(this);

		// Pull down reloads from offset 0 and replaces the list; pull up asks for the next page.
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initNetData(true, false, false, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The offset is the page size times pages loaded so far plus one: after the first
				// page requestCount is 0, giving 30; after one extra page it is 1, giving 60. If
				// the last page came back empty, startIndex stays -1 and no request is made.
				int startIndex = -1;
				if (mNetRequestStateBean.hasData) {
					startIndex = (mNetRequestStateBean.requestCount + 1) * 30;
				}
                if(selectList!= null && startIndex != -1)
				{
					initNetData(false, false, false, startIndex);
				}else {
					// Nothing more to load, so the refresh indicator is closed after one second
					// instead of waiting for a request.
					src_data.postDelayed(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
				}

			}
		});

	}

	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
		llEmpty = (TextView) findViewById(R.id.llEmpty);
		llOptMenu = (LinearLayout) findViewById(R.id.llOptMenu);
		llOptMenuArea = (LinearLayout) findViewById(R.id.llOptMenuArea);
		llOptMenuBatch = (LinearLayout) findViewById(R.id.llOptMenuBatch);
		llOptMenuSpecial = (LinearLayout) findViewById(R.id.llOptMenuSpecial);
		llOptMenuMajor = (LinearLayout) findViewById(R.id.llOptMenuMajor);
		tvOptMenuArea = (TextView) findViewById(R.id.tvOptMenuArea);
		tvOptMenuBatch = (TextView) findViewById(R.id.tvOptMenuBatch);
		tvOptMenuSpecial = (TextView) findViewById(R.id.tvOptMenuSpecial);
		tvOptMenuMajor = (TextView) findViewById(R.id.tvOptMenuMajor);
		arrowMenuArea = (ImageView) findViewById(R.id.arrowMenuArea);
		arrowMenuBatch = (ImageView) findViewById(R.id.arrowMenuBatch);
		arrowMenuSpecial = (ImageView) findViewById(R.id.arrowMenuSpecial);
		arrowMenuMajor = (ImageView) findViewById(R.id.arrowMenuMajor);
		initViewHeight();

	}

	/**
	 * Works out the popup height as the screen height minus the menu's top edge and 50dp. Example:
	 * screen 1920px, menu top at 300px, 50dp = 150px gives 1470. Before layout the menu's y is 0,
	 * toppadding stays 0 and mHeight equals the full screen height, which onClick checks for and
	 * recomputes.
	 */
	private void initViewHeight() {
		int toppadding = 0;
		int[] location1 = new int[2];
		llOptMenu.getLocationOnScreen(location1);
	     int bottom1 = llOptMenu.getBottom();
	     if (location1[1] > 0) {
	      toppadding = location1[1] + AppUtils.dpToPx(50f, this);
	     }
	   mHeight = AppUtils.getScreenHeight(this) - toppadding;	
	}

	@SuppressWarnings({"unchecked" })
	private void initData() {
		mStatusTip2 = new StatusTip(this);
		// BOTH lets the list be pulled down to refresh and pulled up to load more.
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		mNetRequestStateBean = new NetRequestStateBean();

		selectList = new ArrayList<SchoolSelectResModel>();
		myAdapter = new MyAdapter();

		// The base adapter is wrapped in a swing-in and then a scale-in animation adapter; the
		// outer one needs the inner list view to run its animations.
		ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(myAdapter));
        animAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(animAdapter);
		
		
		// First load starts at offset 0, replaces the list and shows the main progress tip.
		initNetData(true, true, false, 0);

	}
	
	 /**
	  * Builds the URL and fetches one page. isHeader true means replace the list from offset 0,
	  * false means append a page; the two progress flags pick which tip, if any, is shown while
	  * loading.
	  */
	 final void initNetData(final boolean isHeader, final boolean showProgress,final boolean showSecondProgress, int start) {
	     if(!isLoading){
         try {
        	  // Arguments fill the URL template in order: two empty slots, area, batch, province
        	  // (defaulted by handleAreaParams), feature, major, another empty slot, the start
        	  // offset, a page size of 30, then user id and token. If formatting throws, urlStr
        	  // keeps its previous value.
        	  urlStr = String.format(AppConstants.SCHOOL_SELECT_URL, "", handleParams(selectedAreaId),handleParams(selectedbatchId), handleAreaParams(mUserInfo.prov_id), handleParams(selectedSpecialId),handleParams(selectedMajorId), "",start, 30, mUserInfo.user_id,AppUtils.getUserToken(mUserInfo.user_id));
        } catch (Exception e) {
          }
         LogUtil.log("选大学urlStr："+urlStr);
			// Offline, the last stored reply for this exact URL is shown instead of making a
			// request.
			if(!AppUtils.isNetworkAvailable(getApplicationContext()))
			{
			    loadDataByCache(urlStr, isHeader);
			}else{
         RequestManager.request(urlStr, new RequestCallback() {

                @Override
                public void onStart() {

                    // showProgress takes priority; showSecondProgress is only checked when it is
                    // false.
                    if(showProgress)
                    {
                        getStatusTip().show();
                    }else if(showSecondProgress)
                    {
                        if(mStatusTip2 != null)
                        {
                            mStatusTip2.show();
                        }
                    }
                    isLoading = true;
                }

                @Override
                public void onResponse(String result) {
                    InterfaceResponseBase responseBase = null;

                    try {
                        // The reply is first read only as the common envelope to check errcode
                        // before the full school model is parsed in setNetResponse.
                        responseBase = gson.fromJson(result, InterfaceResponseBase.class);
                        if (responseBase == null) {
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }

                    // errcode "0" means success; any other value shows the server's errmsg and
                    // leaves the list and cache unchanged.
                    if (!"0".equals(responseBase.errcode)) {
                        //获取数据失败

                        ToastUtil.show(getApplicationContext(), responseBase.errmsg, 1000);
                    } else {
                        // 获取数据成功
                        try {
                            setNetResponse(result, isHeader);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                        }

                        try {
                            // Only successful replies are cached, keyed by the full URL, so
                            // loadDataByCache can replay them offline.
                            CacheManager.getInstance(getApplicationContext()).put(urlStr, result);
                        }catch (Exception e){}
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag here lets the next pull or filter change send a request
                    // again.
                    isLoading = false;
                    getStatusTip().hide();
                    if(mStatusTip2 != null)
                    {
                        mStatusTip2.hide();
                    }
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                    // A failed reload leaves no current data, so the empty view replaces the list;
                    // a failed page load keeps what is already shown.
                    if (isHeader) {
                        setHasDataView(false);
                    }
                    // onRefreshComplete is posted to the UI thread so the pull indicator closes
                    // wherever the callback runs.
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
	                        src_data.onRefreshComplete();							
						}
					});
                }

                @Override
                public void onFinsh() {
                    getStatusTip().hide();
                    if(mStatusTip2 != null)
                    {
                        mStatusTip2.hide();
                    }
                    isLoading = false;
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
	                        src_data.onRefreshComplete();							
						}
					});
                }
            });
			}

	     }
    }
	
	/**
     * 设置试图是否有数据
     * @param hasData
     */
    final void setHasDataView(boolean hasData)
    {
        if(hasData)
        {
            src_data.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }else{
            src_data.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }
    }
	
	/**
     *  加载缓存数据
     * @param url 网络请求路径
     * @param isHeader 是否刷新
     */
    private void loadDataByCache(String url,boolean isHeader)
    {
        // An empty or missing cache entry counts as a miss; on a miss a reload shows the empty
        // view, while a page load changes nothing.
        String result = CacheManager.getInstance(getApplicationContext()).get(url);
        
        if (!TextUtils.isEmpty(result)) {

            setNetResponse(result,isHeader);

        }else
        {
            if(isHeader)
            {
                setHasDataView(false);
            }
        }
        // The refresh indicator is closed after two seconds whether or not cached data was found,
        // so a pull never stays open.
        src_data.postDelayed(new Runnable() {
			
			@Override
			public void run() {
	        	src_data.onRefreshComplete();					
			}
		}, 2000);

    }
    
    /**
     * 解析并显示返回的数据
     * @param action
     */
    final void setNetResponse(String action, boolean isHeader) {
        // Parses a school page reply and merges it into selectList; it is used for both network
        // and cached replies, so a cached page updates paging state just like a live one.
        SchoolSelectResponseModel dataModel = null;

        try {
            dataModel = gson.fromJson(action, SchoolSelectResponseModel.class);
            if (dataModel == null) {
                return;
            }
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        // A reply without res leaves list, paging state and views untouched.
        if (dataModel.res != null) {
            if(isHeader)
            {
                selectList.clear();

            }
            selectList.addAll(dataModel.res);
            if(isHeader)
            {
                // A reload resets paging: requestCount goes back to 0 so the next pull up asks for
                // offset 30, and an empty first page switches to the empty view.
                mNetRequestStateBean.hasData = dataModel.res.size() > 0;
                mNetRequestStateBean.requestCount = 0;
                setHasDataView(mNetRequestStateBean.hasData);

                // A fresh animated adapter is set on reload rather than just notifying the old
                // one.
                ScaleInAnimationAdapter animAdapter =  new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(myAdapter));
                animAdapter.setAbsListView(src_data.getRefreshableView());
                src_data.setAdapter(animAdapter);
            }else {
            	// Appending a page bumps requestCount; an empty page sets hasData false, which
            	// stops further pull-up requests until the next reload.
            	myAdapter.notifyDataSetChanged();
                mNetRequestStateBean.hasData = dataModel.res.size() > 0;
                mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount+1;
            }
        }

    }

	/**
	 * Maps null, empty and "-" to "" so unset filters send an empty value; any other id passes
	 * through unchanged.
	 */
	private String handleParams(String params) {
		if (TextUtils.isEmpty(params)) {
			return "";
		} else {
			if (params.equals("-")) {
				return "";
			} else {
				return params;
			}
		}
	}
	
	// 如果有地区信息，则使用地区信息，否则使用默认地区
	private String handleAreaParams(String params) {
		// Falls back to the fixed value "11" when the user's province is empty.
		if (TextUtils.isEmpty(params)) {
			return "11";
		} else {
			return params;
		}
	}

	@Override
	public void onClick(View view) {
		// The popup height may have been measured before layout (see initViewHeight), so it is
		// measured again before a popup is opened.
		if(mHeight == AppUtils.getScreenHeight(this))
		{
			initViewHeight();
		}
		switch (view.getId()) {
		case R.id.topbarTitleBack:
			onBackPressed();
			break;
		// Follow buttons in list rows use this activity as click listener; their tag is the row
		// position set in getView.
		case R.id.tvAttention:
			clickAdapterAttention((Integer) view.getTag(), (TextView) view);
			break;
		// 点击地区
		case R.id.llOptMenuArea:
		case R.id.tvOptMenuArea:
			MobclickAgent.onEvent(getApplicationContext(),"filter_area");
			setMenuIsSelected(1, true);
			// Each click builds a new popup with the current height and preset with the current
			// filter id; its dismiss listener restores the menu's unselected look.
			mSelectAreaPopupWindow = new AreaPopupWindow(this,mHeight);
			mSelectAreaPopupWindow.setAreaSelectListener(this);
			mSelectAreaPopupWindow.setSelectedArea(selectedAreaId);
			mSelectAreaPopupWindow.setOnDismissListener(new MyOnDismissListener(1));
			mSelectAreaPopupWindow.showAtLocation(findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			break;
		// 点击特色
		case R.id.llOptMenuSpecial:
		case R.id.tvOptMenuSpecial:
			MobclickAgent.onEvent(getApplicationContext(),"filter_feature");
			setMenuIsSelected(3, true);
			mSelectSpecialPopupWindow = new SelectSpecialPopupWindow(this,mHeight,10);
			mSelectSpecialPopupWindow.setSpecialSelectListener(this);
			mSelectSpecialPopupWindow.setOnDismissListener(new MyOnDismissListener(3));
			mSelectSpecialPopupWindow.setSelectedSpecial(selectedSpecialId);
			mSelectSpecialPopupWindow.showAtLocation(findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			break;
		// 点击专业
		case R.id.llOptMenuMajor:
		case R.id.tvOptMenuMajor:
			MobclickAgent.onEvent(getApplicationContext(),"filter_major");
			setMenuIsSelected(4, true);
			mSelectMajorPopupWindow = new MajorPopupWindow(this,mHeight,10);
			mSelectMajorPopupWindow.setMajorItemSelectListener(this);
			mSelectMajorPopupWindow.setOnDismissListener(new MyOnDismissListener(4));
			mSelectMajorPopupWindow.setType(0);
			// Reopens the major popup on the last committed left and right positions and major
			// code.
			mSelectMajorPopupWindow.setSelection(majorLeftPosition,majorRightPosition,selectedMajorId);
			mSelectMajorPopupWindow.showAtLocation(findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			break;

		case R.id.topbarTitleSearch:
			Intent mIntent = new Intent(this, SearchSchool.class);
			startActivity(mIntent);
			break;
		// 点击批次
		case R.id.llOptMenuBatch:
		case R.id.tvOptMenuBatch:
			MobclickAgent.onEvent(getApplicationContext(),"filter_batch");
			setMenuIsSelected(2, true);
			mSelectBatchPopupWindow = new BatchPopupWindow(this,mHeight,10);
			mSelectBatchPopupWindow.setBatchSelectListener(this);
			mSelectBatchPopupWindow.setOnDismissListener(new MyOnDismissListener(2));
			mSelectBatchPopupWindow.setSelectedBatch(selectedbatchId);
			mSelectBatchPopupWindow.showAtLocation(findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			break;
		default:
			break;
		}
	}
	/**
	 * 点击学校是否收藏
	 * 
	 * @param position
	 */
	private void clickAdapterAttention(int position, TextView v) {
		SchoolSelectResModel data;
		// A negative position returns early; the position comes from the button's tag, so it
		// indexes selectList directly.
		if(selectList != null &&  selectList.size() >= 0 &&position >= 0)
		{
			data = selectList.get(position);
			
		}else {
			return;
		}
	
		if (data != null) {
			// The button's current label decides the action: the "+关注" label means not yet
			// followed, so the click follows; any other label unfollows.
			if ("+关注".equals(v.getText().toString())) {
				// 关注
				attentionSchool(true, data.id, v);
			} else {
				attentionSchool(false, data.id, v);
			}
		}
	}
	
	/**
	 * 检查登录
	 * 
	 * @return
	 */
	private boolean checkLogin() {
		boolean isLogin = false;
		// A missing user id counts as logged out: the login popup is shown and false is returned
		// so the caller skips the action.
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			loginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			loginPop.update();
		} else {
			isLogin = true;
		}
		return isLogin;
	}
	private void attentionSchool(boolean isAttention, String uniId,final TextView v){
		if(checkLogin())
		{
			// The change is made by AppUtils; this activity only updates the button and its row
			// once the callback reports the new state.
			AppUtils.changeSchoolAttention(SchoolSelectActivity.this, uniId,isAttention,new ChangeSchoolStat() {
				
				@Override
				public void changedSchoolStatListener(boolean isAttention) {
				// The position is read again from the button's tag when the callback runs, which
				// is the row the button is bound to at that moment.
				int position = (Integer) v.getTag();
				
					if (isAttention) {
						v.setText("已关注");
						v.setSelected(true);
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_hasattention));
						// Updating is_focus in the row model keeps the state when getView rebinds
						// the row later, since getView draws the label from it.
						selectList.get(position).is_focus = "1";
					} else {
						v.setText("+关注");
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_school_stat_notattention));
						v.setSelected(false);
						selectList.get(position).is_focus = "0";
					}
				}

			});
		}
		
	}

	/**
	 * 选中菜单
	 * 
	 * @param position
	 * @param isSelected
	 */
	private void setMenuIsSelected(int position, boolean isSelected) {
		// Values outside 1 to 4 only store the type and change no view.
		OptMenuType = position;
		switch (position) {
		case 1:
			// Every case first resets all four menus, so at most one menu is highlighted; with
			// isSelected false the chosen menu also ends up unselected.
			setMenuDefault();
			setSelectedMenuState(tvOptMenuArea, arrowMenuArea, isSelected);
			OptMenuType = 1;
			break;
		case 2:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuBatch, arrowMenuBatch, isSelected);
			break;
		case 3:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuSpecial, arrowMenuSpecial, isSelected);
			break;
		case 4:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuMajor, arrowMenuMajor, isSelected);
			break;
		}
	}

	/**
	 * 默认状态
	 */
	private void setMenuDefault() {
		setSelectedMenuState(tvOptMenuArea, arrowMenuArea, false);
		setSelectedMenuState(tvOptMenuBatch, arrowMenuBatch, false);
		setSelectedMenuState(tvOptMenuSpecial, arrowMenuSpecial, false);
		setSelectedMenuState(tvOptMenuMajor, arrowMenuMajor, false);
	}

	private void setSelectedMenuState(TextView tv, ImageView iv, boolean isSelected) {
		if (isSelected) {
			tv.setTextColor(getResources().getColor(R.color.school_mune_text_select_color));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.major_index_selected), null);
		} else {
			tv.setTextColor(getResources().getColor(R.color.community_good_rank_mine_color));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.major_index_unselected), null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions reported by the list are one ahead of selectList indexes, so position 1 opens
		// element 0; row 0 and positions beyond the list are ignored.
		position -=1;
		if(selectList != null && position >= 0 && position<selectList.size()&& selectList.get(position) != null)
		{
			MobclickAgent.onEvent(getApplicationContext(),"college_detail");
			startActivity(new Intent(this, SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", selectList.get(position).id));
		}
	}

	@Override
	public void OnPoPupSelectAreaClick(String content) {
		// Content is "id,label"; for example "-,x" clears the area filter and restores the default
		// label, while any other id shows the second part as the label. The filter change reloads
		// from offset 0 with the second progress tip.
		if(!TextUtils.isEmpty(content) && content.contains(","))
		{
			selectedAreaId = content.split(",")[0];
			if ("-".equals(selectedAreaId)) {
				tvOptMenuArea.setText("地区");
			} else {
				tvOptMenuArea.setText(content.split(",")[1]);
			}
			initNetData(true, false, true, 0);
		}
	}

	@Override
	public void OnPoPupSelectBatchClick(String content) {
		// Expects the same "id,label" format as the area popup; the label part is only read when
		// the id is not "-".
		selectedbatchId = content.split(",")[0];
		if ("-".equals(selectedbatchId)) {
			tvOptMenuBatch.setText("批次");
		} else {
			tvOptMenuBatch.setText(content.split(",")[1]);
		}
		initNetData(true, false, true, 0);
	}

	@Override
	public void OnPoPupSelectSpecialClick(String content) {
		selectedSpecialId = content.split(",")[0];
		if ("-".equals(selectedSpecialId)) {
			tvOptMenuSpecial.setText("特色");
		} else {
			tvOptMenuSpecial.setText(content.split(",")[1]);
		}
		initNetData(true, false, true, 0);
	}
	
	private int tempmajorLeftPosition = 0;
	@Override
	public void OnMajorItemSelect(int from, String majorContent, String majorCode,int mposition) {
		// from 0 is a pick in the left column and is only remembered; any other value commits the
		// right-column pick together with that left position and reloads.
		if(from ==0)
		{
			tempmajorLeftPosition = mposition;
		}else {
			majorLeftPosition = tempmajorLeftPosition;
			majorRightPosition = mposition;
			selectedMajorId = majorCode;
			if ("-".equals(majorCode)) {
				tvOptMenuMajor.setText("专业");
			} else {
				tvOptMenuMajor.setText(majorContent);
			}
			initNetData(true, false, true, 0);
			
		}
		
	}

	
	
	/**
	 * 设置学校的tag标签
	 * 
	 * @param model
	 * @param tv_school_tag_one
	 * @param tv_school_tag_two
	 * @param tv_school_tag_three
	 */
	private void setSchoolTag(SchoolSelectResModel model,TextView tv_school_tag_one, TextView tv_school_tag_two, TextView tv_school_tag_three) {
		tv_school_tag_one.setVisibility(View.INVISIBLE);
		tv_school_tag_two.setVisibility(View.INVISIBLE);
		tv_school_tag_three.setVisibility(View.INVISIBLE);
		// Tags are gathered in a fixed order: level text when present, then 985 and 211 when their
		// flags are "1". For example, with no level and both flags "1", slot one shows 985, slot
		// two shows 211 and slot three stays hidden.
		List<String> list = new ArrayList<String>();
		if (model != null) {
			// 学校等级
			if (!TextUtils.isEmpty(model.uni_level)) {
				list.add(model.uni_level);
			}
			// 是否国家985
			if ("1".equals(model.is_985)) {
				list.add("985");
			}
			// 是否国家211
			if ("1".equals(model.is_211)) {
				list.add("211");
			}
		}
		// Unused slots are set INVISIBLE rather than GONE, so they keep their space in the row.
		switch (list.size()) {
		case 0:
			tv_school_tag_one.setVisibility(View.INVISIBLE);
			tv_school_tag_two.setVisibility(View.INVISIBLE);
			tv_school_tag_three.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tv_school_tag_one.setVisibility(View.VISIBLE);
			tv_school_tag_two.setVisibility(View.INVISIBLE);
			tv_school_tag_three.setVisibility(View.INVISIBLE);
			tv_school_tag_one.setText(list.get(0));
			break;
		case 2:
			tv_school_tag_one.setVisibility(View.VISIBLE);
			tv_school_tag_two.setVisibility(View.VISIBLE);
			tv_school_tag_three.setVisibility(View.INVISIBLE);
			tv_school_tag_one.setText(list.get(0));
			tv_school_tag_two.setText(list.get(1));
			break;
		case 3:
			tv_school_tag_one.setVisibility(View.VISIBLE);
			tv_school_tag_two.setVisibility(View.VISIBLE);
			tv_school_tag_three.setVisibility(View.VISIBLE);
			tv_school_tag_one.setText(list.get(0));
			tv_school_tag_two.setText(list.get(1));
			tv_school_tag_three.setText(list.get(2));
			break;
		}
	}

	/**
	 * Restores the unselected look of the menu whose number is type when its popup closes; type is
	 * always 1 to 4 here.
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		private int type;

		public MyOnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			// 当PopWindow控件消失的时候
			if (type >= 1) {
				setMenuIsSelected(type, false);
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		

		/**
		 * 60dp in pixels, used as both width and height in the logo URL.
		 */
		private int size = AppUtils.dpToPx(60f, getApplicationContext());


		public MyAdapter() {
            super();

        }

		@Override
		public int getCount() {
			// getItem and getItemId return the position itself; rows are read from selectList by
			// position in getView.
			return selectList == null ? 0 : selectList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			viewHolder holder = null;
			if (v == null) {
				holder = new viewHolder();
				
				v = View.inflate(getApplicationContext(), R.layout.adapter_school_select, null);
				
				holder.ivSchoolIcon = (NetImageView) v.findViewById(R.id.ivSchoolIcon);
				holder.tvSchoolPosition  = (TextView) v.findViewById(R.id.tvSchoolPosition);
				holder.tvSchoolName = (TextView) v.findViewById(R.id.tvSchoolName);
				holder.tvSchoolDesc = (TextView) v.findViewById(R.id.tvSchoolDesc);
				holder.tvAttention = (TextView) v.findViewById(R.id.tvAttention);
				holder.tvSchoolTagOne = (TextView) v.findViewById(R.id.tvSchoolTagOne);
				holder.tvSchoolTagTwo = (TextView) v.findViewById(R.id.tvSchoolTagTwo);
				holder.tvSchoolTagThree = (TextView) v.findViewById(R.id.tvSchoolTagThree);
				
				v.setTag(holder);
			} else {
				holder = (viewHolder) v.getTag();
			}
			
			// Tag and listener are set on every bind because recycled rows carry the previous
			// row's position.
			holder.tvAttention.setTag(position);
			holder.tvAttention.setOnClickListener(SchoolSelectActivity.this);
			
			SchoolSelectResModel datamodel = selectList.get(position);
		
				// The default image is set before the logo URL so a placeholder shows while it
				// loads or if it fails.
				holder.ivSchoolIcon.setDefaultImageResId(R.drawable.school_default_header);
			if (datamodel != null) {
				holder.tvSchoolName.setText(datamodel.uni_name);
				String logo = String.format(AppConstants.SCHOOL_LOGO_URL, datamodel.id, size, size);
					holder.ivSchoolIcon.setImageUrl(logo , NetImageView.ImageShape.CIRCLE);
				holder.tvSchoolPosition.setText("NO." + datamodel.rank_num);
				// 学校简介
				holder.tvSchoolDesc.setText(datamodel.tips);
				
				// is_focus "1" drives both the label and background of the follow button; the same
				// label text is what clickAdapterAttention reads to choose follow or unfollow.
				holder.tvAttention.setText(datamodel.is_focus.equals("1") ? "已关注" : "+关注");
				
				holder.tvAttention.setBackgroundResource(datamodel.is_focus.equals("1") ? R.drawable.bg_major_stat_hasattention : R.drawable.bg_school_stat_notattention);
				
				
				//标签
				 setSchoolTag(datamodel, holder.tvSchoolTagOne, holder.tvSchoolTagTwo, holder.tvSchoolTagThree);
				 
							}

			return v;
		}
		class viewHolder {
			NetImageView ivSchoolIcon;
			TextView tvSchoolPosition;
			TextView tvSchoolName;
			TextView tvSchoolDesc;
			TextView tvAttention;
			TextView tvSchoolTagOne;
			TextView tvSchoolTagTwo;
			TextView tvSchoolTagThree;
		}
	}
}
