/*
 * Lets the stored user write and publish a vote post with a text body, up to four options and an
 * optional picture. Every tap is routed through onClick. On submit, buildVoteParams checks and
 * packs the form. If a picture was picked, uploadImage sends it first and passes its URL to
 * submitVote; otherwise submitVote is called directly. submitVote posts the form and hands the
 * reply to handleSubmitResponse. Picking a picture goes through AlbumActivity and the shared
 * SelectedItems store, which onActivityResult reads and which this screen clears before picking,
 * after a reply and when it finishes.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSendModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.KeyboardResizer;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布投票
 */

public class BuildVoteActivity extends BaseLoadActivity implements View.OnClickListener {
    private EditText contentEdit;
    /**
     * Option slots in display order; their texts are joined in this same order into the submitted
     * item list.
     */
    private EditText option1Edit,option2Edit,option3Edit,option4Edit;
    /**
     * Delete icons for the first three slots. All three are shown when slot three is added, and
     * the first two are hidden again when slot three is removed, so the last two slots never carry
     * a delete icon.
     */
    private View deleteOpt1,deleteOpt2,deleteOpt3;
    /**
     * Made INVISIBLE once slot four is shown, and made visible again when slot four goes away.
     */
    private View addOptionButton;
    private View optionLayout3;
    private View optionLayout4;
    private ImageView voteImage;

    /**
     * Local path of the picked picture; while it is null the vote is submitted without an upload.
     */
    private String imagePath;
    /**
     * Read once in initData; its user_id is sent as uid and also used to compute the request
     * token.
     */
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_build_vote;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        KeyboardResizer.attach(this);

        actionBars.setTitle("发布投票");
        actionBars.setLeftImgBack(this);

