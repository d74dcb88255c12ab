/*
 * Shows a paged list of users returned by the see-me endpoint for the signed-in user, requested
 * with the stored user id, its computed token, an offset and AppConstants.PAGE_SIZE. loadMessages
 * chooses between a network request and the local JSON cache. parseMessages turns either reply
 * into UserInfoModelNew rows in the shared users list, which the inner SeeMeAdapter reads
 * directly. The swipe layout's refresh and load-more callbacks start further loads, with offset
 * and noMore holding the paging state. Tapping a row opens a teacher or user profile depending on
 * the row's role.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.UserListBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSeeMeActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    private ListView listView;
    private View emptyView;
    /**
     * Start index of the last requested page: 0 after a refresh, advanced by
     * AppConstants.PAGE_SIZE for each load-more.
     */
    private int offset;
    /**
     * Rows backing SeeMeAdapter; the adapter and onItemClick index this list directly, so it is
     * created in initAdapter before any load starts.
     */
    private List<UserInfoModelNew> users;
    private SeeMeAdapter adapter;
    /**
     * Set when a page comes back empty, after which onLoadMore only stops the spinner; a refresh
     * that returns rows clears it again.
     */
    private boolean noMore;
    private SwipeToLoadLayout swipeLayout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_seeme;
    }

    @Override
    public void initView(Bundle mBundle) {
        actionBars.setTitle(getResources().getString(R.string.user_message_seeme));
        actionBars.setLeftImgBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.lvMessageSeeme);
        emptyView = findViewById(R.id.llEmptyMessageLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        // Must run after the views and listeners are bound, because initAdapter starts the first
        // load at once, and that load touches listView, emptyView and swipeLayout.
        initAdapter();
    }

    private void initAdapter() {
        users = new ArrayList<>();
        adapter = new SeeMeAdapter(this);
        listView.setAdapter(adapter);
        // The first load is a refresh with the full-screen loading view; pull-to-refresh and
        // load-more later pass false because the swipe layout already shows progress.
        loadMessages(true,true);
    }

    /**
     * isRefresh restarts from offset 0 and replaces the rows, otherwise the next page is appended;
     * isLoadingView only matters on the online path.
     */
    private void loadMessages(final boolean isRefresh, boolean isLoadingView) {
        final int previousOffset = offset;
        // Example: starting from offset 0, a load-more requests from PAGE_SIZE and the next from
        // twice PAGE_SIZE, while a refresh always goes back to 0.
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        final String userId = SpUtils.getUserInfo().user_id;
        // The same URL is also the cache key, so a cached page is tied to this user, offset and
        // page size.
        String url = HttpUtils.formatUrl(AppConstants.URL_USER_SEE_ME, userId, AppUtils.computeUserToken(userId), offset, AppConstants.PAGE_SIZE);
        // Offline, the page stored for the same URL is read from InterfaceCacheDao and no request
        // is sent.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, isRefresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            if (isLoadingView) {
                setLoading(true);
            }
            HttpUtils.getInstance().get(url, new ResponseListener(){
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only responses that pass onResponseError are parsed and then saved under the
                    // URL, so the offline path replays the last good reply for that page.
                    if (!onResponseError(UserSeeMeActivity.this, response)) {
                        parseMessages(response, isRefresh);
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setLoading(false);
                    // Restores the offset held before this request, so the next load-more
                    // continues from the rows still shown.
                    offset = previousOffset;
                    CommonUtils.stopRefreshing(swipeLayout);
                }
            });
        }
    }

    private void loadFromCache(String url, boolean isRefresh) {
        String result = InterfaceCacheDao.getInstance().getJson(url);
        // TextUtils.isEmpty covers both null and empty strings, so a cache miss leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(result)) {
            parseMessages(result, isRefresh);
        }
        CommonUtils.stopRefreshing(swipeLayout);
    }

    private void parseMessages(String response, boolean isRefresh) {
        // A null bean means the JSON could not be parsed; an error tip is shown and the list stays
        // as it is.
        UserListBean bean = HttpUtils.parseJson(response, UserListBean.class);
        if (bean == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }
        // An empty page marks the end of the list, and on a refresh it also shows the empty view;
        // the current rows are not touched.
        if (AppUtils.isCollectionEmpty(bean.res)){
            noMore = true;
            if (isRefresh) {
                setEmptyVisible(true);
            }
            return;
        }
        // A refresh that has rows replaces the old list, re-enables load-more and hides the empty
        // view; a load-more only appends.
        if (isRefresh) {
            users.clear();
            noMore = false;
            setEmptyVisible(false);
        }
        users.addAll(bean.res);
        adapter.notifyDataSetChanged();
    }

    private void setEmptyVisible(boolean isShowEmpty) {
        if (isShowEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes users directly, since no header rows are added to the list view here.
        if (!AppUtils.isCollectionEmpty(this.users)) {
            UserInfoModelNew uimn = this.users.get(i);
            if (uimn != null) {
                Intent intent;
                // Role "2" opens TeacherCenterActivity with only the user id; any other role, null
                // included, logs a "homepage" analytics event and opens UserCenterActivity with
                // the id and the avatar URL.
                if ("2".equals(uimn.role)) {
                    intent = new Intent(this, TeacherCenterActivity.class);
                    intent.putExtra("user_id", uimn.user_id);
                    startActivity(intent);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "homepage");
                    intent = new Intent(this, UserCenterActivity.class);
                    intent.putExtra("user_id", uimn.user_id);
                    intent.putExtra("user_pic", uimn.avatar);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left back image id is handled; other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh request is sent only when checkNetworkAndStopRefresh returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadMessages(true, false);
        }
    }

    @Override
    public void onLoadMore() {
        // Once noMore is set, load-more stops the spinner and sends no request.
        if (!noMore) {
            loadMessages(false, false);
        } else {
            CommonUtils.stopRefreshing(swipeLayout);
        }
    }

    /**
     * Binds rows from the activity's users list into adapter_message_seeme views, using ViewHolder
     * to reuse recycled rows.
     */
    class SeeMeAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;

        public SeeMeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return UserSeeMeActivity.this.users == null ? 0 : UserSeeMeActivity.this.users.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the user; the model is read from users instead, as
            // onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are looked up once per inflated row and kept in the view's tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_seeme, parent, false);
                holder.nickName = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
                holder.avatar = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                holder.avatar.setOval(true);
                holder.userTagIcon = (ImageView) convertView.findViewById(R.id.view_user_tag);
                holder.area = (TextView) convertView.findViewById(R.id.tv_user_area);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
                holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.homeViewCount = (TextView) convertView.findViewById(R.id.tvIconHomeView);
                holder.postSendCount = (TextView) convertView.findViewById(R.id.tvIconPostSend);
                holder.replyCount = (TextView) convertView.findViewById(R.id.tvIconReplyPost);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInfoModelNew uimn = UserSeeMeActivity.this.users.get(position);
            if (uimn != null) {
                holder.nickName.setText(CommonUtils.truncateTitle(uimn.nickname));
                // An empty or null province name shows a fixed default area text.
                holder.area.setText(TextUtils.isEmpty(uimn.prov_name) ? "北京" : uimn.prov_name);
                // Gender "1" shows the male icon; any other value, null included, shows the female
                // icon.
                if ("1".equals(uimn.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                holder.avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
                // The default header image is set first; a null, empty or whitespace-only avatar
                // is then passed to setImageUrl as null.
                if (uimn.avatar != null && !TextUtils.isEmpty(uimn.avatar.trim())) {
                    holder.avatar.setImageUrl(uimn.avatar);
                } else {
                    holder.avatar.setImageUrl(null);
                }
                CommonUtils.setRoleTextColor(holder.levelIcon, holder.nickName, uimn, CommonUtils.getAppColor(R.color.score_line_text_unselect));

                // The adapter itself is passed to setVipIcon; its onClick below opens
                // BrowserActivity with the VIP URL from SpUtils.
                CommonUtils.setVipIcon(holder.userTagIcon, uimn, this);
                holder.avatar.setOnClickListener(new UserClickListener(UserSeeMeActivity.this, uimn));
                // Only the first stat entry is shown, as visitor, post and reply counts after
                // fixed Chinese labels; when there are no stats, these three text views are not
                // set in this pass.
                if (!AppUtils.isCollectionEmpty(uimn.stat)) {
                    String reply_total = uimn.stat.get(0).reply_total;
                    String post_total = uimn.stat.get(0).post_total;
                    String home_view_total = uimn.stat.get(0).home_view_total;
                    holder.homeViewCount.setText("访客" + home_view_total);
                    holder.postSendCount.setText("发帖" + post_total);
                    holder.replyCount.setText("回帖" + reply_total);
                }

            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            UserSeeMeActivity.this.startActivity(new Intent(UserSeeMeActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO",
                    SpUtils.getVipUrl()));
        }

        class ViewHolder {
            NetImageView2 avatar;
            TextView nickName;
            ImageView userTagIcon, levelIcon, genderIcon;
            TextView area;
            TextView homeViewCount, postSendCount,replyCount;
        }
    }
}
