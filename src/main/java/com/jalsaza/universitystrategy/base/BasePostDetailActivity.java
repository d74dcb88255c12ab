/*
 * Shared behaviour for post detail screens: liking a post or reply, following an author, sharing,
 * reporting, adding replies locally, and driving the reply input and keyboard. Subclasses supply
 * the state it works on (post, replyList, headerUsers, headerView, upvoteLine, periscopeLayout and
 * postId), which the methods read and update in place. Like actions first play a floating
 * animation from the tapped icon and then call the server, bumping a counter only when the
 * response text contains "成功". Counters are kept as numeric strings either in model fields or in
 * TextView tags, and a parse failure resets or keeps the shown value instead of crashing.
 */
package com.jalsaza.universitystrategy.base;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.UserGoodListActivity;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情页基类
 */
public abstract class BasePostDetailActivity extends BaseLoadActivity implements TopicHeaderView.OnHeaderClickListener {

    /**
     * Created lazily by getProgressDialog; dismissProgressDelayed does nothing while it is still
     * null.
     */
    protected LoadingDialog progressDialog;
    protected CommPostReplylModel post;
    /**
     * Comment list backing the screen; when null, addReply ignores new replies and isNewReply
     * returns false.
     */
    protected ArrayList<CommPostReplylModel> replyList;
    protected View upvoteLine;
    /**
     * Users shown in the like header; updateHeaderUsers creates the list when needed and puts the
     * current user in front after a like.
     */
    protected List<UserInfoModelNew> headerUsers;
    protected TopicHeaderView headerView;
    /**
     * When true, exitToMain launches MainActivity before closing this screen.
     */
    protected boolean returnToMain;
    protected RelativeLayout containerLayout;
    protected PeriscopeLayout periscopeLayout;
    /**
     * Sent as the "mId" extra when the like list is opened from the header.
     */
    protected String postId;

