/*
 * Full-screen popup that shows one question with an optional picture and its list of replies.
 * showQuestion builds a request URL from its arguments plus a token derived from pid. When online
 * it fetches that URL and caches the raw JSON under it; when offline it reads the cached JSON for
 * the same URL. Both paths go through parseReply, which fills the list header and swaps the
 * replies field that ReplyAdapter reads. The question text and picture sit in a header view above
 * the reply rows.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.HandleReplyModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class HandleQuestionPopup extends PopupWindow implements View.OnClickListener{

	private CommunityPicture picture;
	private TextView questionText;
	private ListView listView;
	private Activity activity;
	private View contentView;
	private List<CommPostReplylModel> replies;
	private ReplyAdapter adapter;
	
	private String requestUrl;
	
	public HandleQuestionPopup(Activity context) {
		super(context);
		init(context);
	}

	private void init(Activity context) {
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popup_handle_question, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A semi-transparent black background dims the screen behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		ImageView iv = (ImageView) contentView.findViewById(R.id.ivClosePopup);
		listView = (ListView) contentView.findViewById(R.id.lvSrc_data);
		
		iv.setOnClickListener(this);
		
		// Dismiss when the user taps above the popup layout
		contentView.setOnTouchListener(new View.OnTouchListener() {
			// Touch events are all consumed by returning true. A tap released above the
			// pop_layout's top edge dismisses the popup, and failing to find that layout also
			// dismisses it.
			public boolean onTouch(View v, MotionEvent event) {
				if (contentView != null) {
					int top = 0;
					try{
						top = contentView.findViewById(R.id.pop_layout).getTop();
					}catch(Exception e){
						e.printStackTrace();
						dismiss();
					}
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							dismiss();
						}
					}
				}
				return true;
			}
		});
		initHeader(context);
	}
	
	private void initHeader(Context activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.view_popup_handle_question_header, null);
		questionText = (TextView) view.findViewById(R.id.tvQuestionText);
		picture = (CommunityPicture) view.findViewById(R.id.mCommunityPicture);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(view);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		// getCount tolerates a null list, so the adapter is safe even before this line or after
		// showReply assigns a null list.
		replies = new ArrayList<CommPostReplylModel>();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Falls through to default, which only breaks.
		case R.id.ivClosePopup:
		{
			dismiss();
		}
							
		default:
			break;
		}
	}
	
	public void showQuestion(String pid,String subject,String key,String year){
		requestQuestion(pid,subject,key,year);
	}
	
	private void requestQuestion(String pid,String subject,String key,String year){
		// The URL is also the cache key, so the same arguments read and write the same cache
		// entry.
		requestUrl = HttpUtils.formatUrl(AppConstants.HANDLE_QUESTION_URL, pid,
				AppUtils.computeUserToken(pid), subject,key,year);		
		// Offline with no cached JSON, nothing is shown and no message appears.
		if(!AppUtils.isNetworkConnected()){
			loadFromCache(requestUrl);
		}else{
			LogUtil.debug(getClass().getSimpleName(), requestUrl);
			HttpUtils.getInstance().request(requestUrl, new ResponseListener() {

				@Override
				public void onResponse(String json) {
					InterfaceResponseBase base = HttpUtils.parseJson(json, InterfaceResponseBase.class);
					if(base == null){
						CommonUtils.showToast(R.string.info_json_error);
					} else{
					// A response is used only when errcode is "0" and state is not "0"; state "0"
					// shows errmsg instead.
					if (!"0".equals(base.errcode)) {
						CommonUtils.showErrorTip(activity, base.errmsg);
					} else {
						if (!"0".equals(base.state)) {
							try {
								parseReply(json);
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast(R.string.info_loaddata_error);
							}
							// The JSON is cached even if parsing threw, because this block runs
							// after the parse attempt regardless.
							try {
								InterfaceCacheDao.getInstance().saveJson(requestUrl, json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							CommonUtils.showErrorTip(activity, base.errmsg);
						}
					}
				} 
			}
		});		
	  }
	}
	
	
	
	private void loadFromCache(String url){
		String json = InterfaceCacheDao.getInstance().getJson(url);
		if(!TextUtils.isEmpty(json)){
			parseReply(json);
		}
	}
	
	private void parseReply(String json){
		HandleReplyModel model = HttpUtils.parseJson(json, HandleReplyModel.class);
		// A null result means unparseable JSON; a parsed model without res leaves the popup as it
		// was.
		if (model == null) {
			CommonUtils.showToast(R.string.info_json_error);
		} else if (model.res != null) {
			showReply(model.res);
		}
	}
	
	private void showReply(CommPostReplylModel reply) {
		questionText.setText(EmojiSpannableUtils.toEmojiSpannable(reply.content, false));
		// The picture view is hidden when the reply has no image list, so a previous question's
		// picture does not linger.
		if (reply.img != null) {
			picture.setVisibility(View.VISIBLE);
			picture.setPicData(reply.img);
		} else {
			picture.setVisibility(View.GONE);
		}
		// Replacing the reference is enough because the adapter reads the field on every call.
		this.replies = reply.reply;
		adapter.notifyDataSetChanged();
	}
	
	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replies == null ? 0 : replies.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the reply object, so callers must read replies directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyHolder holder = null;
			// A view holder is stored in the row's tag on inflation and reused when the list
			// recycles rows.
			if (convertView == null) {
				holder = new ReplyHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.view_popup_handle_question_item, null);
				holder.avatar = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
				holder.avatar.setOval(true);
				holder.nickName = (TextView) convertView.findViewById(R.id.tvTeacherName);
				holder.contentText = (TextView) convertView.findViewById(R.id.tvReplyContent);
				convertView.setTag(holder);
			} else {
				holder = (ReplyHolder) convertView.getTag();
			}
			CommPostReplylModel data = replies.get(position);
			if (data != null) {
				// Only replies from role "2" show an avatar
				if("2".equals(data.user.get(0).role)){
					holder.avatar.setImageUrl(data.user.get(0).avatar);
					holder.avatar.setVisibility(View.VISIBLE);
				}else{
					holder.avatar.setVisibility(View.GONE);
				}				
				holder.nickName.setText(CommonUtils.truncateTitle(data.user.get(0).nickname));
				holder.contentText.setText(EmojiSpannableUtils.toEmojiSpannable(data.content, false));
			}
			return convertView;
		}

		class ReplyHolder {
			NetImageView2 avatar;
			TextView nickName;
			TextView contentText;
		}

	}

}
