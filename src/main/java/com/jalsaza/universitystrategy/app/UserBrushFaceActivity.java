/*
 * Lets the user capture or pick a face photo, crop it to a square, upload it, and then opens the
 * result screen with the server's description and tags. Control runs as a chain of activity
 * results: the face button starts CameraActivity, its returned path goes to startPhotoZoom, the
 * crop's bitmap is saved as header.jpg, and brushFace uploads that file. OnSelectPicClick offers a
 * gallery pick as another entry into the same crop step. The FLAG_* request codes tie each
 * launched activity to its branch in onActivityResult. isLoading is shared between brushFace and
 * its callback so that only one upload runs at a time.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.MyInterface.UserBrushFaceResponsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.FaceImageUploader;
import com.jalsaza.universitystrategy.widget.HeaderSelectPopup;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的刷脸
 */
public class UserBrushFaceActivity extends mBaseActivity implements
		View.OnClickListener, HeaderSelectPopup.OnSelectPicListener {
	/**
	 * Bound in initLayout and used as the button that starts the capture flow; unRegisterListener
	 * checks it for null before clearing its listener.
	 */
	private TextView tvBrushFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_brushface);
		init();
		initIntentData();
		// initLayout has to run before initListener, because initListener sets a listener on
		// tvBrushFace.
		initLayout();
		initListener();
		initData();

	}

	private void init() {
	}

	private void initIntentData() {
	}

	private void initLayout() {
		tvBrushFace = (TextView) findViewById(R.id.tvBrushFace);
	}

	private void initListener() {
		findViewById(R.id.tvBack).setOnClickListener(this);
		tvBrushFace.setOnClickListener(this);
	}

	private void initData() {

	}



	/**
	 * Set to true before an upload starts and set back to false in the upload callback; while it
	 * is true, brushFace returns at once.
	 */
	boolean isLoading = false;// 是否正在加载数据 防止重复点击事件

	/**
	 * 刷脸图片上传
	 */
	private void brushFace(final File myFile, final String savePath) {
		if (this.isLoading) {
			return;
		}

		getStatusTip().showLoading();
		isLoading = true;


		if (myFile.exists() == false) {
			return;
		}

		String actionUrl = AppConstants.URL_BRUSH_FACE;

		// The response arrives asynchronously in onStringResul; the dialog and flag set above stay
		// in place until then.
		FaceImageUploader.upload(this, this.mUserInfo.user_id, "1",myFile,actionUrl,new StringResulCallback() {
			@Override
			public void onStringResul(String result, boolean notNetwork) {

				// The flag and loading tip are reset first, so every exit path below leaves the
				// screen usable again.
				isLoading = false;
				getStatusTip().hideLoading();


				// Parsing continues only when notNetwork is true; when it is false, only the
				// failure toast is shown.
				if (notNetwork == false) {
					ToastUtil.show(getApplicationContext(),
							"刷脸图片上传失败！", 1000);

					return;
				}

				InterfaceResponseBase rb = null;

				try {
					// This first parse reads only the shared fields errcode, errmsg and state.
					rb = gson.fromJson(result, InterfaceResponseBase.class);

				} catch (Exception e) {
					ToastUtil
							.show(getApplicationContext(), R.string.info_json_error,
									1000);
					return;
				}
				if (rb == null) {
					ToastUtil
							.show(getApplicationContext(), R.string.info_json_error,
									1000);
					return;
				}

				// Success requires errcode "0" and then state "1"; any other errcode shows the
				// server's errmsg.
				if ("0".equals(rb.errcode) == false) {
					ToastUtil.show(getApplicationContext(), rb.errmsg, 1000);
				} else {

					if ("1".equals(rb.state)) {
						ToastUtil.show(getApplicationContext(),
								"刷脸图片上传成功！", 1000);

						UserBrushFaceResponsModel ublrm = null;

						try {
							// The same JSON is parsed a second time into the richer model to reach
							// res.myface_desc and res.myface_tags.
							ublrm = gson.fromJson(result,
									UserBrushFaceResponsModel.class);

						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}

						if ("0".equals(ublrm.errcode) == false) {
							ToastUtil.show(getApplicationContext(), rb.errmsg,
									1000);
						} else {


							// An ArrayList is built because putStringArrayListExtra needs one; it
							// stays empty when the server sends no tags.
							ArrayList<String> myfaceTagsList=new ArrayList<String>();
							if(ublrm.res.myface_tags!=null){
								for(String item:ublrm.res.myface_tags)
								{
									myfaceTagsList.add(item);
								}

								// The user info tag list is replaced in place only if it already
								// exists; if it is null, it stays null.
								if(UserBrushFaceActivity.this.mUserInfo.myface_tags!=null){
									UserBrushFaceActivity.this.mUserInfo.myface_tags.clear();
									UserBrushFaceActivity.this.mUserInfo.myface_tags.addAll(ublrm.res.myface_tags);
								}
							}
							// The result screen decodes its image from savePath, so the saved
							// header.jpg must still be on disk when that screen starts.
							Intent intent = new Intent(UserBrushFaceActivity.this,
									UserBrushFaceResultActivity.class);
							intent.putExtra("myface_desc", ublrm.res.myface_desc);
							intent.putStringArrayListExtra("myface_tags",
									myfaceTagsList);
							intent.putExtra("imgPath", savePath);

							startActivity(intent);

							// Finishing here means Back from the result screen does not return to
							// this upload screen.
							finish();

						}

					} else {
						ToastUtil.show(getApplicationContext(),
								"刷脸图片上传失败！", 1000);

					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvBrushFace: {
			Intent intent = new Intent(this, CameraActivity.class);
			startActivityForResult(intent,FLAG_CAMERA_EDIT);

			// When isEnvironmentReady returns false, this screen finishes right after it has
			// launched the camera.
			boolean b = AppUtils.isEnvironmentReady();
			if (b) {

			} else {
				finish();
			}


		}
			break;
		default:
			break;

		}

	}

	@Override
	public void OnSelectPicClick(int position) {
		// Position 0 opens the gallery picker and position 1 the camera; any other position does
		// nothing.
		switch (position) {
		case 0: {
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/gaokao/temp/";
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					SDCardRoot, "/temp.jpg")));
			startActivityForResult(intent1, FLAG_ALBUM);
			break;
		}

		case 1:

			Intent intent = new Intent(this, CameraActivity.class);
			startActivityForResult(intent,FLAG_CAMERA_EDIT);

			break;

		}
	}

	private Bitmap bitmap;

	/**
	 * The request codes must stay distinct, because onActivityResult picks its branch by
	 * requestCode alone.
	 */
	private final int FLAG_CAMERA = 110;
	private final int FLAG_ALBUM = 120;
	private final int FLAG_CUT = 130;
	private final int FLAG_CAMERA_EDIT = 140;
	/**
	 * Set from the gallery query result; the FLAG_CAMERA branch reads it.
	 */
	private String headerFilePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; each branch instead returns early when data is null or the
		// file is missing, and those early returns also skip super.onActivityResult.
		switch (requestCode) {
		case FLAG_CAMERA: {
			if (TextUtils.isEmpty(headerFilePath) == false) {
				try {
					File f = new File(headerFilePath);
					if (f.exists()) {
						startPhotoZoom(Uri.fromFile(f));
					} else {
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				}
			} else {
				return;
			}
		}

			break;

		case FLAG_ALBUM: {
			if (data != null) {
				try {
					// The picked content URI is turned into a file path through the DATA column,
					// and only the first row is read.
					Cursor cursor = managedQuery(data.getData(),
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					headerFilePath = cursor.getString(column_index);

					File f = new File(headerFilePath);
					if (f.exists()) {
						startPhotoZoom(Uri.fromFile(f));

					} else {
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				}
			} else {
				return;
			}
		}
			break;
		case FLAG_CUT: {
			if (data != null) {
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop intent was started with return-data true, so the cropped bitmap
						// comes back in the "data" extra.
						bitmap = extras.getParcelable("data");
						if (bitmap != null) {

							// The same name "header.jpg" is used to save the bitmap and to rebuild
							// its path, so the two calls must stay in step.
							AppUtils.saveBitmap(getApplicationContext(),
									bitmap, "header.jpg");

							Context mctx = getApplicationContext();

							final String savePath = AppUtils
									.getSavedFilePath(mctx, "header.jpg");

							File myFile = new File(savePath);

							brushFace(myFile, savePath);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
			break;

		case FLAG_CAMERA_EDIT: {

			if (data != null) {
				try {


					// CameraActivity hands back the captured file's path in the "imgPath" extra.
					String imgPath = data.getStringExtra("imgPath");
					File f = new File(imgPath);
					if (f.exists()) {
						startPhotoZoom(Uri.fromFile(f));

					} else {
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				}
			} else {
				return;
			}

		}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// The crop is fixed at a 1:1 ratio with 300 by 300 output, and the result is returned in
		// memory to the FLAG_CUT branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FLAG_CUT);
	}

	/**
	 * Clears the click listeners set in initListener.
	 */
	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		if (this.tvBrushFace != null) {
			this.tvBrushFace.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception here is swallowed so that super.onDestroy still runs.
		try {
			RequestManager.cancelAll();

			unRegisterListener();

		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}

}
