/*
 * Photographs a question, shows the photo as a header and loads the search result page into a
 * WebView. initView builds the WebView and opens CameraActivity2 at once. onActivityResult passes
 * the returned file to showPhoto, which decodes it off the main thread, scaled to the screen
 * width, and shows it in two header ImageViews. Only after that does searchImage upload the file
 * through OssManager; requestSearch then sends the uploaded path and loads the returned url. The
 * retry view restarts this cycle from the camera, and the share button shares the last result url.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ShareDialog;

import java.io.File;
import java.util.Map;

public class TiKuSearchActivity2 extends BaseLoadActivity implements View.OnClickListener {

    private ImageView headImageTop;
    private ImageView headImageBottom;
    private WebView webView;
    private ScrollView scrollView;
    private ImageView loadingImage;
    private View againView;
    private View floatLayout;
    private AnimationDrawable loadingAnimation;
    /**
     * Path handed to the camera in its "filePath" extra; created lazily on the first openCamera
     * call.
     */
    private File imageFile;
    /**
     * Path the camera returned, which may differ from imageFile; onBackPressed deletes both files.
     */
    private File resultFile;
    private float screenWidth;
    /**
     * Bitmap currently shown in both headers; the next showPhoto clears the headers and recycles
     * it before decoding a new photo.
     */
    private Bitmap bitmap;
    private String userId;
    /**
     * Result page url from the last successful search; it stays null until then, and while it is
     * null the share button does nothing.
     */
    private String resultUrl;
    private LinearLayout rootLayout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userId = SpUtils.getUserInfo().user_id;
        // Screen width in pixels is the decode target in decodeBitmap and sets the header heights
        // (screenWidth / 2) in showBitmap.
        screenWidth = AppUtils.getScreenWidth();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        TextView button = actionBars.getRightButton();
        button.setText("分享");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.llWebViewRoot);
        headImageTop = (ImageView) findViewById(R.id.iv_detail_head);
        headImageBottom = (ImageView) findViewById(R.id.iv_detail_head1);
        scrollView = (ScrollView) findViewById(R.id.sv_data);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        againView = findViewById(R.id.tv_souti_again);
        floatLayout = findViewById(R.id.ll_float);
        againView.setOnClickListener(this);
        // The WebView is built in code and added to llWebViewRoot, so onDestroy can remove it from
        // that parent before destroying it. It is at least 300 dp tall and fills the width.
        webView = new WebView(this);
        webView.setMinimumHeight(AppUtils.dpToPx(300.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);
        rootLayout.addView(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress the page has loaded: the loading overlay is hidden and the
                // retry view shown. While a search is in flight, this is what hides the overlay
                // after a successful requestSearch.
                if (newProgress == 100) {
                    if (againView.getVisibility() != View.VISIBLE)
                        againView.setVisibility(View.VISIBLE);
                    if (floatLayout.getVisibility() == View.VISIBLE)
                        floatLayout.setVisibility(View.GONE);
                }
            }
        });
        // The camera opens as soon as the views exist, so the screen shows nothing of its own
        // until a photo comes back.
        openCamera();
    }

    private void openCamera() {
        if (imageFile == null) {
            imageFile = new File(FileUtils2.getGaokaoDirectory(), "search.jpg");
        }
        // Selection state is cleared before each camera launch. Request code 9 is the value
        // onActivityResult checks.
        SelectedItems.clearSelected();
        startActivityForResult(new Intent(this, CameraActivity2.class).putExtra("filePath", imageFile.getAbsolutePath()), 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not cancelled but has no data or no "filePath" extra changes nothing,
        // and the screen stays as it was.
        if (requestCode == 9) {
            LogUtil.debug("onActivityResult", resultCode + "data== null" + (data == null));
            // Cancelling the camera leaves this screen, and onBackPressed also deletes the temp
            // files.
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            } else if (data != null) {
                String path = data.getStringExtra("filePath");
                if (path != null) {
                    resultFile = new File(path);
                    showPhoto(resultFile);
                }
            }
        }
    }

    private void showPhoto(final File file) {
        new AsyncTask<File, Integer, Bitmap>() {
            // Layout case chosen in decodeBitmap and read in showBitmap: 1 for a wide strip larger
            // than the screen, 0 for a wide strip that fits, -1 for landscape, -2 for portrait or
            // square.
            private float scaleMode;

            @Override
            protected Bitmap doInBackground(File... params) {
                return decodeBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both headers are cleared before the old bitmap is recycled, so neither view
                // draws a recycled bitmap.
                headImageTop.setImageBitmap(null);
                headImageBottom.setImageBitmap(null);
                try {
                    if (TiKuSearchActivity2.this.bitmap != null) {
                        TiKuSearchActivity2.this.bitmap.recycle();
                        TiKuSearchActivity2.this.bitmap = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            protected Bitmap decodeBitmap(File... params) {
                Bitmap bitmap;
                try {
                    String filePath = params[0].getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    // The aspect ratio taken from them picks one of three cases.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    float rate = options.outWidth / (float) options.outHeight;   //横宽比
                    options.inJustDecodeBounds = false;
                    // Width more than twice the height. For example, a 3000x1000 photo on a 1080
                    // px screen gets inSampleSize (int)(3000 / 1080) = 2 and scaleMode 1.
                    if (rate > 2) { //限宽
                        if (options.outWidth > screenWidth) {
                            options.inSampleSize = (int) (options.outWidth / screenWidth);
                            scaleMode = 1.0F;
                        } else {
                            scaleMode = 0.0F;
                        }
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else if (rate > 1) { //相对正常
                        scaleMode = -1;
                        if (options.outWidth > screenWidth) {
                            options.inSampleSize = (int) (options.outWidth / screenWidth);
                        }
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else {
                        scaleMode = -2;
                        /*
                         * 按最小比例压缩，而且要截图
                         */
                        if (options.outHeight > screenWidth / 2f) {
                            // The sample size here is outHeight / (screenWidth / 2), the header's
                            // height. For example, a 4000 px high photo on a 1080 px screen gives
                            // 4000 / 540 ≈ 7.4, which truncates to 7.
                            options.inSampleSize = (int) (options.outHeight / (screenWidth / 2f));
                        }
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    }
                } catch (Throwable e) {
                    // Any Throwable, including an out-of-memory error, yields null; showBitmap
                    // then finishes the activity.
                    bitmap = null;
                    e.printStackTrace();
                }
                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The decoded bitmap is stored in the activity so the next showPhoto can recycle
                // it.
                TiKuSearchActivity2.this.bitmap = bitmap;
                if (bitmap == null) {
                    TiKuSearchActivity2.this.finish();
                } else {
                    // Landscape: both headers get a fixed height of half the screen width, for
                    // example 540 px on a 1080 px screen, and the image is center-cropped into
                    // them.
                    if (scaleMode == -1) {
                        headImageTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        headImageBottom.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        headImageBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth / 2f)));
                        headImageTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth / 2f)));
                    } else if (scaleMode == -2) {  //过高的竖图
                        headImageBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth / 2f)));
                        headImageTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth / 2f)));
                        headImageTop.setScaleType(ImageView.ScaleType.FIT_START);
                        headImageBottom.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        // Wide strips: both headers take the bitmap's own height. A strip that
                        // fits is drawn from the start edge; a downsampled one is centered without
                        // upscaling.
                        ViewGroup.LayoutParams layoutParams = headImageBottom.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        headImageBottom.setLayoutParams(layoutParams);
                        layoutParams = headImageTop.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        headImageTop.setLayoutParams(layoutParams);
                        if (scaleMode == 0) {   //宽改成屏幕，高适应
                            headImageBottom.setScaleType(ImageView.ScaleType.FIT_START);
                            headImageTop.setScaleType(ImageView.ScaleType.FIT_START);
                        } else {
                            headImageBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            headImageTop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                    headImageTop.setImageBitmap(bitmap);
                    headImageBottom.setImageBitmap(bitmap);
                    // The scroll view returns to the top so the new photo is in view. The upload
                    // only starts after the photo is shown.
                    scrollView.scrollTo(0, 0);
                    searchImage(file.getAbsolutePath());
                }
            }
        }.execute(file);
    }

    private void searchImage(String path) {
        if (floatLayout.getVisibility() != View.VISIBLE) {
            floatLayout.setVisibility(View.VISIBLE);
        }
        // The loading image's drawable is cast to AnimationDrawable and its frames run until the
        // upload fails or the search response arrives.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
        OssManager.getInstance().uploadImage(path, new OssManager.UploadCallback() {
            @Override
            public void onUploaded(String path) {
                // Only a non-empty uploaded path leads to a search request; a failed upload stops the
                // animation, hides the overlay and shows the retry view.
                if (!TextUtils.isEmpty(path)) {
                    requestSearch(path);
                } else {
                    loadingAnimation.stop();
                    floatLayout.setVisibility(View.GONE);
                    againView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The search request carries the user id, a token computed from it, the uploaded path, and a
     * "code" that is the md5 of that path with a fixed suffix appended.
     */
    private void requestSearch(String path) {
        Map<String, String> map = new ArrayMap<>();
        map.put("uid", userId);
        map.put("gkptoken", AppUtils.computeUserToken(userId));
        map.put("url", path);
        map.put("code", AppUtils.md5(path + "YOUR_PHOTO_SIGN_SALT"));
        HttpUtils.getInstance().request(AppConstants.PHOTO_SEARCH_URL, map, new ResponseListener() {
            @Override
            public void onResponse(String data) {
                // loadingAnimation is only assigned in searchImage, so it is checked for null
                // before it is stopped.
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                // On success the overlay stays visible; the WebChromeClient hides it once the
                // result page reaches 100% progress.
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                TiKuSearchModel searchModel = HttpUtils.fromJson(data, TiKuSearchModel.class);
                // Without a result url, nothing is loaded and resultUrl keeps its earlier value; the
                // overlay is hidden and the retry view shown.
                if (searchModel != null && searchModel.res != null && !TextUtils.isEmpty(searchModel.res.url)) {
                    resultUrl = (searchModel.res.url);
                    webView.loadUrl(searchModel.res.url);
                } else {
                    floatLayout.setVisibility(View.GONE);
                    againView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                // After a request error, the overlay is hidden and the retry view shown.
                floatLayout.setVisibility(View.GONE);
                againView.setVisibility(View.VISIBLE);
            }
        }).setTag(toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_souti_again:
                // Retry hides the old result and the retry view, then launches the camera again.
                // imageFile keeps the same path, and resultUrl keeps its old value until a new
                // search succeeds.
                webView.setVisibility(View.GONE);
                v.setVisibility(View.INVISIBLE);
                openCamera();
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
                // Sharing appends "&gkb=1" to the stored result url.
                if (resultUrl != null) {
                    new ShareDialog(this).setTitle("同学们，我在高考帮找到了作业答案和解析，速来").setText("同学们，我在高考帮找到了作业答案和解析，速来").setImageUrl(null).setShareUrl(resultUrl + "&gkb=1").show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; then each temp file is deleted only if it exists,
        // so a resultFile with the same path as imageFile is not deleted twice.
        super.onBackPressed();
        if (imageFile != null && imageFile.exists()) {
            if (imageFile.delete()) {
                LogUtil.info("gaokao", "文件删除成功！");
            }
        }
        if (resultFile != null && resultFile.exists()) {
            if (resultFile.delete()) {
                LogUtil.info("gaokao", "文件删除成功！");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed with the activity so its page work follows the
        // activity's lifecycle.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from rootLayout before loading is stopped, JavaScript turned
        // off, history and views cleared, and the view destroyed. Any Throwable during this
        // teardown is printed and swallowed.
        try {
            rootLayout.removeView(webView);
            webView.stopLoading();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
