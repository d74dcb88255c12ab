/*
 * Shows a single image full screen with zoom, tap to close and long press to save. An existing
 * local file given as the "uri" extra is loaded with Glide. Otherwise, when a "remotepath" extra
 * is present, the file is downloaded through the Hyphenate chat client into a temp file next to
 * "localUrl", renamed into place and decoded at screen size. With neither, a default image is
 * shown. Saving writes the decoded bitmap as a JPEG, so it only works after the remote path has
 * been taken.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.photoView.PhotoView;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示原始图片
 */
public class EaseImageActivity extends Activity implements View.OnLongClickListener, ActionSheetDialog.OnSheetItemClickListener, PhotoViewAttacher.OnViewTapListener {
	private static final String TAG = "ShowBigImage";
	private PhotoView photoView;
	private String imagePath;
	private ProgressDialog progressDialog;
	/**
	 * The value set here is replaced in onCreate by the "default_image" extra, which falls back to
	 * empty_photo.
	 */
	private int defaultImageRes = R.drawable.new_default_image;
	/**
	 * Set only after a remote download decodes successfully; onBackPressed reports RESULT_OK only
	 * when it is true.
	 */
	private boolean imageLoaded;
	/**
	 * Filled only by the remote download path, so images shown from a local uri leave it null.
	 */
	private Bitmap bitmap;
	private ActionSheetDialog menuDialog;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ease_activity_show_big_image);
		super.onCreate(savedInstanceState);
		photoView = (PhotoView) findViewById(R.id.image);
		final ProgressBar loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.empty_photo);
		Uri uri = getIntent().getParcelableExtra("uri");
		String remotePath = getIntent().getExtras().getString("remotepath");
		imagePath = getIntent().getExtras().getString("localUrl");
		String secret = getIntent().getExtras().getString("secret");
		EMLog.d(TAG, "show big image uri:" + uri + " remotepath:" + remotePath);
		// 本地图片存在
		if (uri != null && new File(uri.getPath()).exists()) {
			EMLog.d(TAG, "showbigimage file exists. directly show it");

			Glide.with(this).load(uri)
					.into(new GlideDrawableImageViewTarget(photoView){

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							loadLocalPb.setVisibility(View.GONE);
							// On failure the progress bar is hidden and new_default_image is
							// shown, not the drawable Glide passed in.
							super.onLoadFailed(e, CommonUtils.getAppDrawable(R.drawable.new_default_image));
						}

						@Override
						public void onLoadStarted(Drawable placeholder) {
							super.onLoadStarted(placeholder);
							loadLocalPb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							super.onResourceReady(resource, glideAnimation);
							loadLocalPb.setVisibility(View.GONE);
							// Tap and long-press handlers are attached only after a successful
							// load, so a failed image cannot open the save menu.
							photoView.setOnViewTapListener(EaseImageActivity.this);
							photoView.setOnLongClickListener(EaseImageActivity.this);
						}
					});
		} else if (remotePath != null) { // 显示网络图片
			EMLog.d(TAG, "download remote image");
			Map<String, String> headers = new HashMap<String, String>();
			if (!TextUtils.isEmpty(secret)) {
				// The share-secret header is only sent when a non-empty secret was passed.
				headers.put("share-secret", secret);
			}
			downloadImage(remotePath, headers);
		} else {
			photoView.setImageResource(defaultImageRes);
		}
	}

	@SuppressLint("NewApi")
	private void downloadImage(final String remoteFilePath, Map<String, String> headers) {
		progressDialog = new ProgressDialog(this);
		String loadingMessage = "读取中...";
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(loadingMessage);
		progressDialog.show();
		// imagePath comes from the "localUrl" extra and must be set here, because the temp path is
		// built from it.
		final File file = new File(imagePath);
		// For a localUrl of /a/b/pic.jpg, the download goes to /a/b/temp_pic.jpg, so imagePath
		// only receives a finished file.
		final String tempPath = file.getParent() +"/"+"temp_" + file.getName();

		EMCallBack callback = new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						File temp_file = new File(tempPath);
						// A failed rename is only logged, and decoding still reads imagePath.
						if(temp_file.renameTo(new File(imagePath))){
							LogUtil.info("test","文件重命名成功");
						}
						DisplayMetrics metrics=new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int width=metrics.widthPixels;
						int height=metrics.heightPixels;
						// show image
						bitmap = ImageUtils.decodeScaleImage(imagePath,width, height);
						if (bitmap == null) {
							photoView.setImageResource(defaultImageRes);
						} else {
							photoView.setImageBitmap(bitmap);
							PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
							attacher.setOnViewTapListener(EaseImageActivity.this);
							attacher.setOnLongClickListener(EaseImageActivity.this);
							imageLoaded = true;
						}
						// The dialog is dismissed only while the activity is not finishing or
						// destroyed.
						if (!EaseImageActivity.this.isFinishing() && !EaseImageActivity.this.isDestroyed()){
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					}
				});
			}

			@Override
			public void onError(int error, String msg) {
				LogUtil.debug("onError", "onError"+msg);
				// Removes any partial temp file before the error is shown.
				File failed_file = new File(tempPath);
				if (failed_file.exists() && failed_file.isFile()) {
					if (failed_file.delete()) {
						LogUtil.info("test","文件创建成功");
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!EaseImageActivity.this.isFinishing() && !EaseImageActivity.this.isDestroyed()) {
							photoView.setImageResource(defaultImageRes);
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onProgress(final int progress,String status) {
				EMLog.d(TAG, "Progress: " + progress);
				final String progressMessage = "已加载"+progress+"%";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!EaseImageActivity.this.isFinishing() && !EaseImageActivity.this.isDestroyed()) {
							progressDialog.setMessage(progressMessage);
						}
					}
				});
			}
		};

		EMClient.getInstance().chatManager().downloadFile(remoteFilePath, tempPath, headers, callback);
	}



	@Override
	public void onBackPressed() {
	    if(imageLoaded){
	        setResult(RESULT_OK);
	    }
		finish();
	}


	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	@Override
	public boolean onLongClick(View v) {
		if(menuDialog==null){
			menuDialog=new ActionSheetDialog(this);
			menuDialog.addBlueItem("保存到手机");
			menuDialog.setOnItemClickListener(this);
		}
		menuDialog.build().show();
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public void onItemClick(int position, int tag, String text) {
		if(bitmap==null){
			return;
		}
		// Each save gets a new file named by the current time in milliseconds, so earlier saves
		// are not overwritten.
		File file =new File(FileUtils2.getGaokaoDirectory(), System.currentTimeMillis()+".jpg");
		try {
			// JPEG at quality 100. Only FileNotFoundException is caught, which is what the
			// FileOutputStream constructor throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,new FileOutputStream(file));
			FileUtils2.scanMediaFile(file);
			CommonUtils.showSnackbar(EaseImageActivity.this,"下载成功，文件保存在SDcard/gaokao/"+file.getName(), PromptType.SUCCESS);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CommonUtils.showErrorTip(EaseImageActivity.this,"保存失败，SD卡写入失败");
		}
	}
}
