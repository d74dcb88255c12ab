/*
 * Shows an update prompt with an HTML message and downloads a new APK into a fixed file. It
 * reports download progress as a percentage, then hands the file to the system installer.
 * setUpdateType chooses the layout. Type 1 shows only the confirm button, and type 2 shows confirm
 * and cancel buttons and hides the progress views. showUpdateInfo must supply a download URL
 * before confirm is tapped, or no download starts. The downloading flag, set on confirm and
 * cleared on completion, keeps the dialog to one download at a time.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForceUpdateResModel;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileDownloader2;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;

import java.io.File;

public class ForceUpdateDialog extends Dialog implements android.view.View.OnClickListener {

	private Activity activity;
	private TextView sureButton,cancelButton,messageView,progressText;
	private ProgressBar progressBar;
	private ForceUpdateResModel updateInfo;
	private boolean downloading = false;
	private String apkPath;

	public ForceUpdateDialog(Activity context) {
		this(context, R.style.mydialog_dialog);
	}

	public ForceUpdateDialog(Activity context, int themeResId) {
		super(context, themeResId);
		setup(context);
	}

	private View bottomLine;
	private void setup(Activity context) {
		this.activity = context;
		// Every download targets this one path, and any existing file there is deleted before a
		// new download starts.
		apkPath = new File(FileUtils2.getGaokaoDirectory(), "gaokao.apk").getAbsolutePath();
		// The title feature must be requested before setContentView, or the platform rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_force_update);
		initViews();
	}

	private void initViews() {
		TextView noticeView = (TextView) findViewById(R.id.tvNotice);
		messageView = (TextView) findViewById(R.id.tvMessage);		
		progressText = (TextView) findViewById(R.id.tvPrograss);
		sureButton = (TextView) findViewById(R.id.tvSure);
		cancelButton = (TextView) findViewById(R.id.tvCancel);
		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
		bottomLine = findViewById(R.id.viewBottomLine);
		
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		noticeView.setText("更新提示！");
	}

	/**
	 * Defaults to type 1, but no buttons are hidden until setUpdateType is called.
	 */
	private int updateType = 1;
	public void setUpdateType(int updateType){
		this.updateType = updateType;
		// Values other than 1 and 2 store the type but leave visibility as it is.
		switch(updateType){
		case 1:
			bottomLine.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			sureButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			bottomLine.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			break;
		}
	}
	public void setSureText(String content){
		sureButton.setText(content);
	}

	/** Older version's form of showUpdateInfo: the update's details alone. */
	public void setModel(ForceUpdateResModel.ForceUpdateModel model) {
		ForceUpdateResModel info = new ForceUpdateResModel();
		info.res = model;
		showUpdateInfo(info);
	}

	public void showUpdateInfo(ForceUpdateResModel updateInfo) {
		this.updateInfo = updateInfo;
		// The info object is stored even when null, so a later confirm tap skips the download.
		if (updateInfo != null && updateInfo.res != null) {
			messageView.setText(Html.fromHtml(updateInfo.res.message));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvSure: {
			// Type 2 closes the dialog here, but with no return the code below still starts the
			// download, which continues after the dialog is gone.
			if(2 == updateType){
				CommonUtils.showSnackbar(activity, "下载更新中，请稍后...",PromptType.WARNING);
				dismiss();
				cancel();
			}
			// While a download runs, repeated taps do nothing until onComplete clears the flag.
			if (!downloading) {
				File tempFile = new File(apkPath);
				if (tempFile.exists()) {
					boolean deleted = tempFile.delete();
					if (deleted) {
						LogUtil.info("test", "文件创建成功");
					}

				}
				// The flag is set before the URL check, so with no URL no download starts and
				// later taps stay ignored.
				downloading = true;
				sureButton.setTextColor(activity.getResources().getColor(R.color.gray));
				progressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);
				FileDownloader2 downloader = new FileDownloader2();
				if (updateInfo != null && updateInfo.res != null && !TextUtils.isEmpty(updateInfo.res.download)) {
					downloader.downloadFile(updateInfo.res.download, apkPath, new FileDownloader2.DownloadListener2() {

						@Override
						public void onProgress2(int percent) {
							progressBar.setProgress(percent);
							// Builds text like "已下载：42%" with grey label and sign and a purple
							// number.
							SpannableStringBuilder stringBuilder = CommonUtils.concatColored("已下载：",
									new ForegroundColorSpan(Color.rgb(190, 190, 190)), String.valueOf(percent),
									new ForegroundColorSpan(Color.rgb(223, 67, 237)), "%",
									new ForegroundColorSpan(Color.rgb(190, 190, 190)));
							progressText.setText(stringBuilder);
						}

						@Override
						public void onComplete(File apkFile) {
							// A null file means the download failed; the message says so and no
							// install is attempted.
							downloading = false;
							sureButton.setTextColor(Color.rgb(0, 0, 0));
							progressText.setText(apkFile != null ? "下载成功！" : "下载失败，请稍后再试");
							if (apkFile != null && apkFile.exists()) {
								installApk(apkFile);
							}
						}
					});
				}

			}
		}
			break;
		case R.id.tvCancel:{
			dismiss();
			cancel();
		}
		default:
			break;

		}

	}

	protected void installApk(File tempFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type with a file URI asks the system to open its package
		// installer for the downloaded APK.
		intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
		activity.startActivity(intent);

	}

}
