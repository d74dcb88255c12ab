/*
 * Shows a teacher's personal center: profile, follow button, teaching tags, an expandable
 * experience text, and lists of live items and news. initView binds the views and calls loadData,
 * which fetches the page over HTTP or, when offline, reads the cached JSON for the same URL. Both
 * paths end in parseResponse and then showUserCenter, which fills every section. The follow
 * button's selected state is the page's record of whether the viewer follows the teacher:
 * showUserCenter sets it from the server, requestFollow changes it after a successful call, and
 * postAttentionEvent reports it on leaving once attentionChanged is set.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterTeachPointModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewTeacherNewsItem;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 志愿圈老师个人中心
 */
public class CommunityTeacherUserCenterActivity extends BaseLoadActivity implements View.OnClickListener, MyExpandableTextView.OnETextViewStateListener, LoadingDialog.OnDialogClickListener {

    /**
     * 分页偏移量
     */
    int pageOffset;
    /**
     * Id of the teacher whose page is shown, from the "user_id" extra; when empty, loadData falls
     * back to the viewer's own id.
     */
    String userId;
    private NetImageView headerImage;
    private TextView nameText;
    private TextView infoText;
    private TextView goodText;
    private TextView studentText;
    private TextView tagOneText;
    private TextView tagTwoText;
    private TextView tagThreeText;
    private MyExpandableTextView expandableText;
    private TextView expandButtonText;
    private LinearLayout liveContainer;
    private LinearLayout newsContainer;
    private RelativeLayout liveRoot;
    private RelativeLayout newsRoot;
    private ImageView liveListButton;
    /**
     * 当前用户信息
     */
    private UserInfoModelNew userInfo;
    /**
     * 标题栏
     */
    private ActionBars actionBar;
    /**
     * 关注点击弹窗
     */
    LoadingDialog dialog;
    /**
     * 关注是否改变
     */
    boolean attentionChanged;
    /**
     * 第一条问答id
     */
    String firstPostId;
    /**
     * Follow toggle in the action bar; its selected state is read by onClick and
     * postAttentionEvent as the current follow state.
     */
    TextView attentionButton;

    @Override
    protected void initData() {
        userId = this.getIntent().getStringExtra("user_id");
        // Registration lets onEvent(onUserLoginEvent) refresh userInfo after a login.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return (R.layout.activity_teacher_usercenter);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //initialize action bar
        actionBar = getActionBars();
        TextView  left_button = actionBar.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        // The back button goes through onClick to onBackPressed, so a follow change is reported on
        // this path as well as the system back key.
        left_button.setOnClickListener(this);

        //初始化关注按钮
        attentionButton = actionBar.setupAttentionButton();
        attentionButton.setTextSize(14);
        attentionButton.setTextColor(Color.WHITE);
        attentionButton.setBackgroundResource(R.drawable.attention_green_select_bar);
        attentionButton.setVisibility(View.VISIBLE);
        attentionButton.setOnClickListener(this);


        expandableText = (MyExpandableTextView)this.findViewById(R.id.mExpandableTextView);
        liveContainer = (LinearLayout)this.findViewById(R.id.llLiveContent);
        newsContainer = (LinearLayout)this.findViewById(R.id.llNewsContent);
        headerImage = (NetImageView)this.findViewById(R.id.ivTeacherHeader);
        headerImage.setType(NetImageView.ShapeType.CIRCLE);
        nameText = (TextView)this.findViewById(R.id.tvTeacherName);
        infoText = (TextView)this.findViewById(R.id.tvTeacherInfo);
        goodText = (TextView)this.findViewById(R.id.tvTeacherGood);
        studentText = (TextView)this.findViewById(R.id.tvTeacherStudent);
        tagOneText = (TextView)this.findViewById(R.id.tvTagOne);
        tagTwoText = (TextView)this.findViewById(R.id.tvTagTwo);
        tagThreeText = (TextView)this.findViewById(R.id.tvTagThree);
        expandButtonText = (TextView) this.findViewById(R.id.tvOptE);
        liveRoot = (RelativeLayout)this.findViewById(R.id.rlLiveRoot);
        newsRoot = (RelativeLayout)this.findViewById(R.id.rlNewsRoot);
        liveListButton = (ImageView)this.findViewById(R.id.ivTeacherList);

        expandButtonText.setOnClickListener(this);
        liveListButton.setOnClickListener(this);


        // userInfo must be read before loadData, which builds the request from the viewer's id and
        // token.
        userInfo = SpUtils.getUserInfo();
        loadData(true);
    }

