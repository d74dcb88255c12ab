/*
 * Lets the user type feedback and sends it as a GET request, together with the app version name
 * and device details. A TextWatcher marks the send view selected whenever the trimmed text is
 * non-empty. onClick uses that selected state as its guard: clicking an unselected send view shows
 * an error tip instead of sending. submitFeedback disables the send view and shows a loading
 * dialog. FeedbackSubmitCallback dismisses the dialog and re-enables the view on every outcome,
 * and closes the page only on errcode "0".
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.net.URLEncoder;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Its selected state means "there is text to send": FeedbackTextWatcher sets it and onClick
     * reads it.
     */
    TextView sendView;

    private EditText contentEdit;
    private int feedbackType;

    @Override
    protected void initData() {
        setSwipeBackEnable(true);
        // Defaults to 0 when the intent has no "type" extra.
        feedbackType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("反馈意见");
        actionBars.setLeftImgBack(this);
        contentEdit = (EditText) findViewById(R.id.etContent);
        sendView = (TextView) findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new FeedbackTextWatcher(this));
    }

    @Override
    public void onClick(final View v) {
        // Any click other than the back image, in practice the send view, takes the default
        // branch.
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                if (v.isSelected()) {
                    submitFeedback(v);
                } else {
                    CommonUtils.showErrorTip(this, R.string.info_input_feedback_content_error);
                }
                break;
        }
    }

    private void submitFeedback(View v) {
        /** 在这里获取软件版本号、Android版本号、手机型号 */
        String message = null;
        try {
            // Joins the version name, device model, SDK and release into one string. The labels
            // are concatenated as written, with no separator after the version name. If the
            // package lookup throws, message stays null.
            message = "versionName" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "Model: " + Build.MODEL
                    + ", sdk:" + Build.VERSION.SDK + ", android:" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        // Shown before the request is sent; both callback paths dismiss it.
        dialog.showLoading(10000, false);

        UserInfoModelNew user = SpUtils.getUserInfo();
        // Content is trimmed, then content and device info are URL-encoded; the single-argument
        // URLEncoder.encode uses the platform default charset. The user id and its token follow,
        // in format order.
        String url = String.format(AppConstants.feedbackUrl, URLEncoder.encode(contentEdit.getText().toString().trim()), URLEncoder.encode(message), user.user_id, AppUtils.computeUserToken(user.user_id));
        // Disabled while the request is in flight so a second tap cannot send twice; the callback
        // enables it again.
        v.setEnabled(false);
        HttpUtils.getInstance().get(url, new FeedbackSubmitCallback(this, dialog, v)).setTag(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_feedback;
    }
    /**
     * 内容不为空时选中发送按钮
     */
    private static class FeedbackTextWatcher implements TextWatcher {
        private final FeedbackActivity activity;

        FeedbackTextWatcher(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means text made only of whitespace leaves the send view unselected.
            activity.sendView.setSelected(!TextUtils.isEmpty(s.toString().trim()));
        }
    }

    /**
     * 提交反馈的回调：成功后提示并关闭页面，失败时恢复发送按钮
     */
    private static class FeedbackSubmitCallback extends ResponseListener {
        private final FeedbackActivity activity;
        private final LoadingDialog dialog;
        private final View sendView;

        /**
         * Keeps the send view so either reply path can enable it again.
         */
        FeedbackSubmitCallback(FeedbackActivity activity, LoadingDialog dialog, View sendView) {
            this.activity = activity;
            this.dialog = dialog;
            this.sendView = sendView;
        }

        @Override
        public void onResponse(String response) {
            dialog.dismiss();
            // Re-enabled before parsing, so every reply outcome restores it, including error tips.
            sendView.setEnabled(true);
            // A null parse shows the json tip. A non-"0" errcode shows errmsg, or the generic
            // connection tip when errmsg is empty. Only success shows a toast and closes the page.
            InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
            if (base == null) {
                CommonUtils.showErrorTip(activity, R.string.info_json_error);
            } else if (!"0".equals(base.errcode)) {
                if (!TextUtils.isEmpty(base.errmsg)) {
                    CommonUtils.showErrorTip(activity, base.errmsg);
                } else {
                    CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
                }
            } else {
                CommonUtils.showToast(R.string.info_input_feedback_ok);
                activity.finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            dialog.dismiss();
            sendView.setEnabled(true);
            CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
        }
    }
}
