/*
 * Shows one user's posts or replies as a pull-to-refresh list, one page at a time. setParams
 * stores the list type, the user and the picture width, and loads page 0. loadPosts builds the
 * page URL and then takes one of two paths. When the network is down it reads the JSON cached
 * under that URL. Otherwise it hands the URL to HttpUtils with a PostResponseCallback. The two
 * parse methods merge a page into the shared posts list, update requestState, set the empty layout
 * and notify the adapter. The adapter and the click handler read the same list, and listType picks
 * which fields they use.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.app.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.app.HandleQuestionActivity;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyPostResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyReplyResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewUserMyPostList extends LinearLayout implements OnItemClickListener{
	/**
	 * Used to inflate rows, show toasts and start activities.
	 */
	Context context;
	PullToRefreshListView listView;
	PostListAdapter adapter;
	/**
	 * Only 0 and 1 set requestUrl in loadPosts. The cache path sends 1 to the reply parser and any
	 * other value to the post parser.
	 */
	int listType=0; //0发帖（默认），1回复
	
	/**
	 * Backs the adapter for both list types. Reply entries are stored as UserMyPostModel too, and
	 * the adapter reads their post field.
	 */
	List<UserMyPostModel> posts;
	/**
	 * A refresh sets requestCount back to 0, and each appended page adds 1. hasData is recomputed
	 * for every non-empty page.
	 */
	NetRequestStateBean requestState;
	private String  userId;
	/**
	 * Holds the last URL built, which is also the offline cache key.
	 */
	String requestUrl;
	
	/**
	 * Passed to every row's setPictures call.
	 */
	private int pictureWidth = 0;
	
	//页面空
	private LinearLayout emptyLayout;
	ContextHelper netHelper;
	
	public ViewUserMyPostList(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The order matters: findViews needs the inflated layout, and initData needs the listView that
	 * findViews looked up.
	 */
	private void initView(Context _context) {
		context = _context;
		LayoutInflater.from(context).inflate(R.layout.view_user_mypost_list,this);
		findViews();
		setListeners();
		initData();
		
		netHelper = new ContextHelper(context);
	}
	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_mypost_list);
		// BOTH allows pulling from the top and from the bottom of the list.
		listView.setMode(Mode.BOTH);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmptyMessageLayout);
	}
	private void setListeners() {
		// The refresh listener is given this view.
		listView.setOnRefreshListener(new RefreshListener2(this));
	}
	private void initData() {
		requestState = new NetRequestStateBean();
		
		posts = new ArrayList<UserMyPostModel>();
		adapter = new PostListAdapter();
		// posts must exist before the adapter is set, because getCount reads it. The list
		// therefore starts with no rows.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Page 0 is loaded as a refresh only when userId is non-empty. A null or empty userId stores
	 * the params and requests nothing.
	 */
	public void setParams(int listType, String userId, int pictureWidth) {
		this.listType = listType;
		this.userId = userId;
		this.pictureWidth = pictureWidth;
		
		if(!TextUtils.isEmpty(userId)){
			loadPosts(true, 0, true);
		}
	}
	
	/**
	 * userId must not be null here because trim() is called on it. A whitespace-only userId is
	 * sent as "". The page size is fixed at 30.
	 */
	private void loadPosts(final boolean isRefresh, final int page_num, final boolean onPullDown) {
		if(TextUtils.isEmpty(userId.trim())){
			userId = "";
		}
		if(listType==0){ //我的帖子-发帖
			// The user id goes into the URL twice, first raw and then through
			// AppUtils.computeUserToken, followed by the page number and page size.
			requestUrl = String.format(AppConstants.URL_MY_POSTS, userId, AppUtils.computeUserToken(userId), page_num, AppConstants.PAGE_SIZE);
			// Prints the full request URL to standard output.
			System.out.println("我的帖子-发帖 urlStr："+requestUrl);
		}else if(listType==1){ //我的帖子-回复
			requestUrl = String.format(AppConstants.URL_MY_REPLIES, userId, AppUtils.computeUserToken(userId), page_num, AppConstants.PAGE_SIZE);
			System.out.println("我的帖子-回复 urlStr："+requestUrl);
		}
		
		//网络检查
		if(!AppUtils.isNetworkConnected()){
			// The cache is keyed by the full URL string. An offline load only finds data stored
			// under exactly the same user id, page and type.
			loadFromCache(requestUrl,isRefresh);
		} else{
			// The callback carries this view, the pull direction and the refresh flag. What it
			// does with the response is up to PostResponseCallback.
			HttpUtils.getInstance().request(requestUrl, new PostResponseCallback(this, onPullDown, isRefresh));
		}
	}
	
	/**
	 * A missing or empty cached value does nothing, so the list and the empty layout stay as they
	 * were.
	 */
	private void loadFromCache(String urlStr, boolean isRefresh){
		String value = InterfaceCacheDao.getInstance().getJson(urlStr);
		if(!TextUtils.isEmpty(value)){
			if(listType==1){
				parseReplyResponse(value, isRefresh);
			}else{
				parsePostResponse(value, isRefresh);
			}
		}
	}
	
	
	/**
	 * 解析发帖数据
	 */

	final void parsePostResponse(final String responseInfo, boolean isRefresh) {
		UserMyPostResModel responseMessage;// 自己定义的类
		try {
			// If Gson throws on malformed JSON, the error-string toast is shown and the list is
			// left unchanged.
			Gson gson = new GsonBuilder().create();
			responseMessage = gson.fromJson(responseInfo, UserMyPostResModel.class);
		} catch (Exception e) {
			com.jalsaza.universitystrategy.widget.ToastUtil.show(context, R.string.info_json_error, 1000);
			return;
		}
		// A null response, res or post list returns silently, without touching the list or the
		// empty layout.
		if(responseMessage==null) return;
		if(responseMessage.res==null) return;
		if(responseMessage.res.post==null) return;
		// An empty page changes nothing. On a refresh the old rows stay, and the empty layout
		// keeps its current visibility.
		if(responseMessage.res.post.size()>0){
			if(isRefresh){
				if(posts!=null) posts.clear();
				
				posts.addAll(responseMessage.res.post);
				// This branch runs only for a non-empty page. For example, a refresh that returns
				// 12 posts leaves 12 rows, sets requestCount to 0 and hides the empty layout.
				requestState.hasData = (responseMessage.res.post.size() > 0);
				requestState.requestCount = 0;
				
				if(posts==null){
					setEmptyPageState(true);
				}else if(posts.size()>0){
					setEmptyPageState(false);
				}else{
					setEmptyPageState(true);
				}
				
			}else{
				// Appends the page after the existing rows. After a refresh, two more pages bring
				// requestCount to 2.
				posts.addAll(responseMessage.res.post);
				requestState.hasData = responseMessage.res.post.size() > 0;
				requestState.requestCount +=1;
			}
			// Notifying the adapter makes the ListView re-read getCount and redraw after posts
			// changes.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 解析回复数据
	 */

	final void parseReplyResponse(final String responseInfo, boolean isRefresh) {
		// Works like parsePostResponse, but reads res.reply and checks the null response inside
		// the try.
		UserMyReplyResModel responseMessage;// 自己定义的类
		try {
			Gson gson = new GsonBuilder().create();
			responseMessage = gson.fromJson(responseInfo, UserMyReplyResModel.class);
			if(responseMessage==null) return;
		} catch (Exception e) {
			com.jalsaza.universitystrategy.widget.ToastUtil.show(context, R.string.info_json_error, 1000);
			return;
		}
		if(responseMessage.res==null) return;
		if(responseMessage.res.reply==null) return;
		if(responseMessage.res.reply.size()>0){
			if(isRefresh){
				if(posts!=null) posts.clear();
				
				// Replies go into the same posts list, so rows from an earlier post load are
				// cleared on a refresh.
				posts.addAll(responseMessage.res.reply);
				requestState.hasData = (responseMessage.res.reply.size() > 0);
				requestState.requestCount = 0;
				
				if(posts==null){
					setEmptyPageState(true);
				}else if(posts.size()>0){
					setEmptyPageState(false);
				}else{
					setEmptyPageState(true);
				}
				
			}else{
				posts.addAll(responseMessage.res.reply);
				requestState.hasData = responseMessage.res.reply.size() > 0;
				requestState.requestCount +=1;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置空页面或非空页面
	 * @param isEmpty 是否空
	 */
	private void setEmptyPageState(boolean isEmpty){
		if(isEmpty){
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			// GONE also removes the layout's space, not just its drawing.
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each row is one ViewCommunityPost, recycled through the ViewHolder in its tag.
	 */
	class PostListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model, so callers must read posts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a new row only when the ListView has none to recycle. Otherwise it reuses the
			// holder stored in the view's tag.
			if(convertView==null){
				holder = new ViewHolder();
				ViewCommunityPost post=new ViewCommunityPost(context);
				holder.postView=post;
				convertView=post;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			UserMyPostModel item=posts.get(position);
			if(listType==0){ //发帖
				if(item!=null){
					holder.postView.setPostContent(item.content);
					holder.postView.setContentActionListener(item.id, item.content, item.type);
					holder.postView.setReplyTime("0",item.create_time,"");
					holder.postView.setGoodNum(item.good_num);
					holder.postView.setSeeMeNum(item.view_num);
					holder.postView.setPictures(item.img,true,pictureWidth);
					// The default area is set first and replaced only when a user is present. This
					// stops a recycled row from keeping the area of an earlier item.
					holder.postView.setDefaultAreaSubject();
					if (item.user!=null) {
						if(item.user.size()>0){
							holder.postView.setUserName(item.user.get(0).nickname);
							
							// A null province name or subject name falls back to a fixed default
							// text.
							String province = item.user.get(0).prov_name==null?"北京":item.user.get(0).prov_name;
							String subject = item.user.get(0).subject_name==null?"理科":item.user.get(0).subject_name;
							holder.postView.setAreaSubject(province, subject);
							
							holder.postView.setGenderAndXingzuo(item.user.get(0).gender,item.user.get(0).xingzuo_id);
							holder.postView.setUserHeader(item.user.get(0).avatar);
							holder.postView.setAvatarClickListener(item.user.get(0).user_id,item.user.get(0).avatar,item.user.get(0).role);
							holder.postView.setNickNameClickListener(item.user.get(0).user_id,item.user.get(0).avatar,item.user.get(0).role);
						}
					}
					
	    			// Uses the first subject_info entry as the topic tag. An empty or null list
	    			// clears the tag with empty strings, so recycled rows don't show a stale tag.
	    			if(item.subject_info!=null){
	    				if(item.subject_info.size()>0){
		    				holder.postView.setTopicTag(item.subject_info.get(0).title, item.subject_info.get(0).id);
	    				}else{
		    				holder.postView.setTopicTag("", "");
	    				}
	    			}else{
	    				holder.postView.setTopicTag("", "");
	    			}
					holder.postView.setPostType("0");
				}
			}else if(listType==1){ //回复
				if(item!=null){
					// Reply mode shows the post that the reply belongs to, so item.post must not
					// be null.
					holder.postView.setPostContent(item.post.content);
					holder.postView.setContentActionListener(item.post.id, item.post.content, item.post.type);
					holder.postView.setReplyTime("0",item.post.create_time,"");
					holder.postView.setGoodNum(item.post.good_num);
					holder.postView.setSeeMeNum(item.post.view_num);
					holder.postView.setPictures(item.post.img,true,pictureWidth);
					holder.postView.setDefaultAreaSubject();
					if (item.post.user!=null) {
						if(item.post.user.size()>0){
							holder.postView.setUserName(item.post.user.get(0).nickname);
							
							String province = item.post.user.get(0).prov_name==null?"北京":item.post.user.get(0).prov_name;
							String subject = item.post.user.get(0).subject_name==null?"理科":item.post.user.get(0).subject_name;
							holder.postView.setAreaSubject(province, subject);
							
							holder.postView.setGenderAndXingzuo(item.post.user.get(0).gender,item.post.user.get(0).xingzuo_id);
							holder.postView.setUserHeader(item.post.user.get(0).avatar);
							holder.postView.setAvatarClickListener(item.post.user.get(0).user_id,item.post.user.get(0).avatar,item.post.user.get(0).role);
							holder.postView.setNickNameClickListener(item.post.user.get(0).user_id,item.post.user.get(0).avatar,item.post.user.get(0).role);
						}
					}

	    			if(item.post.subject_info!=null){
	    				if(item.post.subject_info.size()>0){
		    				holder.postView.setTopicTag(item.post.subject_info.get(0).title, item.post.subject_info.get(0).id);
	    				}else{
		    				holder.postView.setTopicTag("", "");
	    				}
	    			}else{
	    				holder.postView.setTopicTag("", "");
	    			}
					holder.postView.setPostType("0");
				}
			}
			return convertView;
		}
		class ViewHolder{
			ViewCommunityPost postView;
		}
	}

	/**
	 * 单击回调
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(posts!=null){
			//列表位置从1开始，减1得到数据下标
			position = position-1;
			if(position>=0){
				String postId="";
				String postTitle="";
				String postType="";
				if(listType==0){ //发帖
					// Reads the id, content and type either from the entry itself or, for replies,
					// from its post.
					postId = posts.get(position).id;
					postTitle = posts.get(position).content;
					postType = posts.get(position).type;
				}else if(listType==1){ //回复
					postId = posts.get(position).post.id;
					postTitle = posts.get(position).post.content;
					postType = posts.get(position).post.type;
				}
				// With an empty post id, neither the analytics event nor any navigation happens.
				if(!TextUtils.isEmpty(postId)){
					MobclickAgent.onEvent(context, "detail_thread");
					// Type "1" opens HandleQuestionActivity and type "0" opens
					// CommunityPostDetailActivity. Both get the same four extras.
					if("1".equals(postType)){ //问答
						Intent intent = new Intent(context, HandleQuestionActivity.class);
						intent.putExtra("post_id", postId);
						intent.putExtra("post_title", postTitle);
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId", "zero");
						context.startActivity(intent);
					}else if("0".equals(postType)){ //帖子
						Intent intent = new Intent(context, CommunityPostDetailActivity.class);
						intent.putExtra("post_id", postId);
						intent.putExtra("post_title", postTitle);
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId", "zero");
						context.startActivity(intent);
					}else{
						// Any other type shows a TipDialog. Exceptions and errors from creating or
						// showing it are printed and then swallowed.
						try {
							
							TipDialog tipDailog = new TipDialog(context,R.style.mydialog_dialog);
							tipDailog.show();
							
						} catch (Exception e) {
							e.printStackTrace();
						}catch(Error e) {
							e.printStackTrace();
						}
					}
	    		}
			}
		}
	}
}