    private void loadData(final boolean isFirstPage) {
        // The offset restarts at 0 for the first page and otherwise advances by one PAGE_SIZE, so
        // a third page would start at 2 × PAGE_SIZE; every call in this class passes true.
        pageOffset = isFirstPage ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        setLoading(true);
        // An empty target id means the viewer is opening their own page; showUserCenter then hides
        // the follow button because userId equals the viewer's id.
        if (TextUtils.isEmpty(userId)) {
            userId = userInfo.user_id;
        }

        // Format arguments in order are viewer id, viewer token, offset, page size and target id.
        // This exact URL, token included, is also the key loadFromCache looks up.
        String url = String.format(AppConstants.TEACHER_USER_CENTER_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id),
                pageOffset, AppConstants.PAGE_SIZE, userId);
        // 日志中不输出令牌
        String logUrl = String.format(AppConstants.TEACHER_USER_CENTER_URL, userInfo.user_id, "***",
                pageOffset, AppConstants.PAGE_SIZE, userId);
        LogUtil.debug("老师的url", "老师的url：" + logUrl);
        // Offline, the last cached response for this URL is shown instead of sending a request.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, isFirstPage);
        } else {
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    parseResponse(response, isFirstPage);
                }
            }).setTag(this);
        }
    }

    /**
     * A missing or empty cache entry only clears the loading state, and no error toast is shown.
     */
    private void loadFromCache(String url, boolean isFirstPage) {
        String response = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response, isFirstPage);
        } else {
            setLoading(false);
        }
    }

    final void parseResponse(String response, boolean isFirstPage) {
        UserPageModels model = HttpUtils.parseJson(response, UserPageModels.class);
        // Loading ends before the model is checked, so a failed parse still clears the loading
        // state and then shows the error toast.
        setLoading(false);
        if (model != null && model.res != null) {
            showUserCenter(model.res);
        } else {
            CommonUtils.showToast(R.string.info_loaddata_error);
        }
    }

    private void showUserCenter(UserPageModels.UserPageModel data) {
        if (data != null) {
            // firstPostId takes the id of the first post_list entry and keeps its old value when
            // the list is empty.
            if (!AppUtils.isCollectionEmpty(data.post_list)) {
                firstPostId = data.post_list.get(0).id;
            }
            // is_nofocususer "0" allows following, and is_focus "1" marks the viewer as already
            // following; any other is_nofocususer value hides the button.
            if ("0".equals(data.user_info.is_nofocususer)) {
                if("1".equals(data.is_focus)){
                    attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
                    attentionButton.setSelected(true);
                }else{
                    attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                    attentionButton.setSelected(false);
                }
            }else{
                attentionButton.setVisibility(View.GONE);
            }
            // Runs after the block above, so on one's own page the button is hidden whatever the
            // server returned.
            if (userId.equals(userInfo.user_id)) {
                attentionButton.setVisibility(View.GONE);
            }
            headerImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
            headerImage.setImageUrl(data.user_info.avatar);
            nameText.setText(data.user_info.nickname);
            infoText.setText(data.user_info.teach_source + "  |  " + data.user_info.teach_subject);
            // Both counts come from the first stat entry, so user_info.stat must hold at least one
            // element.
            studentText.setText(" 学生" + CommonUtils.formatCount(data.user_info.stat.get(0).fans_num));
            goodText.setText(" 赞" + CommonUtils.formatCount(data.user_info.stat.get(0).good_total));
            List<CenterTeachPointModel> tagList = data.user_info.teach_point;
            // All three labels are hidden first and then one is shown per tag, so two tags show
            // labels one and two. Only sizes 1 to 3 are matched, so a larger list leaves all three
            // hidden; an empty or missing list skips the block and leaves the labels as they were.
            if (!AppUtils.isCollectionEmpty(tagList)) {
                tagOneText.setVisibility(View.INVISIBLE);
                tagTwoText.setVisibility(View.INVISIBLE);
                tagThreeText.setVisibility(View.INVISIBLE);
                switch (tagList.size())
                {
                    case 1:
                        tagOneText.setVisibility(View.VISIBLE);
                        tagOneText.setText(tagList.get(0).name);
                        break;
                    case 2:
                        tagOneText.setVisibility(View.VISIBLE);
                        tagOneText.setText(tagList.get(0).name);
                        tagTwoText.setVisibility(View.VISIBLE);
                        tagTwoText.setText(tagList.get(1).name);
                        break;
                    case 3:
                        tagOneText.setVisibility(View.VISIBLE);
                        tagOneText.setText(tagList.get(0).name);
                        tagTwoText.setVisibility(View.VISIBLE);
                        tagTwoText.setText(tagList.get(1).name);
                        tagThreeText.setVisibility(View.VISIBLE);
                        tagThreeText.setText(tagList.get(2).name);
                        break;
                }
            }
            expandableText.setText(data.user_info.teach_exp);
            // Length changes of the text reach onStateChanged, which shows or hides the expand
            // toggle to match.
            expandableText.setOnETextViewStateListener(this);

            //创建直播列表
            liveContainer.removeAllViews();
            List<LiveListModel> liveList = data.live;
            if (!AppUtils.isCollectionEmpty(liveList)) {
                // Null entries are skipped; each item view carries its model as tag so onClick can
                // recognize it by type.
                for (int i = 0; i < liveList.size(); i++) {
                    LiveListModel item = liveList.get(i);
                    if (item != null) {
                        ViewLiveItem viewItem = new ViewLiveItem(this);
                        viewItem.bindData(1, item);
                        viewItem.setTag(item);
                        viewItem.setOnClickListener(this);
                        liveContainer.addView(viewItem);
                    }

                }
                liveRoot.setVisibility(View.VISIBLE);
                // The full-list button appears when the list has three or more entries, null
                // entries included since size() is used; two entries hide it.
                if (liveList.size() >= 3) {
                    liveListButton.setVisibility(View.VISIBLE);
                } else {
                    liveListButton.setVisibility(View.GONE);
                }
            } else {
                liveRoot.setVisibility(View.GONE);
            }

            newsContainer.removeAllViews();
            if (!AppUtils.isCollectionEmpty(data.news)) {
                newsRoot.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.news.size(); i++) {
                    UserPageModels.TeacherNewsModel item = data.news.get(i);
                    ViewTeacherNewsItem viewItem = new ViewTeacherNewsItem(this);
                    // The thumbnail URL is built from the news id with width and height both 80 dp
                    // converted to pixels.
                    viewItem.setNews(String.format(AppConstants.NEWS_IMAGE_URL, item.id, AppUtils.dpToPx(80), (AppUtils.dpToPx(80))), item.title, item.create_time);
                    // The String tag sends clicks on this item to the browser branch of onClick.
                    viewItem.setTag(item.id);
                    viewItem.setOnClickListener(this);
                    newsContainer.addView(viewItem);
                }
            } else {
                newsRoot.setVisibility(View.GONE);
            }
        }

    }




    @Override
    public void onBackPressed() {
        // Only a successful follow or unfollow sets attentionChanged, so a page where nothing
        // changed posts no event.
        if (attentionChanged) {
            postAttentionEvent();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Tags are tested before ids, so any view tagged with a LiveListModel or a String is
        // handled as a list item whatever its id.
        Object tag = v.getTag();
        int id = v.getId();
        if (tag instanceof LiveListModel) {
            // Live items of type "1" open the question screen for their post with "zero" reply
            // ids; any other type only shows the dialog's message.
            if ("1".equals(((LiveListModel) tag).type)) {
                Intent intent = new Intent(this, HandleQuestionActivity.class);
                intent.putExtra("post_id", ((LiveListModel)tag).post_id);
                intent.putExtra("post_title", "");
                intent.putExtra("intentReplyId","zero");
                intent.putExtra("intentReplyReplyId", "zero");
                this.startActivity(intent);
            } else {
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.showMessage();
            }
        } else if(tag instanceof String) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // The news id fills NEWS_DETAIL_URL, and the page opens in BrowserActivity with share
            // type 2.
            intent.putExtra("BROWSER_URL_INFO", String.format(AppConstants.NEWS_DETAIL_URL, (String)tag));
            intent.putExtra("SHARE_OPT_TYPE", 2);
            startActivity(intent);
        } else if(id == R.id.left_button) {
            onBackPressed();
        } else if(id == R.id.ivTeacherList) {
            MobclickAgent.onEvent(getApplicationContext(), "live_list");
            Intent listIntent = new Intent(this, LiveListActivity.class);
            listIntent.putExtra("optType", 1);
            // The list screen gets optType 1 and the id of the teacher shown here.
            listIntent.putExtra("uid", userId);
            startActivity(listIntent);
        } else if(id == R.id.tvOptE) {
            expandableText.toggle();
        } else if(id == R.id.tag_first) {
            // This branch acts on attentionButton's selected state. A logged-out viewer gets the
            // login dialog, a non-follower follows at once, and a follower must confirm first; the
            // confirmation arrives in onClick(LoadingDialog, int).
            if (!AppUtils.isUserLoggedIn()) {
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.showLogin();
            }else{
                if(!attentionButton.isSelected()){
                    requestFollow(true);
                } else {
                    if (dialog == null) {
                        dialog = new LoadingDialog(this);
                    }
                    dialog.setMessage("确定取消关注？").setCanceledOnTouchOutside(false).setConfirmText("确定").setCancelText("取消").setConfirmListener(this).setType(3);
                    dialog.show();
                }
            }
        }
    }

    public void onEvent(onUserLoginEvent event) {
        // Rereading the stored user means later follow requests use the newly logged-in id and
        // token.
        userInfo = SpUtils.getUserInfo();
    }

    private void postAttentionEvent() {
        // The default -1, used when the "attentionPosition" extra is absent, skips posting
        // entirely.
        int position = this.getIntent().getIntExtra("attentionPosition", -1);
        if (position != -1 && attentionButton != null) {
            OnAttentionStateEvent eventAttentionState = new OnAttentionStateEvent();
            eventAttentionState.attentionPosition = position;
            // isFocus is 1 when the button is selected and 0 otherwise, so the receiver learns the
            // final state at that position.
            if(attentionButton.isSelected()){
                eventAttentionState.attentionIsFocus = 1;
            }
            else {
                eventAttentionState.attentionIsFocus = 0;
            }
            EventBus.getDefault().post(eventAttentionState);
        }
    }
    /**
     * 关注或取消关注
     */
    private void requestFollow(final boolean add) {
        String url;
        if(dialog == null){
            dialog = new LoadingDialog(CommunityTeacherUserCenterActivity.this);
        }
        // The progress dialog uses a 20000 ms timeout and is dismissed in the response callback
        // whatever the outcome.
        dialog.showWithTimeout(20000);

        if(add){
            // Follow and unfollow log the same analytics event and differ only in the endpoint.
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = String.format(AppConstants.FOLLOW_URL);
        }else{
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = String.format(AppConstants.UNFOLLOW_URL);
        }
        // Both endpoints get the same form: viewer id, viewer token, and the followed teacher's id
        // as "fuid".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
        params.put("fuid", userId);

        HttpUtils.getInstance().post(url, params, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    // errcode "0" marks success; only then is attentionChanged set, so
                    // onBackPressed reports the change.
                    if("0".equals(jsonResult.getString("errcode"))){
                        attentionChanged = true;
                        if(add){
                            // On follow, res "0" shows the plain followed label and any other
                            // value shows the mutual label; both select the button. Unfollow
                            // deselects it and restores the follow label.
                            if ("0".equals(jsonResult.getString("res"))) {
                                attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
                                attentionButton.setSelected(true);
                            } else {

                                attentionButton.setText(CommonUtils.getAppString(R.string.attention_mutoal));
                                attentionButton.setSelected(true);
                            }
                        } else{
                            attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                            attentionButton.setSelected(false);

                        }
                    }else{
                        // A non-zero errcode shows the server's errmsg and leaves the button as it
                        // was.
                        CommonUtils.showToast(jsonResult.getString("errmsg"));
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here with a fixed toast, and the
                    // button is left unchanged.
                    CommonUtils.showToast("解析关注返回数据出错");
                }
                // Dismissal sits outside the try, so the dialog closes after success, server error
                // and parse failure alike.
                if(dialog != null){
                    dialog.dismiss();
                }

            }
        }).setTag(this);
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 hides the toggle, 1 offers to expand and 2 offers to collapse; any other value
        // changes nothing.
        switch (state) {
            case 0:
                expandButtonText.setVisibility(View.GONE);
                break;
            case 1:
                expandButtonText.setVisibility(View.VISIBLE);
                expandButtonText.setText("展开更多");
                break;
            case 2:
                expandButtonText.setVisibility(View.VISIBLE);
                expandButtonText.setText("收缩");
                break;
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int type) {
        // Reached from the unfollow confirmation, the only place in this class that registers this
        // listener; the same dialog becomes a progress view reading "取消中" before the unfollow
        // request starts.
        dialog.setType(LoadingDialog.TYPE_PROGRESS);
        dialog.setMessage("取消中").show();
        requestFollow(false);
    }
}
