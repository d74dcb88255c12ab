/*
 * Composes and sends a community post made of text, an optional leading "#title#" topic and picked
 * or captured pictures. Topic choice, gallery picks and camera shots come back through
 * onActivityResult, which rewrites the topic prefix in the text or grows slectedPicPath. On send,
 * onClick validates the text with ContentIsEmpty and either posts at once through initNetData or
 * first uploads every picture. When each picture index has an image id in upLoadSuccesssMap, the
 * upload path calls initNetData. That method strips the topic prefix, joins the ids in index order
 * and posts the form, and setNetResponse then broadcasts a refresh event and finishes. The
 * isLoading flag is shared by all these steps and blocks a second send while one is in progress.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chinark.apppickimagev3.ui.PhotoWallActivity;
import com.chinark.apppickimagev3.utils.ScreenUtils;
import de.greenrobot.event.EventBus;
import com.huang.androidemojidemo.OnInputViewClickListener;
import com.huang.androidemojidemo.ParseEmojiMsgUtil;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySendPostResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.ImageSelectManager;
import com.jalsaza.universitystrategy.util.ImageUploadManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.PicSelectCache;
import com.jalsaza.universitystrategy.util.StorageManager;
import com.jalsaza.universitystrategy.widget.DeletePicDialog;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.HeaderSelectPopup;
import com.jalsaza.universitystrategy.widget.InputView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表新的
 */
