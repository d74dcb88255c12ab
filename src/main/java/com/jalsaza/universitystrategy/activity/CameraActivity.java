/*
 * Lets the user take a photo and returns it to the calling screen. It opens the front camera, or
 * the back one if there is none, previews it in the SurfaceView and can switch between front and
 * back. A tap takes a JPEG that is written under a timestamped name, then rotated (and mirrored
 * for the front camera) and written again to the same path. The path is returned with setResult
 * code 140 as the "imgPath" extra. onResume opens the camera and rebuilds the holder, and
 * surfaceDestroyed releases both.
 */
package com.jalsaza.universitystrategy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends BaseLoadActivity implements SurfaceHolder.Callback,OnClickListener{

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView takePicView;
	private ImageView changeView;
	private TextView cancelView;
	
	private Camera camera;
	@Override
	protected void initData() {
		setLoading(false);
	}
	@Override
	public void initView(Bundle savedInstanceState) {
		// cameraId stays -1 when the device reports no camera facing either way.
		cameraId = findFrontCameraId();
		if(cameraId == -1)
			cameraId = findBackCameraId();
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		takePicView = (ImageView) findViewById(R.id.ivTakePic);
		takePicView.setOnClickListener(this);
		changeView = (ImageView) findViewById(R.id.ivChange);
		changeView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.ivCancel);
		cancelView.setOnClickListener(this);
	}
	@Override
	public int setContentView() {
		return R.layout.activity_camera;
	}
	@SuppressLint("NewApi")
	private void openCamera(){
		try{
			if(Build.VERSION.SDK_INT>8)
				camera = Camera.open(cameraId);
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error er){
			er.printStackTrace();
		}
	}
	private void initSurface(){
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//Deprecated
		//fix it to 800x480
		surfaceHolder.setFixedSize(800, 480);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(this);
	}
	/**
	 * Writes PNG bytes over the file when storage is mounted, creating it first if missing.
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
	@SuppressLint("SimpleDateFormat")
	public String savePicture(byte[] data)throws IOException {
		 Date now = new Date();  
		 String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(now)+".jpg";
		 File imagefile = new File(FileUtils2.getGaokaoDirectory(),fileName);
         String imageAbsPath = imagefile.getAbsolutePath();
         FileOutputStream fos  = new FileOutputStream(imagefile);
	     fos.write(data);
		 fos.close();
		 return imageAbsPath;
	}
	
	/** 获取相机的前置摄像头Id，没有则返回-1 */
	@TargetApi(9)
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
	@TargetApi(9)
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
	/** 获取相机从自然方向顺时针选择度数 */
	public static int getDisplayRotation(Activity activity) {
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0: return 90;
	        case Surface.ROTATION_90: return 0;
	        case Surface.ROTATION_180: return 270;
	        case Surface.ROTATION_270: return 180;
	    }
	    return 0;
	}
	
	private Bundle pictureBundle;
	private int cameraId;// 相机Id
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivTakePic:{
			// The button stays disabled after a shot until onResume enables it again, so a second
			// tap cannot start another capture before the callback runs.
			if(camera!=null && takePicView.isEnabled()){
				takePicView.setEnabled(false);
				camera.takePicture(null, null, new PictureTakenCallback());
			}
			} break;
		case R.id.ivChange:{//切换摄像头
			// Toggles between front and back. When the other camera is missing, break leaves the
			// current camera running, and a cameraId that matches neither is reopened as is.
			if(cameraId == findFrontCameraId()){
				int id = findBackCameraId();
				if(id == -1){
					CommonUtils.showErrorTip(this, "请检查后置相机是否可用！");
					break;
				}
				cameraId = findBackCameraId();
			}else if(cameraId == findBackCameraId()){
				int id = findFrontCameraId();
				if(id == -1){
					CommonUtils.showErrorTip(this, "请检查前置相机是否可用！");
					break;
				}
				cameraId = findFrontCameraId();
			}
			switchCamera(cameraId);
			break;
		}
		case R.id.ivCancel:
			finish();
			break;
		}
	}
	@TargetApi(9)
	private void switchCamera(int id){
		if(camera!=null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(id, info);
		int orientation = info.orientation;
		System.out.println(orientation);
		camera = Camera.open(id);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setCameraDisplayOrientation();
		camera.startPreview();
	}
	/** 获取相机显示屏幕需要顺时针旋转的角度（旋转90的倍数）*/
	@TargetApi(9)
	private int getPreviewRotation(){
		if(findFrontCameraId()!=-1){
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			switch(info.orientation){
				case 90:
					return 270;
				case 180:
					return 180;
				case 270:
					return 90;
				default:{
					return 0;
				}
			}
		}
		return 90;
	}

	private final class PictureTakenCallback implements PictureCallback{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try{
				if(!FileUtils2.isExternalStorageMounted()){
					CommonUtils.showErrorTip(CameraActivity.this, "请检查sd卡！");
					onBackPressed();
					return;
				}
				pictureBundle = new Bundle();
				pictureBundle.putByteArray("bytes", data);
				Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
					// The raw JPEG is saved first to create the file and get its path, which
					// saveBitmap below overwrites with the processed image.
					String path =savePicture(data);
				final Bitmap bitmap;
				if(cameraId == findFrontCameraId()){//前置摄像头采用水平镜像
					// Front: rotate by minus the mapped orientation, then mirror. Back: rotate by
					// the display mapping, for example 90 in portrait.
					bitmap = ImageUtils.mirror(ImageUtils.rotateBitmap(-getPreviewRotation(),photo));
				}else
					bitmap = ImageUtils.rotateBitmap(getDisplayRotation(CameraActivity.this), photo);	
				saveBitmap(bitmap,path);
				camera.stopPreview();
				Intent i = new Intent(CameraActivity.this, UserCompletePersonalInfoActivity.class);
				i.putExtra("imgPath", path);
				// The Intent only carries the "imgPath" extra back to the caller with result code
				// 140.
				setResult(140, i);
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private void releaseCamera(){
		try{
			if(camera!=null){
		          camera.setPreviewCallback(null);
		          camera.stopPreview();
		          camera.release();
		          camera=null;
			}
			if(surfaceHolder!=null){
				surfaceHolder = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(holder==null||holder.getSurface() == null)
		  return;
		try{
			if(camera!=null)
		       camera.stopPreview();
		}catch(Exception e){ 
		}
		
		if(camera!=null){
			Camera.Parameters parameters = camera.getParameters();
		  parameters.setPreviewSize(width, height);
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
	/** 设置相机预览的显示方向 */
	@SuppressLint("NewApi")
	private void setCameraDisplayOrientation() {  
		int degrees = getDisplayRotation(CameraActivity.this);
		if(cameraId==findFrontCameraId())
				camera.setDisplayOrientation(getPreviewRotation());
		else
			camera.setDisplayOrientation(degrees);  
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
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
	@Override
	protected void onResume() {
		try{	
			// Re-enables capture, rebuilds the holder that releaseCamera cleared, and reopens the
			// camera before attaching the preview.
			takePicView.setEnabled(true);
			initSurface();
			openCamera();
			if(camera!=null){
				 camera.setPreviewDisplay(surfaceHolder);
				 setCameraDisplayOrientation();
				 camera.startPreview();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onResume();
	}
}
