package com.jalsaza.universitystrategy.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitystrategy.ApiUrls;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ToastUtils;
import com.jalsaza.universitystrategy.utils.UserManager;
import com.jalsaza.universitystrategy.widget.dialog.MessageDialog;

import java.net.URLEncoder;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * The send view is clickable at all times. Whether it is selected decides between submitting
     * and showing the input error.
     */
    TextView sendView;

    private EditText contentEdit;
    private int feedbackType;

    @Override
    protected void initData() {
        setSwipeBackEnabled(true);
        feedbackType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar.setTitle("反馈意见");
        titleBar.setLeftImgBack(this);
        contentEdit = (EditText) findViewById(R.id.etContent);
        sendView = (TextView) findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new FeedbackTextWatcher(this));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                // The selected state, not the enabled state, gates submission.
                if (v.isSelected()) {
                    submitFeedback(v);
                } else {
                    ToastUtils.show(this, R.string.info_input_feedback_content_error);
                }
                break;
        }
    }

    private void submitFeedback(View v) {
        /** 在这里获取软件版本号、Android版本号、手机型号 */
        String message = null;
        try {
            // Device details go along with the feedback text. If the package lookup throws,
            // message stays null.
            message = "versionName" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "Model: " + Build.MODEL
                    + ", sdk:" + Build.VERSION.SDK + ", android:" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final MessageDialog dialog = new MessageDialog(this);
        dialog.showLoading(10000, false);

        UserInfoModelNew user = UserManager.getCurrentUser();
        // Both the text and the device details are URL-encoded because they are formatted into the
        // query string. The content is trimmed first.
        String url = String.format(ApiUrls.feedbackUrl, URLEncoder.encode(contentEdit.getText().toString().trim()), URLEncoder.encode(message), user.user_id, CommonUtils.generateToken(user.user_id));
        // The send view is disabled before the request so repeated taps cannot submit twice. The
        // callback receives it.
        v.setEnabled(false);
        HttpUtils.getInstance().get(url, new FeedbackSubmitCallback(this, dialog, v)).bindTo(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_feedback;
    }
}
