/*
 * Shows the about screen with the app version and an update check, plus two hidden developer
 * paths: tapping the version text repeatedly, and drawing gestures on a full-screen overlay.
 * initData loads the gesture library that onGesturePerformed queries for every drawn shape. A
 * recognised "test" gesture opens a sheet that rewrites the stored TEST_USE flag. A "zxing"
 * gesture starts CaptureActivity once camera permission is held, either directly or later from
 * onRequestPermissionsResult. The update check shares loadingDialog with UpdateCallback, which
 * dismisses it when the check completes.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class AboutActivity extends BaseLoadActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnClickListener {
    /**
     * Counts taps on the version text and goes back to zero when it reaches 25, so the channel
     * toast appears on every 25th tap.
     */
    private long tapCount;
    private GestureLibrary gestureLibrary;
    /**
     * Created on the first update-check click and reused after that; UpdateCallback dismisses it,
     * which relies on the click having created it before the check starts.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // Loaded once here; every gesture drawn on the overlay is matched against the gestures
        // stored in this raw resource.
        gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        gestureLibrary.load();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView appVersion = (TextView) findViewById(R.id.ll_app_versin);
        appVersion.setOnClickListener(this); // 彩蛋
        appVersion.setText("版本号:" + AppUtils.getVersionName());
        actionBars.setTitle("关于升学宝");
        actionBars.setLeftImgBack(this);
        GestureOverlayView gestureOverlay = (GestureOverlayView) findViewById(R.id.gov_root);
        // Gestures are still recognised but the stroke is not drawn, so the developer entry stays
        // hidden.
        gestureOverlay.setGestureVisible(false);
        gestureOverlay.addOnGesturePerformedListener(this);

        findViewById(R.id.tv_check_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The action bar back button is registered with this same listener; any view other than
        // the two matched ids falls to the default branch and leaves the screen.
        switch (v.getId()) {
            case R.id.ll_app_versin:
                tapCount++;
                if (tapCount == 25) {
                    // Reports the value held under the UMENG_CHANNEL meta-data key.
                    CommonUtils.showToast("come from: " + AppUtils.getMetaData("UMENG_CHANNEL"));
                    // 重置次数
                    tapCount = 0;
                }
                break;
            case R.id.tv_check_update:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                // The dialog is shown before the SDK call so that it is visible while the check
                // runs.
                loadingDialog.show(8000, "正在检查新版本", true);
                com.baidu.autoupdatesdk.BDAutoUpdateSDK.uiUpdateAction(this, new UpdateCallback());
                break;
            default:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
        // Only the first prediction is used; GestureLibrary returns predictions ordered by score,
        // so this is the best match.
        Prediction prediction = predictions.get(0);
        Log.e("score", "prediction.score  " + prediction.score);
        // Scores below 2.0 count as no match, so a loosely drawn shape does nothing; above it,
        // only the names "test" and "zxing" lead anywhere.
        if (prediction.score >= 2.0) {
            if (prediction.name.equals("test")) {
                showEnvironmentDialog();
            } else if (prediction.name.equals("zxing")) {
                openScanner();
            }
        }
    }

    private void showEnvironmentDialog() {
        // The current environment is read from the hosts string: if it contains "test" the test
        // entry gets the (当前) marker, otherwise the api entry does.
        boolean onTestHost = AppConstants.hosts.contains("test");
        new ActionSheetDialog(this)
                .addBlueItem(onTestHost ? "http://test.server.example(当前)" : "http://test.server.example")
                .addBlueItem(onTestHost ?
                        "http://api.server.example" : "http://api.server.example(当前)")
                .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position, int tag, String content) {
                        // Replaces the stored user info with an empty model before switching, so
                        // the user saved under the old environment is not kept.
                        SpUtils.saveUserInfo(new UserInfoModelNew());
                        // position equal to 1 stores TEST_USE as true. Any other value stores false.
                        if (position == 1) {
                            SpUtils.putBoolean("TEST_USE", true);
                            CommonUtils.showSnackbar(AboutActivity.this, "已切换到test环境", PromptType.SUCCESS);
                        } else {
                            SpUtils.putBoolean("TEST_USE", false);
                            CommonUtils.showSnackbar(AboutActivity.this, "已切换到api环境", PromptType.SUCCESS);
                        }
                    }
                }).build().setTitle("开发者功能").show();
    }

    private void openScanner() {
        // Opens the scanner at once only when the permission call returns true; otherwise the
        // answer arrives in onRequestPermissionsResult under storageRequestCode.
        if (PermissionManager.getInstance().requestCameraPermission(this, PermissionManager.getInstance().storageRequestCode)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match the request code passed in openScanner; the camera permission is checked
        // again because any granted entry in the results array passes the first test.
        if (requestCode == PermissionManager.getInstance().storageRequestCode &&
                PermissionManager.getInstance().hasAnyGranted(grantResults)) {
            if (PermissionManager.getInstance().hasCameraPermission(this)) {
                startActivity(new Intent(this, CaptureActivity.class));
            }
        }
        // The superclass still receives every result, including the ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callback passed to the update check. onNoUpdateFound() shows the up-to-date snackbar and
     * onCheckComplete() dismisses the loading dialog.
     */
    private class UpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onNoUpdateFound() {
            CommonUtils.showSnackbar(AboutActivity.this, "已是最新版本", PromptType.SUCCESS);
        }

        @Override
        public void onCheckComplete() {
            loadingDialog.dismiss();
        }
    }
}
