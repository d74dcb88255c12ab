/*
 * Takes a photo, crops it to a square and uploads it as the user's brush-face image. On success it
 * opens the result screen with the description and tags the server returns. The button launches
 * CameraActivity under requestCamera. The returned imgPath goes to the system crop intent under
 * requestCropResult. The bitmap that comes back is saved as header.jpg and uploaded, and
 * BrushFaceUploadCallback handles the reply. The four request codes are distinct so
 * onActivityResult can route each return to its branch.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.MyInterface.UserBrushFaceResponsModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;

public class UserBrushFaceActivity extends BaseLoadActivity implements View.OnClickListener {

	private final int requestCropFile =110;
	private final int requestPickImage =120;
	private final int requestCropResult =130;
	private final int requestCamera =140;
	private String imagePath;
	private Bitmap avatarBitmap;
	UserInfoModelNew currentUser;
	private TextView brushFaceButton;
	@Override
	protected void initData() {
		currentUser = SpUtils.getUserInfo();
	}
	@Override
	public void initView(Bundle savedInstanceState) {

		actionBars.setTitle("给自己贴条");
		TextView headerButton = actionBars.getLeft_button();
		headerButton.setText("返回");
		headerButton.setVisibility(View.VISIBLE);
		headerButton.setOnClickListener(this);

		brushFaceButton = (TextView) findViewById(R.id.tvBrushFace);
		brushFaceButton.setOnClickListener(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_brushface;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button://返回

				onBackPressed();
				break;
			case R.id.tvBrushFace://贴条

				// The storage check runs after the camera launch; when external storage is not
				// mounted, this screen finishes right away.
				startActivityForResult(new Intent(this,CameraActivity.class),requestCamera);

				if (!FileUtils2.isExternalStorageMounted()) {
					finish();
				}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches that end in return skip super.onActivityResult, while branches that break reach
		// it.
		switch(requestCode) {
			case requestPickImage:	//读取相册返回数据
				if(data != null) {

					try{
						// Resolves the picked content URI to a file path through the MediaStore
						// DATA column; imagePath keeps it for the requestCropFile branch.
						Cursor cursor = this.managedQuery(data.getData(),new String[]{MediaStore.Images.Media.DATA},null,null,null); 
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						cursor.moveToFirst();
						imagePath = cursor.getString(columnIndex);
						File imageFile = new File(imagePath);
						// An existing file is sent to the crop and breaks to super; a missing file
						// returns without it.
						if(imageFile.exists()) {
							cropImage(Uri.fromFile(imageFile));
							break;
						}
						return;
					}catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
				}
				return;
			case requestCropFile:	//读取裁剪文件返回数据
				// Reuses the imagePath stored by the picker branch; an empty or missing path
				// returns at once.
				if (!TextUtils.isEmpty(imagePath)) {
					File imageFile = new File(imagePath);
					if (imageFile.exists()) {
						try {
							cropImage(Uri.fromFile(imageFile));
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						break;
					}
				}
				return;

			case requestCropResult:	//显示裁剪结果

				if(data != null) {
					try {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// With "return-data" set, the crop puts its 300 x 300 bitmap in the
							// "data" extra.
							avatarBitmap = extras.getParcelable("data");
							if (avatarBitmap != null) {
								// The bitmap is written to header.jpg and its path is looked up
								// again. That file is uploaded, and the path is passed on so the
								// result screen can decode the same image.
								FileUtils2.saveBitmap(avatarBitmap, "header.jpg");
								String headerPath = FileUtils2.getExistingImagePath("header.jpg");
								File headFile = new File(headerPath);
								uploadHeader(headFile, headerPath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

				}
				break;
			case requestCamera:	//拍照返回

				if(data != null) {
					try{
						// CameraActivity reports the saved photo in the "imgPath" extra. A null
						// path makes the File constructor throw, and the catch below handles it.
						String path =data.getStringExtra("imgPath");
						File imageFile = new File(path);
						if(imageFile.exists()) {
							cropImage(Uri.fromFile(imageFile));
							break;
						}
						return;
					}catch (Exception e) {
						e.printStackTrace();

					} catch (OutOfMemoryError e) {
						e.printStackTrace();

					}
					break;
				}
				return;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 剪切图片
	 */
	public void cropImage(Uri uri) {

		// Asks the system cropper for a 1:1 selection scaled to 300 x 300 pixels and returned
		// inline, not as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data",true);
		startActivityForResult(intent, requestCropResult);
	}

	private void uploadHeader(File f, final String savePath) {
		// When the file is missing, no loading state is shown and nothing is uploaded.
		if(f.exists()) {
			setLoading(true);
			AppUtils.uploadImage(currentUser.user_id,"1", f, AppConstants.BRUSH_FACE_UPLOAD, 
					new BrushFaceUploadCallback(this, savePath));
		}
	}

	/**
	 * 贴条头像上传的回调：成功后带着描述、标签和头像打开结果页，并关闭本页
	 */
	private static class BrushFaceUploadCallback implements StringResulCallback {
		private final UserBrushFaceActivity activity;
		private final String savePath;

		BrushFaceUploadCallback(UserBrushFaceActivity activity, String savePath) {
			this.activity = activity;
			this.savePath = savePath;
		}

		@Override
		public void onStringResul(String result, boolean isSuccess) {
			// Loading is cleared first, so every outcome below ends with the indicator hidden.
			activity.setLoading(false);
			if (!isSuccess) {
				CommonUtils.showErrorTip(activity, "刷脸图片上传失败！");
				return;
			}
			UserBrushFaceResponsModel model = HttpUtils.parseJson(result, UserBrushFaceResponsModel.class);
			// Success needs a parsed model, errcode "0", state "1" and a non-null res, checked in
			// that order. Each failure shows its own tip and stays on this screen.
			if (model == null) {
				CommonUtils.showErrorTip(activity, R.string.info_json_error);
			} else if (!"0".equals(model.errcode)) {
				CommonUtils.showErrorTip(activity, model.errmsg);
			} else if (!"1".equals(model.state) || model.res == null) {
				CommonUtils.showErrorTip(activity, "刷脸图片上传失败！");
			} else {
				CommonUtils.showToast("刷脸图片上传成功！");
				ArrayList<String> tags = new ArrayList<String>();
				if (model.res.myface_tags != null) {
					tags.addAll(model.res.myface_tags);
					// The cached user's tag list is refilled in place, not replaced. When that
					// user has no list, only the intent receives the tags.
					if (activity.currentUser != null && activity.currentUser.myface_tags != null) {
						activity.currentUser.myface_tags.clear();
						activity.currentUser.myface_tags.addAll(model.res.myface_tags);
					}
				}
				Intent intent = new Intent(activity, UserBrushFaceResultActivity.class);
				intent.putExtra("myface_desc", model.res.myface_desc);
				intent.putStringArrayListExtra("myface_tags", tags);
				intent.putExtra("imgPath", savePath);
				activity.startActivity(intent);
				// Finishing here means Back from the result screen skips this page.
				activity.finish();
			}
		}
	}
}
