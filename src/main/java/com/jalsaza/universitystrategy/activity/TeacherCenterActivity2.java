/*
 * Builds one teacher's page from a single user-page request and rebuilds it whenever that request
 * is repeated. initView starts the load, and loadTeacherData takes the JSON from the network, or
 * from InterfaceCacheDao when offline. handleUserPageResponse stores it in userPage and picks the
 * classroom branch (initHeader, fragments, bindRoomInfo) or the stub branch (bindTeacherView).
 * onClick sends clicks first by view tag (live, news id, video) and then by view id.
 * followTeacher, onClick(LoadingDialog, int) and onBackPressed keep the follow state and report it
 * through EventBus, which initData registers so that onEvent can reload after a purchase.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.fragment.TeacherVideoFragment;
import com.jalsaza.universitystrategy.fragment.TeacherDescFragment;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.JoinGroupHelper;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;
import com.jalsaza.universitystrategy.widget.MyFloatScrollView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewLiveItem380;
import com.jalsaza.universitystrategy.widget.ViewTeacherNewsItem;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Teacher page with two layouts chosen per response. When the user has a classroom it shows the
 * room header and two tab fragments in fl_root_content; otherwise it inflates the stub layout with
 * lives, news and videos. It also handles the follow button, the shared LoadingDialog and the
 * title bar fade on scroll.
 */