    public LoadingDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        return progressDialog;
    }

    /**
     * 点赞帖子或评论
     *
     * @param position -1:点赞帖子 其他:评论在列表中的位置
     */
    protected void upvoteComment(final int position, String itemId, String itemType,
                                 final TextView countText, final ImageView likeView) {
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        try {
            // getLocationInWindow fills am with the icon's x and y in window coordinates;
            // subtracting the status bar height shifts y into the area below it for the animation.
            // Any failure here is printed and skipped, so the like request below is still sent.
            int[] am = new int[2];
            likeView.getLocationInWindow(am);
            am[1] = am[1] - AppUtils.getStatusBarHeight();
            AppUtils.animateLikes(periscopeLayout, am, AppUtils.dpToPx(50));
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfoModelNew user = SpUtils.getUserInfo();
        // The count changes only when isSuccess is true and the result contains "成功"; any other
        // outcome leaves the views untouched.
        AppUtils.likeItem(itemId, itemType, user, new StringResulCallback() {
            @Override
            public void onStringResul(String result, boolean isSuccess) {
                if (isSuccess && result != null && result.contains("成功")) {
                    if (position == -1) {
                        String oNumTxt = post.good_num;
                        try {
                            // For example good_num "12" becomes "13" and is shown via formatCount;
                            // a null or non-numeric value throws, and the catch leaves both model
                            // and text as they were.
                            post.good_num = String.valueOf(Integer.valueOf(oNumTxt) + 1);
                            countText.setText(CommonUtils.formatCount(post.good_num));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reads the reply's own good_num, so a valid entry "4" becomes "5". The
                        // fallback "0" covers an empty list, an index past the end or a null
                        // entry.
                        String oNumTxt = (AppUtils.isCollectionEmpty(replyList)
                                || position >= replyList.size() || replyList.get(position) == null)
                                ? "0" : replyList.get(position).good_num;
                        try {
                            replyList.get(position).good_num = String.valueOf(Integer.valueOf(oNumTxt) + 1);
                            countText.setText(CommonUtils.formatCount(replyList.get(position).good_num));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    protected void upvotePost(final ImageView likeView, final TextView countText, String postId) {
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        try {
            int[] am = new int[2];
            likeView.getLocationInWindow(am);
            // Unlike upvoteComment, the y offset here is a fixed 24 dp rather than the measured
            // status bar height.
            am[1] = am[1] - AppUtils.dpToPx(24);
            AppUtils.animateLikes(periscopeLayout, am, AppUtils.dpToPx(50));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //点赞接口
        String url = HttpUtils.formatUrl(AppConstants.UPVOTE_POST_URL, postId,
                "", AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId());
        // Tagged with this activity's toString(), the same tag form that BaseFragment and
        // BasePresenter pass to cancelAll.
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Checked in order: unparseable JSON gives a generic error, state "0" shows the
                // server's errmsg, and only a res containing "成功" counts as success.
                StrRspModel rsp = HttpUtils.fromJson(response, StrRspModel.class);
                if (rsp == null) {
                    CommonUtils.showErrorTip(BasePostDetailActivity.this, R.string.info_json_error);
                    return;
                }
                if ("0".equals(rsp.state)) {
                    CommonUtils.showErrorTip(BasePostDetailActivity.this, rsp.errmsg);
                    return;
                }
                if (rsp.res != null && rsp.res.contains("成功")) {
                    // The number comes from countText's tag, not from post.good_num, so the caller
                    // must keep the tag in step with the shown count.
                    incrementCount(countText);
                    // Uses the upvoteLine field; the current user is added to the header at once
                    // instead of waiting for a reload.
                    updateHeaderUsers(true, upvoteLine); //点赞提前显示
                } else {
                    CommonUtils.showErrorTip(BasePostDetailActivity.this, "点赞失败！");
                }
            }
        }).setTag(toString());
    }

    private void incrementCount(TextView countText) {
        try {
            // For example tag "41" gives 42, shown through formatCount and stored back as "42". A
            // missing, non-String or non-numeric tag lands in the catch, which restarts the count
            // at 1.
            int num = Integer.parseInt((String) countText.getTag()) + 1;
            countText.setText(CommonUtils.formatCount(num));
            countText.setTag(String.valueOf(num));
        } catch (Exception e) {
            e.printStackTrace();
            countText.setText("1");
            countText.setTag("1");
        }
    }

    protected void dismissProgressDelayed() {//延时关闭对话框
        if (progressDialog != null) {
            // Closes the dialog one second (1000 ms) later rather than at once.
            progressDialog.dismissDelayed(1000L);
        }
    }

    /**
     * 关注
     *
     * @param attention true:关注 false:取消关注
     */
    protected void toggleAttention(final View view, String followingId, final boolean attention) {
        // Showing through getProgressDialog makes progressDialog non-null by the time the callback
        // dismisses it; the dialog times out after 20000 ms if no answer comes.
        getProgressDialog().showWithTimeout(20000);
        ServerApiManager.setFollowing(attention, followingId, new StringTrueFalseResulCallback() {
            @Override
            public void onStringResul(String result, boolean sucess, boolean isAttented) {
                // Dismissed on both outcomes; the label and selected state change only on success,
                // and view must be a TextView for the casts below.
                progressDialog.dismiss();
                if (sucess) {
                    if (attention) {
                        ((TextView) view).setText(CommonUtils.getAppString(R.string.attention_added));
                    } else {
                        ((TextView) view).setText(CommonUtils.getAppString(R.string.attention_to_add));
                    }
                    view.setSelected(attention);
                }
            }
        });
    }

    /**
     * Stops with a tip when offline, before the analytics event is logged. The share link is
     * SHARE_URL_PREFIX plus shareId, with an empty image URL.
     */
    protected void sharePost(String shareId, String shareContent, TaskShareBean task) {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "share_thread");
        new ShareDialog(this).setTitle(AppConstants.SHARE_TITLE)
                .setShareUrl(AppConstants.SHARE_URL_PREFIX + shareId)
                .setImageUrl("")
                .setText(shareContent)
                .setTaskShareInfo(ShareDialog.ShareType.Task, task)
                .show();
    }

    protected void reportPost(String postId, String reason) {
        // Loading is switched on here and off again in both the response and the error callbacks.
        setLoading(true);
        AppUtils.reportPost(postId, reason, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                setLoading(false);
                StrRspModel rsp = HttpUtils.fromJson(result, StrRspModel.class);
                if (rsp == null) {
                    CommonUtils.showErrorTip(BasePostDetailActivity.this, R.string.info_json_error);
                    return;
                }
                // A parsed response whose res lacks "成功" clears loading but shows no message.
                if (rsp.res != null && rsp.res.contains("成功")) {
                    CommonUtils.showSnackbar(BasePostDetailActivity.this, rsp.res, PromptType.SUCCESS);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showErrorTip(BasePostDetailActivity.this, "举报失败！");
                setLoading(false);
            }
        });
    }

    //更新点赞区域数据及显隐状态
    protected void updateHeaderUsers(boolean upvote, View upvoteLine) {
        //点赞提前显示:如果没有,则构建对象,否则先删除有,再往第一个插入数据
        if (upvote) {
            if (headerUsers == null) {
                headerUsers = new ArrayList<>();
            }
            // The break right after remove is needed: continuing the for-each after changing the
            // list would throw ConcurrentModificationException.
            for (UserInfoModelNew user : headerUsers) {
                if (user.user_id.equals(SpUtils.getUserId())) { //自己的数据排到第一个
                    headerUsers.remove(user);
                    break;
                }
            }
            // If the current user was already listed, that first entry is moved to the front, so
            // [A, me, B] becomes [me, A, B]; otherwise the user is simply prepended.
            headerUsers.add(0, SpUtils.getUserInfo());
        }
        // The header and the upvote line are hidden together when no users remain. headerView
        // must already be set.
        if (AppUtils.isCollectionEmpty(headerUsers)) {
            headerView.setVisibility(View.GONE);
            if (upvoteLine != null) upvoteLine.setVisibility(View.GONE);
        } else {
            if (upvoteLine != null) upvoteLine.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            // The total passed to the header is the list size as a string, so after a local like
            // it includes the added user.
            headerView.setData(headerUsers, String.valueOf(headerUsers.size()), 3);
            // Clicks on the header come back to onHeaderClick below.
            headerView.setOnHeaderInterClickListener(this);
        }
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int position, int clickType) {
        // clickType 0 opens the tapped user's page and 100 opens the like list for postId; any
        // other value does nothing.
        if (clickType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (user == null) return;
            String userid = user.user_id;
            if (TextUtils.isEmpty(userid)) return;
            // Role "2" goes to TeacherCenterActivity with only the id; every other role goes to
            // UserCenterActivity, which also receives the avatar.
            if ("2".equals(user.role)) {
                Intent intent = new Intent(this, TeacherCenterActivity.class);
                intent.putExtra("user_id", userid);
                startActivity(intent);
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "homepage");
                Intent intent = new Intent(this, UserCenterActivity.class);
                intent.putExtra("user_id", userid);
                intent.putExtra("user_pic", user.avatar);
                startActivity(intent);
            }
        } else if (clickType == 100) {
            MobclickAgent.onEvent(getApplicationContext(), "upvote_list");
            Intent intent = new Intent(this, UserGoodListActivity.class);
            intent.putExtra("mId", postId);
            intent.putExtra("optType", 0);
            startActivity(intent);
        }
    }

    protected void exitToMain() {
        if (returnToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // MainActivity is started first, then super.onBackPressed closes this screen either
            // way.
            startActivity(intent);
        }
        super.onBackPressed();
    }

    //添加评论
    protected void addReply(TextView emptyTxt, TextView titleTxt, CommPostReplylModel reply, TextView countTxt) {
        if (replyList != null) {
            // reply_id "0" marks a new top-level comment; any other value is the id of the comment
            // being answered.
            if ("0".equals(reply.reply_id)) { //发布评论
                // The Boolean under R.id.tag_first on emptyTxt decides whether the new comment is
                // appended at the end or inserted at the top.
                if ((boolean) emptyTxt.getTag(R.id.tag_first)) {
                    replyList.add(reply);
                } else {
                    replyList.add(0, reply);
                }
                updateReplyCount(titleTxt, countTxt);
            } else { //回复评论
                // A found parent gets the reply nested in its reply list without changing the
                // count; when the parent is not in the list, the reply is shown at the top as its
                // own entry and counted.
                int index = indexOfReply(reply.reply_id);
                if (index != -1) {
                    if (replyList.get(index).reply == null) {
                        replyList.get(index).reply = new ArrayList<>();
                    }
                    replyList.get(index).reply.add(reply);
                } else {
                    replyList.add(0, reply);
                    updateReplyCount(titleTxt, countTxt);
                }
            }
        }
    }

    private void updateReplyCount(TextView titleTxt, TextView countTxt) {//更新评论数量
        try {
            // titleTxt's tag holds the total as a string: "5" becomes "所有评论 (6)" with tag "6"; a
            // missing or bad tag resets both to 1.
            int by = Integer.parseInt((String) titleTxt.getTag()) + 1;
            titleTxt.setTag(String.valueOf(by));
            titleTxt.setText("所有评论 (" + by + ")");
        } catch (Exception e) {
            e.printStackTrace();
            titleTxt.setTag(String.valueOf(1));
            titleTxt.setText("所有评论 (1)");
        }
        // countTxt is optional and follows the same tag-based increment.
        if (countTxt != null){
            try {
                int count = Integer.parseInt((String) countTxt.getTag()) + 1;
                countTxt.setText(Integer.toString(count));
                countTxt.setTag(Integer.toString(count));
            } catch (Exception e) {
                e.printStackTrace();
                countTxt.setText("1");
                countTxt.setTag("1");
            }
        }
    }

    //查找评论的位置
    private int indexOfReply(String replyId) {
        // Linear search by item id that returns the first match, or -1 when nothing matches or the
        // list is empty.
        int index = -1;
        if (!AppUtils.isCollectionEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                if (replyId.equals(replyList.get(i).id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    protected void setupReplyInput(InputViewTT inputView, String content, boolean reply) {
        inputView.switchShowType(111);
        // With reply true the menu is shown with a generic hint; with false the menu is hidden and
        // the hint quotes the truncated content.
        if (reply) {
            inputView.showMenu();
            inputView.setHintText("请输入...");
            inputView.setReplyObject(true);
        } else {
            inputView.hideMenu();
            inputView.setReplyObject(false);
            inputView.setHintText("回复" + CommonUtils.truncateTitle(content));
        }
    }

    //显示或者隐藏输入框和表情栏
    protected void toggleInput(InputViewTT input) {
        // A null input, or one already showing nothing, falls through to hiding the soft keyboard;
        // otherwise the panel is collapsed with switchShowType(-1).
        if (input != null && !input.isNoneShowType()) {
            input.switchShowType(-1);
        } else {
            CommonUtils.hideKeyboard(getCurrentFocus());
        }
    }

    //绑定软键盘打开监听
    protected void bindKeyboardMonitor(FloatKeyboardMonitor mKeyboardMonitor, final InputViewTT mInputView) {
        mKeyboardMonitor.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.KeyBoardStateListener() {
            @Override
            public void onStateChanged(int stateType) {
                // State 0 restores the input's saved show state; values other than 0 and 1 are
                // ignored.
                switch (stateType) {
                    case 0:
                        if (mInputView != null) {
                            mInputView.restoreShowState();
                        }
                        break;
                    case 1: //键盘打开
                        if (mInputView != null && !mInputView.isNoneShowType()) {
                            // The new type is both applied and recorded with setShowTypeValue.
                            mInputView.switchShowType(1);
                            mInputView.setShowTypeValue(1);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only text 1 to 300 characters long passes, and each rejection shows a warning snackbar: 300
     * characters pass, 301 are refused.
     */
    protected boolean checkContentValid(Editable editable) {
        boolean result = false;
        if (TextUtils.isEmpty(editable)) {
            CommonUtils.showSnackbar(this, "请输入内容！", PromptType.WARNING);
        } else if (editable.length() < 1) {
            CommonUtils.showSnackbar(this, "内容长度必须大于1个字符", PromptType.WARNING);
        } else if (editable.length() > 300) {
            CommonUtils.showSnackbar(this, "内容长度必须小于于300个字符", PromptType.WARNING);
        } else {
            result = true;
        }
        return result;
    }

    protected void bindAttentionButton(TextView attentionBtn, UserInfoModelNew user) {
        if (user == null) return;
        // The button shows only for another user whose is_nofocususer is "0"; is_focus "1" selects
        // it and picks the followed label.
        if (!SpUtils.getUserId().equals(user.user_id) && "0".equals(user.is_nofocususer)) {
            attentionBtn.setVisibility(View.VISIBLE);
            attentionBtn.setSelected("1".equals(user.is_focus));
            attentionBtn.setText(
                    "1".equals(user.is_focus)
                            ? getResources().getString(R.string.attention_added)
                            : getResources().getString(R.string.attention_to_add));
        } else {
            attentionBtn.setVisibility(View.GONE);
        }
    }

    //回到顶部
    protected void scrollToTop(final ListView listView) {
        // The selection is posted to run 400 ms later on the list's queue rather than applied at
        // once.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 400);
    }

    protected void scrollToBottom(final ListView listView) {//回到底部
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Targets the last reply's index, so 10 replies select position 9; an empty list
                // selects 0.
                listView.setSelection(AppUtils.isCollectionEmpty(replyList) ? 0 : replyList.size() - 1);
            }
        }, 400);
    }

    /**
     * 回复区域为空则隐藏，有数据则显示
     */
    protected void setLayoutVisibleByCount(RelativeLayout container, String count) {
        // A null, empty or exactly "0" count hides the container; any other string, such as "3",
        // shows it.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isNewReply(CommPostReplylModel item) {
        boolean newReply = true;
        // Returns false when the list or item is null or the id is empty, true for an empty list,
        // and otherwise true unless the id equals the last entry's id; earlier entries are not
        // checked.
        if (replyList != null && item != null && !TextUtils.isEmpty(item.id)) {
            if (replyList.size() != 0) {
                newReply = !item.id.equals(replyList.get(replyList.size() - 1).id);
            }
        } else {
            newReply = false;
        }
        return newReply;
    }

}
