/*
 * Composes and submits a post made of typed text, an optional leading "#topic#" tag and up to nine
 * images kept in the shared SelectedItems pending list. On submit the code checks the network and
 * that the text is not blank. If images are pending, it uploads them through OssManager first and
 * then posts the form with their joined remote paths; a type 4 post with no images is refused. The
 * delete-key listener, the topic picker result and the submit step each keep the tag prefix and
 * topicId in step. The album result refills the pending list, the grid adapter reads it, and
 * finish clears both SelectedItems lists.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSendModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.BuildPostInputView;
import com.jalsaza.universitystrategy.widget.DeleteSelectDialog;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发布帖子
 *
 */
public class SendPostActivity extends BaseLoadActivity implements View.OnClickListener, BuildPostInputView.InputClickListener,
        FloatKeyboardMonitor.KeyBoardStateListener, DeleteSelectDialog.DeleteListener {
    /**
     * Read from SpUtils in initData; its user_id supplies both the uid and the computed token of
     * the submit request.
     */
    private UserInfoModelNew currentUser;
    /**
     * From the "type" extra, default 0; sent as the "type" parameter, and the value 4 hides the
     * topic icon and requires at least one image.
     */
    private int postType;
    private PicGridAdapter picAdapter;
    private EditText contentEdit;
    /**
     * topicName is the text the code expects between the # marks at the very start of the content;
     * topicId is sent as subject_id only while non-null and is set to null whenever the prefix is
     * removed.
     */
    private String topicName, topicId;
    private DeleteSelectDialog deleteDialog;
    private GridView picGrid;
    private BuildPostInputView inputView;
    /**
     * From the "is_benxiao" extra; when true no tag is prefilled, the topic icon is hidden,
     * delete-key handling of the tag is skipped, and submit keeps topicId even if the text lacks
     * the prefix.
     */
    private boolean isBenxiao;

    @Override
    protected void initData() {
        setActionBarEnabled(false);
        currentUser = SpUtils.getUserInfo();
        topicName = getIntent().getStringExtra("topicName");
        topicId = getIntent().getStringExtra("topicId");
        postType = getIntent().getIntExtra("type", 0);
        isBenxiao = getIntent().getBooleanExtra("is_benxiao", false);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_send2;
    }

    @Override
    public void initView(Bundle bundle) {
        actionBars.setLeftImgBack(this);
        actionBars.setTitle("发帖");
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("提交");
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        picGrid = (GridView) findViewById(R.id.gvSelectedPic);
        FloatKeyboardMonitor keyboard = (FloatKeyboardMonitor)findViewById(R.id.keyboard_listener);
        keyboard.setOnKeyBoardStateChangeListener(this);
        contentEdit = (EditText) findViewById(R.id.et_post_content);
        inputView = (BuildPostInputView) findViewById(R.id.build_post_input);
        inputView.setEditView(contentEdit);

        // The topic icon is hidden for is_benxiao and for type 4 posts, so those posts can only
        // get a topic from the incoming extras.
        if (isBenxiao) {
            inputView.setSubjectShow(false);
        } else {
            inputView.setSubjectShow(4 != postType);
        }
        inputView.setOnInputClickListener(this);
        // Copies the images already in the selected list into the pending list, which is what the
        // grid shows and what submit uploads.
        SelectedItems.getPending().addAll(SelectedItems.getSelected());
        picAdapter = new PicGridAdapter(this);
        picGrid.setAdapter(picAdapter);

        setupContentEdit();
    }

    private void setupContentEdit() {
        // Prefills the tag and moves the cursor after it, so typing starts behind "#topic#".
        if (!TextUtils.isEmpty(topicName) && !isBenxiao) {
            contentEdit.setText("#" + topicName + "#");
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // Returning false leaves the touch to the EditText's own handling after the keyboard is
        // shown and any emoji panel is closed.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.showKeyboard(v);
                if (inputView.isEmotionPanelShown()) {
                    inputView.hideEmotionPanel();
                }
                return false;
            }
        });

        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting with the cursor right after the prefix removes the whole tag at once.
                // Example: topicName "Exams", text "#Exams#hello", cursor at 7 gives "hello" with
                // topicId null; returning true consumes the key so no further character is
                // removed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only ACTION_DOWN is handled; the matching ACTION_UP would otherwise run the
                    // removal a second time.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && !isBenxiao) {
                        int selectPos = contentEdit.getSelectionStart();
                        String content = contentEdit.getText().toString();
                        String subjectStr = "#" + topicName + "#";
                        if (content.startsWith(subjectStr) && selectPos == subjectStr.length()) {
                            Editable allText = contentEdit.getText();
                            topicId = null;
                            contentEdit.setText(allText.subSequence(selectPos, allText.length()));
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showErrorTip(this, "网络异常，请检查网络状态！");
                    break;
                }
                String content;
                Editable allText = contentEdit.getText();
                // The tag is stripped from the sent content because the topic goes separately as
                // subject_id. If the text no longer starts with the tag, the topic is dropped
                // unless is_benxiao.
                String subjectStr = "#" + topicName + "#";
                if (allText.toString().startsWith(subjectStr)) {
                    content = EmojiSpannableUtils.emojiSpansToText(allText.subSequence(subjectStr.length(), allText.length()));
                } else {
                    if (!isBenxiao) {
                        topicId = null;
                    }
                    content = EmojiSpannableUtils.emojiSpansToText(allText);
                }
                // Whitespace-only text, or text that was only the tag, is rejected here.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    CommonUtils.showErrorTip(this, "帖子内容不能为空");
                    break;
                }
                // The submit button stays disabled until a response, an error, an upload failure
                // or the type 4 refusal turns it back on, which blocks repeated submits.
                v.setEnabled(false);
                CommonUtils.hideKeyboard(contentEdit);
                // With pending images the post is sent from the upload callback instead of right
                // away.
                if (SelectedItems.getPendingCount() > 0) {
                    setLoading(true);
                    uploadImages(content);
                } else {
                    if (postType == 4) {
                        CommonUtils.showErrorTip(this, "亲呀，你无照！补上吧~有照有人撩，无照不上路~");
                        v.setEnabled(true);
                    } else {
                        setLoading(true);
                        submitPost(null, content);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the pending list and, on completion, submits with the '#'-joined remote paths. An
     * empty result list counts as failure: the button is re-enabled, loading stops and a tip is
     * shown.
     */
    private void uploadImages(final String content) {
        final ArrayList<String> pending = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(pending,0, new OssManager.UploadListCallback() {
            @Override
            public void onUploadFinished(ArrayList<String> paths) {
                if (paths.size() > 0) {
                    submitPost(joinImagePaths(paths),content);
                } else {
                    actionBars.getRightButton().setEnabled(true);
                    setLoading(false);
                    // The callback can arrive after the activity has begun finishing, so the tip
                    // is shown only while it is still active.
                    if (!isFinishing()) {
                        CommonUtils.showErrorTip(SendPostActivity.this, "图片上传失败！");
                    }
                }
            }
        });
    }

    /**
     * Builds the form and sends it only while connected. subject_id and img are added only when
     * present, so a post without a topic or images omits those keys.
     */
    private void submitPost(String imgPath, final String content) {
        if (AppUtils.isNetworkConnected()) {
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
            params.put("content", content);
            if (topicId != null) {
                params.put("subject_id", topicId);
            }
            params.put("type", Integer.toString(postType));
            if (imgPath != null) {
                params.put("img", imgPath);
            }
            // The request is tagged with this activity's toString(), which ties it to this
            // instance.
            HttpUtils.getInstance().post(AppConstants.SEND_POST_URL, params, true, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Both callbacks restore the button and loading state before anything else, so
                    // a bad response still leaves the screen usable.
                    actionBars.getRightButton().setEnabled(true);
                    setLoading(false);
                    handleSubmitResponse(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    actionBars.getRightButton().setEnabled(true);
                    setLoading(false);
                }
            }).setTag(toString());
        }
    }

    /**
     * A post counts as added only when errcode is "0", state is not "0" and res equals "添加成功".
     * Then both selection lists are cleared and the task notice is shown if the first ext_1 entry
     * has show_task "1"; otherwise a success snackbar appears. A null model shows the JSON error
     * tip, and any other errcode shows errmsg.
     */
    private void handleSubmitResponse(String response) {
        CommSendModel model = HttpUtils.fromJson(response, CommSendModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(SendPostActivity.this, R.string.info_json_error);
        } else if ("0".equals(model.errcode) && !"0".equals(model.state)) {
            if (model.res != null && model.res.equals("添加成功")) {
                SelectedItems.clearPending();
                SelectedItems.clearSelected();
                if (!AppUtils.isCollectionEmpty(model.ext_1) && model.ext_1.get(0) != null
                        && "1".equals(model.ext_1.get(0).show_task)) {
                    CommonUtils.showTaskFinishNotice(this, 1, -1, model.ext_1.get(0).task_process);
                } else {
                    CommonUtils.showSnackbar(this,"添加成功",PromptType.SUCCESS);
                }
                // The one-second delay keeps the prompt on screen before the "normal_post"
                // EventBus event is posted and the activity closes.
                new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        de.greenrobot.event.EventBus.getDefault().post("normal_post");
                        finish();
                    }
                }, 1000);
            }
        } else {
            CommonUtils.showErrorTip(SendPostActivity.this, model.errmsg);
        }
    }

    /**
     * Joins the paths with '#' and cuts the trailing one, e.g. ["a","b"] gives "a#b". The only
     * caller passes a non-empty list, checked at the upload callback.
     */
    private String joinImagePaths(ArrayList<String> paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            builder.append(path).append("#");
        }
        return builder.substring(0,builder.length()-1);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and leaves the screen only on a second press.
        if (inputView != null && inputView.isEmotionPanelShown()) {
            inputView.hideEmotionPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onIconClick(BuildPostInputView.IconType type) {
        // Request code 120 opens the album with at most 9 images and 100 opens the topic picker;
        // onActivityResult branches on these codes.
        if (type == BuildPostInputView.IconType.PicIcon) {
            startActivityForResult(new Intent(this, AlbumActivity.class).putExtra("maxNums", 9),
                    120);
            MobclickAgent.onEvent(getApplicationContext(), "insert_pic");
        } else if (type == BuildPostInputView.IconType.SubjectIcon) {
            MobclickAgent.onEvent(getApplicationContext(), "insert_topic");
            startActivityForResult(new Intent(this, SelectTopicActivity.class), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // A topic result is applied whenever an intent comes back, whatever the result code.
            // The new tag is prepended when there is no current tag or the text has lost it, and
            // otherwise it replaces the old one. Example: "#A#hi" with new tag "B" becomes
            // "#B#hi".
            case 100:
                if (intent != null) {
                    String tag = intent.getStringExtra("subjectTitle");
                    topicId = intent.getStringExtra("subjectId");
                    if (TextUtils.isEmpty(topicName)) {
                        Editable allText = contentEdit.getText();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("#").append(tag).append("#");
                        builder.append(allText);
                        contentEdit.setText(builder);
                    } else {
                        String content = contentEdit.getText().toString();
                        String subjectStr = "#" + topicName + "#";
                        if (content.startsWith(subjectStr)) {
                            Editable allText = contentEdit.getText();
                            allText.replace(0, subjectStr.length(), "#" + tag + "#");
                            contentEdit.setText(allText);
                        } else {
                            Editable allText = contentEdit.getText();
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append("#").append(tag).append("#");
                            builder.append(allText);
                            contentEdit.setText(builder);
                        }
                    }
                    // topicName must follow the new tag, because the delete-key listener and
                    // submit match the prefix against it.
                    topicName = tag;
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                }
                break;
            case 120:
                // The album's picks, read from the selected list, replace the pending list. The
                // selected list is then cleared, so it only carries picks from one album visit.
                if (resultCode == RESULT_OK) {
                    SelectedItems.clearPending();
                    SelectedItems.addPending(SelectedItems.getSelected());
                    if (picAdapter != null) {
                        picAdapter.notifyDataSetChanged();
                    }
                    SelectedItems.clearSelected();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 always shows the image grid; any other state hides it only while images are
        // pending.
        if (state == 0) {
            if (picGrid.getVisibility() != View.VISIBLE) {
                picGrid.setVisibility(View.VISIBLE);
            }
        } else {
            if (SelectedItems.getPendingCount() == 0) {
                picGrid.setVisibility(View.VISIBLE);
            } else {
                picGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelete(int type, String content) {
        // Type 1 deletes are image paths; the pending entry is removed and the grid redrawn, which
        // also brings back the add cell when the count drops below nine.
        if (type == 1) {
            SelectedItems.removePending(content);
            picAdapter.notifyDataSetChanged();
        }
    }

    private void showDeleteDialog(String data) {
        // The dialog is created once and reused; only its content changes between shows.
        if (deleteDialog == null) {
            deleteDialog = new DeleteSelectDialog(this, R.style.mydialog_dialog);
            deleteDialog.setListener(this);
        }
        deleteDialog.setContent(data);
        deleteDialog.show();
    }

    @Override
    public void finish() {
        // Both lists are cleared on every finish, including back presses, so the next post starts
        // without leftover images.
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    /**
     * Grid over the pending list: one cell per image plus a trailing add cell while fewer than
     * nine images are pending.
     */
    static class PicGridAdapter extends BaseAdapter implements View.OnClickListener {
        private SendPostActivity activity;
        private int itemSize;

        @Override
        public Object getItem(int position) {
            return getPicPath(position);
        }

        PicGridAdapter(SendPostActivity activity) {
            this.activity = activity;
            // Square cells a quarter of the screen width minus 15dp, e.g. 1080px at density 3
            // gives (1080 − 45) / 4 = 258px after integer division.
            this.itemSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(15.0F)) / 4;
        }

        @Override
        public int getCount() {
            int size = SelectedItems.getPendingCount();
            // Three images give four cells, with the last being the add cell; at nine images no
            // add cell is added.
            return size == 9 ? size : size + 1;
        }

        public String getPicPath(int position) {
            return SelectedItems.getPending().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item;
            if (convertView == null) {
                item = LayoutInflater.from(activity).inflate(R.layout.item_pic_preview, parent, false);
                item.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            } else {
                item = convertView;
            }

            View deleteButton = item.findViewById(R.id.iv_baozhao_delete);
            ImageView imageView = (ImageView) item.findViewById(R.id.iv_baozhao_bg);
            int size = SelectedItems.getPendingCount();
            // The cell at index size exists only while size is under nine and becomes the add
            // button with no delete badge.
            if (size < 9 && position == size) {
                Glide.with(activity).load(R.drawable.icon_community_addmore).asBitmap().into((new BitmapImageViewTarget(imageView)));
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                String imgPath = SelectedItems.getPending().get(position);
                // The path is stored on the delete badge so onClick can pass it to the delete
                // dialog.
                deleteButton.setTag(imgPath);
                deleteButton.setOnClickListener(this);
                Glide.with(activity).load(imgPath).crossFade().centerCrop().placeholder(R.drawable.empty_photo).into((new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView)));
            }
            // Every image cell, not only the add cell, opens the album on click.
            imageView.setOnClickListener(this);
            return item;
        }

        @Override
        public void onClick(View v) {
            // Only the image view and the delete badge get this listener, so the default branch is
            // the delete badge carrying its path tag.
            switch (v.getId()) {
                case R.id.iv_baozhao_bg:
                    CommonUtils.hideKeyboard(activity.getCurrentFocus());
                    activity.startActivityForResult(new Intent(activity, AlbumActivity.class).putExtra("maxNums", 9),
                            120);
                    break;
                default:
                    String path = (String) v.getTag();
                    activity.showDeleteDialog(path);
                    break;
            }
        }
    }
}
