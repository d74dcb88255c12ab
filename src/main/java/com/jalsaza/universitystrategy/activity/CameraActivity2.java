/*
 * Runs a full-screen camera preview that takes one photo, saves it to the path given in the
 * filePath extra, and hands it to CropImageActivity; a picture picked from AlbumActivity can be
 * cropped instead. Once the surface exists and permissions are granted, startPreview opens the
 * camera, configures sizes and focus, and posts message 1 with a 2000 ms delay; onMessage reposts
 * it and starts an autofocus each time. The shutter sets takePicPending so the next successful
 * focus calls takePicture, and pictureCallback re-encodes the JPEG off the main thread before
 * cropping. The camera is released on pause, surface loss, back and after saving, and startPreview
 * reopens it whenever camera is null.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.SelectedItems;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机页面
 */
public class CameraActivity2 extends BaseActivity2 implements
		Callback, OnClickListener, OnTouchListener {
	private SurfaceHolder surfaceHolder;// 画面显示层
	private Camera camera;// 相机对象
	private boolean takePicPending;// 是否有照相计划
	/**
	 * Created by the first successful startPreview; until then it is null and no periodic refocus
	 * is queued.
	 */
	private Activity2Handler handler;
	/**
	 * Destination for the captured photo and the path handed to the cropper; read from the
	 * launching intent.
	 */
	private String filePath;
	/**
	 * Request code for CropImageActivity, used both after capture and after an album pick.
	 */
	private int cropRequestCode = 98;
	/**
	 * Replaced by each showLoading call, so dismissLoading closes the most recent dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature and fullscreen flag are set before setContentView, which is where the
		// window decor is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		this.filePath = getIntent().getStringExtra("filePath");
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera2);

		// 绑定预览层
		SurfaceView surfaceView = (SurfaceView) this
				.findViewById(R.id.cameraSurfaceView);
		// Touching the preview refocuses without taking a picture; see onTouch.
		surfaceView.setOnTouchListener(this);
		// 绑定拍照按钮的动作处理器
		this.findViewById(R.id.takePic).setOnClickListener(this);
		this.findViewById(R.id.iv_camera_cancel).setOnClickListener(this);
		// This view reaches the default branch of onClick, which opens the album.
		this.findViewById(R.id.iv_camera_pics).setOnClickListener(this);
		// 拿到用于显示的SurfaceHolder，同时设置SurfaceView为push类型（该有设置）
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 添加SurfaceView监听机制
		if (PermissionManager.getInstance().requestStorageAndCameraPermissions(
				this, PermissionManager.getInstance().storageRequestCode)) {
			// Callbacks are registered here only when the permission helper returns true;
			// otherwise registration and the first preview happen in onRequestPermissionsResult.
			this.surfaceHolder.addCallback(this);
		}
	}

	/**
	 * Opens the cropper on filePath with output limited to half the screen, e.g. 540 x 960 on a
	 * 1080 x 1920 screen; the result returns in onActivityResult under requestCode, and 0, 0 drops
	 * the switch animation.
	 */
	public void startCropActivity(String filePath, int requestCode) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("filepath", filePath);
		intent.putExtra("MAX_WIDTH", AppUtils.getScreenWidth() / 2);
		intent.putExtra("MAX_HEIGHT", AppUtils.getScreenHeight() / 2);
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(0, 0);
	}

	/**
	 * 显示拍照进度框
	 */
	private void showLoading() {
		progressDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage("读取中...");
		// 显示出进度框
		progressDialog.show();
	}

	/** 获取自动聚焦回调 */
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		// A successful focus while a shot is pending triggers the capture. Any other outcome only
		// pushes a still-queued message 1 back by 2000 ms; after a shutter press or touch that
		// message was already removed, so nothing is requeued here.
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// 如果聚焦成功，而且拍照有计划中的，就拍照。
			if (success && takePicPending) {
				// 立即执行拍照
				CameraActivity2.this.camera.takePicture(null, null,
						pictureCallback);
			} else if (handler != null && handler.hasMessages(1)) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	};

	/**
	 * Clears any queued message 1, queues the next one 2000 ms out, then focuses. When camera is
	 * null nothing is queued, so the refocus chain stops until startPreview or onResume queues it
	 * again.
	 */
	@Override
	protected void onMessage(Message msg) {
		handler.removeMessages(1);
		try {
			if (camera != null) {
				handler.sendEmptyMessageDelayed(1, 2000);
				autoFocus(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * Camera.autoFocus throws a RuntimeException when the camera cannot focus in its current
	 * state; that is logged here, and normal results arrive in autoFocusCallback.
	 */
	private void autoFocus(Camera camera) {
		try {
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------生命周期管理开始---------------------------
	@Override
	protected void onPause() {
		// Releases the device and drops the queued refocus; onResume queues it again, and the
		// camera is reopened by startPreview on surface creation or an activity result.
		super.onPause();
		this.releaseCamera();
		if (handler != null && handler.hasMessages(1)) {
			handler.removeMessages(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 默认无拍照计划
		this.takePicPending = false;
		// handler is still null on the first resume, before any preview; startPreview queues the
		// first message in that case.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	// ---------------------------生命周期管理结束---------------------------

	/**
	 * 关闭拍照进度框
	 */
	private void dismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any other request code, or a denial, shows the error tip and leaves through onBackPressed
	 * with RESULT_CANCELED. A verified grant without camera permission does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermissionManager.getInstance().storageRequestCode
				&& PermissionManager.getInstance().verifyPermissions(grantResults)) {
			if (PermissionManager.getInstance().hasCameraPermission(this)) {
				this.surfaceHolder.addCallback(this);
				// Preview is started directly as well, because the surface may already exist when
				// the callback is added.
				startPreview(surfaceHolder);
			}
		} else {
			CommonUtils.showErrorTip(this, "示例应用无拍照权限，无法启动相机。");
			this.onBackPressed();
		}
	}

	// ------------------拍照命令->拍照->/takePic
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePic:
			// Stops the periodic refocus so it cannot start another focus while the shot is
			// pending.
			if (handler != null && handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			// 有照相计划
			this.takePicPending = true;
			// 立即执行拍照
			if (camera != null) {
				// The picture is taken in autoFocusCallback only if this focus succeeds; a failed
				// focus takes no picture.
				autoFocus(camera);
			}
			break;
		case R.id.iv_camera_cancel:
			this.onBackPressed();
			break;
		default:
			// Reached by iv_camera_pics or any other view using this listener; the album allows
			// one pick without its camera entry, returning under 99.
			this.startActivityForResult(
					new Intent(CameraActivity2.this, AlbumActivity.class).putExtra("maxNums", 1).putExtra("needCamera", false), 99);
			break;
		}
	}

	/**
	 * resultCode != 0 means anything but RESULT_CANCELED. An album pick crops the first selected
	 * path; an empty selection, cancelled album, cancelled crop or any other request restarts the
	 * preview, reopening the camera if it was released.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99 && resultCode != 0) {

			ArrayList<String> selected = SelectedItems.getSelected();
			if (selected.size() == 0) {
				startPreview(surfaceHolder);
			} else {
				startCropActivity(selected.get(0), this.cropRequestCode);
			}

		} else if (requestCode == cropRequestCode) {
			if (resultCode == Activity.RESULT_CANCELED) {
				startPreview(surfaceHolder);
			} else {
				// The crop screen's intent is passed back unchanged to whoever started this
				// activity.
				setResult(Activity.RESULT_OK, data);
				this.finish();
				this.overridePendingTransition(0, 0);
			}
		} else {
			startPreview(surfaceHolder);
		}
	}

	// ---------------------------相机管理开始---------------------------
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The usual first entry into startPreview once callbacks are registered.
		this.startPreview(surfaceHolder);
	}

	/**
	 * Reuses an open camera or opens a new one, binds it to the surface, configures it, starts
	 * preview and queues a refocus. Any exception, such as the camera being in use, is only logged
	 * and leaves the screen without a preview.
	 */
	private void startPreview(SurfaceHolder surfaceHolder) {
		if (null != surfaceHolder) {
			try {
				if (camera == null) {
					// Camera.open() with no argument opens the first back-facing camera.
					camera = Camera.open();
				}
				camera.setPreviewDisplay(surfaceHolder);
				this.configureCamera(camera);
				camera.startPreview();
				if (handler == null) {
					handler = new Activity2Handler(this);
				}
				handler.sendEmptyMessageDelayed(1, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Only reconfigures and restarts an already-open camera; the surface's width and height
		// are not used.
		if (camera != null) {
			try {
				this.configureCamera(camera);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The next surfaceCreated reopens the camera through startPreview.
		this.releaseCamera();
	}

	// ---------------------------相机管理结束---------------------------

	private void configureCamera(Camera camera) {
		// screenRatio is screen width over screen height, e.g. 1080/1920 =
		// 0.5625. Sizes are then matched against the screen width.
		Parameters params = camera.getParameters();
		float screenHeight = AppUtils.getScreenHeight();
		float screenWidth = AppUtils.getScreenWidth();
		float screenRatio = screenWidth / screenHeight;
		List<Size> previewSizeList = params.getSupportedPreviewSizes();
		for (Size size : previewSizeList) {
			LogUtil.debug("previewSizeList", "previewSizeList size.width=" + size.width + "  size.height=" + size.height);
		}
		Size preSize = findBestSize(previewSizeList, screenWidth, screenRatio);
		LogUtil.debug("previewSizeList", "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
		params.setPreviewSize(preSize.width, preSize.height);
		List<Size> pictureSizeList = params.getSupportedPictureSizes();
		for (Size size : pictureSizeList) {
			LogUtil.debug("pictureSizeList", "pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
		}
		// Camera.Size equality compares width and height, so stills use the preview size when the
		// camera supports it, keeping both the same shape.
		if (pictureSizeList.contains(preSize)) {
			params.setPictureSize(preSize.width, preSize.height);
		} else {
			Size picSize = findBestSize(pictureSizeList, screenWidth, screenRatio);
			// findBestSize returns null only when neither pass found a size; the camera's current
			// picture size is kept then.
			if (null == picSize) {
				LogUtil.debug("pictureSizeList", "null == picSize");
				picSize = params.getPictureSize();
			}
			LogUtil.debug("pictureSizeList", "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);
			params.setPictureSize(picSize.width, picSize.height);
		}
		// The camera JPEG is requested at full quality because pictureCallback re-encodes it at
		// 80.
		params.setJpegQuality(100);
		// 设置对焦方式
		List<String> allFocus = params.getSupportedFocusModes();
		for (String string : allFocus) {
			LogUtil.debug("allFocus", string + " ...FOCUS...");
        }
		if (allFocus.contains(Parameters.FOCUS_MODE_AUTO)) {
			// 目前的流程中，只有自动对焦后，才会拍照。因此使用自动聚焦的方式，更加合理。
			params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		} else if (allFocus.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)&&(Build.VERSION.SDK_INT>=14)){
			//然后连续聚焦
			params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		// 0 applies no rotation to the preview.
		camera.setDisplayOrientation(0);
		// None of the settings above take effect until the whole parameter set is applied here.
		camera.setParameters(params);
	}

	/**
	 * 查找最合适的尺寸
	 */
	private Size findBestSize(List<Size> sizes, float w, float screenRatio) {
		// Pass one picks the width closest to w, counting only distances below w, and keeps it if
		// its width/height ratio is within 0.5 of screenRatio. Otherwise pass two picks the
		// nearest ratio with a difference below 1; if none qualifies, the pass-one pick (possibly
		// null) is returned.
		Size fitSize = null;
		Log.i("screenRatio", "screenRatio=" + screenRatio);
		// 首先尽量找接近的宽度
		float wd = w;
		for (Size size : sizes) {
			float d = Math.abs(size.width - w);
			if (d < wd) {
				// 如果宽度在更接近的尺寸中
				wd = d;
				fitSize = size;
			}
		}
		// Example with w 1080, ratio 0.5625 and sizes 1920x1080, 1280x720, 640x480: pass one picks
		// 1280x720 (distance 200) but its ratio 1.78 is 1.22 off, so pass two picks 640x480 (ratio
		// 1.33, 0.77 off).
		if (null != fitSize) {
			float ratio = fitSize.width / (float) fitSize.height;
			if (Math.abs(ratio - screenRatio) < 0.5f) {
				// 如果比例在差0.5以内，就是好图片。
				return fitSize;
			}
		}
		// 如果上面找出来的尺寸有点不靠谱，或者没找到，接着找宽高比更接近的。
		float rd = 1f;
		for (Size size : sizes) {
			float sizeRatio = size.width / (float) size.height;
			float d = Math.abs(sizeRatio - screenRatio);
			if (d < rd) {
				rd = d;
				fitSize = size;
			}
		}
		return fitSize;
	}

	@Override
	public void onBackPressed() {
		// Also used by the cancel button and a permission denial: releases the camera, reports
		// RESULT_CANCELED and closes without animation.
		this.releaseCamera();
		setResult(Activity.RESULT_CANCELED);
		finish();
		this.overridePendingTransition(0, 0);
	}

	// 获取拍照回调（拍照成功后的回调）
	private PictureCallback pictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			// Decoding and writing run on a background thread; onPreExecute and onPostExecute run
			// on the main thread around it.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					BufferedOutputStream bout = null;
					boolean result = true;
					Bitmap bitmap = null;
					try {
						// A JPEG that cannot be decoded gives a null bitmap, and the resulting
						// exception marks the save as failed; otherwise the file at filePath is
						// overwritten.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						File file = new File(filePath);
						bout = new BufferedOutputStream(
								new FileOutputStream(file));
						bitmap.compress(CompressFormat.JPEG, 80, bout);
					} catch (Exception ex) {
						ex.printStackTrace();
						result = false;
					} finally {
						// Runs whether or not saving succeeded; a flush or close error is only
						// logged and does not change result.
						try {
							if (bout != null) {
								bout.flush();
								bout.close();
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return result;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoading();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onSaveResult(result);
				}

				protected void onSaveResult(Boolean result) {
					dismissLoading();
					// On failure only RESULT_CANCELED is set; the screen is not finished here.
					if (result) {
						startCropActivity(filePath, cropRequestCode);
					} else {
						setResult(Activity.RESULT_CANCELED);
					}
					// A cancelled crop then reaches startPreview, which opens a fresh camera
					// because this leaves camera null.
					releaseCamera();
				}
			}.execute();
		}
	};

	/** 释放相机资源 */
	private void releaseCamera() {
		// Nulling the field makes repeated calls do nothing and tells startPreview to open a new
		// camera.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch means focus only. Because message 1 is removed here, autoFocusCallback will not
		// requeue it, so periodic refocus stops until startPreview or onResume queues it;
		// returning false leaves the event unconsumed.
		takePicPending = false;
		if (handler != null && handler.hasMessages(1)) {
			handler.removeMessages(1);
		}
		if (camera != null) {
			autoFocus(camera);
		}
		return false;
	}
}
