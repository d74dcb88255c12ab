/*
 * Shows matched users in a ListView with their match count and a follow button, reusing row views
 * through a holder kept in the view's tag. Each follow button is tagged with the user object
 * itself rather than a position. onClick toggles following for that user through
 * ServerApiManager.setFollowing. It updates the button, the user's is_focus string and the local
 * follow cache only after a successful, well-formed reply.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.List;

public class MatchedPeopleAdapter extends BaseAdapter implements View.OnClickListener{

	private Activity activity;

	private List<UserInfoModelNew> users;

	public MatchedPeopleAdapter(Activity activity,List<UserInfoModelNew> users) {
		this.activity=activity;
		this.users=users;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	public UserInfoModelNew getUser(int position){
		return users.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		MatchedPeopleHolder holder;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.item_matched_peoples, parent,
					false);
			holder = new MatchedPeopleHolder();
			holder.avatarView = (NetImageView2) v.findViewById(R.id.niv_user_icon);
			holder.levelView=(ImageView)v.findViewById(R.id.iv_user_level);
			holder.attentionView=(TextView)v.findViewById(R.id.tv_attention);
			holder.nicknameView=(TextView)v.findViewById(R.id.tv_user_icon);
			holder.matchNumsView=(TextView)v.findViewById(R.id.tv_match_nums);
			v.setTag(holder);
		} else {
			holder = (MatchedPeopleHolder) v.getTag();
		}

		UserInfoModelNew user=users.get(position);
		// Any is_focus other than "0", null included, counts as followed.
		if (!"0".equals(user.is_focus)) {
		    holder.attentionView.setText(CommonUtils.getAppString(R.string.attention_added));
        }else{
		    holder.attentionView.setText(CommonUtils.getAppString(R.string.attention_to_add));
        }
		holder.attentionView.setSelected(!"0".equals(user.is_focus));
        // The user object is the tag, so onClick can later check whether this button still belongs
        // to the same user.
        holder.attentionView.setTag(user);
        holder.attentionView.setOnClickListener(this);

        holder.avatarView.setOval(true);
		holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
		holder.avatarView.setImageUrl(user.avatar);
		holder.nicknameView.setText(user.nickname);
		// Concatenating with an empty string turns match_num into text.
		holder.matchNumsView.setText(""+user.match_num);

		CommonUtils.setRoleTextColor(holder.levelView,holder.nicknameView,user);
		return v;
	}


	@Override
	public void onClick(final View v) {
		final UserInfoModelNew user=(UserInfoModelNew)v.getTag();
		// The selected state says whether the user is followed now, so a click requests the
		// opposite.
		final boolean follow=!v.isSelected();
		ServerApiManager.setFollowing(follow,user.user_id,new StringTrueFalseResulCallback() {
			@Override
			public void onStringResul(String result, boolean isSucc, boolean isCache) {
				// Three checks must pass in order: the call succeeded, the body parses, and
				// errcode is "0"; each failure shows a tip and leaves all state unchanged.
				if(!isSucc){
					CommonUtils.showErrorTip(activity,"操作失败，请稍后再试");
					return;
				}
				StrRspModel rspModel= HttpUtils.parseJson(result,StrRspModel.class);
				if(rspModel==null){
					CommonUtils.showErrorTip(activity,R.string.info_json_error);
					return;
				}
				if(!"0".equals(rspModel.errcode)){
					CommonUtils.showErrorTip(activity,rspModel.errmsg);
					return;
				}
				// The view may have been recycled for another user while the request ran, so the
				// tag is compared by identity and the button is updated only if it still shows
				// this user; the model below is updated either way.
				if (v.getTag() == user) {
					v.setSelected(follow);
					((TextView) v).setText(CommonUtils.getAppString(follow ? R.string.attention_added : R.string.attention_to_add));
				}
				if (follow) {
					user.is_focus = "1";
					// Saved under category "1" with a third argument of "0", where the other
					// adapters pass null.
					FocusCacheDao.getInstance().saveFocusByStrings("1",user.user_id,"0");
				} else {
					user.is_focus = "0";
					FocusCacheDao.getInstance().removeFocusByStrings("1", user.user_id);
				}
			}
		});
	}

	private static class MatchedPeopleHolder {
		NetImageView2 avatarView;
		ImageView levelView;
		TextView attentionView;
		TextView nicknameView;
		TextView matchNumsView;
	}
}
