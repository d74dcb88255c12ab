/*
 * Collects a course evaluation: the user picks up or down, may type text, and submits. The
 * submission is a GET request built from the user id, a token, and the course and parent ids set
 * through setData. Submit stays disabled until a choice is made. The request is tagged with this
 * dialog's toString(), and onDismiss cancels requests by that tag, so closing the dialog drops any
 * request still pending. A successful response goes to the EvaluateListener together with the
 * position.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class WriteEvaluationDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private View closeView;
    private TextView titleView;
    private TextView submitView;
    private EditText contentInput;
    private DrawableCenterTextView upButton;
    private DrawableCenterTextView downButton;
    private EvaluateListener listener;
    private String courseId;
    private String parentId;
    private int position;

    /**
     * Private, so callers use the one-argument constructor, which fixes the theme.
     */
    private WriteEvaluationDialog(Context context, int theme) {
        super(context, theme);
        // Touches outside the dialog do not close it; only the close view or a finished request
        // does.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_write_evalution);
        submitView = (TextView) findViewById(R.id.tv_submit);
        contentInput = (EditText) findViewById(R.id.et_input);
        upButton = (DrawableCenterTextView) findViewById(R.id.tv_eva_up);
        downButton = (DrawableCenterTextView) findViewById(R.id.tv_eva_down);
        closeView = findViewById(R.id.view_close);
        titleView = (TextView) findViewById(R.id.tv_eva_title);

        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be shown while the dialog is visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void bindListeners() {
        submitView.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Stays disabled until up or down is tapped; only onClick enables it again.
        submitView.setEnabled(false);

        setOnDismissListener(this);
    }


    public WriteEvaluationDialog setData(String title, String courseId, String parentId, int position) {
        // The title is prefixed with AppUtils.twoDigits(position) and a space. The same position
        // is handed back to the listener on success.
        titleView.setText(AppUtils.twoDigits(position) + " " + title);
        this.courseId = courseId;
        this.parentId = parentId;
        this.position = position;
        return this;
    }

    public WriteEvaluationDialog(Context context) {
        // Always uses the mydialog_dialog style.
        this(context, R.style.mydialog_dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_eva_up:
                // Up and down act as an exclusive pair: selecting one clears the other and enables
                // submit. Tapping the already selected one does nothing, so once a choice is made,
                // neither can be cleared.
                if (!v.isSelected()) {
                    submitView.setTextColor(Color.rgb(71, 166, 255));
                    v.setSelected(true);
                    submitView.setEnabled(true);
                    downButton.setSelected(false);
                }
                break;
            case R.id.tv_eva_down:
                if (!v.isSelected()) {
                    submitView.setTextColor(Color.rgb(71, 166, 255));
                    v.setSelected(true);
                    submitView.setEnabled(true);
                    upButton.setSelected(false);
                }
                break;
            case R.id.tv_submit:
                CommonUtils.hideKeyboard(contentInput);
                // Only the down state is passed. Since submit is enabled only after a choice, an
                // unselected down means up was chosen.
                submit(downButton.isSelected(), contentInput.getText().toString());
                break;
            default:
                // Any other registered view, which is the close view, hides the keyboard and
                // dismisses.
                CommonUtils.hideKeyboard(contentInput);
                dismiss();
                break;
        }
    }


    /**
     * Runs for every dismissal: the close view, a finished request, or a dismiss() call from code.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // drop pending requests tagged with this dialog
        HttpUtils.getInstance().cancelRequests(toString());
    }

    /**
     * The message is URL-encoded before it goes into the URL. The rating is sent as 2 when
     * downSelected is true, otherwise 1. Success and error both dismiss the dialog; only success
     * reaches the listener, with the position from setData.
     */
    private void submit(boolean downSelected, String message) {
        // An analytics event is logged for every submit attempt, before the request is built.
        MobclickAgent.onEvent(getContext(), "discuss_lesson_git");

        // courseId and parentId come from setData, and are null if it was never called.
        String url = HttpUtils.formatUrl(AppConstants.URL_EVALUATE_LESSON,
                SpUtils.getUserId(),
                AppUtils.computeUserToken(SpUtils.getUserId()),
                courseId, parentId, URLEncoder.encode(message), downSelected ? 2 : 1);
        HttpUtils.getInstance()
                .get(url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before the listener is called.
                        dismiss();
                        if (listener != null) {
                            listener.onEvaluate(response, position);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The base ResponseListener handling runs first, then the dialog closes;
                        // the listener is not told of the error.
                        super.onErrorResponse(error);
                        dismiss();
                    }
                })
                .setTag(toString());
    }

    /**
     * The declared return type is Dialog, so chaining after this call reaches only Dialog methods,
     * such as show().
     */
    public Dialog setListener(EvaluateListener l) {
        listener = l;
        return this;
    }

    public interface EvaluateListener {
        void onEvaluate(String json, int position);
    }
}
