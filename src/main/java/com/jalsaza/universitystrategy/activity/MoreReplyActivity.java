/*
 * Shows one reply to a post, titled by its floor number, together with its sub-replies. From here
 * the user can answer it with text and optional images, or upvote it. initView reads the intent
 * extras and loads the reply from the network, or from cache when offline, into currentReply,
 * which ViewHotComment renders. A send runs onSendClick, then an optional OSS image upload, then
 * the sendReply POST, and ends in handleReplyResult, which appends the new reply to
 * currentReply.reply and rebinds the view. Chosen images sit in the static pending and selected
 * lists of SelectedItems. They are cleared on start, after a successful reply and on finish, so
 * another screen does not inherit them.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.HandleReplyModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.PostReplyModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.TaskFinishPopup;
import com.jalsaza.universitystrategy.widget.ViewHotComment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多评论的界面
 */
public class MoreReplyActivity extends BasePostDetailActivity implements View.OnClickListener, OnTextChangeListener, ViewHotComment.OnAttentionClickListener {

    /**
     * Sent as reply_id both when loading this reply and when posting an answer to it.
     */
    private String replyId; // 评论的Id
    private String intentPostId; // 帖子PostId
    private String intentReplyId; // 回复的Id
    /**
     * Together with intentReplyId, passed to bindReply only on the first display; after a post,
     * empty strings are passed instead.
     */
    private String intentReplyReplyId; //二条回复的Id
    private ViewHotComment hotCommentView;
    private FloatKeyboardMonitor keyboardMonitor;
    private InputViewTT inputView; // 回复楼主的评论框
    /**
     * Stays null until showReply parses a response with res set; cacheReply, handleReplyResult and
     * upvoteReply all read it.
     */
    private CommPostReplylModel currentReply; // 当前回复数据
    private ScrollView scrollView;

    @Override
    protected void initData() {
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_morereply;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        /**获取传过来的参数*/
        replyId = getIntent().getStringExtra("reply_id");
        intentPostId = getIntent().getStringExtra("post_id");
        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");

        /**初始化标题*/
        actionBars.setTitle("第--楼");
        actionBars.setLeftImgBack(this);

        hotCommentView = (ViewHotComment) findViewById(R.id.mViewHotComment);
        keyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        inputView = (InputViewTT) findViewById(R.id.mInputViewTT);
        inputView.setScreenWidth(AppUtils.getScreenWidth());
        inputView.setOnInputViewClickListener(this);
        inputView.hideReward();
        inputView.hideMenu();
        inputView.setHintText("请输入...");
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        scrollView = (ScrollView) findViewById(R.id.mScrollView);

        // Clears image selections left in the static SelectedItems by an earlier screen before any
        // input is shown.
        clearSelectedImages();
        setupListeners();
        // Loads as the saved user with type "0"; the same uid also yields the token built into the
        // URL.
        loadReplies(SpUtils.getUserId(), intentPostId, replyId, "0");
    }

