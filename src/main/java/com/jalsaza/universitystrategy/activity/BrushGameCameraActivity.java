/*
 * Runs a face-scan game screen. It opens the front camera, or the back camera if there is no front
 * one, behind a background image with a transparent circle punched out, so the live preview shows
 * only through that circle while a wheel image spins on top. A long press stops the wheel and
 * starts a sweeping scan line. Releasing after more than three seconds takes a picture, and its
 * callback rotates the photo, crops the square under the circle, mirrors it, saves it and uploads
 * it. The upload callback hands the returned URL to brushFace, whose HTTP response opens a result
 * page. The camera is opened in onResume and released in onPause, surfaceDestroyed and onDestroy,
 * so camera calls check it for null.
 */
package com.jalsaza.universitystrategy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.GameFaceResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(9)
public class BrushGameCameraActivity extends BaseLoadActivity implements SurfaceHolder.Callback,OnClickListener{

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	public View scanLine;
	private TextView backView;
	public Button brushButton;
	public TextView noticeView;//提示信息
	public ImageView panImage;//转盘
	public ImageView faceImage;//转盘上的人脸
	private ImageView bgImage;
	private RelativeLayout panLayer;
	
	/**
	 * Null until onResume opens it and again after releaseCamera; public so the static nested
	 * listeners can reach it through their activity reference.
	 */
	public Camera camera;
	@Override
	protected void initData() {
		setActionBarEnabled(false);
		setLoading(false);
	}
	@Override
	public void initView(Bundle savedInstanceState) {
		selectCamera();
		findViews();
		setListeners();
		initSurface();
		startPanAnimation();
	}
	@Override
	public int setContentView() {
		return R.layout.activity_camera_game_brush;
	}
	/**
	 * Called again from onResume, which needs a fresh holder because releaseCamera clears
	 * surfaceHolder, and from each long press.
	 */
	public final void initSurface(){
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//Deprecated
		//fix it to 800x480
		surfaceHolder.setFixedSize(800, 480);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(this);
	}
	/*
	 * 若有前置摄像头则使用前置
	 * 否则使用后置
	 * **/
	private void selectCamera(){
		// If there is neither a front nor a back camera, cameraId stays -1 and opening the camera
		// later fails.
		cameraId = findFrontCameraId();
		if(cameraId == -1)
			cameraId = findBackCameraId();
	}
	/**
	 * view的监听器
	 * */
	private void setListeners() {
		// The touch listener returns false, so the same gesture also reaches the long-click
		// detection that starts the scan.
		brushButton.setOnLongClickListener(new BrushFaceLongClickListener(this));
		brushButton.setOnTouchListener(new BrushFaceTouchListener(this));
		backView.setOnClickListener(this);
	}
	private void findViews() {
		backView = (TextView) findViewById(R.id.tvBack);
		noticeView = (TextView) findViewById(R.id.tvNotice);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		panImage = (ImageView) findViewById(R.id.ivZhuanpan);
		faceImage = (ImageView) findViewById(R.id.ivZhuanRen);
		bgImage  = (ImageView) findViewById(R.id.ivBgCamera);
		scanLine = findViewById(R.id.vScanLine);
		brushButton = (Button) findViewById(R.id.brushface);
		panLayer = (RelativeLayout) findViewById(R.id.rlZhuanpanLayer);
		// Runs here because it needs bgImage, and it sets circleSize and pictureHeight, which the
		// scan animation and the photo crop read later.
		initBackground();
	}
	/**
	 * 裁剪背景图并在其上挖出圆形透明区域
	 * */
	private void initBackground() {
		Bitmap orign =BitmapFactory.decodeResource(CommonUtils.getAppResources(), R.drawable.bg_slidingmunue);
		Bitmap newImg = cropBitmap(orign);
		// The cropped image replaces the decoded one only when it exists and has a non-zero size;
		// otherwise the whole decoded image is masked.
		if(newImg!=null && newImg.getWidth()!=0 && newImg.getHeight()!=0){
			orign = newImg;
		}
		bgImage.setImageBitmap(makeCircleMask(orign, 100.f));
	}
	// This screen does not hide the navigation bar, so cropBitmap leaves room for it.
	private boolean navigationBarHidden = false;
	//得到圆形图
	private float circleSize ;
	private float pictureHeight;
	/**
	 * Returns a copy of orign with a transparent circle in it. The circle is centred at half the
	 * screen width, its top is at circleTop and its diameter is circleSize. pictureHeight
	 * records the background height so the capture crop can scale circleSize to the photo.
	 */
	public Bitmap makeCircleMask(Bitmap orign, float r){
		float circleTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
		circleSize = getResources().getDimension(R.dimen.img_center_height)-5;
		// A new bitmap starts fully transparent, so only the circle drawn next becomes opaque.
		Bitmap mask = Bitmap.createBitmap(orign.getWidth(), orign.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(mask);
		Rect rect = new Rect(0, 0, orign.getWidth(), orign.getHeight());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The centre x is half the screen width, not half the bitmap width; the two match only
		// when the background is at least as wide as the screen, which cropBitmap then cuts to
		// screen width.
		canvas.drawCircle(AppUtils.getScreenWidth()/2, (int)(circleTop+circleSize/2), circleSize/2, paint);
		// SRC_OUT keeps source pixels only where the destination is transparent, so the background
		// is drawn everywhere except inside the circle, leaving a hole through which the
		// SurfaceView preview shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(orign, rect, rect, paint);//通过这句可以把图片裁剪掉一部分
		pictureHeight = orign.getHeight();
		return mask;
	}
	/**
	 * 裁减背景图以适应屏幕
	 * 有的手机底部带虚拟按钮，要将其去掉
	 * */
	private Bitmap cropBitmap( Bitmap orign){
		if(orign==null)
			return null;
		int screenHeight = AppUtils.getScreenHeight();
		if(!navigationBarHidden){
			screenHeight -= AppUtils.getNavigationBarHeight(); 
		}
		return Bitmap.createBitmap(orign,0,0,Math.min(orign.getWidth(),AppUtils.getScreenWidth()) ,Math.min(orign.getHeight(), screenHeight));
	}
	/**
	 * 转盘需要持续地旋转
	 * */
	final void startPanAnimation(){
		Animation anim = AnimationUtils.loadAnimation(BrushGameCameraActivity.this, R.anim.zhuanpanrotation);
		anim.setInterpolator(new LinearInterpolator());
		panImage.startAnimation(anim);
		panImage.setTag(true);//启动旋转
	}
	/**
	 * 扫描线
	 * */
	public final void startScanAnimation(){
		float circleTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
		// The line sweeps from 10 px above the circle's top to circleTop*2+circleSize.
		// circleSize is only set after makeCircleMask has run. A repeat count of -1 makes it loop
		// forever.
		TranslateAnimation anim = new TranslateAnimation(0,0,circleTop-10, circleTop*2+circleSize);
		anim.setInterpolator(new LinearInterpolator());
		// For example, with circleTop 300 and circleSize 400, the line moves from 290 to 1000 px
		// on each 3-second pass.
		anim.setDuration(3000);
		anim.setRepeatCount(-1);
		scanLine.startAnimation(anim);
	}
	public Bitmap flipHorizontal(Bitmap bitmap){//水平翻转
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
	    Matrix m = new Matrix();
	    m.postScale(-1, 1);   //镜像水平翻转
	    // createBitmap shifts the mirrored result back into positive coordinates, so the output
	    // keeps the w by h size, and filtering is on.
	    return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
	}
	/**
	 * 上传拍摄的头像
	 * */
	public void uploadFace(String path){
		// The resulting URL arrives in FaceUploadListener.onUploaded, which passes it to
		// brushFace.
		OssManager.getInstance().uploadImageWithType(path,0,new FaceUploadListener(this));
	}
	boolean fullScreen = true;
	Bundle pictureBundle = null;
	float touchDownY = 0;
	long startTime = 0;
	private int cameraId = CameraInfo.CAMERA_FACING_BACK;//默认使用后置摄像头
	/**
	 * 刷脸
	 * */
	private boolean busy = false;
	/**
	 * busy is set in the BrushFaceResponseHandler constructor and cleared in both of its response
	 * methods, so a call made while a request is outstanding returns without sending. With no
	 * network it also returns without any message.
	 */
	private void brushFace(boolean show, String url){
		if(busy)
			return;
		String requestUrl = String.format(AppConstants.BRUSH_FACE_URL, url);
		if(!AppUtils.isNetworkConnected())
			return;
		// Building the handler sets busy before the request goes out.
		HttpUtils.getInstance().get(requestUrl, new BrushFaceResponseHandler(this, requestUrl));
	}
	/**
	 * For a multiple of 90 degrees the width and height swap, so a 480x800 bitmap rotated by -90
	 * becomes 800x480; negative angles turn counterclockwise.
	 */
	public static Bitmap rotateBitmap(int angle,Bitmap bitmap){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(holder.getSurface() == null)
		  return;
		try{
			if(camera!=null)
		       camera.stopPreview();
		}catch(Exception e){ 
		}
		if(camera!=null){
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPictureSize(width, height); 
			System.out.println("预览的宽高："+width + "   "+height);
			try{
				camera.setParameters(parameters);
			}catch(Exception e){
				e.printStackTrace();
			}
			setCameraDisplayOrientation();
		}
		try{
			if(camera!=null){
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		}catch(Exception ex){
			
		}
	}
	/**
	 * An inner class rather than a static one, because it reads cameraId, circleSize and
	 * pictureHeight and calls the activity's helpers.
	 */
	final class PictureTakenCallback implements PictureCallback{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try{
				if(!FileUtils2.isExternalStorageMounted()){
					CommonUtils.showErrorTip(BrushGameCameraActivity.this, "请检查sd卡！");
					finish();
					return;
				}
				pictureBundle = new Bundle();
				pictureBundle.putByteArray("bytes", data);
				Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);//转bitmap
				Bitmap bitmap = null;
				// Front camera: rotate by minus the mapped sensor orientation (sensor 270 gives
				// 90, so -90). Back camera: rotate by minus the display mapping (portrait gives
				// -90).
				if(cameraId == findFrontCameraId()){
					bitmap = rotateBitmap(-getCameraOrientation(),photo);
				}else
					bitmap =rotateBitmap(-getDisplayRotation( BrushGameCameraActivity.this), photo);
				//此时拍摄到的图不可预览，因为预览的是场景图，它并不是由相机生成的图，故实际大小可能与其不一致
				float cropTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
				cropTop+= AppUtils.dpToPx(30.0f);
				// Scales the circle diameter from background-height units to photo pixels. For
				// example, circleSize 400, pictureHeight 2214 and a 1280 px high photo give length
				// ≈ 231.
				float length = circleSize*bitmap.getHeight()/pictureHeight;//将按比例将预览的正方形裁剪框运用到图片上
				Bitmap croppedFace = null;
				try{
					// Centred horizontally; the top is cropTop scaled the same way. For example, a
					// 720 px wide photo gives x = (720-231)/2 ≈ 244, and cropTop 390 gives y ≈
					// 390*1280/2214 ≈ 225.
					croppedFace = Bitmap.createBitmap(bitmap, (int)((bitmap.getWidth()-length)/2), (int)(cropTop*bitmap.getHeight()/pictureHeight),(int)length , (int)length);
				}catch(OutOfMemoryError om){
					om.printStackTrace();
				}
				final Bitmap  mirroredFace = flipHorizontal(croppedFace);//水平镜像旋转
				String path = FileUtils2.getGaokaoDirectory()+"/brushHeader.jpg";//刷脸头像的保存路径
				if(mirroredFace!=null)
					saveBitmap(mirroredFace,path);//保存到sd卡，以待上传至服务器
				// The Camera preview stops after takePicture, so it is restarted to show the live
				// view again.
				camera.startPreview();
				// facePath is later passed by BrushFaceResponseHandler as the share image.
				facePath=path;
				uploadFace(path);
			}catch(Exception e){
				e.printStackTrace();
				try{
					camera.startPreview();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				CommonUtils.showErrorTip(BrushGameCameraActivity.this, R.string.info_loaddata_error);
			}
		}
	};
	String facePath = "";
	/**
	 * Writes only when external storage is mounted, creating the file if needed and otherwise
	 * overwriting it; PNG is lossless, so the quality 100 is ignored.
	 */
	public void saveBitmap(Bitmap bit,String path) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ 
			File file = new File(path);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file.exists()) { 
				try {
					FileOutputStream fOut = new FileOutputStream(file);
					if (bit.compress(Bitmap.CompressFormat.PNG, 100, fOut)){
					    fOut.flush(); 
						fOut.close();
					}  
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
	} 
	/** 获取相机的屏幕旋转角度（相对于相机的自然角度）*/
	private int getCameraOrientation(){
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = info.orientation;
		switch(degrees){
			case 90:
				return 270;
			case 180:
				return 180;
			case 270:
				return 90;
		}
		return 0;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			if(camera!=null)
			     camera.setPreviewDisplay(holder);
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			if(camera!=null)
		        camera.startPreview();
		}catch(Exception ex){
			
		}
	}
	/** 获取相机的前置摄像头Id，没有则返回-1 */
	private int findFrontCameraId(){
		CameraInfo info = new CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		for(int i=0;i<numCameras;i++){
			Camera.getCameraInfo(i, info);
			if(info.facing==CameraInfo.CAMERA_FACING_FRONT)
				return i;                     
		}
		return -1;
	}
	private int findBackCameraId(){
		CameraInfo info = new CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		for(int i=0;i<numCameras;i++){
			Camera.getCameraInfo(i, info);
			if(info.facing==CameraInfo.CAMERA_FACING_BACK)
				return i;
		}
		return -1;
	}
	
