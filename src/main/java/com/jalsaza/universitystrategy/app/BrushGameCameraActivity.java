/*
 * Shows a camera preview behind a background image with a round hole cut in it, takes a face photo
 * when the button is held, crops that photo to the hole, uploads it and opens the link the server
 * returns in a browser screen. onCreate picks the front camera (or the back one if there is no
 * front camera), builds the overlay and starts the dial animation. onResume opens the camera and
 * starts the preview, and onPause and surfaceDestroyed release it. A hold of more than three
 * seconds takes a picture: MyPictureCallback rotates, crops, mirrors and saves it, then
 * upLoadGameImg and initNetData carry it through the upload and the game request. circleW and
 * bgEmptyPicHei are set while the overlay is built and are used later to map the hole onto the
 * photo.
 */
package com.jalsaza.universitystrategy.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGameFaceResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.ImageUploadManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.StorageManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BrushGameCameraActivity extends mBaseActivity implements
		SurfaceHolder.Callback, OnClickListener{

	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	Camera camera;
	Button brushface;
	ImageView ivZhuanpan;
	/**
	 * Diameter in pixels of the hole cut into the background. getEmptyCentyBitmap sets it, and
	 * startScanAnim and the photo crop read it.
	 */
	private float circleW;
	ImageView ivZhuanRen;
	RelativeLayout rlRenContent;
	TextView tvNotice;
	private ImageView ivBgCamera;
	private TextView tvBack;
	private RelativeLayout rlZhuanpanLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_game_brush);
		init();
		initLayout();
		initListener();
		initHolder();
		startAnim();
	}

	/**
	 * Runs in onCreate and again on every onResume, because releseCamera drops the holder
	 * reference. The callback lets surfaceCreated and surfaceChanged drive the preview.
	 */
	final void initHolder() {
		holder = surfaceView.getHolder();
		// On older platform versions a camera preview surface needs push buffers; newer versions
		// set this type on their own.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFixedSize(800, 480);
		holder.setKeepScreenOn(true);
		holder.addCallback(this);
	}

	/**
	 * Prefers the front camera and falls back to the back camera. cameraPosition stays -1 only
	 * when neither kind is found.
	 */
	private void init() {
		cameraPosition = FindFrontCamera();
		if (cameraPosition == -1) {
			cameraPosition = FindBackCamera();
		}
	}

	private void initListener() {
		brushface.setOnLongClickListener(new BrushLongClickListener(this));
		brushface.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start time and height of the press are kept so ACTION_UP can measure how
					// long the button was held and how far the finger moved.
					downTime = System.currentTimeMillis();
					downY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					float currentY = event.getRawY();
					long timelong = System.currentTimeMillis() - downTime;
					// A picture is taken only after a hold of more than 3000 ms, and only if the
					// finger did not slide more than 200 px upward. For example, down at y=800 and
					// up at y=550 gives -250, which skips the shot.
					if (timelong > 3000) {
						LogUtil.log("y的偏移量："+(currentY-downY));
						if(!(currentY - downY < -200)){
							if (camera != null) {
								camera.takePicture(null, null, new MyPictureCallback());
							}
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "按下时间长点试试", 1000);
					}

					// Whatever the outcome, the screen goes back to its idle look: dial shown,
					// scan line stopped and hidden, default notice text and normal button
					// background.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isFistBrush) {
								ivZhuanpan.setVisibility(View.VISIBLE);
								ivZhuanRen.setVisibility(View.VISIBLE);
								rlRenContent.setVisibility(View.VISIBLE);
								// The tag records whether the dial animation is running. startAnim
								// sets it to true, so the animation restarts only after something
								// has set the tag to false.
								if (!(Boolean) ivZhuanpan.getTag())
									startAnim();
							}
							vScanLine.clearAnimation();
							vScanLine.setVisibility(View.GONE);
							tvNotice.setText(getResources().getString(
									R.string.game_face_default_text));
							BrushGameCameraActivity.this
									.brushface
									.setBackgroundResource(R.drawable.icon_game_zhuanpan_button);
						}
					});
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own handling,
				// including the long-click listener, still gets the press.
				return false;
			}
		});
		tvBack.setOnClickListener(this);
	}

	/**
	 * The views must be looked up before setEmptyBg and initZhuanpan, which size and fill them.
	 */
	private void initLayout() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvNotice = (TextView) findViewById(R.id.tvNotice);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		ivZhuanpan = (ImageView) findViewById(R.id.ivZhuanpan);
		ivZhuanRen = (ImageView) findViewById(R.id.ivZhuanRen);
		ivBgCamera = (ImageView) findViewById(R.id.ivBgCamera);
		vScanLine = (View) findViewById(R.id.vScanLine);
		rlRenContent = (RelativeLayout) findViewById(R.id.rlRenContent);
		brushface = (Button) findViewById(R.id.brushface);
		rlZhuanpanLayer = (RelativeLayout) findViewById(R.id.rlZhuanpanLayer);
		setEmptyBg();
		initZhuanpan();
	}

	private void initZhuanpan() {
		// The dial is a square as wide as the screen minus 40 dp. With the 20 dp left margin set
		// in setZhuanpanSize, it sits centered horizontally.
		int w = (int) (AppUtils.getScreenWidth(this) - (AppUtils.dip2px(40, this)));
		setZhuanpanSize(w);
	}

	private void setZhuanpanSize(int w) {
		// The cast assumes the dial layer's parent is a FrameLayout; any other parent would throw
		// ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlZhuanpanLayer
				.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = w;
		float margintop=getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value)+(float)AppUtils.dip2px(0f, this);
		layoutParams.setMargins(
		 AppUtils.dip2px(20, this),
		 (int)(margintop),
		 0, 0);
		rlZhuanpanLayer.setLayoutParams(layoutParams);
	}

	/**
	 * The background is first center-cropped to the screen's aspect ratio and then scaled to the
	 * screen width, so it fills the screen without distortion before the hole is cut.
	 */
	private void setEmptyBg() {
		Bitmap bmpBg = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_slidingmunue_test)).getBitmap();
		bmpBg = getScreenPiBitmap(bmpBg);
		bmpBg = scaleBitmep(bmpBg, (float) AppUtils.getScreenWidth(this) / bmpBg.getWidth());
		bmpBg = getEmptyCentyBitmap(bmpBg, 100f);
		ivBgCamera.setImageBitmap(bmpBg);
	}

	// 在背景图上挖出中间的圆形区域，露出相机预览
	public Bitmap getEmptyCentyBitmap(Bitmap bmpSrc, float paddingCenter) {
		// The hole's top edge uses the same margin dimension as the dial layer's top margin, so
		// the hole lines up with the dial.
		float margintop=getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value)+(float)AppUtils.dip2px(0f, this);
		int width = bmpSrc.getWidth(), height = bmpSrc.getHeight();

		float cW = width;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The diameter is the bitmap width minus 60 dp. For example, width 1080 at density 3 gives
		// 1080 - 180 = 900: a circle of radius 450 centered at x=540, with its top at margintop.
		cW = cW - AppUtils.dip2px(60, this);
		canvas.drawCircle((int) (width / 2), (int) (margintop + cW / 2f),
				cW / 2f, paint);

		// SRC_OUT keeps source pixels only where the destination is transparent. The image is
		// therefore drawn everywhere except inside the opaque circle, which leaves a see-through
		// hole over the preview.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(bmpSrc, rect, rect, paint);
		// MyPictureCallback reads both values later to map the hole onto the captured photo.
		circleW = cW;
		bgEmptyPicHei = bmpSrc.getHeight();
		return output;
	}

	/**
	 * Looks up the platform's status bar height dimension by name and returns 0 if that resource
	 * is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Scales both axes by the same factor with filtering; a factor above 1 enlarges the image.
	 */
	private Bitmap scaleBitmep(Bitmap src, float scale) {
		Bitmap deskBmp = null;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		deskBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return deskBmp;
	}

	/**
	 * Center-crops to the screen's height-to-width ratio. For a 1000x2000 image on a 1080x1920
	 * screen, the ratio 2.0 is above 1.78, so the height is cut to 1920*1000/1080 ≈ 1777 and the
	 * crop starts at y=(2000-1777)/2 = 111. Returns null for null input or when allocation runs
	 * out of memory.
	 */
	private Bitmap getScreenPiBitmap(Bitmap src) {
		Bitmap resultBitmap = null;
		if (src != null) {
			float picWidth = src.getWidth();
			float picHeight = src.getHeight();
			float screenWidth = AppUtils.getScreenWidth(this);
			float screenHeight = AppUtils.getScreenHeight(BrushGameCameraActivity.this);
			if ((picHeight / picWidth) > (screenHeight / screenWidth)) {
				float realHeight = screenHeight * picWidth / screenWidth;
				int startY = (int) ((picHeight - realHeight) / 2);
				try {
					resultBitmap = Bitmap.createBitmap(src, 0, startY,
							(int) picWidth, (int) realHeight);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			} else {
				float realWidth = screenWidth * picHeight / screenHeight;
				int startX = (int) ((picWidth - realWidth) / 2);
				try {
					resultBitmap = Bitmap.createBitmap(src, startX, 0,
							(int) realWidth, (int) picHeight);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return resultBitmap;
	}

	/**
	 * Spins the dial at constant speed. The true tag marks the animation as running for the check
	 * in the ACTION_UP handler.
	 */
	final void startAnim() {
		Animation circle_anim = AnimationUtils.loadAnimation(this,
				R.anim.zhuanpanrotation);
		LinearInterpolator interpolator = new LinearInterpolator();
		circle_anim.setInterpolator(interpolator);
		ivZhuanpan.startAnimation(circle_anim);
		ivZhuanpan.setTag(true);
	}

	View vScanLine;

	/**
	 * Moves the scan line downward in an endless loop, 3 s per pass, from just above the hole to
	 * past its bottom. With marginTop 150 and circleW 900 it travels from offset 140 to 1200.
	 */
	final void startScanAnim() {
		float marginTop = getResources().getDimension(
				R.dimen.game_face_zhuanpan_margintop_value);
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0,
				marginTop - 10, marginTop * 2 + circleW);

		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setDuration(3000);
		translateAnim.setRepeatCount(Animation.INFINITE);
		vScanLine.startAnimation(translateAnim);
	}

	/**
	 * Mirrors the bitmap left to right by scaling x by -1.
	 */
	public Bitmap convertBmp(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		Bitmap convertBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				true);
		return convertBmp;

	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees. A missing tag, any other value or a
	 * read error gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Uploads the saved photo. On success, the string returned by the upload callback goes to
	 * initNetData; on failure only the progress indicator is hidden. An empty path does nothing.
	 */
	public void upLoadGameImg(String path) {

		if (!AppUtils.hasSdCard()) {
			ToastUtil.showToast(getApplicationContext(), "请检查sd卡！", 100);
		} else {
			if (!TextUtils.isEmpty(path)) {
				// Java string concatenation writes a null directory as "null", so a path with this
				// prefix means no image directory was available.
				if(path.startsWith("null")){
					ToastUtil.showToast(getApplicationContext(), "请检查sd卡！", 100);
					return;
				}

				showLoadingProgress();
				ImageUploadManager.getInstance().init(this);
				ImageUploadManager.getInstance().upload(this, path, 0,
						new StringIntResulCallback() {

							@Override
							public void onStringResul(String str, int type,
									boolean isSuccess) {
								if (isSuccess) {
									LogUtil.log(str);
									initNetData(true, str);
								} else {
									LogUtil.log(str);
									hideLoadingProgress();
								}
							}
						});
			}
		}
	}

	/**
	 * Sends the game request for an uploaded image and opens the link it returns. isLoading
	 * becomes true only once the request reports onStart and is cleared on finish or error, so
	 * calls made while a request runs are ignored. Without a network, the progress indicator is
	 * hidden and nothing is sent.
	 */
	final void initNetData(boolean isRefresh, String url_name) {
		if (isLoading) {
			return;
		}
		// The upload result is placed into the URL template with String.format, so the template
		// needs a placeholder for it.
		final String jsonStr = String.format(AppConstants.BRUSH_GAME_FACE_URL, url_name);
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			hideLoadingProgress();
			return;
		}
		RequestManager.request(jsonStr, new RequestCallback() {

			@Override
			public void onStart() {
				isLoading = true;
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
				isLoading = false;
				hideLoadingProgress();
				ToastUtil.showToastRes(getApplicationContext(),
						R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
				getStatusTip().dismiss();
				hideLoadingProgress();
				isLoading = false;

			}

			@Override
			public void onResponse(String arg0) {
				UserGameFaceResponseModel model = null;
				// If the body does not parse as the game model, it is parsed again as a plain
				// string response. Its res text, if present, is shown as the message.
				try {
					model = gson.fromJson(arg0,
							UserGameFaceResponseModel.class);
					if (model == null) {
						return;
					}
				} catch (Exception e) {
					try {
						StringResponseModel resmodel = gson.fromJson(arg0,
								StringResponseModel.class);
						if (resmodel != null) {
							if (!TextUtils.isEmpty(resmodel.res)) {
								ToastUtil.showToast(getApplicationContext(),
										resmodel.res, 1000);
							} else {
								ToastUtil.showToastRes(getApplicationContext(),
										R.string.info_json_error, 1000);
							}
						}
						return;
					} catch (Exception e2) {
						ToastUtil
								.showToastRes(getApplicationContext(),
										R.string.info_json_error,
										1000);
						return;
					}

				}
				// The result counts only when errcode is "0" and state is not "0"; otherwise the
				// server's errmsg is shown.
				if (!"0".equals(model.errcode)) { // 服务器返回结果不是正常的
					ToastUtil.showToast(getApplicationContext(),model.errmsg, 1000);
					return;
				}
				if ("0".equals(model.state)) {
					ToastUtil.showToast(getApplicationContext(),model.errmsg, 1000);
					return;
				}
				try {
					// If res is null this line throws, and the catch turns that into the
					// load-error toast.
					String url = model.res.url;
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(BrushGameCameraActivity.this, BrowserActivity.class);
						intent.putExtra("BROWSER_URL_INFO", url);
						// The local path of the cropped photo is passed along with the link.
						intent.putExtra("SHAREIMAGPATH", ImaggPath);
						intent.putExtra("SHARE_OPT_TYPE", 0);
						startActivity(intent);
					} else {
						ToastUtil.showToastRes(getApplicationContext(),R.string.info_loaddata_error, 1000);
					}
				} catch (Exception e) {
					ToastUtil.showToastRes(getApplicationContext(),R.string.info_loaddata_error, 1000);
				}

				try {
					// The raw response is cached under the request URL; cache failures are
					// ignored.
					CacheManager.getInstance(getApplicationContext())
							.put(jsonStr, arg0);
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Rotates by angle degrees. Returns null for null input, or when creation fails with an
	 * exception or an error. onPictureTaken then restarts the preview and stops.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

		Bitmap resizedBitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);

		if (bitmap != null) {
			try {
				resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}catch(Error e){
				e.printStackTrace();
			}
		}
		return resizedBitmap;

	}

	// 保存头像图片
	public void saveIconBitmap(Bitmap bmp, String picPath) {
		FileOutputStream outs = null;
		// Writes only when external storage is mounted, and does nothing otherwise. The bitmap is
		// encoded as PNG at full quality, whatever the file's extension.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = new File(picPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file.exists()) {
				try {
					outs = new FileOutputStream(file);
					if (bmp.compress(Bitmap.CompressFormat.PNG, 100, outs)) {
						outs.flush();
						outs.close();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the raw bytes to a file named from the current time (yyyyMMddHHmmss plus "a.jpg") in
	 * a "finger" folder on external storage and returns its absolute path. mkdir creates only that
	 * last folder.
	 */
	public static String saveToSDCard1(byte[] data) throws IOException {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = dateFormat.format(date) + "a.jpg";
		String sdCardRoot = Environment.getExternalStorageDirectory() + "/"
				+ "finger" + "/";

		// 目录不存在时创建
		File dir = new File(sdCardRoot);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File file = new File(dir, filename);
		String fileName = file.getAbsolutePath();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		fileOutputStream.write(data);
		fileOutputStream.close();
		return fileName;
	}

	/**
	 * Index of the camera in use, chosen in init; -1 when no camera was found.
	 */
	private int cameraPosition = 0;
	float downY = 0;
	long downTime = 0;
	boolean isLoading=false;
	boolean isFistBrush = true;
	/**
	 * Path of the last saved crop, passed to BrowserActivity after a successful request.
	 */
	String ImaggPath="";
	 Bundle bundle = null;
	 private float bgEmptyPicHei;

	/**
	 * Turns the JPEG bytes into the cropped, mirrored face image, saves it, restarts the preview
	 * (takePicture stops it) and starts the upload.
	 */
	final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			try {
				// Without an SD card the screen shows a toast and closes instead of processing the
				// photo.
				if (!AppUtils.hasSdCard()) {
					ToastUtil.showToast(getApplicationContext(),
							"请检查sd卡！", 1000);
					BrushGameCameraActivity.this.finish();
				} else {
					bundle = new Bundle();
				    bundle.putByteArray("bytes", data); //将图片字节数据保存在bundle当中
					Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
					Bitmap rotaingImageView = null;
					// The camera index decides the rotation source. With no front camera,
					// FindFrontCamera returns -1, so the back-camera branch runs. The front-camera
					// photo is rotated by the negated angle, the back-camera photo by the preview
					// angle.
					if(cameraPosition == FindFrontCamera()){
						// A front-camera photo is rotated by the negative of the angle used for
						// its preview orientation.
						int degree=getFrontDegree();
						rotaingImageView = rotaingImageView(-degree, bitmap);
					}else{
						int degree = getPreviewDegree(BrushGameCameraActivity.this);
						rotaingImageView = rotaingImageView(degree, bitmap);
					}
					if (rotaingImageView == null) {
						camera.startPreview();
						return;
					}
					// The crop's top is the dial margin plus 30 dp, converted from screen pixels
					// to photo pixels by the ratio of photo height to screen height.
					float marginTop = getResources().getDimension(
							R.dimen.game_face_zhuanpan_margintop_value);
					marginTop =marginTop+(float)AppUtils.dip2px(30f, BrushGameCameraActivity.this);
					// The hole diameter is converted to photo pixels in the same way. For example,
					// circleW 900, photo height 1280 and background height 1920 give a 600 px
					// square, taken horizontally centered.
					float pircleW = circleW
							*rotaingImageView.getHeight() / bgEmptyPicHei;
					Bitmap pResizedBitmap = null;
					try{
						pResizedBitmap = Bitmap.createBitmap(rotaingImageView, (int) ((rotaingImageView
								.getWidth() - pircleW) / 2), (int)(marginTop*rotaingImageView.getHeight()/AppUtils.getScreenHeight((Activity)BrushGameCameraActivity.this)), (int) pircleW,
								(int) pircleW);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
					
					pResizedBitmap = convertBmp(pResizedBitmap);
					String dir=StorageManager.getInstance().getImageDir(BrushGameCameraActivity.this);
					String picPath =dir+"/brushHeader.jpg";
					saveIconBitmap(pResizedBitmap, picPath);
					// The preview is restarted because taking a picture stops it.
					camera.startPreview();
					
					// The path is stored before the upload so initNetData can pass it to the
					// browser screen.
					ImaggPath = picPath;
					upLoadGameImg(picPath);
				}
			} catch (Exception e) {
				// Any failure restarts the preview so the camera stays usable, then shows the
				// load-error toast.
				e.printStackTrace();
				try {
					camera.startPreview();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				ToastUtil.showToastRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
			}
		}
	}
	
	/**
	 * Reads the selected camera's sensor orientation and maps 270 to 90, 90 to 270 and 180 to 180;
	 * any other value gives 0.
	 */
	private int getFrontDegree(){
		int degree = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraPosition, info);
		switch (info.orientation) {
		
		case 270:
			degree=90;
			break;
		case 90:
			degree=270;
			break;
		case 180:
			degree=180;
			break;
		}

		return degree;
	}
	
	/**
	 * Returns the index of the first front-facing camera, or -1 if there is none.
	 */
	private int FindFrontCamera(){
		    int cameraPosition=-1;
		    int cameraCount = 0;
	        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	        cameraCount = Camera.getNumberOfCameras(); // 获得相机个数
	        for(int i = 0; i < cameraCount; i++ ){
	            Camera.getCameraInfo( i, cameraInfo ); // 获得每个相机的信息
	            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ){ 
	            	cameraPosition=i;
	                break;
	            }
	        }
	      return cameraPosition;
	}
	/**
	 * Returns the index of the first back-facing camera, or -1 if there is none.
	 */
	private int FindBackCamera(){
		int cameraPosition=-1;
	    int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras(); // 获得相机个数
         for(int i = 0; i < cameraCount; i++ ){
            Camera.getCameraInfo( i, cameraInfo ); // 获得每个相机的信息
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ){ 
            	cameraPosition=i;
                break;
            }
        }
     return cameraPosition;

	}
	
	/**
	 * Maps the display rotation to a back-camera angle: ROTATION_0 gives 90, ROTATION_90 gives 0,
	 * ROTATION_180 gives 270 and ROTATION_270 gives 180.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}

		return degree;
	}

	/**
	 * A second call does nothing to the camera because the field is set to null after release. The
	 * holder is also dropped, so onResume fetches it again.
	 */
	private void releseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (holder != null) {
			holder = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}

	private void setCameraDegree() {
		int degree = getPreviewDegree(BrushGameCameraActivity.this);
		// The front camera is recognised by comparing the chosen index with the current
		// front-camera lookup.
		if(cameraPosition == FindFrontCamera()){
			int frontDegree=getFrontDegree();
			camera.setDisplayOrientation(frontDegree);
		}else{
			camera.setDisplayOrientation(degree);
		}
	}

	private void initCamera() {
		try {
			// If opening fails, camera stays null, and onResume then shows the permission toast.
			camera = Camera.open(cameraPosition);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The preview must be stopped before its parameters change. Preview and picture size are
		// then set to the surface size, the orientation is applied again and the preview is
		// restarted. A setParameters error is printed and the remaining steps still run.
		if (holder.getSurface() == null)
			return;

		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (Exception e) {
		}
		if (camera != null) {
			Camera.Parameters pro = camera.getParameters();
			 pro.setPreviewSize(width, height);
			 pro.setPictureSize(width, height);
			 System.out.println("预览的宽高："+width+"   "+height);

			try {
				camera.setParameters(pro);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setCameraDegree();

		}
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (camera != null) {
				camera.startPreview();
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releseCamera();
	}

	@Override
	public void onResume() {
		try {
			initHolder();
			initCamera();
			if (camera == null || holder == null) {
				ToastUtil.showToast(getApplicationContext(),
						"请检查相机权限！", 1000);
			} else {
				camera.setPreviewDisplay(holder);
				setCameraDegree();
				camera.startPreview();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Releases the camera while the screen is hidden, so other apps can open it.
		releseCamera();
		super.onPause();
	}

	private void unRegisterListener() {
		if (brushface != null) {
			brushface.setOnClickListener(null);
		}
		if (brushface != null) {
			brushface.setOnClickListener(null);
		}
		if (tvBack != null) {
			tvBack.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup exceptions are swallowed so that super.onDestroy still runs.
		try{
			unRegisterListener();
			releseCamera();
		}catch(Exception e){}
		System.gc();
		super.onDestroy();
	}

}