public class CommunitySendPostActivity extends mBaseActivity implements OnClickListener, OnInputViewClickListener,
        HeaderSelectPopup.OnSelectPicListener, DeletePicDialog.OnDeletePicListener {
    private FloatKeyboardMonitor mFloatKeyboardMonitor;
    private GridView gvSelectedPic;
    private TextView tvCommunityTopic;
    /**
     * Emoji and input panel bound to etPostContent; its button presses come back through the
     * onInputViewClick overloads below.
     */
    InputView mInputView;
    EditText etPostContent;
    /**
     * Set while pictures upload or the post request runs, and cleared by onFinsh, onErrorResponse
     * or an upload failure. onClick and initNetData both refuse to start while it is true.
     */
    boolean isLoading = false;
    /**
     * Request codes that onActivityResult switches on, together with FLAG_CAMERA below.
     */
    public static final int COMMUNITY_CODE_TOPIC = 100;
    public static final int COMMUNITY_CODE_PICTURE = 120;
    public static final int FLAG_PREVIEW = 140;
    /**
     * Title whose "#title#" form is expected at the start of the text. The DEL handler, the topic
     * replacement in onActivityResult and the prefix stripping in initNetData all match against
     * it, so it is updated after every topic change.
     */
    String oldSubjectTitle = "";
    /**
     * Sent as subject_id. ContentIsEmpty empties it when the text no longer begins with the topic
     * prefix, so the post then goes out without a topic.
     */
    private String subjectId = "";
    private String subjectTitle = "";
    private String intentTopicId = "";
    private String intentTopicName = "";
    /**
     * Image ids joined with '#', rebuilt by getUploadImgIds just before each post.
     */
    private String imgsStr = "";
    private HeaderSelectPopup mSelectHeader;
    private final int FLAG_CAMERA = 110;
    /**
     * File the camera app was told to write to. onActivityResult adds it only if the file exists.
     */
    private String cameraFilePath = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_community_sendpost);
        // Order matters: initIntentData fills the topic fields that initLayout and initData read,
        // and init builds upLoadSuccesssMap and picSize before the adapter needs them.
        initIntentData();
        init();
        initLayout();
        initListener();
        initData();
    }

    /**
     * A topic is taken from the intent only when "topicId" is non-empty. Its name then fills
     * subjectTitle and oldSubjectTitle, so the prefix written by initData matches later checks.
     * Otherwise both subject fields are reset to empty and oldSubjectTitle keeps its empty start
     * value.
     */
    private void initIntentData() {
        intentTopicId = getIntent().getStringExtra("topicId");
        intentTopicName = getIntent().getStringExtra("topicName");
        if (!TextUtils.isEmpty(intentTopicId)) {
            subjectId = intentTopicId;
            subjectTitle = intentTopicName;
            oldSubjectTitle = intentTopicName;
        } else {
            subjectId = "";
            subjectTitle = "";
        }
    }

    // 初始化
    private void init() {
        ScreenUtils.initScreen(this);
        upLoadSuccesssMap = new HashMap<Integer, String>();
        // Thumbnail side is a quarter of the screen width after taking off 24dp. For example, a
        // 1080 px screen where dip2px gives 72 px yields (1080 - 72) / 4 = 252 px squares.
        picSize = (AppUtils.getScreenWidth(this) - AppUtils.dip2px(24.0F, this)) / 4;
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        mFloatKeyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        etPostContent = (EditText) findViewById(R.id.etPostContent);
        gvSelectedPic = (GridView) findViewById(R.id.gvSelectedPic);
        tvCommunityTopic = (TextView) findViewById(R.id.tvCommunityTopic);
        mInputView = (InputView) findViewById(R.id.mInputView);
        mInputView.setScreenWidth(AppUtils.getScreenWidth(this));
        mInputView.setEditView(etPostContent);
        mInputView.setOnInputViewClickListener(this);
        // The label reads "select" when no topic came with the intent and "change" when one did.
        if (TextUtils.isEmpty(intentTopicId)) {
            tvCommunityTopic.setText(getResources().getString(R.string.topic_select));
        } else {
            tvCommunityTopic.setText(getResources().getString(R.string.topic_change));
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        findViewById(R.id.tvSendPost).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);

        // Makes DEL remove the whole topic prefix in one step when the cursor sits right after it.
        // With oldSubjectTitle "exam", text "#exam#hello" and the cursor at 6, the text becomes
        // "hello". Returning true consumes the key so no further character is deleted. With no
        // topic the prefix is empty, so a DEL at position 0 resets the text to itself and is
        // consumed.
        etPostContent.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("event:" + event.getAction());
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    int position = etPostContent.getSelectionStart();
                    // 光标紧跟在话题后面时，退格删除整个话题
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (etPostContent.getText().toString()
                                .startsWith(chgangeToTopicStyle(oldSubjectTitle))) {
                            if (position == chgangeToTopicStyle(oldSubjectTitle).length()) {
                                Editable mEditable = etPostContent.getText();
                                CharSequence c = mEditable.subSequence(
                                        chgangeToTopicStyle(oldSubjectTitle).length(), mEditable.length());
                                etPostContent.setText(c);
                                return true;
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // 键盘监听
        mFloatKeyboardMonitor.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.OnKeyBoardStateListener() {
            @Override
            public void OnKeyBoardState(int keyboardState) {
                switch (keyboardState) {
                case 0:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mInputView.getEmotionIsShow()) {
                                mInputView.hideEmotion();
                            }
                        }
                    });
                    break;
                case 1:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mInputView.setEmotionFlag(-1);
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void initData() {
        // Prefills "#title#" and moves the cursor past it so typing continues after the topic.
        if (!TextUtils.isEmpty(subjectTitle)) { // 有话题
            etPostContent.setText("#" + subjectTitle + "#");
            etPostContent.setSelection(etPostContent.getText().length());
        }
        // The list must exist before the adapter is attached, because getCount reads it.
        slectedPicPath = new ArrayList<String>();
        mAdapter = new MyAdapter();
        gvSelectedPic.setAdapter(mAdapter);
    }

    /**
     * Returns true, after showing a toast, when the post must not be sent. The first check covers
     * text that is blank overall. It then clears subjectId if the text does not start with
     * "#subjectTitle#", otherwise it drops that prefix so only the body is measured. With no topic
     * the prefix is "" and the whole text is measured. The body must be non-blank and at most 300
     * characters. For example, "#exam#   " fails as blank, and a 301-character body after the
     * prefix is rejected. A null etPostContent returns true without a toast.
     */
    private boolean ContentIsEmpty() {
        if (etPostContent == null) {
            return true;
        }
        Editable mEditable = etPostContent.getText();
        if (TextUtils.isEmpty(mEditable.toString().trim())) { // 都为空格
            ToastUtil.showMessage(this, "请输入内容！", 1000);
            return true;
        }
        // 当前的内容
        if (!mEditable.toString().startsWith(chgangeToTopicStyle(subjectTitle))) { // 没有话题
            subjectId = ""; // 清空话题Id
        } else { // 有话题
            // The cast relies on the editable's subSequence returning an Editable.
            mEditable = (Editable) mEditable.subSequence(chgangeToTopicStyle(subjectTitle).length(),
                    mEditable.length());
        }
        if (TextUtils.isEmpty(mEditable.toString().trim())) { // 都为空格
            ToastUtil.showMessage(getApplicationContext(), "请输入内容！", 1000);
            return true;
        }
        if (mEditable.length() < 1) { // 字数不够
            ToastUtil.showMessage(getApplicationContext(), "最少1个字符", 1000);
            return true;
        }
        if (mEditable.length() > 300) { // 字数超过限制
            ToastUtil.showMessage(getApplicationContext(), "最多300个字符", 1000);
            return true;
        }
        return false;
    }

    /**
     * Guard order: the isLoading check, then ContentIsEmpty, then emoji conversion, then a network
     * check that returns without a toast. isShowTips only controls the loading indicator in
     * onStart. The upload path passes false because onClick already showed it.
     */
    final void initNetData(boolean isLoadFromNet, final boolean isShowTips) {

        if (isLoading) {// 判断是否处于加载状态
            return;
        }
        Editable mEditable = etPostContent.getText();
        if (ContentIsEmpty()) { // 表情为空或为空格，或者输入字数不够
            return;
        }
        String postContent = ParseEmojiMsgUtil.convertToMsg(mEditable, this);
        // String.format gets no arguments, so the URL comes back as written unless it holds format
        // specifiers. It is also the cache key used after a successful post.
        final String url = String.format(AppConstants.sendPostUrl);

        if (!AppUtils.isNetworkConnected(getApplicationContext())) { // 判断网络
            return;
        }
        // The topic travels separately as subject_id, so its prefix is cut from the converted
        // content. For example, "#exam#hi" is sent as content "hi".
        if (!TextUtils.isEmpty(oldSubjectTitle)
                && postContent.startsWith(chgangeToTopicStyle(oldSubjectTitle))) { // 第一个对应的是话题，第一步
            postContent = postContent.substring(chgangeToTopicStyle(oldSubjectTitle).length());
        }
        // Empty when nothing was uploaded, because getUploadImgIds returns "" for an empty map.
        imgsStr = getUploadImgIds();
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("uid", mUserInfo.user_id);
        mHashMap.put("gkptoken", AppUtils.getToken(mUserInfo.user_id));
        mHashMap.put("content", postContent);
        mHashMap.put("subject_id", subjectId);
        mHashMap.put("img", imgsStr);
        RequestManager.post(url, mHashMap, new RequestCallback() {

            @Override
            public void onStart() {
                if (isShowTips) {
                    getStatusTip().showLoading();
                }
                isLoading = true;
            }

            @Override
            public void onResponse(String response) {
                // A null parse result returns silently, while a parse exception shows the JSON
                // error toast.
                InterfaceResponseBase mInterfaceResponseBase = null;
                try {
                    mInterfaceResponseBase = gson.fromJson(response, InterfaceResponseBase.class);
                    if (mInterfaceResponseBase == null) {
                        return; // 数据解析有错
                    }
                } catch (Exception e) {
                    ToastUtil.showMessageRes(getApplicationContext(), R.string.info_json_error, 1000);
                    return; // 数据解析有错
                }

                // Success needs errcode "0" and a state other than "0". On success the same
                // response is parsed again by setNetResponse and stored in CacheManager under the
                // URL. Cache failures are ignored.
                if (!"0".equals(mInterfaceResponseBase.errcode)) { // 请求结果出错
                    ToastUtil.showMessage(getApplicationContext(), mInterfaceResponseBase.errmsg, 1000);
                } else {
                    if ("0".equals(mInterfaceResponseBase.state)) { // 服务器返回错误
                        ToastUtil.showMessage(getApplicationContext(), mInterfaceResponseBase.errmsg, 1000);
                    } else {// 开始处理数据

                        try {
                            setNetResponse(response);
                        } catch (Exception e) {
                            ToastUtil.showMessageRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
                        }
                        try {
                            CacheManager.getInstance(getApplicationContext()).saveCache(url, response);
                        } catch (Exception e) {
                        }
                    }

                }
            }

            @Override
            public void onFinsh() {
                getStatusTip().hideLoading();
                // 清除选择图片缓存
                PicSelectCache.getInstance().clear();
                // 清除选择图片缓存
                ImageSelectManager.getInstance().clear();
                isLoading = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure: the indicator and isLoading are released here as
                // well, so a new send can start.
                getStatusTip().hideLoading();
                isLoading = false;
                ToastUtil.showMessageRes(getApplicationContext(), R.string.info_json_error, 1000);
            }
        });

    }

    /**
     * 获取到数据后刷新界面或更新缓存
     */
    final void setNetResponse(String response) {
        // Parses the response into the richer send-post model and checks errcode and state again.
        // Only a res of "添加成功" counts as posted. Then an onCommunityRefreshEvent with needRefresh
        // true goes out on the default EventBus, a success toast shows, and the activity finishes.
        // Any other res leaves the screen open with no message. A null res throws inside equals,
        // and initNetData's try block turns that into the load-data-error toast.
        CommunitySendPostResponseModel mCommunitySendPostResponseModel = null;
        try {
            mCommunitySendPostResponseModel = gson.fromJson(response, CommunitySendPostResponseModel.class);
            if (mCommunitySendPostResponseModel == null) {
                return; // 数据解析有错
            }
        } catch (Exception e) {
            ToastUtil.showMessageRes(getApplicationContext(), R.string.info_json_error, 1000);
            return; // 数据解析有错
        }

        if (!"0".equals(mCommunitySendPostResponseModel.errcode)) { // 请求结果出错
            ToastUtil.showMessage(getApplicationContext(), mCommunitySendPostResponseModel.errmsg, 1000);
        } else {
            if ("0".equals(mCommunitySendPostResponseModel.state)) { // 服务器返回错误
                ToastUtil.showMessage(getApplicationContext(), mCommunitySendPostResponseModel.errmsg, 1000);
            } else {// 开始处理数据
                if (mCommunitySendPostResponseModel.res.equals("添加成功")) {
                    onCommunityRefreshEvent mEvent = new onCommunityRefreshEvent();
                    mEvent.needRefresh = true;
                    EventBus.getDefault().post(mEvent);

                    if (mCommunitySendPostResponseModel.ext_1 != null) {
                        if (mCommunitySendPostResponseModel.ext_1.size() > 0) {
                            if (mCommunitySendPostResponseModel.ext_1.get(0) != null) {
                                // The task toast appears only when the first ext_1 entry has
                                // show_task "1", and it shows that entry's task_process. Every
                                // branch ends with the same success toast.
                                if ("1".equals(mCommunitySendPostResponseModel.ext_1.get(0).show_task)) { // 显示完任务
                                    ToastUtil.showTaskToast(getApplicationContext(),
                                            1,
                                            -1,
                                            mCommunitySendPostResponseModel.ext_1.get(0).task_process,
                                            0);
                                    ToastUtil.showMessage(getApplicationContext(), "添加成功", 1000);
                                } else {
                                    ToastUtil.showMessage(getApplicationContext(), "添加成功", 1000);
                                }
                            } else {
                                ToastUtil.showMessage(getApplicationContext(), "添加成功", 1000);
                            }
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), "添加成功", 1000);
                        }
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), "添加成功", 1000);
                    }

                    finish();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvBack:
            onBackPressed();
            break;
        case R.id.tvSendPost:
            if (ContentIsEmpty()) { // 内容为空
                return;
            }
            if (isLoading) {
                ToastUtil.showMessage(this, "正在处理中，请稍后再试！", 1000);
                return;
            }
            if (!AppUtils.isNetworkConnected(getApplicationContext())) { // 网络异常
                ToastUtil.showMessage(this, "网络异常，请检查网络转态！", 1000);
                return;
            }
            if (slectedPicPath.size() > 0) { // 上传图片
                getStatusTip().showLoading();
                uploadPicToServer();
                return;
            } else {// 没有图片，直接发送帖子
                initNetData(true, true);
                break;
            }
        default:
            break;
        }

    }

    /**
     * Grid of picked pictures. With 1 to 8 pictures one trailing "add more" cell is added, so 3
     * pictures give 4 cells, with positions 0 to 2 as images and 3 as the add cell. With 9 or more
     * it shows 9 cells and no add cell. With none it shows no cells, so the first picture comes
     * through the input panel's picture button.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null != slectedPicPath) {
                if (slectedPicPath.size() >= 1 && slectedPicPath.size() < 9) {
                    return slectedPicPath.size() + 1;
                } else if (slectedPicPath.size() >= 9) {
                    return 9;
                }
                return 0;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(CommunitySendPostActivity.this).inflate(
                        R.layout.adapter_send_post_selected_pic, null);
                mHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // A position that indexes an existing path shows that picture, and any later position
            // is the add cell.
            if (slectedPicPath.size() - 1 >= position && position <= 9) {
                // 获取当前图片路径
                String mPicPath = slectedPicPath.get(position);
                // 获取图片旋转方向,保证不出现图片方向错误
                int digree = AppUtils.readPictureDegree(mPicPath);
                System.out.println("图片旋转角度： " + digree);
                LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(picSize, picSize);
                mHolder.ivPic.setLayoutParams(mLp);

                // Each bind decodes a scaled copy of the file and rotates it by the picture's
                // stored rotation, so thumbnails appear upright. The result is not cached, and
                // each rebind decodes again.
                Bitmap tempBitmap = AppUtils.rotateBitmap(digree, AppUtils.decodeScaledBitmap(mPicPath, 200.0F));

                mHolder.ivPic.setImageBitmap(tempBitmap);
                // Tapping a picture offers to delete it, and tapping the add cell opens the source
                // picker.
                mHolder.ivPic.setOnClickListener(new OnSelectedPicListener(false, mPicPath));
            } else {
                LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(picSize, picSize);
                mHolder.ivPic.setLayoutParams(mLp);
                mHolder.ivPic.setImageResource(R.drawable.icon_community_addmore);
                mHolder.ivPic.setOnClickListener(new OnSelectedPicListener(true, ""));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivPic;
        }

    }

    /**
     * Click handler bound per cell: add-more cells open the picker, picture cells open the delete
     * dialog for their path.
     */
    class OnSelectedPicListener implements OnClickListener {

        private String picUrl;
        private boolean isAddMore;

        public OnSelectedPicListener(boolean isAddMore, String mUrl) {
            super();
            this.isAddMore = isAddMore;
            this.picUrl = mUrl;
        }

        @Override
        public void onClick(View arg0) {
            if (isAddMore) {
                showSelectPicDialog();
            } else {
                deleteSelectPicDialog(picUrl);
            }
        }
    }

    /**
     * 需要用uploadPicPosition，还记录位置
     */
    Map<Integer, String> upLoadSuccesssMap;
    /**
     * Thumbnail side in pixels, set once in init.
     */
    private int picSize;

    /**
     * Clears earlier results and sets isLoading before starting. Each picture is fully decoded and
     * rotated, saved as "temp-uploadpicN.jpg" through AppUtils, and that saved copy is handed to
     * ImageUploadManager together with its index. All uploads are started inside the loop, and
     * their callbacks complete independently.
     */
    private void uploadPicToServer() {
        upLoadSuccesssMap.clear();
        if (slectedPicPath.size() > 0) {
            isLoading = true;
            imgsStr = "";
            for (int i = 0; i < slectedPicPath.size(); i++) {
                String filePath = slectedPicPath.get(i);

                Bitmap tempBitmap = AppUtils.rotateBitmap(AppUtils.readPictureDegree(filePath),
                        AppUtils.decodeBitmap(filePath));
                // 裁剪图片，处理图片，
                String mFileName = "temp-uploadpic" + i + ".jpg";
                AppUtils.saveBitmap(getApplicationContext(), tempBitmap, mFileName);

                String x = AppUtils.getSavedFilePath(getApplicationContext(), mFileName);
                ImageUploadManager.getInstance().init(this);
                // A final copy of i, so each callback records its id under its own list index. The
                // position passed back by the manager is only logged.
                final int uploadPicPosition = i;
                ImageUploadManager.getInstance().upload(
                        this,
                        x,
                        i,
                        0,
                        new ImageUploadManager.onMyImageUploadListener() {

                            @Override
                            public void onUploadSuccess(int position, String imageId, String message, int command, List<CacheImageEntityManager> list) {
                                LogUtil.d("上传成功，position" + position + "图片id" + imageId);
                                // Keyed by list index, so upload order does not matter. The post
                                // is sent once the map holds as many ids as there are paths.
                                upLoadSuccesssMap.put(uploadPicPosition, imageId);
                                if (upLoadSuccesssMap.size() == slectedPicPath.size()) {
                                    // 全部传递完毕
                                    LogUtil.d("全部上传成功！");
                                    // isLoading must be cleared first, because initNetData returns
                                    // at once while it is true.
                                    isLoading = false;
                                    initNetData(true, false);
                                }
                            }

                            @Override
                            public void onUploadStart() {
                                LogUtil.d("开始上传");
                            }

                            @Override
                            public void onUpLoadFailed() {

                                // Cancels the manager's remaining uploads, then releases the
                                // indicator and isLoading on the UI thread. Ids already stored
                                // remain in the map until the next uploadPicToServer clears them.
                                ImageUploadManager.getInstance().cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMessage(CommunitySendPostActivity.this, "图片上传失败！", 1000);
                                        getStatusTip().hideLoading();
                                        isLoading = false;
                                    }
                                });
                            }
                        });

            }

        }
    }

    /**
     * Joins ids in ascending index order. For example, the map {2:"c", 0:"a", 1:"b"} gives sorted
     * keys 0, 1, 2, builds "a#b#c#", and the trailing '#' is cut to give "a#b#c". A null or empty
     * map yields "".
     */
    private String getUploadImgIds() {
        String result = "";
        if (upLoadSuccesssMap != null) {
            if (upLoadSuccesssMap.size() > 0) {
                Object[] mKeyArray = upLoadSuccesssMap.keySet().toArray();
                Arrays.sort(mKeyArray);
                for (int i = 0; i < mKeyArray.length; i++) {
                    int key = (Integer) mKeyArray[i];
                    String value = upLoadSuccesssMap.get(key);
                    LogUtil.d(key + "       " + value);
                    result = result + value + "#";
                }
            }
        }
        if (result.endsWith("#")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 删除图片的dialog
     */
    public void deleteSelectPicDialog(String picUrl) {
        // The dialog reports the user's choice back through OnDeletePicClick.
        DeletePicDialog myDialog = new DeletePicDialog(this, R.style.mydialog_dialog);
        myDialog.setPicPath(picUrl);
        myDialog.setOnDeletePicListener(this);
        myDialog.show();
    }

    private MyAdapter mAdapter;
    /**
     * Ordered local paths of the chosen pictures. The order sets the upload index and so the order
     * of ids in the post. After each change the list is copied into PicSelectCache.
     */
    List<String> slectedPicPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so each case decides from the returned data or file.
        switch (requestCode) {
        case COMMUNITY_CODE_TOPIC:
            // With no earlier topic the new prefix is inserted at the start. If the text still
            // starts with the old prefix, that prefix is replaced, so old "exam", text "#exam#hi"
            // and new "math" give "#math#hi". If the user already removed it, the new prefix is
            // inserted. Afterwards oldSubjectTitle takes the new title so later checks match.
            if (data != null) {
                // 先更新所属话题
                subjectTitle = data.getStringExtra("subjectTitle");
                subjectId = data.getStringExtra("subjectId");
                if (TextUtils.isEmpty(oldSubjectTitle)) { // 在第一个位置添加
                    // 在第一个位置添加
                    Editable amsg = etPostContent.getText();
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(chgangeToTopicStyle(subjectTitle));
                    builder.append(amsg);
                    etPostContent.setText(builder);
                } else {
                    if (etPostContent.getText().toString().startsWith(chgangeToTopicStyle(oldSubjectTitle))) { // 有话题
                        // 将第一个话题位置替换成最新的话题
                        Editable mEditable = etPostContent.getText();
                        // replace edits the field's own Editable in place before it is set back.
                        mEditable.replace(0, chgangeToTopicStyle(oldSubjectTitle).length(),
                                chgangeToTopicStyle(subjectTitle));
                        etPostContent.setText(mEditable);
                    } else {
                        // 在第一个位置添加
                        Editable amsg = etPostContent.getText();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(chgangeToTopicStyle(subjectTitle));
                        builder.append(amsg);
                        etPostContent.setText(builder);
                    }
                }
                // Puts the cursor at the end of the rewritten text.
                etPostContent.setSelection(etPostContent.getText().toString().length());
                oldSubjectTitle = subjectTitle;
            }
            break;
        case COMMUNITY_CODE_PICTURE:
            if (slectedPicPath == null | ImageSelectManager.getInstance().getSelectedList() == null) {
                return;
            }
            // OnSelectPicClick clears ImageSelectManager before opening the gallery, so this adds
            // only the new selection to the pictures already chosen.
            if (ImageSelectManager.getInstance().getSelectedList().size() > 0) {
                slectedPicPath.addAll(ImageSelectManager.getInstance().getSelectedList());
            }
            mAdapter.notifyDataSetChanged();
            // 将添加的数据放至缓存
            PicSelectCache.getInstance().clear();
            PicSelectCache.getInstance().setSelectedPaths(slectedPicPath);
            break;
        case FLAG_CAMERA:
            // A capture counts only if the target file was written. A cancelled capture leaves no
            // file and adds nothing.
            File file = new File(cameraFilePath);
            if (file.exists()) {
                try {
                    // 将文件放入已选择数据中
                    slectedPicPath.add(cameraFilePath);
                    PicSelectCache.getInstance().clear();
                    PicSelectCache.getInstance().setSelectedPaths(slectedPicPath);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps a title as "#title#". A null or empty title gives "", so every startsWith check
     * matches and the prefix length is 0.
     */
    final String chgangeToTopicStyle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return "#" + title + "#";
    }

    /**
     * 显示选择图片的对话框
     */

    private void showSelectPicDialog() {
        // Hides the keyboard so it does not cover the popup. The popup's choice arrives in
        // OnSelectPicClick.
        if (mInputView != null) {
            mInputView.hideKeyboard();
        }
        mSelectHeader = new HeaderSelectPopup(this, R.style.mydialog_dialog);
        mSelectHeader.setOnSelectPicListener(this);
        mSelectHeader.show();
    }

    @Override
    public void onInputViewClick(int flag, int viewNum, Editable msg) {
    }

    @Override
    public void onInputViewClick(int flag, int viewNum, SpannableString msg) {
        // Flag 2 appends the given span at the end of the text, not at the cursor.
        switch (flag) {
        case 2:
            if (msg != null) {
                etPostContent.append(msg);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onInputViewClick(int flag, int viewNum, String msg) {
        switch (flag) {
        case 0:
            // 退格
            int position = etPostContent.getSelectionStart();
            String text = etPostContent.getText().toString();
            // At position 0 nothing is deleted.
            if (position > 0) {
                // substring(position - 1) runs to the end of the text. This branch matches only
                // when the cursor is last, the text ends in ']' and contains a '['. It then deletes
                // from the last '[' up to the cursor as one unit.
                if ("]".equals(text.substring(position - 1)) && text.lastIndexOf("[") >= 0) {
                    int index = text.lastIndexOf("[");
                    etPostContent.getText().delete(index, position);
                    break;
                }
                // Ordinary case: removes the single character before the cursor.
                etPostContent.getText().delete(position - 1, position);
            }
            break;
        case 4:// 图片
            // Both panel buttons log an analytics event before opening the picker or the topic
            // screen.
            MobclickAgent.onEvent(getApplicationContext(), "insert_pic");
            showSelectPicDialog();
            break;
        case 5:// 话题
            MobclickAgent.onEvent(getApplicationContext(), "insert_topic");
            // The chosen topic returns to onActivityResult under COMMUNITY_CODE_TOPIC.
            startActivityForResult(new Intent(this, CommunitySelectTopicActivity.class),
                    COMMUNITY_CODE_TOPIC);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the emoji panel is open, back only closes it, and the next press finishes.
        if (mInputView != null) { // 判断当前表情键盘是否显示
            if (mInputView.getEmotionIsShow()) {
                mInputView.hideEmotion();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void OnSelectPicClick(int picSource) {
        // Both sources clear ImageSelectManager first, so onActivityResult sees only the new
        // selection.
        switch (picSource) {
        case 0:// 图库选择
            ImageSelectManager.getInstance().clear();
            Intent intent_gallery = new Intent(CommunitySendPostActivity.this, PhotoWallActivity.class);
            startActivityForResult(intent_gallery, COMMUNITY_CODE_PICTURE);
            break;
        case 1:// 拍照
            ImageSelectManager.getInstance().clear();
            Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes sure the temp folder on external storage exists, and names the file by the
            // current time in milliseconds to avoid clashing with earlier shots.
            String filePathw = Environment.getExternalStorageDirectory().toString() + "/gaokao/temp/";
            File file = new File(filePathw);
            if (!file.exists()) {
                file.mkdirs();
            }
            File temp = new File(file,
                    String.valueOf(System.currentTimeMillis()) + ".jpg");
            // Stored before launching so onActivityResult can find the file.
            cameraFilePath = temp.getPath();
            Uri uri = Uri.fromFile(temp);

            intent_camera.putExtra("orientation", 0);
            // Tells the camera app to write the full image to this file.
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent_camera, FLAG_CAMERA);
            break;
        default:
            break;
        }
    }

    private void unRegisterListener() {
        // Detaches every listener that initListener attached.
        findViewById(R.id.tvSendPost).setOnClickListener(null);
        findViewById(R.id.tvBack).setOnClickListener(null);
        if (null != etPostContent) {
            etPostContent.setOnKeyListener(null);
        }
        if (null != mFloatKeyboardMonitor) {
            mFloatKeyboardMonitor.setOnKeyBoardStateChangeListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the upload map and shared selection stores, deletes the image cache folder and
        // cancels pending requests. Exceptions are swallowed so super.onDestroy still runs.
        try {
            upLoadSuccesssMap.clear();
            ImageSelectManager.getInstance().clear();
            PicSelectCache.getInstance().clear();
            AppUtils.deleteFiles(StorageManager.getInstance().getImageCachePath(getApplicationContext()));
            RequestManager.cancelAll();
            unRegisterListener();
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void OnDeletePicClick(int flag, String picUrl) {
        switch (flag) {
        case 1:
            // List.remove(Object) removes only the first equal path, so of two identical entries
            // one remains. The cache and grid are then refreshed to match.
            slectedPicPath.remove(picUrl);
            // 将添加的数据放至缓存
            PicSelectCache.getInstance().clear();
            PicSelectCache.getInstance().setSelectedPaths(slectedPicPath);
            mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

}
