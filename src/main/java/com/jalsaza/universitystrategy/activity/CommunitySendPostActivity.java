/*
 * Lets the user write a community post of text, emoji and an optional leading "#topic#" tag, plus
 * pictures shown in a grid. Pressing send runs validateContent; with pictures, uploadPics
 * compresses each one and uploads it through OssManager, and UploadPicCallback collects the urls
 * by index and calls submitPost once all have come back. Without pictures submitPost is called at
 * once. It strips the tag, joins the urls with '#' and posts the form, and SubmitCallback hands
 * the reply to handleSubmitResponse. selectedPicPaths is copied into SelectedItems' pending list
 * after each change, and prevTopicName tracks the tag currently written at the start of the text.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSendModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.huang.androidemojidemo.OnInputViewClickListener;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputView;
import com.jalsaza.universitystrategy.widget.DeleteSelectDialog;
import com.jalsaza.universitystrategy.widget.PicPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommunitySendPostActivity extends BaseLoadActivity implements
        View.OnClickListener, OnInputViewClickListener, PicPickDialog.PicPickListener, DeleteSelectDialog.DeleteListener {
    /**
     * Emoji and tool bar bound to contentEditText; its clicks come back through the
     * onInputViewClick methods.
     */
    InputView inputView;
    EditText contentEditText;
    private PicPickDialog picDialog;

    private GridView picGrid;
    private PicGridAdapter picAdapter;
    private FloatKeyboardMonitor keyboardMonitor;

    /**
     * Local paths of the chosen pictures in grid and upload order; a picture's index here is its
     * key in uploadedPicUrls.
     */
    ArrayList<String> selectedPicPaths;
    /**
     * Side in pixels of each square grid cell, computed in initData.
     */
    private int itemSize;
    private int screenWidth;

    /**
     * Sent as subject_id; validateContent empties it when the text no longer starts with
     * "#topicName#".
     */
    private String topicId = "";
    /**
     * Topic whose "#name#" tag was last put at the start of the text; it is used to replace, strip
     * or delete that tag.
     */
    String prevTopicName = "";
    private String topicName = "";
    /**
     * Topic passed in the intent; it also chooses between the "select" and "change" labels.
     */
    private String initialTopicId = "";
    private String initialTopicName = "";

    private String uploadedImages = "";
    /**
     * File the camera app is asked to write to; it is kept in the saved state so a shot taken
     * while the activity was re-created can still be added.
     */
    private String cameraFilePath = "";
    private TextView topicTextView;
    /**
     * Upload results as picture index to url; filled by UploadPicCallback and cleared at the start
     * of each upload round.
     */
    Map<Integer, String> uploadedPicUrls;

    /**
     * Last orientation seen in onConfigurationChanged; restoreState does nothing while it is
     * landscape.
     */
    private int orientation;
    /**
     * Makes restoreState apply a bundle only once; onSaveInstanceState sets it back to false.
     */
    private boolean stateRestored;
    /**
     * Request codes: 100 is the topic picker, 120 the photo wall, this one the camera.
     */
    private final int cameraRequestCode = 110;
    private UserInfoModelNew userInfo;
    /**
     * Carries message 23 from InsertTextTask back to onMessage.
     */
    BaseLoadActivity.ActivityHandler handler;

    @Override
    protected void initData() {
        // initView reads screenWidth and topicName, which are set here.
        handler = new ActivityHandler(this);
        setActionBarVisible(false);
        setActionBarEnabled(false);
        setOverLayActionBar(false);
        userInfo = SpUtils.getUserInfo();


        initialTopicId = getIntent().getStringExtra("topicId");
        initialTopicName = getIntent().getStringExtra("topicName");
        // Without an incoming topic, prevTopicName stays empty, so a topic picked later is put in
        // front of the text instead of replacing a tag.
        if (!TextUtils.isEmpty(initialTopicId)) {
            topicId = initialTopicId;
            topicName = initialTopicName;
            prevTopicName = initialTopicName;
        } else {
            topicId = "";
            topicName = "";
        }

        uploadedPicUrls = new HashMap<Integer, String>();

        screenWidth = AppUtils.getScreenWidth();
        int space = AppUtils.dpToPx(24.0F);
        int colsCount = 4;//每行显示的列数
        // Four cells per row share the screen width less 24 dp; e.g. 1080 px wide with 24 dp at 72
        // px gives (1080 - 72) / 4 = 252 px.
        itemSize = (screenWidth - space) / colsCount;
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_sendpost;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;

    }

    protected void restoreState(Bundle savedInstanceState) {
        // Applies a bundle only when there is one, it has not been applied yet and the screen is
        // not landscape.
        if ((savedInstanceState != null) && !stateRestored && (orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            stateRestored = true;
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
            topicId = savedInstanceState.getString("topicId", topicId);
            topicName = savedInstanceState.getString("topicName", topicName);
            prevTopicName = savedInstanceState.getString("prevTopicName", prevTopicName);
            // The saved picture list is merged only when the camera file exists; the camera shot
            // is then added once, without a duplicate.
            if (!TextUtils.isEmpty(cameraFilePath) && new File(cameraFilePath).exists()) {
                if (selectedPicPaths == null)
                    selectedPicPaths = new ArrayList<String>();
                ArrayList<String> store = savedInstanceState.getStringArrayList("slectedPicPath");
                if (!AppUtils.isCollectionEmpty(store))
                    selectedPicPaths.addAll(store);
                if (!selectedPicPaths.contains(cameraFilePath))
                    selectedPicPaths.add(cameraFilePath);

                // The pending list is rebuilt to match selectedPicPaths, as after every change to
                // that list.
                SelectedItems.getPending().clear();
                SelectedItems.getPending().addAll(selectedPicPaths);
                picAdapter.notifyDataSetChanged();

            }

            //恢复输入框的内容
            CharSequence input = savedInstanceState.getCharSequence("input");
            // The saved text is turned back into emoji pictures by InsertTextTask on its own
            // thread and reaches the editor through message 23.
            if (!TextUtils.isEmpty(input)) {
                contentEditText.clearComposingText();
                new Thread(new InsertTextTask(this, input)).start();
            }
            // Emptied so the same bundle cannot be applied again.
            savedInstanceState.clear();
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // Message 23 is the one posted by InsertTextTask; its obj is the converted
        // SpannableString.
        if (message.what == 23) {
            SpannableString input = (SpannableString) message.obj;
            contentEditText.setText(input);
        }
    }

    /**
     * Listeners and the grid are set up before restoreState, which needs picAdapter and
     * selectedPicPaths from initPicGrid; any saved text arrives later and replaces the "#topic#"
     * text set in initPicGrid.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        keyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        contentEditText = (EditText) findViewById(R.id.etPostContent);
        picGrid = (GridView) findViewById(R.id.gvSelectedPic);
        topicTextView = (TextView) findViewById(R.id.tvCommunityTopic);
        inputView = (InputView) findViewById(R.id.mInputView);
        inputView.setScreenWidth(screenWidth);
        inputView.setEditView(contentEditText);
        inputView.setOnInputViewClickListener(this);
        if (TextUtils.isEmpty(initialTopicId))
            topicTextView.setText(getResources().getString(R.string.topic_select));
        else topicTextView.setText(getResources().getString(R.string.topic_change));
        bindListeners();
        initPicGrid();


        restoreState(savedInstanceState);
    }

    private void initPicGrid() {
        // Writes the incoming tag into the editor with the cursor after it, so the user types
        // after the tag.
        if (!TextUtils.isEmpty(topicName)) {
            contentEditText.setText("#" + topicName + "#");
            contentEditText.setSelection(contentEditText.getText().length());
        }

        selectedPicPaths = new ArrayList<String>();
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);
    }

    private void bindListeners() {
        findViewById(R.id.tvSendPost).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);

        //设置监听
        contentEditText.setOnKeyListener(new ContentKeyListener(this));
        keyboardMonitor.setOnKeyBoardStateChangeListener(new KeyboardStateListener(this));

    }

    /**
     * Gives an empty string for a null or empty topic, else e.g. "exam" becomes "#exam#".
     */
    private String wrapTopic(String topic) {
        return TextUtils.isEmpty(topic) ? "" : ("#" + topic + "#");
    }

    @Override
    public void onClick(View v) {
        // The action bar buttons left_button and right_button share the handlers of tvBack and
        // tvSendPost.
        switch (v.getId()) {
            case R.id.tvBack:
            case R.id.left_button:
                onBackPressed();

                break;
            case R.id.tvSendPost:
            case R.id.right_button:
                // validateContent returns true when the content is not fit to send; it has already
                // shown the reason.
                if (validateContent())
                    return;
                if (AppUtils.isNetworkConnected()) {
                    // With pictures, submitPost is called later by UploadPicCallback once every
                    // url has arrived.
                    if (selectedPicPaths.size() > 0) {
                        setLoading(true);
                        uploadPics();
                    } else
                        submitPost(true, true);
                } else
                    CommonUtils.showToast("网络异常，请检查网络状态！");

                break;
        }
    }

    private void uploadPics() {
        // Each round starts with an empty map, so urls from an earlier, failed round are not
        // counted.
        uploadedPicUrls.clear();
        if (selectedPicPaths.size() > 0) {
            uploadedImages = "";
            // All uploads start here without waiting; completion is counted in UploadPicCallback.
            for (int i = 0; i < selectedPicPaths.size(); i++) {
                String path = selectedPicPaths.get(i);
                // One temp name per index keeps the pictures of a round apart, e.g. the third
                // picture is saved as temp-uploadpic2.jpg.
                String tempFileName = "temp-uploadpic" + i + ".jpg";
                // The picture is decoded downsampled with a limit of 320 and rotated by its EXIF
                // angle before it is saved again.
                Bitmap bitmap = ImageUtils.rotateBitmap(ImageUtils.readPictureDegree(path), FileUtils2.decodeSampledBitmap(path, 320.0F));
                FileUtils2.saveBitmap(bitmap, tempFileName);



                // The upload uses the saved, smaller file, not the original.
                path = FileUtils2.getExistingImagePath(tempFileName);

                OssManager.getInstance().uploadImageWithType(path, 0, new UploadPicCallback(this, i));
            }
        }
    }

    /**
     * Returns without sending while loading, when the content fails validateContent or when there
     * is no network.
     */
    private void submitPost(boolean hasCheckInput, boolean hasCheckNetwork) {
        if (!isLoading()) {
            Editable editable = contentEditText.getText();

            // Checked again here because this is also called from UploadPicCallback; the check may
            // clear topicId.
            if (!validateContent()) {
                //获得帖子内容
                String postContent = EmojiSpannableUtils.emojiSpansToText(editable);
                String url = String.format(AppConstants.communitySendPostUrl);
                // A leading "#prevTopicName#" is cut from the text, e.g. "#exam#good luck" becomes
                // "good luck", because the topic is sent as subject_id.
                if (AppUtils.isNetworkConnected()) {
                    // 去除content中#topicName#
                    String content = (TextUtils.isEmpty(prevTopicName)
                            || !postContent.startsWith(wrapTopic(prevTopicName))) ? postContent : postContent.substring(wrapTopic(prevTopicName).length());

                    // Urls are joined in picture order; with no pictures this is empty.
                    uploadedImages = joinPicUrls();

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("uid", userInfo.user_id);
                    // The token is computed from the user id.
                    hashMap.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
                    hashMap.put("content", content);
                    hashMap.put("subject_id", topicId);
                    hashMap.put("img", uploadedImages);

                    //转圈等待
                    setLoading(true);
                    // Loading is set before the request, so a second send is ignored by the
                    // isLoading check; the tag ties the request to this activity.
                    HttpUtils.getInstance().post(url, hashMap, true, new SubmitCallback(this, url)).setTag(this);
                }
            }
        }
    }

    private void handleSubmitResponse(String jsonString) {
        CommSendModel model = HttpUtils.parseJson(jsonString, CommSendModel.class);

        if (model != null && model.res != null) {
            // Success needs errcode "0", a state other than "0" and res exactly "添加成功"; if res
            // differs, nothing is shown and the screen stays open.
            if ("0".equals(model.errcode) && !"0".equals(model.state)) {
                if (model.res.equals("添加成功")) {
                    onCommunityRefreshEvent event = new onCommunityRefreshEvent();
                    event.needRefresh = true;
                    // Tells the community list to refresh.
                    de.greenrobot.event.EventBus.getDefault().post(event);

                    // When the first ext_1 item has show_task "1", the task notice with its
                    // task_process replaces the plain toast.
                    if (!AppUtils.isCollectionEmpty(model.ext_1) && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
                        //jia fen 
                        CommonUtils.showTaskFinishNotice(this, 1, -1, model.ext_1.get(0).task_process);
                    } else {
                        CommonUtils.showToast("添加成功");
                    }
                    finish();
                }
            } else
                CommonUtils.showToast(model.errmsg);
        } else
            CommonUtils.showToast(R.string.info_json_error);
    }

    private String joinPicUrls() {
        String pictures = "";

        if (uploadedPicUrls != null && uploadedPicUrls.size() > 0) {
            Object[] keys = uploadedPicUrls.keySet().toArray();
            // Sorting the keys puts the urls in picture order whatever order the uploads finished
            // in, e.g. {1:"b", 0:"a"} gives "a#b".
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                int key = (Integer) keys[i];
                String url = uploadedPicUrls.get(key);
                pictures += url + "#";
            }
        }

        // Removes the '#' left after the last url.
        if (pictures.endsWith("#"))
            pictures = pictures.substring(0,
                    pictures.length() - 1);
        return pictures;
    }

    /**
     * Returns true when the content must not be sent, after showing why; a missing editor is
     * refused without a message.
     */
    private boolean validateContent() {
        Editable editable;
        if (contentEditText == null) {
            return true;
        } else {
            editable = contentEditText.getText();

            if (TextUtils.isEmpty(editable.toString().trim())) {
                CommonUtils.showToast("请输入内容！");
                return true;
            } else {
                // If the text no longer starts with the tag, the topic is dropped; otherwise the
                // tag is cut off before counting, so "#exam#" alone counts as empty. With no topic
                // the tag is empty and nothing is cut.
                if (!editable.toString().startsWith(wrapTopic(topicName)))
                    topicId = "";
                else
                    editable = (Editable) editable.subSequence(wrapTopic(topicName).length(), editable.length());

                if (TextUtils.isEmpty(editable.toString().trim())) {
                    CommonUtils.showToast("请输入内容！");
                    return true;
                } else if (editable.length() < 1) {
                    CommonUtils.showToast("最少1个字符");
                    return true;
                } else if (editable.length() > 300) {
                    CommonUtils.showToast("最多300个字符");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onInputViewClick(int model, int type, String str) {
        // Model 0 is the input view's delete key, 4 adds a picture and 5 opens the topic picker.
        switch (model) {
            case 0: {
                int selectionIndex = contentEditText.getSelectionStart();
                String content = contentEditText.getText().toString();

                //如果光标的前一个字符是“]”，说明是[呲牙]的那种，则向前找到”[“，中间的全部删除
                if (selectionIndex > 0) {
                    String previousChar = content.substring(selectionIndex - 1, selectionIndex);
                    // A "]" before the cursor deletes back to the nearest "[" as one unit, e.g.
                    // "hi[smile]" becomes "hi"; otherwise one character goes.
                    if ("]".equals(previousChar) && content.lastIndexOf("[", selectionIndex - 1) >= 0) {
                        int selectionIndexFrom = content.lastIndexOf("[", selectionIndex - 1);
                        Editable editable = contentEditText.getText();
                        editable.delete(selectionIndexFrom, selectionIndex);
                    } else {
                        Editable editable = contentEditText.getText();
                        editable.delete(selectionIndex - 1, selectionIndex);
                    }
                }
            }
            break;
            case 4:
                MobclickAgent.onEvent(getApplicationContext(), "insert_pic");
                showPicPickDialog();
                break;
            case 5:
                MobclickAgent.onEvent(getApplicationContext(), "insert_topic");
                startActivityForResult(new Intent(this, CommunitySelectTopicActivity.class), 100);
                break;
        }
    }

    @Override
    public void onInputViewClick(int model, int type, Editable editable) {

    }

    @Override
    public void onInputViewClick(int model, int type, SpannableString editable) {
        // Model 2 appends the chosen emoji at the end of the text, not at the cursor.
        switch (model) {
            case 2:// 选表情
                if (null != editable) {
                    contentEditText.append(editable);
                }
                break;
        }
    }

    @Override
    public void onDelete(int type, String path) {
        // Type 1 is a picture removed in DeleteSelectDialog; the first matching path is taken out.
        switch (type) {
            case 1:
                selectedPicPaths.remove(path);

                // SelectedItems' pending list is rebuilt from selectedPicPaths after every change to
                // that list.
                SelectedItems.getPending().clear();
                SelectedItems.getPending().addAll(selectedPicPaths);
                picAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void onPicSourceSelected(int type) {
        switch (type) {
            // Type 0 opens the photo wall (result 120), type 1 the camera (result 110); both clear
            // the selected list first.
            case 0:
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(this, PhotoWallActivity.class), 120);

                break;
            case 1:
                System.gc();

                SelectedItems.clearSelected();
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);


                // Each shot gets a new file named after the current time in this folder.
                String tempPicDir = Environment.getExternalStorageDirectory().toString() + "/gaokao/temp/";
                File dir = new File(tempPicDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String tempPicName = System.currentTimeMillis() + ".jpg";
                File out = new File(dir, tempPicName);
                // Stored before the camera starts, so onActivityResult and onSaveInstanceState can
                // find the shot.
                cameraFilePath = out.getPath();
                Uri uri = Uri.fromFile(out);
                captureIntent.putExtra("orientation", 0);


                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                try {
                    startActivityForResult(captureIntent, cameraRequestCode);
                } catch (Exception e) {
                    CommonUtils.showToast("抱歉，无法找到手机摄像头");
                }
                break;

        }
    }


    private void showPicPickDialog() {

        // The emoji panel and keyboard are closed so they do not cover the dialog.
        if (inputView != null)
            inputView.hideEmotionAndKeyboard();
        picDialog = new PicPickDialog(this, R.style.mydialog_dialog);
        picDialog.setListener(this);
        picDialog.show();
    }


    /**
     * Opened for a picture cell; a delete there comes back through onDelete.
     */
    public void showPicActionDialog(String picPath) {
        DeleteSelectDialog actionDialog = new DeleteSelectDialog(this, R.style.mydialog_dialog);
        actionDialog.setContent(picPath);
        actionDialog.setListener(this);
        actionDialog.show();

    }

    @Override
    public void onBackPressed() {
        // An open emoji panel is closed first; only the next back press leaves, clearing the
        // pending list.
        if (inputView != null && inputView.getEmotionIsShow()) {
            inputView.hideEmotionPanel();
        } else {
            SelectedItems.getPending().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes FileUtils2's temp path and everything under it.
        FileUtils2.deleteRecursively(new File(FileUtils2.getTempPath()));
    }

    class PicClickListener implements View.OnClickListener {
        /**
         * True for the add cell, which opens the picture source dialog instead of the delete
         * dialog.
         */
        private boolean isAddButton; //是否是添加按钮
        private String picPath;

        public PicClickListener(boolean isAddButton, String path) {
            this.isAddButton = isAddButton;
            this.picPath = path;
        }

        @Override
        public void onClick(View v) {
            if (isAddButton) {
                showPicPickDialog();
            } else {
                showPicActionDialog(picPath);
            }
        }

    }

    class PicGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null != selectedPicPaths) {
                if (selectedPicPaths.size() >= 1 && selectedPicPaths.size() < 9) {
                    return selectedPicPaths.size() + 1;
                } else if (selectedPicPaths.size() >= 9) {
                    return 9;
                }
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
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(CommunitySendPostActivity.this).inflate(R.layout.adapter_send_post_selected_pic, null);
                holder = new ViewHolder();
                holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
                convertView.setTag(holder);
            }
            // Positions before the end of the list show pictures; the rest is the add cell.
            if ((selectedPicPaths.size() - 1) >= position && position <= 9) {
                String path = selectedPicPaths.get(position);

                //旋转图片
                int degree = ImageUtils.readPictureDegree(path);
                System.out.println("图片旋转角度： " + degree);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.picView.setLayoutParams(lp);
                // Each bind decodes the file downsampled with a limit of 200 and rotates it by its
                // EXIF angle.
                Bitmap bitmap = ImageUtils.rotateBitmap(degree, FileUtils2.decodeSampledBitmap(path, 200.0F));
                holder.picView.setImageBitmap(bitmap);
                holder.picView.setOnClickListener(new PicClickListener(false, path));
            } else {


                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.picView.setLayoutParams(lp);
                holder.picView.setImageResource(R.drawable.icon_community_addmore);
                //添加按钮
                holder.picView.setOnClickListener(new PicClickListener(true, ""));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView picView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; each case looks at its own data instead.
        switch (requestCode) {
            case 100:
                // A cancelled topic picker returns no data and changes nothing.
                if (data != null) {
                    topicName = data.getStringExtra("subjectTitle");
                    topicId = data.getStringExtra("subjectId");

                    // With no earlier tag the new one is put in front; if the earlier tag is still
                    // at the start it is replaced, e.g. "#exam#hi" with topic "job" becomes
                    // "#job#hi"; otherwise the new tag is put in front.
                    if (TextUtils.isEmpty(prevTopicName)) {
                        Editable editable = contentEditText.getText();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(wrapTopic(topicName));
                        builder.append(editable);
                        contentEditText.setText(builder);
                    } else {

                        if (contentEditText.getText().toString().startsWith(wrapTopic(prevTopicName))) {
                            Editable editable = contentEditText.getText();
                            editable.replace(0, wrapTopic(prevTopicName).length(), wrapTopic(topicName));
                            contentEditText.setText(editable);
                        } else {
                            Editable editable = contentEditText.getText();
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append(wrapTopic(topicName));
                            builder.append(editable);
                            contentEditText.setText(builder);
                        }
                    }
                    contentEditText.setSelection(contentEditText.getText().toString().length());

                    // The new tag becomes the one that later stripping, replacing and backspace
                    // look for.
                    prevTopicName = topicName;
                }
                break;

            case cameraRequestCode: {
                // A cancelled capture leaves no file, so nothing is added.
                if (new File(cameraFilePath).exists()) {
                    try {
                        if (!selectedPicPaths.contains(cameraFilePath))
                            selectedPicPaths.add(cameraFilePath);

                        SelectedItems.getPending().clear();
                        SelectedItems.getPending().addAll(selectedPicPaths);
                        picAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                    }
                }
            }
            break;

            case 120:
                // Pictures picked on the photo wall are appended after the current ones.
                if (selectedPicPaths != null && SelectedItems.getSelected() != null) {
                    if (SelectedItems.getSelected().size() > 0) {
                        selectedPicPaths.addAll(SelectedItems.getSelected());
                    }

                    picAdapter.notifyDataSetChanged();
                    SelectedItems.getPending().clear();
                    SelectedItems.getPending().addAll(selectedPicPaths);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets restoreState apply the bundle saved now.
        stateRestored = false;
        super.onSaveInstanceState(outState);
        outState.putCharSequence("input", contentEditText.getText());
        outState.putString("cameraFilePath", cameraFilePath);
        outState.putString("topicId", topicId);
        outState.putString("topicName", topicName);
        outState.putString("prevTopicName", prevTopicName);
        if (selectedPicPaths != null) {
            // The key must match the one read in restoreState.
            outState.putStringArrayList("slectedPicPath", selectedPicPaths);
        }
        // The plain text is also stored in SpUtils under the class's simple name.
        SpUtils.putString(getClass().getSimpleName(), contentEditText.getText().toString());
    }

    /**
     * Turns the emoji codes of the restored text back into pictures off the UI thread; message 23
     * then puts the text into the edit field.
     */
    static class InsertTextTask implements Runnable {
        private final CommunitySendPostActivity activity;
        private final CharSequence input;

        InsertTextTask(CommunitySendPostActivity activity, CharSequence input) {
            this.activity = activity;
            this.input = input;
        }

        @Override
        public void run() {
            // Only the handler message touches the editor; this thread does the conversion.
            SpannableString text = EmojiSpannableUtils.toEmojiSpannable(input.toString(), false);
            activity.handler.sendMessage(activity.handler.obtainMessage(23, text));
        }
    }

    /**
     * 光标紧跟在话题后面时，退格删除整个话题
     */
    static class ContentKeyListener implements View.OnKeyListener {
        private final CommunitySendPostActivity activity;

        ContentKeyListener(CommunitySendPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                String topic = activity.wrapTopic(activity.prevTopicName);
                Editable editable = activity.contentEditText.getText();
                // Backspace right after the tag removes the whole tag, e.g. "#exam#hi" with the
                // cursor at 6 becomes "hi"; returning true consumes the key. prevTopicName is
                // kept, and validateContent clears topicId later. With no topic the tag is empty,
                // so a backspace at position 0 lands here and rewrites the text unchanged.
                if (editable.toString().startsWith(topic)
                        && activity.contentEditText.getSelectionStart() == topic.length()) {
                    activity.contentEditText.setText(editable.subSequence(topic.length(), editable.length()));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 键盘弹出时收起表情栏
     */
    static class KeyboardStateListener implements FloatKeyboardMonitor.KeyBoardStateListener {
        private final CommunitySendPostActivity activity;

        KeyboardStateListener(CommunitySendPostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStateChanged(int state) {
            // 1: the keyboard opened.
            if (state == 1 && activity.inputView.getEmotionIsShow()) {
                activity.inputView.hideEmotionPanel();
            }
        }
    }

    /**
     * Stores each uploaded picture under its index; the post is sent once every picture has a url.
     * One failed picture stops the send, and the user can press send again.
     */
    static class UploadPicCallback implements OssManager.UploadCallback {
        private final CommunitySendPostActivity activity;
        private final int index;

        UploadPicCallback(CommunitySendPostActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onUploaded(String url) {
            // An empty url means the upload failed; since that index is never stored, the map
            // cannot reach the list size in this round, so later successes send nothing.
            if (TextUtils.isEmpty(url)) {
                activity.setLoading(false);
                CommonUtils.showToast("图片上传失败！");
                return;
            }
            activity.uploadedPicUrls.put(index, url);
            // Relies on selectedPicPaths not changing while the uploads run.
            if (activity.uploadedPicUrls.size() == activity.selectedPicPaths.size()) {
                // Loading must be off first, as submitPost does nothing while isLoading() is true.
                activity.setLoading(false);
                activity.submitPost(true, false);
            }
        }
    }

    static class SubmitCallback extends ResponseListener {
        private final CommunitySendPostActivity activity;
        private final String url;

        SubmitCallback(CommunitySendPostActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onResponse(String response) {
            // Loading is cleared before the reply is handled, so a failed post can be sent again.
            activity.setLoading(false);
            activity.handleSubmitResponse(response);
            // The reply is cached under the request url.
            InterfaceCacheDao.getInstance().saveJson(url, response);
            // 清除选择图片缓存
            SelectedItems.clearPending();
            SelectedItems.clearSelected();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.setLoading(false);
            // A network error shows the same message as a reply that cannot be parsed.
            CommonUtils.showToast(R.string.info_json_error);
        }
    }

}