	/**
	 * Equals (90 minus the display rotation in degrees) mod 360: 0→90, 90→0, 180→270, 270→180.
	 */
	public static int getDisplayRotation(Activity activity) {
	    @SuppressWarnings("deprecation")
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0: return 90;
	        case Surface.ROTATION_90: return 0;
	        case Surface.ROTATION_180: return 270;
	        case Surface.ROTATION_270: return 180;
	    }
	    return 0;
	}
	/** 释放相机 */
	private void releaseCamera(){
		if(camera!=null){
	        camera.release();
	        camera=null;
		}
		if(surfaceHolder!=null){
			surfaceHolder = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvBack:
			finish();
			break;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
	/**
	 * The front camera uses the mapped sensor orientation; any other camera uses the display
	 * mapping, for example 90 in portrait.
	 */
	private void setCameraDisplayOrientation() {  
		int degrees = getDisplayRotation(BrushGameCameraActivity.this);
		if(cameraId==findFrontCameraId())
				camera.setDisplayOrientation(getCameraOrientation());
		else
			camera.setDisplayOrientation(degrees);  
	}
	/**
	 * If opening fails, the exception is logged and camera stays null, which onResume reports as a
	 * permission tip.
	 */
	private void openCamera(){
		try{
			camera = Camera.open(cameraId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		try{	
			initSurface();
			openCamera();
			if(camera!=null&&surfaceHolder!=null){
				 camera.setPreviewDisplay(surfaceHolder);
				 setCameraDisplayOrientation();
				 camera.startPreview();
			}else{
				CommonUtils.showErrorTip(BrushGameCameraActivity.this, "请检查相机权限！");
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		// Releasing here frees the camera while the screen is paused; onResume opens it again.
		releaseCamera();
		super.onPause();
	}
	private void removeListeners(){
		if(brushButton!=null)
			brushButton.setOnClickListener(null);
		if(brushButton!=null)
			brushButton.setOnClickListener(null);
		if(backView!=null){
			backView.setOnClickListener(null);
		}
	}
	@Override
	protected void onDestroy() {
		try{
			removeListeners();
			releaseCamera();
		}catch(Exception e){
			
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 长按开始刷脸：停下转盘、显示扫描线
	 */
	private static class BrushFaceLongClickListener implements View.OnLongClickListener {
		private final BrushGameCameraActivity activity;

		BrushFaceLongClickListener(BrushGameCameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onLongClick(View v) {
			// reconnect re-acquires the camera lock for this process; an IOException is only
			// logged.
			activity.initSurface();
			if (activity.camera != null) {
				try {
					activity.camera.reconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			activity.faceImage.setVisibility(View.GONE);
			// The animation is cleared and the tag set to false so that the touch release knows to
			// restart the wheel.
			activity.panImage.clearAnimation();
			activity.panImage.setTag(false);
			activity.panImage.setVisibility(View.GONE);
			activity.startScanAnimation();
			activity.scanLine.setVisibility(View.VISIBLE);
			activity.noticeView.setText(R.string.game_face_press_text);
			activity.brushButton.setBackgroundResource(R.drawable.icon_game_zhuanpan_button_pressed);
			// Returning true consumes the long click.
			return true;
		}
	}

	/**
	 * 按住超过3秒后松开拍照（松开前上滑超过200像素则取消），随后恢复转盘
	 */
	private static class BrushFaceTouchListener implements View.OnTouchListener {
		private final BrushGameCameraActivity activity;

		BrushFaceTouchListener(BrushGameCameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					activity.startTime = System.currentTimeMillis();
					activity.touchDownY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// The press must last over 3000 ms from ACTION_DOWN. Shorter presses only show
					// a toast, but the UI is still reset below.
					if (System.currentTimeMillis() - activity.startTime > 3000) {
						// A raw Y drop of more than 200 px cancels the shot. For example, down at
						// 1500 and up at 1250 gives -250, so no picture is taken.
						if (!(event.getRawY() - activity.touchDownY < -200) && activity.camera != null) {
							activity.camera.takePicture(null, null, activity.new PictureTakenCallback());
						}
					} else {
						CommonUtils.showToast("按下时间长点试试");
					}
					if (activity.fullScreen) {
						activity.panImage.setVisibility(View.VISIBLE);
						activity.faceImage.setVisibility(View.VISIBLE);
						if (!(Boolean) activity.panImage.getTag()) {
							activity.startPanAnimation();
						}
					}
					activity.scanLine.clearAnimation();
					activity.scanLine.setVisibility(View.GONE);
					activity.noticeView.setText(R.string.game_face_default_text);
					activity.brushButton.setBackgroundResource(R.drawable.icon_game_zhuanpan_button);
					break;
			}
			// Returning false leaves the event to the button, so long-click detection keeps
			// working.
			return false;
		}
	}

	/**
	 * 头像上传完成后用图片地址刷脸
	 */
	private static class FaceUploadListener implements OssManager.UploadCallback {
		private final BrushGameCameraActivity activity;

		FaceUploadListener(BrushGameCameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUploaded(String url) {
			// An empty URL means the upload gave no address, so a server error tip is shown and no
			// request is made.
			if (TextUtils.isEmpty(url)) {
				CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
			} else {
				activity.brushFace(true, url);
			}
		}
	}

	/**
	 * 刷脸结果：打开返回的结果页（带上拍摄的头像用于分享）
	 */
	private static class BrushFaceResponseHandler extends ResponseListener {
		private final BrushGameCameraActivity activity;
		private final String url;

		BrushFaceResponseHandler(BrushGameCameraActivity activity, String url) {
			this.activity = activity;
			this.url = url;
			activity.busy = true;
		}

		@Override
		public void onResponse(String response) {
			activity.busy = false;
			GameFaceResModel model = HttpUtils.parseJson(response, GameFaceResModel.class);
			if (model == null) {
				CommonUtils.showErrorTip(activity, R.string.info_json_error);
			} else if (!"0".equals(model.errcode) || "0".equals(model.state)) {
				CommonUtils.showErrorTip(activity, model.errmsg);
			} else if (model.res == null || TextUtils.isEmpty(model.res.url)) {
				CommonUtils.showErrorTip(activity, R.string.info_loaddata_error);
			} else {
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra(BrowserActivity.BROWSER_URL_INFO, model.res.url);
				intent.putExtra(BrowserActivity.BROWSER_SHAREIMAGPATH, activity.facePath);
				intent.putExtra(BrowserActivity.BROWSER_SHARE_OPT_TYPE, 0);
				activity.startActivity(intent);
				// The response JSON is cached under the request URL only after a successful
				// result.
				InterfaceCacheDao.getInstance().saveJson(url, response);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// busy is cleared so that a later upload can trigger a new request.
			activity.busy = false;
			CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
		}
	}
}