    private void setupListeners() {
        keyboardMonitor.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.KeyBoardStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    // State 0 restores the input view's previous display; state 1 switches it to
                    // show type 1, but only when a panel is already open.
                    case 0:
                        if (inputView != null) {
                            inputView.restoreShowState();
                        }
                        break;
                    case 1:
                        if (inputView != null && !inputView.isNoneShowType()) {
                            inputView.switchShowType(1);
                            inputView.setShowTypeValue(1);
                        }
                        break;
                }
            }
        });
        hotCommentView.setOnAttentionClickListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll area hides the keyboard; returning false still lets the
                // ScrollView scroll.
                CommonUtils.hideKeyboard(getCurrentFocus());
                return false;
            }
        });
    }

    /**
     * 加载回复数据
     *
     * @param uid     用户id
     * @param pid     帖子id
     * @param replyid 回复id
     * @param type    类型
     */
    private void loadReplies(String uid, String pid, String replyid, final String type) {
        // Path values are filled in this order: uid, token computed from uid, post id, reply id,
        // type. The same URL is the cache key.
        final String url = HttpUtils.buildUrl(AppConstants.MORE_REPLY_URL, new String[]{
                uid, AppUtils.computeUserToken(uid), pid, replyid, type,
        });
        if (!AppUtils.isNetworkConnected()) {
            loadCachedReply(url);
        } else {
            setLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    InterfaceResponseBase model = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                    if (model == null) {
                        CommonUtils.showToast(R.string.info_json_error);
                    } else if (!"0".equals(model.errcode)) {
                        CommonUtils.showErrorTip(MoreReplyActivity.this, model.errmsg);
                    } else if ("0".equals(model.state)) {
                        CommonUtils.showErrorTip(MoreReplyActivity.this, model.errmsg);
                    } else {
                        // Separate try blocks let a failed render still reach the cache write, and
                        // a failed cache write never hides the shown reply.
                        try {
                            showReply(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast(R.string.info_loaddata_error);
                        }
                        try {
                            InterfaceCacheDao.getInstance().saveJson(url, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The base listener's own error handling runs first, then the loading
                    // indicator is cleared.
                    super.onErrorResponse(error);
                    setLoading(false);
                }
            });
        }
    }

    /**
     * 读取缓存
     */
    private void loadCachedReply(String url) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        // With no cached copy nothing happens: the placeholder title and an empty comment view
        // remain.
        if (!TextUtils.isEmpty(json)) {
            showReply(json);
        }
    }

    /**
     * 初始化回复数据
     *
     * @param json 解析初始化数据
     */
    private void showReply(String json) {
        HandleReplyModel model = HttpUtils.parseJson(json, HandleReplyModel.class);
        if (model == null) {
            CommonUtils.showToast(R.string.info_json_error);
        } else if (model.res != null) {
            currentReply = model.res;
            /*更新标题*/
            actionBars.setTitle("第" + currentReply.floor_num + "楼");
            /*更新Reply和SubReply*/
            hotCommentView.bindReply(-1, currentReply.user_id, true, intentReplyId, intentReplyReplyId, currentReply);
            hotCommentView.hideDeleteButton();
        }
    }

    /**
     * 上传图片后发送文本
     */
    private void uploadImagesThenSend(final Editable editable) {
        getProgressDialog().showLoading(20000, false); // 上传图片及发送文本
        // The pending list as it stands now is what gets uploaded; later changes to the selection
        // do not affect this upload.
        final ArrayList<String> items = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(items, 1,
                new OssManager.UploadListCallback() {
                    @Override
                    public void onUploadFinished(ArrayList<String> urls) {
                        getProgressDialog().dismissDelayed(1000L);
                        // An empty URL list counts as a failed upload: nothing is sent and the
                        // dialog switches to an error message.
                        if (urls.size() > 0) {
                            sendReply(editable, joinImageUrls(urls));
                        } else {
                            getProgressDialog().setType(1);
                            getProgressDialog().setContent("图片上传失败！", null);
                        }
                    }
                });
    }

    /**
     * 提交回复
     *
     * @param editable 添加的内容
     * @param imgUrls  上传图片连接
     */
    private void sendReply(Editable editable, String imgUrls) {
        // Emoji spans are turned back into plain text for the request body; validation still runs
        // on the original editable.
        String content = EmojiSpannableUtils.emojiSpansToText(editable);
        if (checkContentValid(editable)) {
            final String url = AppConstants.URL_POST_REPLY;
            // When offline, nothing is sent and no message is shown.
            if (AppUtils.isNetworkConnected()) {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("uid", SpUtils.getUserId());
                paramsMap.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
                paramsMap.put("post_id", intentPostId);
                paramsMap.put("reply_id", replyId);
                paramsMap.put("content", content);
                // The img field is sent only after an upload; it holds the URLs joined with '#'.
                if (imgUrls != null) paramsMap.put("img", imgUrls);
                HttpUtils.getInstance().post(url, paramsMap, true, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // onResponseError returns true when it has already handled a failed
                        // response, so parsing stops there.
                        if (onResponseError(MoreReplyActivity.this, response)) return;
                        try {
                            handleReplyResult(response);
                            InterfaceCacheDao.getInstance().saveJson(url, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showErrorTip(MoreReplyActivity.this, R.string.info_loaddata_error);
                        }
                    }
                });
            }
        }
    }

    /**
     * 回复帖子
     *
     * @param json 服务器返回回复数据
     */
    private void handleReplyResult(String json) {
        PostReplyModel model = HttpUtils.parseJson(json, PostReplyModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(model.errcode) && !"0".equals(model.state)) {
            if (!AppUtils.isCollectionEmpty(model.res)) {
                if (inputView != null) {
                    inputView.switchShowType(-1);
                    inputView.clearInput();
                }
                // 是否显示评论任务
                if (!AppUtils.isCollectionEmpty(model.ext_1) && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
                    final TaskFinishPopup popup = new TaskFinishPopup(GKApplication.getInstance());
                    popup.showGoldNotice(model.ext_1.get(0).task_process);
                    popup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                } else {
                    CommonUtils.showSnackbar(this, "回复成功", PromptType.SUCCESS);
                }
                // The server's first returned reply is appended locally, so the view updates
                // without reloading the floor.
                cacheReply(model.res.get(0));
                hotCommentView.bindReply(-1, currentReply.user_id, true, "", "", currentReply);
                clearSelectedImages();
                // The pending list was just cleared, so this empties the image preview in the
                // input view.
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
            }
        } else {
            CommonUtils.showErrorTip(this, model.errmsg);
        }
    }

    /**
     * 更新下缓冲数据
     *
     * @param reply 服务器刚回复的一条数据
     */
    private void cacheReply(CommPostReplylModel reply) {
        // Creates the sub-reply list on first use, for a reply that had no sub-replies before.
        if (currentReply.reply == null) {
            currentReply.reply = new ArrayList<>();
            currentReply.reply.add(reply);
        } else {
            currentReply.reply.add(reply);
        }
    }

    /**
     * 清空已选图片
     */
    private void clearSelectedImages() {
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    /**
     * 将多个图片地址合并成一个
     *
     * @param urls 图片地址
     */
    private String joinImageUrls(List<String> urls) {
        StringBuilder builder = new StringBuilder();
        for (String str : urls) {
            builder.append(str).append("#");
        }
        // Drops the trailing '#': ["a","b"] gives "a#b#", then "a#b". With an empty list this
        // would be substring(0,-1) and throw, but the only caller passes a non-empty list.
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode alone, ignoring requestCode 120. An OK result replaces the
        // pending images with the album's selection, then empties the selection.
        switch (resultCode) {
            case RESULT_OK://相册取图结果
                SelectedItems.clearPending();
                SelectedItems.addPending(SelectedItems.getSelected());
                inputView.setPreviewPictures(SelectedItems.getPending(), false);
                SelectedItems.clearSelected();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onInputAction(int action, int position, String extension) {
        switch (action) {
            // Action codes come from InputViewTT. Action 4 opens the album only when no image is
            // pending.
            case 4:
                /* 只允许有一张图片 */
                int count = SelectedItems.getPendingCount();
                if (count > 0) break;
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(MoreReplyActivity.this, AlbumActivity.class), 120);
                break;
            case 6:
                // Action 6 removes the pending image at the given position and refreshes the
                // preview.
                SelectedItems.removePending(SelectedItems.getPending().get(position));
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;
            case 7:
                SelectedItems.clearSelected();
                // Action 7 opens the album without checking the pending count.
                startActivityForResult(new Intent(MoreReplyActivity.this, AlbumActivity.class), 120);
                break;
            case 8:
                int imgCount = SelectedItems.getPendingCount();
                // Action 8 previews the pending local images starting at the tapped position; with
                // none pending it returns at once.
                if (imgCount == 0) return;
                MobclickAgent.onEvent(this, "view_pic");
                Intent intent = new Intent(MoreReplyActivity.this, PreviewPicActivity.class);
                intent.putStringArrayListExtra("imgs", SelectedItems.getPending());
                intent.putExtra("isNetPic", false);
                intent.putExtra("index", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSendClick(int action, int extInfo, Editable editable) {
        switch (action) {
            case 3: //点击发送
                /* 校验内容是否非法 */
                if (checkContentValid(editable)) {
                    // Images are uploaded first and their URLs added to the post; without images
                    // the reply is sent straight away with a null img field.
                    if (SelectedItems.getPendingCount() > 0) {
                        /* 如果有图片 */
                        uploadImagesThenSend(editable);
                    } else {
                        /* 没有图片 */
                        sendReply(editable, null);
                    }
                }
                break;
        }
    }

    @Override
    public void onEmotionInsert(int action, int extInfo, Spannable spannable) {
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static image lists on every finish, so no later screen sees this screen's
        // selection.
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input panel; only with nothing shown does it leave through
        // exitToMain rather than a plain finish.
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(-1);
        } else {
            exitToMain();
        }
    }

    @Override
    public void onAttentionClick(int position, final String id, String type, final TextView countText, ImageView iconView) {
        upvoteReply(id, type, countText, iconView);
    }

    /**
     * 提交点赞
     *
     * @param id        点赞对象的id
     * @param type      点赞对象的类型
     * @param countText 显示点赞数量的文本视图
     * @param iconView  点赞按钮的图标视图，用于获取点赞动画显示位置
     */
    private void upvoteReply(String id, String type, final TextView countText, ImageView iconView) {
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        try {
            int[] iconLocation = new int[2];
            iconView.getLocationInWindow(iconLocation);
            // The status bar height is subtracted from the icon's window y before the like
            // animation is placed. Failures in the animation are caught, so the like request is
            // still sent.
            iconLocation[1] = iconLocation[1] - AppUtils.getStatusBarHeight();
            AppUtils.animateLikes(periscopeLayout, iconLocation, AppUtils.dpToPx(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.likeItem(id, type, SpUtils.getUserInfo(), new StringResulCallback() {
            @Override
            public void onStringResul(String json, boolean successed) {
                // Success needs the success flag, a non-null body and the literal success text
                // inside that body.
                if (successed && json != null && json.contains("成功")) {
                    String num = currentReply.good_num;
                    try {
                        // The stored count is bumped locally, e.g. "7" becomes "8", and shown
                        // formatted; a non-numeric count is caught and the text is left as it was.
                        currentReply.good_num = String.valueOf(Integer.valueOf(num) + 1);
                        countText.setText(CommonUtils.formatCount(currentReply.good_num));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