public class TeacherCenterActivity2 extends BaseTeacherPageActivity implements View.OnClickListener, MyExpandableTextView.OnETextViewStateListener,
	MyFloatScrollView.OnScrollListener, LoadingDialog.OnDialogClickListener, JoinGroupHelper.FailureClickListener {
	//老师部分
	  private int lastScrollY;
	  
	    /**
	     * 群聊天教室
	     */
	private TeacherListModel.ClassRoom classRoom;
	    
	    /**
	     * Tab containers; on each switch the chosen tab turns white and the other turns the light
	     * grey colour.
	     */
	    private View roomTab01Layout, roomTab02Layout;
	    
	    /**
	     * Tab labels; their selected state is the record of which tab is active, and onClick reads
	     * it to skip a switch to the tab already shown.
	     */
	    private View roomTab01Text, roomTab02Text;
	    
	    /**
	     * Underline views; only the active tab's indicator is visible.
	     */
	    private View roomTab01Indicator, roomTab02Indicator;
	    
	    /**
	     * Created once on the first classroom load and added to fl_root_content; later loads call
	     * its initData instead.
	     */
	    private TeacherVideoFragment videoFragment;
	    
	    /**
	     * Created lazily on the first click of tab 2 and then only shown or hidden.
	     */
	    private TeacherDescFragment descFragment;
	    
	    /**
	     * A value from 1 to 4 lowers the scroll threshold in onScrolled from 255 to 125; any other
	     * value keeps 255.
	     */
	    private int headerStyle;
	    
	    /**
	     * Assigned only in initHeader, so it is set only after a classroom response.
	     */
	    private View headBgView;

	@Deprecated
    private MyExpandableTextView teachExpView;
	
    /**
     * Holds the latest no-permission dialog so its buy button's listener can dismiss it.
     */
    Dialog popupDialog;
    /**
     * Read in initData; its user_id is the uid and token source of every request and the fallback
     * target user.
     */
    UserInfoModelNew currentUser;
    /**
     * The inflated stub layout, kept so that later loads rebind it; after inflation the stub
     * leaves the hierarchy and cannot be found by id again.
     */
    private View oldTeacherView;
    /**
     * Reassigned by every setupActionBar call; its selected state means the target is followed.
     */
    TextView attentionButton;
    /**
     * targetUserId comes from the "user_id" extra or falls back to the current user; postId is the
     * first post id from a classroom response.
     */
    String targetUserId,postId;
    /**
     * Set from the "fromMian" extra; when true, onBackPressed posts "teacherBack".
     */
    private boolean cameFromMain;
   /**
    * Set after any successful follow or unfollow, so onBackPressed knows to post the attention
    * event.
    */
   boolean attentionChanged;
    /**
     * The shared dialog from getLoadingDialog; each use sets its own type, texts and listeners
     * because earlier uses leave theirs behind.
     */
    LoadingDialog loadingDialog;
    
    /**
     * Refresh sets 0, otherwise it grows by PAGE_SIZE; with PAGE_SIZE 20 the offsets run 0, 20,
     * 40.
     */
    int pageOffset;


	/**
	 * Reads the intent extras and the stored user. Registering with EventBus here is what lets
	 * onEvent(String) receive purchase events.
	 */
	@Override
	protected void initData() {
		setOverLayActionBar(true);
		setActionBarEnabled(true);
		targetUserId = getIntent().getStringExtra("user_id");
		cameFromMain = getIntent().getBooleanExtra("fromMian", false);
		EventBus.getDefault().register(this);
		
		currentUser = SpUtils.getUserInfo();
		
	}

	/**
	 * The root layout holds both the classroom views and the stub for the plain teacher layout.
	 */
	@Override
	public int setContentView() {
		return R.layout.activity_teacher_usercenter2;
	}

	/**
	 * Attaches the scroll listener that fades the title bar, then starts the first load as a
	 * refresh with the progress indicator shown.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		((MyFloatScrollView)findViewById(R.id.llMyContent)).setOnScrollListener(this);
		loadTeacherData(true, true);
	}

	
	  /**
	   * Runs on every classroom response: it binds the header background view, builds the
	   * room-style title bar and wires the tabs.
	   */
	  private void initHeader() {
    	headBgView = findViewById(R.id.rl_teacher_headbg);
    	setupActionBar(true);
		initTabs();
	}
    
 
  /**
   * Fills the room header from userPage. The room name and description come from the first
   * classroom, or fall back to the nickname and an empty description; both icons show the user's
   * avatar.
   */
  private void bindRoomInfo() {

    		NetImageView2 roomIcImageView = (NetImageView2) findViewById(R.id.niv_room_ic);
    		roomIcImageView.setBorderWidth(6f);
    		roomIcImageView.setBorderColor(CommonUtils.getAppColor(R.color.color_758bbb));
    		roomIcImageView.setCornerRadius(AppUtils.dpToPx(10));
    		NetImageView2 teacherIcImageView = (NetImageView2) findViewById(R.id.niv_teacher_icon);
    		teacherIcImageView.setOval(true);
    		
    		TextView roomNameTv = (TextView) findViewById(R.id.tv_room_name);
    		TextView subjectTv = (TextView) findViewById(R.id.tv_room_subject);
    		TextView roomDescTv = (TextView) findViewById(R.id.tv_room_desc);
    		TextView teacherNameTv = (TextView) findViewById(R.id.tv_teacher_name);
    		TextView teacherFromTv = (TextView) findViewById(R.id.tv_teacher_from);
    		
    		if(AppUtils.isCollectionEmpty(userPage.user_info.classroom)){
    			roomNameTv.setText(userPage.user_info.nickname);
    			roomDescTv.setText(null);
    		}else{
    			TeacherListModel.ClassRoom classRoom = userPage.user_info.classroom.get(0);
    			roomNameTv.setText(classRoom.name);
    			roomDescTv.setText(classRoom.block_desc);
    		}
       		roomIcImageView.setImageUrl(userPage.user_info.avatar);
       		teacherIcImageView.setImageUrl(userPage.user_info.avatar);
       		teacherNameTv.setText(userPage.user_info.nickname);
       		teacherFromTv.setText(userPage.user_info.prov_name);
       		subjectTv.setText(userPage.user_info.teach_subject);
	}
    /**
     * Sets attentionButton to the title bar's right button for a room, or to a green attention
     * button for the plain layout. In both cases this activity takes its clicks. The plain layout
     * starts with a fully transparent bar.
     */
    private void setupActionBar(boolean isRoom){
    	actionBars.setLeftImage(R.drawable.ic_back_white,this);
    	if(isRoom){
    		actionBars.setLineVisible(false);
    		actionBars.setTitle("名师小组");
    		actionBars.setTitleColor(Color.WHITE);
    		attentionButton = actionBars.getRightButton();
    		attentionButton.setText("关注");
    		attentionButton.setTextColor(Color.WHITE);
    		attentionButton.setVisibility(View.VISIBLE);
    		attentionButton.setOnClickListener(this);
    	}else{
    		actionBars.getBackGround().setAlpha(0);
    		actionBars.setLineVisible(false);
    		attentionButton =  actionBars.setupAttentionButton();
    		attentionButton.setTextSize(14);
    		attentionButton.setTextColor(Color.WHITE);
    		attentionButton.setBackgroundResource(R.drawable.attention_green_select_bar);
    		attentionButton.setVisibility(View.VISIBLE);
    		attentionButton.setOnClickListener(this);
    	}
    	
    }
    /**
     * Wires the tab clicks and the group-list icon, and looks up the tab views used when
     * switching.
     */
    private void initTabs(){
    	roomTab01Layout =  findViewById(R.id.ll_room_tab01);
    	roomTab01Layout.setOnClickListener(this);
    	roomTab02Layout =  findViewById(R.id.ll_room_tab02);
    	roomTab02Layout.setOnClickListener(this);
    	findViewById(R.id.ivXiaozuList).setOnClickListener(this);
    	roomTab01Text = findViewById(R.id.tv_room_tab01);
    	roomTab01Indicator = findViewById(R.id.v_room_tab01);
    	roomTab02Indicator = findViewById(R.id.v_room_tab02);
    	roomTab02Text =findViewById(R.id.tv_room_tab02);
    	// On the first load neither label is selected, so tab 1 becomes selected; on a reload with
    	// tab 2 active, tab 1 stays unselected and the current tab is kept.
    	roomTab01Text.setSelected(!roomTab02Text.isSelected());
    }
    
	/**
	 * Requests a page of the target user's data; isRefresh resets the offset and showProgress
	 * controls the loading indicator. Responses go to handleUserPageResponse.
	 */
	public void loadTeacherData(boolean isRefresh, boolean showProgress) {
	    pageOffset = isRefresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
	        
	    if (showProgress) {
	        setLoading(true);
	    }
	    // With no user_id extra the page shows the current user, which also hides the attention
	    // button later.
	    if (TextUtils.isEmpty(targetUserId)) {
	        targetUserId  = currentUser.user_id;
	    }
	   
		// The format arguments are the uid, the token from that uid, the offset, the page size and
		// the target id. The same string is the cache key.
		String url = String.format(AppConstants.USER_PAGE_URL, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id), pageOffset, AppConstants.PAGE_SIZE, targetUserId);
		// Offline loads read the cache under the same url, so only a page fetched before at that
		// offset can be found.
		if (!AppUtils.isNetworkConnected()) {// 没有可用网络，显示本地缓存数据
		    setLoading(false);
		    handleUserPageResponse(InterfaceCacheDao.getInstance().getJson(url));
		    return;
		}

		// The request is tagged with this activity.
		HttpUtils.getInstance().get(url, new ResponseListener() {

	        @Override
	        public void onResponse(String response) {
	            setLoading(false);
	            handleUserPageResponse(response);
	            // The raw response is cached only after it has been handled, keyed by the exact
	            // request url.
	            InterfaceCacheDao.getInstance().saveJson(url, response);
	        }

	        @Override
	        public void onErrorResponse(VolleyError error) {
	            // A failed request only stops the loading indicator; the views already shown stay
	            // as they are.
	            super.onErrorResponse(error);
	            setLoading(false);
	        }
	    }).setTag(this);
	}
	/**
	 * Parses the user-page JSON and picks a layout. A missing body shows the load error tip. A
	 * body without user_info is stored in userPage but changes no views.
	 */
	private void handleUserPageResponse(String response) {
		
	    UserPageModels models = HttpUtils.parseJson(response, UserPageModels.class);
	    
	    if (models == null
	            || models.res == null) {
	        CommonUtils.showErrorTip(this, R.string.info_loaddata_error);
	        return;
	    }
	    
	    // userPage is replaced before the user_info check, so later clicks read this response even
	    // when it has no user_info.
	    userPage = models.res;
	    
	    if (models.res.user_info == null) {
	        return;
	    }
	    //无聊天教室
	    if (AppUtils.isCollectionEmpty(userPage.user_info.classroom)) {
	    	// Without a classroom the new layout is hidden and the stub layout is used.
	    	findViewById(R.id.ll_teacher_new).setVisibility(View.GONE);
	    	 // The stub is inflated only once; later responses rebind the same view.
	    	 if (oldTeacherView == null) {
	 	        oldTeacherView = ((ViewStub)findViewById(R.id.view_stub_old)).inflate();
	 	    }
	 	    bindTeacherView(oldTeacherView, models.res);
	    }else{
	    	// initHeader must run before the lines below, because they use headBgView and
	    	// attentionButton, which it assigns.
	    	initHeader();
	    	// The fragment is added only on the first load. Later loads, such as after a purchase
	    	// event, call initData so no second instance is stacked in fl_root_content.
	    	if (videoFragment == null) {
	    		videoFragment = new TeacherVideoFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.fl_root_content, videoFragment).commit();
			}else{
				videoFragment.initData();
			}
	    	// With no posts, postId keeps the value from an earlier response.
	    	if (!AppUtils.isCollectionEmpty(models.res.post_list)) {
	    		postId = models.res.post_list.get(0).id;
			}
	    	
	    	headBgView.setBackgroundResource(R.drawable.bg_room_head);
	    	actionBars.getBackGround().setAlpha(0);
	    	refreshAttentionButton();
	    	bindRoomInfo();
	    	setClassRoom();
	    }
	}
	/**
	 * Binds the plain teacher layout: the header, stats, quality tags and the live, news and video
	 * lists. Each list is cleared and rebuilt on every load.
	 */
	private void bindTeacherView(View container, final UserPageModels.UserPageModel data) {
	// Builds the title bar first so that updateAttentionButton works on the button created for
	// this layout.
	setupActionBar(false);
	    updateAttentionButton(data);
		
		 teachExpView = (MyExpandableTextView) container.findViewById(R.id.mExpandableTextView);
		 View headBg = container.findViewById(R.id.rl_head_bg);
		 TextView teacherSubject = (TextView) container.findViewById(R.id.tv_teacher_subject);
		 container.findViewById(R.id.tv_teach_plan).setOnClickListener(this);
		  container.findViewById(R.id.tv_teacher_desc).setOnClickListener(this);
		  // The line view's visibility decides whether tv_teacher_desc clicks are ignored in
		  // onClick.
		  teacherLineView = container.findViewById(R.id.v_teacher_line1);
		
		TextView teachYearsView = (TextView)container.findViewById(R.id.tv_teach_years);
	    TextView zanCountView = (TextView)container.findViewById(R.id.tv_teacher_zans);
	    TextView studentNumView = (TextView)container.findViewById(R.id.tv_teacher_studs);
	    TextView xulvView = (TextView)container.findViewById(R.id.tv_teacher_marks);
	    LinearLayout liveLayout = (LinearLayout) container.findViewById(R.id.llLiveContent);
	    LinearLayout newsLayout = (LinearLayout) container.findViewById(R.id.llNewsContent);
	    NetImageView2 avatarView = (NetImageView2) container.findViewById(R.id.ivTeacherHeader);
	    avatarView.setType(NetImageView2.ImageShape.CIRCLE);
	    avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
	    TextView tvTeacherName = (TextView) container.findViewById(R.id.tvTeacherName);
	  
	    TextView tvTagOne = (TextView) container.findViewById(R.id.tvTagOne);
	    TextView tvTagTwo = (TextView) container.findViewById(R.id.tvTagTwo);
	    TextView tvTagThree = (TextView) container.findViewById(R.id.tvTagThree);
	    // Its visibility and label follow the expandable text's state through onStateChanged.
	    expandToggleView = (TextView) container.findViewById(R.id.tvOptE);
	    expandToggleView.setOnClickListener(this);
	   
	    //直播列表
	    View liveRoot = container.findViewById(R.id.rlLiveRoot);
	    
	    View newsRoot = container.findViewById(R.id.rlNewsRoot);
	  
	    View teacherListView = container.findViewById(R.id.ivTeacherList);
	    ImageView levelImage = (ImageView)container.findViewById(R.id.iv_user_level);
	    View xiaozuRoot = container.findViewById(R.id.rlXiaozuRoot);
	    
	    LinearLayout xiaozuLayout = (LinearLayout)container.findViewById(R.id.llXiaozuContent);
	    teacherListView.setOnClickListener(this);
	    avatarView.setImageUrl(data.user_info.avatar);
	    CommonUtils.setRoleTextColor(levelImage, tvTeacherName, data.user_info);
	    // On API 15 and above, the avatar is fetched again as an RGB_565 bitmap scaled to screen
	    // width by 150dp and used as the header background; below that the header is light grey.
	    // No error listener is passed, so a failed fetch leaves the background unchanged.
	    if (Build.VERSION.SDK_INT > 14) {
	        HttpUtils.getRequestQueue().add(new ImageRequest(data.user_info.avatar, new Response.Listener<Bitmap>() {
                
                @Override
                public void onResponse(Bitmap bitmap) {
                    headBg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }, AppUtils.getScreenWidth(), AppUtils.dpToPx(150), Bitmap.Config.RGB_565, null));
        } else {
            headBg.setBackgroundColor(Color.LTGRAY);
        }
        tvTeacherName.setText(data.user_info.nickname);
        teacherSubject.setText(data.user_info.teach_subject);
        teachYearsView.setText(data.user_info.teach_year);
        xulvView.setText(data.user_info.xubaolv);
        studentNumView.setText(CommonUtils.formatCount(data.user_info.student_num));
        // The like count comes only from the first stat entry; with no stats the view keeps its
        // layout text.
        if (!AppUtils.isCollectionEmpty(data.user_info.stat)) {
            zanCountView.setText(CommonUtils.formatCount(data.user_info.stat.get(0).good_total));
        }

        // Shows up to three quality tags in order; with two qualities the first two tags appear
        // and the third keeps its layout visibility.
        List<TeacherListModel.TeachQualityModel> teachQualityModels = data.user_info.teach_quality;
        if (!AppUtils.isCollectionEmpty(teachQualityModels)) {
            tvTagOne.setVisibility(View.VISIBLE);
            tvTagOne.setText(teachQualityModels.get(0).name);
            
            if (teachQualityModels.size() > 1) {
                tvTagTwo.setVisibility(View.VISIBLE);
                tvTagTwo.setText(teachQualityModels.get(1).name);
            }
            
            if (teachQualityModels.size() > 2) {
                tvTagThree.setVisibility(View.VISIBLE);
                tvTagThree.setText(teachQualityModels.get(2).name);
            }
        }
        teachExpView.setText(data.user_info.teach_exp);
        // The listener feeds onStateChanged, which shows or hides the expand toggle.
        teachExpView.setOnETextViewStateListener(this);
        //添加对应的直播
        List<LiveListModel> lives = data.live;
        // Clearing first keeps a reload from adding duplicate rows.
        liveLayout.removeAllViews();
        if (!AppUtils.isCollectionEmpty(lives)) {
            for (int i = 0; i < lives.size(); i++) {
                LiveListModel liveListModel = lives.get(i);
                // Null entries are skipped, but the size check below still counts them.
                if (liveListModel != null) {
                	ViewLiveItem liveItem = new ViewLiveItem(this);
                    liveItem.bindData(1, liveListModel);
                    liveItem.setTag(liveListModel);
                    liveItem.setOnClickListener(this);
                    liveLayout.addView(liveItem);
                }
            }
            liveRoot.setVisibility(View.VISIBLE);
            
            // The full live list link appears when there are 3 or more entries, for example 3
            // lives shows it and 2 hides it.
            if(lives.size()>=3){
        		 teacherListView.setVisibility(View.VISIBLE);
        	}else{
        		teacherListView.setVisibility(View.GONE);
        	}
           
        } else {
        	liveRoot.setVisibility(View.GONE);
        }
        
        //填充新闻
        newsLayout.removeAllViews();
        if (!AppUtils.isCollectionEmpty(data.news)) {
        	newsRoot.setVisibility(View.VISIBLE);
            // The 80dp size in pixels fills both the width and height slots of the image URL after
            // the news id.
            int imageSize = AppUtils.dpToPx(80);
        	for (UserPageModels.TeacherNewsModel newsModel : data.news) {
    			ViewTeacherNewsItem newsItem=new ViewTeacherNewsItem(this);
    			newsItem.setNews(String.format(AppConstants.NEWS_IMAGE_URL, newsModel.id,imageSize,imageSize), newsModel.title, newsModel.create_time);
    			// The news id string is the tag that onClick's String branch turns into a detail
    			// URL.
    			newsItem.setTag(newsModel.id);
    			newsItem.setOnClickListener(this);
    			newsLayout.addView(newsItem);
    		}
        	
        }else {
        	newsRoot.setVisibility(View.GONE);
        }
        
        
        List<VideoModel> videos = data.video;
        xiaozuLayout.removeAllViews();
        if (!AppUtils.isCollectionEmpty(videos)) {
	            for (int i = 0; i < videos.size(); i++) {
	                VideoModel video = videos.get(i);
	                if (video != null) {
	                	LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                	// The first video has no top margin and each later one has a 10dp gap
	                	// above it.
	                	if(i ==0){
	                		lp.setMargins(0, 0, 0, 0);
	                	}else{
	                		lp.setMargins(0, AppUtils.dpToPx(10), 0, 0);
	                	}
	                	ViewLiveItem380 liveItem380 = new ViewLiveItem380(this);
	                	liveItem380.setLayoutParams(lp);
	                	liveItem380.setData(video);
	                	// The VideoModel tag sends clicks to onClick's video branch.
	                	liveItem380.setTag(video);
	                	liveItem380.setOnClickListener(this);
	                    
	                    xiaozuLayout.addView(liveItem380);
	                }
	            }
	            xiaozuRoot.setVisibility(View.VISIBLE);
        } else {
        	xiaozuRoot.setVisibility(View.GONE);
        }
        
	}
	/**
	 * Hides the button on the user's own page or when is_nofocususer is not "0". Otherwise it sets
	 * the label and selected state from is_focus, where "1" means followed.
	 */
	private void updateAttentionButton(UserPageModels.UserPageModel data) {
	    if (targetUserId.equals(currentUser.user_id)) {
    	    attentionButton.setVisibility(View.GONE);
    	} else {
    	 // 无关注标志的用户按钮显示
            if ("0".equals(data.user_info.is_nofocususer)) {
                if ("1".equals(data.is_focus)) {// 1是已经关注
                    attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
                    attentionButton.setSelected(true);
                } else {// 未关注
                    attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                    attentionButton.setSelected(false);
                }
            }  else {
                attentionButton.setVisibility(View.GONE);
            }
    	}
	}
	/**
	 * EventBus delivers plain string events here; "buy" and "buySuccess" reload the page as a
	 * refresh with no progress indicator.
	 */
	public void onEvent(String event) {
		if ("buy".equals(event) || "buySuccess".equals(event)) {
			loadTeacherData(true, false);
		}
	}
	 /**
	  * Reads the stored userPage and gives the same results as updateAttentionButton, with the two
	  * checks in the other order. Visibility is set to VISIBLE only by setupActionBar, never here.
	  */
	 private void refreshAttentionButton() {
         // 无关注标志的用户按钮显示
         if ("0".equals(userPage.user_info.is_nofocususer)) {
             if (targetUserId.equals(currentUser.user_id)) {
                 attentionButton.setVisibility(View.GONE);
             } else {
                 if ("1".equals(userPage.is_focus)) {// 1是已经关注
                     attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
                     attentionButton.setSelected(true);
                 } else {// 未关注
                     attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                     attentionButton.setSelected(false);
                 }
             }
         }  else {
             attentionButton.setVisibility(View.GONE);
         }
         
     }

     /**
      * Called only from the classroom branch, where the classroom list is non-empty, and it takes
      * the first room.
      */
     private void setClassRoom() {
 		classRoom = userPage.user_info.classroom.get(0);
 		
 	}
    /**
     * The attention and "teacherBack" events are posted before super.onBackPressed finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (attentionChanged) {
            postAttentionEvent();
        }
        if (cameFromMain) {
            EventBus.getDefault().post("teacherBack");
        }
        super.onBackPressed();
    }
	/**
	 * Tags are checked before ids: a LiveListModel, String or VideoModel tag is handled and
	 * returns. Only views with another tag or no tag reach the id switch.
	 */
	@Override
	public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof LiveListModel) {
            LiveListModel listModel = (LiveListModel) tag;
            // A live whose type is not "1" only shows the shared dialog's message and is not
            // opened.
            if (!"1".equals(listModel.type)) {
                LoadingDialog messageDialog = getLoadingDialog();
                messageDialog.showMessage();
                return;
            }
            // A live with vip_level "1" opens only for a top-level VIP; others get the SVIP
            // dialog.
            if ("1".equals(listModel.vip_level)) {
            	if(!AppUtils.isCurrentUserTopVip()){
            		showSvipDialog();
            		return;
            	}
            }
            // Opens the live's post with an empty title and "zero" for both reply ids.
            Intent intent = new Intent(this, HandleQuestionActivity.class);
            intent.putExtra("post_id", listModel.post_id);
			intent.putExtra("post_title", "");
			intent.putExtra("intentReplyId", "zero");
			intent.putExtra("intentReplyReplyId", "zero");
            startActivity(intent);
            return;
        }

        if (tag instanceof String){
            Intent intent = new Intent(this, BrowserActivity.class);
            // The tag is a news id; it is formatted into the detail URL and opened with share type
            // 2.
            intent.putExtra("BROWSER_URL_INFO", String.format(AppConstants.NEWS_DETAIL_URL, (String)tag));
            intent.putExtra("SHARE_OPT_TYPE", 2);
            startActivity(intent);
            return;
        }
        if (tag instanceof VideoModel){
        	VideoModel model=(VideoModel) tag;
        	// permiss "1" with an empty alert decides by play_status: "0" opens the recorded
        	// classroom, "1" or "2" open the chat of the first classroom if one exists, and other
        	// statuses do nothing. permiss "1" with an alert shows that text, and any other
        	// permiss opens the no-permission dialog.
        	if ("1".equals(model.permiss)) {
        		if(TextUtils.isEmpty(model.permiss_alert)){
        			if ("0".equals(model.play_status)) {//进入录播教室
        				Intent intent = new Intent(this, RecordVideoActivity.class).putExtra("video_model", model);
						startActivity(intent);
					}else if("1".equals(model.play_status) || "2".equals(model.play_status)){//进入聊天教室
						 if (userPage == null || AppUtils.isCollectionEmpty(userPage.user_info.classroom)) {
							  return;
				            }
							Intent intent = new Intent(this, ClassRoomChatActivity.class);
				            intent.putExtra("groupId", userPage.user_info.classroom.get(0).group_id);
				            startActivity(intent);
					}
        		}else{
        			CommonUtils.showErrorTip(this, model.permiss_alert);
        		}
			}else {
				showNoPermissionDialog(model);
			}
            return;
        }

		switch (view.getId()) {

		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.right_button:
		// Both buttons share follow handling, and the selected state means followed. Following is
		// immediate; unfollowing asks first. The positive press lands in onClick(LoadingDialog,
		// int), which sends the unfollow.
		case R.id.tag_first:
			        if (!view.isSelected()) {
			            followTeacher(true);
			        } else {
			            final LoadingDialog messageDialog = getLoadingDialog();
			            messageDialog.setType(3);
			            messageDialog.setContent("确定取消关注？", null);
			            messageDialog.setConfirmText("确定").setCancelText("取消").setConfirmListener(TeacherCenterActivity2.this).show();
			        }
			break;
		
		case R.id.tv_teach_plan:
			// The plan screen gets the raw teach_plan and the nickname as its title.
			MobclickAgent.onEvent(getApplicationContext(), "plan");
			Intent intent = new Intent(this, TeacherPlanActivity.class);
            intent.putExtra("data", userPage.user_info.teach_plan);
            intent.putExtra("title", userPage.user_info.nickname);
            startActivity(intent);
			break;
		case R.id.tv_teacher_desc:
			// Ignored while the line view is visible or before any page has loaded.
			if(teacherLineView.getVisibility() == View.VISIBLE ||userPage ==null){
				return;
			}
			// The first fromHtml strips tags and decodes entities. The second parses markup that
			// had been entity-encoded, so "&lt;b&gt;x&lt;/b&gt;" ends up as bold x.
			String plainInfo = Html.fromHtml(userPage.user_info.teach_exp).toString();
            teachExpView.setText(Html.fromHtml(plainInfo));
			break;
		// Tab 1 shows the video fragment; the click is ignored when tab 1 is already selected.
		case R.id.ll_room_tab01:
			if (roomTab01Text.isSelected()) {
				return;
			}
			roomTab01Layout.setBackgroundColor(Color.WHITE);
			roomTab02Layout.setBackgroundColor(CommonUtils.getAppColor(R.color.color_fcfcfc));
			
			roomTab01Text.setSelected(true);
			roomTab02Text.setSelected(false);
			roomTab01Indicator.setVisibility(View.VISIBLE);
			roomTab02Indicator.setVisibility(View.GONE);
			MobclickAgent.onEvent(getApplicationContext(), "plan");
			// This runs only when tab 2 is selected, which means descFragment has already been
			// created.
			getSupportFragmentManager().beginTransaction().show(videoFragment).hide(descFragment).commit();
			break;
		// Tab 2 adds the description fragment on first use, hiding the video fragment in the same
		// transaction; later it only swaps visibility.
		case R.id.ll_room_tab02:
			if (roomTab02Text.isSelected()) {
				return;
			}
			roomTab01Layout.setBackgroundColor(CommonUtils.getAppColor(R.color.color_fcfcfc));
			roomTab02Layout.setBackgroundColor(Color.WHITE);
			
			roomTab01Text.setSelected(false);
			roomTab02Text.setSelected(true);
			roomTab01Indicator.setVisibility(View.GONE);
			roomTab02Indicator.setVisibility(View.VISIBLE);
			if (descFragment == null) {
				descFragment = new TeacherDescFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.fl_root_content, descFragment).hide(videoFragment).commit();
			}else{
				getSupportFragmentManager().beginTransaction().show(descFragment).hide(videoFragment).commit();
			}
			break;
		// Opens the group list for the loaded user's id, which can differ from targetUserId only
		// if the server returns another user.
		case R.id.ivXiaozuList:
			intent = new Intent(this, XiaozuListActivity.class);
            intent.putExtra("tid", userPage.user_info.user_id);
            startActivity(intent);
			break;
		
			case R.id.tvOptE:
				// Expands or collapses the text; the view then reports the new state to
				// onStateChanged.
				teachExpView.toggle();
				break;
		// Opens the full live list for the target user, with optType 1.
		case R.id.ivTeacherList:
			 MobclickAgent.onEvent(getApplicationContext(), "live_list");
				 intent = new Intent(this, LiveListActivity.class);
				 intent.putExtra("optType", 1);
				 intent.putExtra("uid", targetUserId);
				 startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Builds a new untitled dialog on each call. It shows the HTML permission alert and a buy
	 * label built from permiss_gold, and a press on that label dismisses the dialog.
	 */
	private void showNoPermissionDialog(final VideoModel model) {
		popupDialog = new Dialog(this,R.style.mydialog_dialog);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		popupDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
		TextView promisNotice = (TextView) popupDialog.findViewById(R.id.tvPremissNotice);
		promisNotice.setText(Html.fromHtml(model.permiss_alert));
		TextView premissBuy=(TextView) popupDialog.findViewById(R.id.tvPremissBuy);
		premissBuy.setText(model.permiss_gold+"金砖开通");
		premissBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		popupDialog.show();
	}
	
	/**
	 * Uses one listener for both buttons: the negative button dismisses, and any other button
	 * opens the task page.
	 */
	final void showGoldNotEnoughDialog() {
		LoadingDialog.OnDialogClickListener clickListener=new LoadingDialog.OnDialogClickListener() {
			
			@Override
			public void onClick(LoadingDialog dialog, int which) {
				if(which == DialogInterface.BUTTON_NEGATIVE){
				    dialog.dismiss();
				}else{// 去任务页面
					Intent intent = new Intent(TeacherCenterActivity2.this, UserMyTaskActivity.class);
					startActivity(intent);
				}
				
			}
		};
		// This uses a new LoadingDialog rather than the shared one, so its listeners cannot
		// replace those of a visible shared dialog.
		new LoadingDialog(TeacherCenterActivity2.this, LoadingDialog.TYPE_NORMAL)
                .setContent("金砖不足", getResources().getString(R.string.gold_not_enough))
                .setCancelText("知道了").setConfirmText("做任务").setConfirmListener(clickListener).setCancelListener(clickListener).show();
	}
	
	@Deprecated
	private void showSvipDialog(){
		LoadingDialog messageDialog = getLoadingDialog();
		messageDialog.setType(LoadingDialog.TYPE_NORMAL);
		messageDialog.setContent("提示",
				"这是SVIP专享特权，只有SVIP才能进入");
		messageDialog.setConfirmText("开通会员").setCancelText("知道啦")
				.setConfirmListener(new LoadingDialog.OnDialogClickListener() {
					@Override
					public void onClick(LoadingDialog dialog, int which) {// 开通会员
						Intent starVip=new Intent(TeacherCenterActivity2.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", AppConstants.URL_OPEN_VIP).putExtra("showRight", false);
						startActivity(starVip);
					}
				}).show();
				
	}
	/**
	 * Opens the chat for the first classroom's group with no transition animation; userPage must
	 * hold a classroom.
	 */
	final void openClassRoomChat() {
        Intent intent = new Intent(this, ClassRoomChatActivity.class);
        intent.putExtra("groupId", userPage.user_info.classroom.get(0).group_id);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }
	/**
	 * Creates the shared dialog on first use; every caller afterwards gets the same instance.
	 */
	public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        return loadingDialog;
    }
	/**
	 * Posts only when the opener passed an "attentionPosition" extra. isFocus is 1 when the button
	 * is selected and 0 when not; it is left unset when there is no button.
	 */
	private void postAttentionEvent() {
		int position = getIntent().getIntExtra("attentionPosition", -1);
        if (position != -1) {
            OnAttentionStateEvent event = new OnAttentionStateEvent();
            event.attentionPosition = position;
           
            if (attentionButton != null) {
                if (attentionButton.isSelected()) {
                    event.attentionIsFocus = 1;
                } else {
                    event.attentionIsFocus = 0;
                }
            }
            
            EventBus.getDefault().post(event);
        }
	}
	// 取消关注／未关注的用户关注
    private void followTeacher(final boolean attention) {
        // The shared dialog shows progress with a 20000 ms timeout, which is 20 seconds, while the
        // request runs.
        final LoadingDialog messageDialog = getLoadingDialog();
        messageDialog.showWithTimeout(20000);
        String url;
        if (attention) {
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = AppConstants.FOLLOW_URL;
        } else {
        	  MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = AppConstants.UNFOLLOW_URL;
        }
        // uid and token identify the current user, and fuid is the user being followed or
        // unfollowed.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", currentUser.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
        params.put("fuid", targetUserId);

        // Only a success listener is passed. On success the dialog is dismissed, the change is
        // recorded for onBackPressed, and the button's selected state and label are flipped to
        // match.
        HttpUtils.getInstance().post(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                messageDialog.dismiss();

                attentionChanged = true;

                attentionButton.setSelected(attention);
                attentionButton.setText(CommonUtils.getAppString(attention ? R.string.attention_added : R.string.attention_to_add01));
            }
        }).setTag(this);
    }

    /**
     * Reached from the confirm button of the unfollow question. It turns the same shared dialog
     * into a progress dialog and then sends the unfollow.
     */
    @Override
    public void onClick(LoadingDialog messageDialog, int which) {
        messageDialog.setType(LoadingDialog.TYPE_PROGRESS);
        messageDialog.setContent("取消中", null).show();
        followTeacher(false);
    }
    /**
     * Stores the style that onScrolled reads to pick its threshold.
     */
    public void setHeaderStyle(int style) {
		headerStyle = style;
	}
    /**
     * With threshold 255, moving from 200 to 300 makes the bar opaque with dark icons. Scrolling
     * to 100 gives white icons and alpha 100, and anything under 60 gives alpha 0. A position
     * exactly at the threshold, or above it when the last one was too, changes nothing.
     */
    @Override
    public void onScrolled(int scrollY) {
		int threshold = 255;
		if(headerStyle >0 && headerStyle < 5){
			threshold = 125;
		}
		TextView right_btn =actionBars.getRightButton();
		if (scrollY > threshold && lastScrollY < threshold) {// 滑动超过阀值
			actionBars.setLineVisible(true);
			actionBars.getBackGround().setAlpha(255);
			actionBars.setTitleColor(CommonUtils.getAppColor(R.color.black_grey));
			actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
			// The text colour changes only when the right view is the room-style right_button, not
			// the green attention button.
			if(right_btn.getId() == R.id.right_button)
				right_btn.setTextColor(CommonUtils.getAppColor(R.color.title_text_left_color));
			
		} else if (scrollY < threshold) {// 未到阀值，关闭分割线
			actionBars.setLineVisible(false);
			actionBars.setTitleColor(Color.WHITE);
			actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
			if(right_btn.getId() == R.id.right_button)
				right_btn.setTextColor(Color.WHITE);
			actionBars.getBackGround().setAlpha(scrollY < 60 ? 0 : scrollY);//设置ActionBar的透明度
		} 

		lastScrollY = scrollY;
	}

    /**
     * GoldProblem shows the shared dialog with a task-page button. Success shows a dialog that
     * cannot be cancelled, where the negative button dismisses and the positive button opens the
     * group chat. Other failure types do nothing.
     */
    @Override
    public void onJoinResult(JoinGroupHelper.FailureType failureType) {
        if (failureType == JoinGroupHelper.FailureType.GoldProblem) {
            LoadingDialog messageDialog = getLoadingDialog();
            messageDialog.setType(LoadingDialog.TYPE_NORMAL);
            messageDialog.setContent("金砖不足", getResources().getString(R.string.gold_not_enough))
                    .setCancelText("知道了").setConfirmText("做任务").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {// 去任务页面
                    Intent intent = new Intent(TeacherCenterActivity2.this, UserMyTaskActivity.class);
                    startActivity(intent);
                }
            }).show();
        } else if (failureType == JoinGroupHelper.FailureType.Success) {
            final LoadingDialog messageDialog = getLoadingDialog();
            messageDialog.setType(2);
            messageDialog.setCancelable(false);
            LoadingDialog.OnDialogClickListener clickListener = new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {// 先不去
                        dialog.dismiss();
                    } else {// 进去聊一聊
                        openClassRoomChat();
                    }
                }
            };
           
                messageDialog.setContent("加入成功", "恭喜你，你已成功加入小组！\n去小组里和老师同学们打声招呼吧");
                messageDialog.setCancelText("先不去").setConfirmText("进组看看").setConfirmListener(clickListener).setCancelListener(clickListener).show();

        }

    }
    @Deprecated
    private TextView expandToggleView;
    /**
     * State 0 hides the toggle, 1 shows the expand label and 2 shows the collapse label; any other
     * value leaves it unchanged.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0:
                expandToggleView.setVisibility(View.GONE);
                break;
            case 1:
                expandToggleView.setVisibility(View.VISIBLE);
                expandToggleView.setText("展开更多");
                
                break;
            case 2:
                expandToggleView.setVisibility(View.VISIBLE);
                expandToggleView.setText("收缩");
                break;
            default:
                break;
        }
        
    }
    @Deprecated
    private View teacherLineView;
}
