/*
 * Searches for a homework question from a photo. The camera opens at once, and the picture goes to
 * a crop screen. The cropped image is shown in two half-screen image views and uploaded through
 * OssManager. The uploaded URL is then posted to the search endpoint with a user token and a
 * signature. The result page opens in the WebView and its URL is kept for sharing. Control passes
 * from checkCameraPermission/openCamera, through onActivityResult codes 9 then 10, to
 * startRecognition, the upload callback, requestSearch and TiKuSearchCallback. photoFile is shared
 * state: openCamera sets it, and the crop, decode and upload steps read it. The "again" button
 * restarts the cycle.
 */
package com.jalsaza.universitystrategy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuSearchModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class TiKuSearchActivity extends BaseLoadActivity implements View.OnClickListener {

    WebView webView;
    AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private File photoFile;
    private ImageView headImage;
    private ImageView resultImage;
    private String userId;
    /**
     * Cached so both header images can be sized to half the screen height in initView.
     */
    private int screenHeight;
    View floatPanel;
    private ScrollView scrollView;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // The user id is read once here and used for both uid and the token in requestSearch.
        userId = SpUtils.getUserInfo().user_id;
        screenHeight = AppUtils.getScreenHeight();

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        TextView shareButton = actionBars.getRightButton();
        shareButton.setText("分享");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.iv_detail_head);

        // Both image views get the full width and half the screen height, e.g. 960 px on a 1920 px
        // tall screen.
        headImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 2));

        resultImage = (ImageView) findViewById(R.id.iv_detail_head1);
        resultImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 2));
        scrollView = (ScrollView) findViewById(R.id.sv_data);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        View againView = findViewById(R.id.tv_souti_again);
        floatPanel = findViewById(R.id.ll_float);
        againView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);

        //启动时马上开启相机

        if (checkCameraPermission()) {
            openCamera();
        }

        // The client holds the "again" view so it can reveal it once a result page finishes
        // loading.
        TiKuWebChromeClient webChromeClient = new TiKuWebChromeClient(this, againView);
        webView.setWebChromeClient(webChromeClient);
    }


    /**
     * Returns true only when CAMERA is already granted. Otherwise it requests CAMERA, plus
     * WRITE_EXTERNAL_STORAGE when that is also missing, under code 998 and returns false. In that
     * case openCamera runs later from onRequestPermissionsResult. When the camera is granted,
     * storage is not checked at all.
     */
    private boolean checkCameraPermission() {
        boolean cameraGranted = false;

// 检查该权限是否已经获取
        int storageState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
        if (cameraState != PackageManager.PERMISSION_GRANTED) {
            if (storageState != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 998);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 998);
            }

        } else {
            cameraGranted = true;
        }
        return cameraGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 998) {
            // Only the first result is checked, and that is CAMERA, because CAMERA is listed first
            // in both request arrays.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                openCamera();
            } else {
                CommonUtils.showErrorTip(this, "题库宝无拍照权限，无法启动相机。");
                // Permission Denied
            }
        }
    }
    private void openCamera() {
        // The photo gets a millisecond-timestamp name in the app directory. EXTRA_OUTPUT makes the
        // camera write the full image to that file, so later steps read the file and not the
        // returned intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File path = new File(FileUtils2.getGaokaoDirectory());
        photoFile = new File(path, System.currentTimeMillis() + ".jpg");
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            // Code 9 routes the return to the camera branch of onActivityResult. When no activity
            // can handle the capture intent, the exception is caught and a tip is shown.
            startActivityForResult(intent, 9);

        } catch (Exception e) {
            CommonUtils.showErrorTip(TiKuSearchActivity.this, "抱歉，无法找到手机摄像头");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            LogUtil.debug("onActivityResult", resultCode + "data== null" + (data == null));
            // Success is judged only by whether the camera wrote a non-empty file; resultCode is
            // just logged. No file, or an empty one, leaves the screen.
            if (photoFile == null || !photoFile.exists() || photoFile.length() == 0) {
                onBackPressed();
            } else {
                // Code 10 routes the crop result back to the branch below.
                openCropper(photoFile.getAbsolutePath(), 10);
            }
        } else if (requestCode == 10) {
            // A cancelled crop goes back to the camera instead of leaving.
            if (resultCode == RESULT_CANCELED) {
                if (checkCameraPermission())
                    openCamera();
            } else {
                // Decodes whatever is at photoFile's path once the crop returns and shows it in
                // both image views.
                InputStream imgStream = null;
                try {
                    imgStream = getContentResolver().openInputStream(Uri.fromFile(photoFile));
                    Bitmap bmp = BitmapFactory.decodeStream(imgStream);
                    resultImage.setImageBitmap(bmp);
                    headImage.setImageBitmap(bmp);

                    // Scrolls back to the top so the new image is visible under the float panel.
                    scrollView.scrollTo(0, 0);
                    startRecognition();

                } catch (Throwable e) {
                    e.printStackTrace();
                    finish();
                } finally {
                    AppUtils.closeQuietly(imgStream);
                }
            }
        }
    }


    private void startRecognition() {

        // The float panel carries the loading animation while the upload and the search run.
        if (floatPanel.getVisibility() != View.VISIBLE) floatPanel.setVisibility(View.VISIBLE);

        // The cast requires the iv_loading drawable to be an AnimationDrawable. The field is kept
        // so the search callback can stop it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        String filePath = photoFile.getAbsolutePath();
        // The upload runs asynchronously, and only a non-empty returned URL goes on to
        // requestSearch.
        OssManager.getInstance().uploadImage(filePath, new TiKuImageUploadCallback(this));
    }


    private void requestSearch(String url) {
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", userId);
        // The same user id serves as uid and as the input to the computed token.
        params.put("gkptoken", AppUtils.computeUserToken(userId));
        params.put("url", url);
        // The code is the MD5 of the URL followed by a fixed suffix, which ties the signature to
        // this exact URL.
        params.put("code", AppUtils.md5(url + "PHOTO_CODE_SALT"));
        HttpUtils.getInstance()
                .post(AppConstants.TIKU_PHOTO_SEARCH, params, new TiKuSearchCallback(this)).setTag(this);
    }



    public void openCropper(String path, int requestCode) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("filepath", path);
        // The crop is bounded by half the screen, e.g. 540 x 960 on a 1080 x 1920 screen.
        intent.putExtra("MAX_WIDTH", AppUtils.getScreenWidth() / 2);
        intent.putExtra("MAX_HEIGHT", AppUtils.getScreenHeight() / 2);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stays null until a search returns a result URL, so the share button does nothing before
     * then.
     */
    String shareUrl;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                if (shareUrl != null) {
                    new ShareDialog(TiKuSearchActivity.this)

                            .setTitle("同学们，我在题库宝找到了作业答案和解析，速来")
                            .setText("同学们，我在题库宝找到了作业答案和解析，速来")
                            .setImageUrl(null)
                            .setShareUrl("http://share.tiku.example/tiku-share-photo?url=" + shareUrl + "&gkb=1")
                            .show();
                }
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tv_souti_again:
                // Hides the previous result and the tapped "again" button before the new photo is
                // taken.
                webView.setVisibility(View.GONE);
                v.setVisibility(View.INVISIBLE);
                if (checkCameraPermission())
                    openCamera();
                break;
        }
    }
    /**
     * 结果页加载完成后显示“再搜一题”并隐藏识别中的浮层
     */
    private static class TiKuWebChromeClient extends WebChromeClient {
        private final TiKuSearchActivity activity;
        private final View againView;

        TiKuWebChromeClient(TiKuSearchActivity activity, View againView) {
            this.activity = activity;
            this.againView = againView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Acts only at full progress, showing "again" and hiding the float panel once the
            // result page has loaded.
            if (newProgress == 100) {
                if (againView.getVisibility() != View.VISIBLE)
                    againView.setVisibility(View.VISIBLE);
                if (activity.floatPanel.getVisibility() == View.VISIBLE)
                    activity.floatPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 图片上传完成后用返回的地址搜题
     */
    private static class TiKuImageUploadCallback implements OssManager.UploadCallback {
        private final TiKuSearchActivity activity;

        TiKuImageUploadCallback(TiKuSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUploaded(String url) {
            // On an empty URL no search is sent.
            if (!TextUtils.isEmpty(url)) {
                activity.requestSearch(url);
            }
        }
    }

    /**
     * 搜题结果：在webView中打开结果页，地址留作分享
     */
    private static class TiKuSearchCallback extends ResponseListener {
        private final TiKuSearchActivity activity;

        TiKuSearchCallback(TiKuSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Stops the spinner whatever the response holds.
            if (activity.loadingAnimation != null) {
                activity.loadingAnimation.stop();
            }
            // The WebView is shown even when no URL comes back; then nothing loads and the float
            // panel stays until a page finishes.
            if (activity.webView.getVisibility() != View.VISIBLE) {
                activity.webView.setVisibility(View.VISIBLE);
            }
            TiKuSearchModel searchModel = HttpUtils.parseJson(response, TiKuSearchModel.class);
            if (searchModel != null && searchModel.res != null && !TextUtils.isEmpty(searchModel.res.url)) {
                // Stored before loading so the share button can use it.
                activity.shareUrl = searchModel.res.url;
                activity.webView.loadUrl(searchModel.res.url);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (activity.loadingAnimation != null) {
                activity.loadingAnimation.stop();
            }
            // On a network failure the panel is hidden and "again" is shown, so the user can
            // retake the photo.
            activity.floatPanel.setVisibility(View.GONE);
            activity.findViewById(R.id.tv_souti_again).setVisibility(View.VISIBLE);
        }
    }
}
