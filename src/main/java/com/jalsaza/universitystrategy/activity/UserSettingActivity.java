/*
 * Builds the settings screen: a cache size label with cache clearing, a toggle stored through
 * SpUtils.setFmPlayIn3g, links to the feedback and about pages, and logout. Logout takes two
 * steps. The exit text opens a LoadingDialog confirmation whose confirm callback calls logout.
 * logout sends the request and, on success, clears the local session state and finishes with
 * RESULT_OK.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.MusicCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MusicPlayer;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.hyphenate.chat.EMClient;

import java.io.File;

public class UserSettingActivity extends BaseLoadActivity implements View.OnClickListener, LoadingDialog.OnDialogClickListener {
    private ToggleButton playFmToggle;
    private TextView cacheSizeText;
    private LoadingDialog dialog;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_setting;
    }

    @Override
    public void initView(Bundle mBundle) {
        actionBars.setTitle("设置");
        actionBars.setLeftImgBack(this);
        cacheSizeText = (TextView) findViewById(R.id.tvCacheSize);
        TextView exitLoginText = (TextView) findViewById(R.id.tvExitLogin);
        // The size text from FileUtils2 is also what onClick compares later to decide whether
        // there is anything to clear.
        cacheSizeText.setText(FileUtils2.getCacheSizeText(this));
        exitLoginText.setText("退出登录");
        playFmToggle = (ToggleButton) findViewById(R.id.mTogBtnPlayFm);
        bindListeners();
        // This runs after bindListeners has attached the listener, so restoring the state also
        // writes it back through SpUtils.setFmPlayIn3g. The toggle is on only when the stored
        // value is "2".
        playFmToggle.setChecked("2".equals(SpUtils.getFmPlayIn3g()));
    }

    private void bindListeners() {
        findViewById(R.id.tvExitLogin).setOnClickListener(this);
        findViewById(R.id.rlClearCache).setOnClickListener(this);
        findViewById(R.id.rlFeedback).setOnClickListener(this);
        findViewById(R.id.rlAbout).setOnClickListener(this);
        playFmToggle.setPadding(0, 0, 0, 0);
        // Writes the checked state straight to SpUtils on every change, including the programmatic
        // setChecked in initView.
        playFmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SpUtils.setFmPlayIn3g(true);
                } else {
                    SpUtils.setFmPlayIn3g(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.rlClearCache:
                // Clearing is skipped while the label reads "0.00M" or "0.00K", so a second tap
                // after clearing does nothing.
                if (!"0.00M".equals(cacheSizeText.getText().toString()) && !"0.00K".equals(cacheSizeText.getText().toString())) {
                    clearCache();
                }
                break;
            case R.id.rlFeedback:
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.rlAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tvExitLogin:
                // One dialog is created lazily and reused for later taps.
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.setType(3);
                dialog.setContent(null, "确定要退出登录吗？").setConfirmText("确定").setCancelText("取消").setConfirmListener(this).show();
                break;
        }
    }

    private void clearCache() {
        // File deletion and clearing the music cache table run on a background thread. The
        // snackbar, the Glide memory clear and the label update run in onPostExecute on the main
        // thread, where Glide requires clearMemory to be called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Removes a gaokao folder at the root of external storage and the cache subfolders
                // of both the external and internal app cache directories.
                FileUtils2.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "gaokao"));
                FileUtils2.deleteRecursively(new File(GKApplication.getInstance().getExternalCacheDir(), "cache"));
                FileUtils2.deleteRecursively(new File(GKApplication.getInstance().getCacheDir().getPath(), "cache"));
                MusicCacheDao.getInstance().clearTable();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CommonUtils.showSnackbar(UserSettingActivity.this, R.string.setting_cacheclear_success, PromptType.SUCCESS);
                Glide.get(UserSettingActivity.this).clearMemory();
                // Sets the label to the zero text that onClick checks for, without measuring the
                // size again.
                cacheSizeText.setText("0.00M");
            }
        }.execute();
    }

    @Override
    public void onClick(LoadingDialog dialog, int which) {
        // Switches the same dialog to type 5 and passes it to logout, which dismisses it once the
        // request returns.
        dialog.setType(5);
        logout(dialog);
    }

    private void logout(final LoadingDialog dialog) {
        HttpUtils.getInstance().get(AppConstants.URL_LOGOUT, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                if (base == null) {
                    CommonUtils.showErrorTip(UserSettingActivity.this, R.string.info_json_error);
                } else if (!"0".equals(base.errcode)) {
                    CommonUtils.showErrorTip(UserSettingActivity.this, base.errmsg);
                } else {
                    // On success the chat client is logged out and the stored user is replaced
                    // with an empty UserInfoModelNew. The notification posted under the
                    // R.layout.notification_item id is cancelled and music stops. RESULT_OK then
                    // tells the caller that logout happened.
                    EMClient.getInstance().logout(true);
                    SpUtils.saveUserInfo(new UserInfoModelNew());
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.layout.notification_item);
                    MusicPlayer.getInstance().stop();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure only closes the dialog; the user stays logged in locally.
                dialog.dismiss();
            }
        });
    }
}