        // The action bar's right button acts as submit, and its clicks reach onClick under
        // right_button.
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("提交");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        optionLayout3 = findViewById(R.id.fl_vote_3);
        optionLayout4 = findViewById(R.id.fl_vote_4);
        voteImage = (ImageView) findViewById(R.id.iv_vote_img);
        voteImage.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_vote_content);
        option1Edit = (EditText) findViewById(R.id.et_vote_opt01);
        option2Edit = (EditText) findViewById(R.id.et_vote_opt02);
        option3Edit = (EditText) findViewById(R.id.et_vote_opt03);
        option4Edit = (EditText) findViewById(R.id.et_vote_opt04);

        // Tapping an edit label hands that slot's EditText to focusOption.
        findViewById(R.id.tv_vote_edit01).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit02).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit03).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit04).setOnClickListener(this);

        deleteOpt1 = findViewById(R.id.iv_vote_del01);
        deleteOpt2 = findViewById(R.id.iv_vote_del02);
        deleteOpt3 = findViewById(R.id.iv_vote_del03);
        // Slot four's delete icon is handled apart from removeOption: it only clears and hides
        // slot four, because no slot below it has text to shift up.
        findViewById(R.id.iv_vote_del04).setOnClickListener(this);

        addOptionButton = findViewById(R.id.tv_vote_addopts);
        addOptionButton.setOnClickListener(this);

        deleteOpt1.setOnClickListener(this);
        deleteOpt2.setOnClickListener(this);
        deleteOpt3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_button://提交投票
                // buildVoteParams shows its own warning and returns null for an invalid form, so
                // in that case nothing is sent.
                Map<String, String> params = buildVoteParams(contentEdit.getText(), option1Edit.getText(),
                        option2Edit.getText(), option3Edit.getText(), option4Edit.getText());
                if(params != null){
                    if(AppUtils.isNetworkConnected()){
                        // Loading is turned off again by whichever step ends the chain: a failed
                        // upload, the submit reply or a submit error.
                        setLoading(true);
                        if(imagePath != null){
                            uploadImage(params);
                        }else {
                            submitVote(params,null);
                        }
                    }else {
                        CommonUtils.showErrorTip(this,"网络异常，请检查网络状态！");
                    }
                }
                break;
            case R.id.iv_vote_img:
                // Drops any earlier selection so onActivityResult only sees what is picked in this
                // launch; maxNums limits the album to one image.
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(this,AlbumActivity.class).putExtra("maxNums",1),99);
                break;
            case R.id.tv_vote_edit01:
                focusOption(v, option1Edit);
                break;
            case R.id.iv_vote_del01:
                removeOption(0);
                break;
            case R.id.tv_vote_edit02:
                focusOption(v, option2Edit);
                break;
            case R.id.iv_vote_del02:
                removeOption(1);
                break;
            case R.id.tv_vote_edit03:
                focusOption(v, option3Edit);
                break;
            case R.id.iv_vote_del03:
                removeOption(2);
                break;
            case R.id.tv_vote_edit04:
                focusOption(v, option4Edit);
                break;
            case R.id.iv_vote_del04:
                option4Edit.setText(null);
                optionLayout4.setVisibility(View.GONE);
                addOptionButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_vote_addopts://添加一项
                // Slots are revealed in order. The first tap shows slot three together with delete
                // icons on slots one to three. The next tap shows slot four and hides this button.
                // A tap with both slots already shown only warns.
                int thirdVisibility = optionLayout3.getVisibility();
                int fourthVisibility = optionLayout4.getVisibility();
                if(thirdVisibility == View.VISIBLE && fourthVisibility == View.VISIBLE){
                    CommonUtils.showSnackbar(this,"最多只能有4个选项", PromptType.WARNING);
                }else if(thirdVisibility != View.VISIBLE){
                    optionLayout3.setVisibility(View.VISIBLE);
                    deleteOpt1.setVisibility(View.VISIBLE);
                    deleteOpt2.setVisibility(View.VISIBLE);
                    deleteOpt3.setVisibility(View.VISIBLE);
                }else {
                    optionLayout4.setVisibility(View.VISIBLE);
                    v.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /*删除选项*/
    private void removeOption(int position){
        // The current texts are collected before any slot is overwritten. Each slot is then set
        // from the one below it, top down, so texts move up one place from the removed position
        // and slot four ends empty. Example: with A, B, C, D and position 1, the slots become A,
        // C, D and empty.
        List<Editable> list = new ArrayList<>();
        list.add(option1Edit.getText());
        list.add(option2Edit.getText());
        list.add(option3Edit.getText());
        list.add(option4Edit.getText());
        if(position == 0){
            option1Edit.setText(list.get(1));
            option2Edit.setText(list.get(2));
            option3Edit.setText(list.get(3));
            option4Edit.setText(null);
        }else if(position == 1){
            option2Edit.setText(list.get(2));
            option3Edit.setText(list.get(3));
            option4Edit.setText(null);
        }else if(position == 2){
            option3Edit.setText(list.get(3));
            option4Edit.setText(null);
        }
        // The last visible slot is the one that disappears: slot four if it is shown, otherwise
        // slot three. In the slot-three case the first two delete icons are hidden, leaving two
        // slots with no delete icon.
        if(optionLayout4.getVisibility() == View.VISIBLE){
            optionLayout4.setVisibility(View.GONE);
            addOptionButton.setVisibility(View.VISIBLE);
        }else {
            optionLayout3.setVisibility(View.GONE);
            deleteOpt1.setVisibility(View.INVISIBLE);
            deleteOpt2.setVisibility(View.INVISIBLE);
        }
    }

    private void uploadImage(final Map<String, String> params){
        // An empty URL from the callback is treated as a failed upload; any other URL goes on to
        // submitVote.
        OssManager.getInstance().uploadImageWithType(imagePath, 0, new OssManager.UploadCallback() {
            @Override
            public void onUploaded(String url) {
                if(TextUtils.isEmpty(url)){
                    setLoading(false);
                    // The error tip is skipped when the activity is already closing.
                    if(!isFinishing()){
                        CommonUtils.showErrorTip(BuildVoteActivity.this,"图片上传失败！");
                    }
                }else {
                    submitVote(params,url);
                }
            }
        });
    }

    /*提交参数*/
    private void submitVote(Map<String, String> params,String imgUrl){
        // params is the map built by buildVoteParams and is filled in place; img is added only
        // when the upload returned a URL.
        if(!TextUtils.isEmpty(imgUrl)){
            params.put("img",imgUrl);
        }
        params.put("uid",userInfo.user_id);
        // The token is computed from the same user_id that is sent as uid.
        params.put("gkptoken",AppUtils.computeUserToken(userInfo.user_id));

        HttpUtils.getInstance().post(AppConstants.VOTE_SUBMIT_URL, params, true, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                // The picture selection is cleared once the server has answered, whatever the
                // answer says.
                SelectedItems.clearSelected();
                handleSubmitResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the loading state is reset, so the form and the picked image stay
                // in place for another try.
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(toString());
    }

    /*处理投票提交返回*/
    private void handleSubmitResponse(String response){
        LogUtil.debug("response",response);
        // A reply counts as accepted when errcode is "0" and state is anything other than "0";
        // every other combination shows errmsg.
        CommSendModel responseModel = HttpUtils.fromJson(response, CommSendModel.class);
        if(responseModel == null){
            CommonUtils.showErrorTip(this,R.string.info_json_error);
        }else {
            if("0".equals(responseModel.errcode) && !"0".equals(responseModel.state)){
                // Only the exact res text 添加成功 closes the screen. An accepted reply with any other
                // res leaves the form open and shows no message.
                if("添加成功".equals(responseModel.res)){
                    // When the first ext_1 entry has show_task "1", a task-progress notice built
                    // from its task_process replaces the plain success snackbar.
                    if(!AppUtils.isCollectionEmpty(responseModel.ext_1) && "1".equals(responseModel.ext_1.get(0).show_task)){
                        CommonUtils.showTaskFinishNotice(this, 1, -1, responseModel.ext_1.get(0).task_process);
                    }else {
                        CommonUtils.showSnackbar(this,"添加成功", PromptType.SUCCESS);
                    }
                    onBackPressed();
                }
            }else {
                CommonUtils.showErrorTip(this,responseModel.errmsg);
            }
        }
    }

    /**
     * The tapped edit label is hidden, and the cursor goes to the end of the existing text.
     */
    private void focusOption(View editLabel,EditText editText){
        // Any exception is caught and printed, so a slot that cannot take focus does not break
        // click handling.
        try {
            if(editLabel.getVisibility() == View.VISIBLE){
                editLabel.setVisibility(View.GONE);
            }
            editText.requestFocus();
            CommonUtils.showKeyboard(editText);
            editText.setSelection(editText.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any request code is handled here. The picked paths come from
        // SelectedItems, not from the returned Intent, and only the first path is used.
        if(resultCode == RESULT_OK){
            ArrayList<String> imgs = SelectedItems.getSelected();
            if(!AppUtils.isCollectionEmpty(imgs)){
                imagePath = imgs.get(0);
                // The preview is center-cropped into the image view. The path kept in imagePath is
                // what uploadImage sends later.
                Glide.with(this).load(imagePath).centerCrop().into(voteImage);
                SelectedItems.clearSelected();
            }
        }
    }

    /**
     * 构建投票提交的Params
     * @param content 发布内容
     * @param editable1 选项1
     * @param editable2 选项2
     * @param editable3 选项3
     * @param editable4 选项4
     * @return Params
     */
    private Map<String,String> buildVoteParams(Editable content, Editable editable1, Editable editable2, Editable editable3, Editable editable4){
        // Stays null unless the content and at least two options pass the checks below.
        Map<String, String> params = null;

        // Content is checked after trimming, but the untrimmed text, with emoji spans converted,
        // is what gets sent.
        if(TextUtils.isEmpty(content.toString().trim())){
            CommonUtils.showSnackbar(this,"请输入内容！", PromptType.WARNING);
        }else {
            // An option counts as empty when it has no text or only whitespace.
            boolean isFirstEmpty = TextUtils.isEmpty(editable1) || TextUtils.isEmpty(editable1.toString().trim());
            boolean isSecondEmpty = TextUtils.isEmpty(editable2) || TextUtils.isEmpty(editable2.toString().trim());
            boolean isThirdEmpty = TextUtils.isEmpty(editable3) || TextUtils.isEmpty(editable3.toString().trim());
            boolean isFourthEmpty = TextUtils.isEmpty(editable4) || TextUtils.isEmpty(editable4.toString().trim());

            int emptyNum = 0;
            if (isFirstEmpty) emptyNum++;
            if (isSecondEmpty) emptyNum++;
            if (isThirdEmpty) emptyNum++;
            if (isFourthEmpty) emptyNum++;

            // Four empty slots means there are no options, and three means only one; so a vote
            // needs at least two filled options.
            if(emptyNum == 4){
                CommonUtils.showSnackbar(this,"什么都没有，你让我怎么投", PromptType.WARNING);
            }else if(emptyNum == 3){
                CommonUtils.showSnackbar(this,"一个选项有啥好选的！还有没有民主精神？", PromptType.WARNING);
            }else {
                params = new android.support.v4.util.ArrayMap<>();
                params.put("type","5");
                params.put("content",EmojiSpannableUtils.emojiSpansToText(content));
                // Filled options are joined with # in slot order. Empty slots are skipped, a
                // separator is added only after something is already present, and the text is
                // appended as typed without trimming. Example: A, blank, C, D gives A#C#D.
                StringBuilder items = new StringBuilder();
                if(!isFirstEmpty){
                    items.append(editable1);
                }
                if(!isSecondEmpty){
                    if(items.length() > 0) items.append("#");
                    items.append(editable2);
                }
                if(!isThirdEmpty){
                    if(items.length() > 0) items.append("#");
                    items.append(editable3);
                }
                if(!isFourthEmpty){
                    if(items.length() > 0) items.append("#");
                    items.append(editable4);
                }
                params.put("item",items.toString());
            }
        }
        return params;
    }

    @Override
    public void finish() {
        // The pending and selected picture lists are both cleared when the screen closes, so the
        // next use of the picker starts empty.
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }
}
