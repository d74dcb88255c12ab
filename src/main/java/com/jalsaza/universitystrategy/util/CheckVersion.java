/*
 * Checks at startup whether the server offers a newer build than the installed one, offers to
 * download and install it, and tells the caller's Handler when the check has finished.
 * checkVersionOnStart stores the Handler, reads the local version code through getAppVersion, and
 * sends an HTTP GET through mBaseHttpClient. Its callback parses the reply with Gson and fills the
 * shared fields checkVersionResponse, result, isNeedUpdate and apkUrl, which the dialogs and
 * downloadApk then read. Every branch that does not open a dialog ends in checkOver; in the
 * startup dialog, "later" and cancel also call checkOver, while accepting runs DownloadTask, which
 * calls checkOver only when the download fails. The static helpers report version name, version
 * code and device details without needing an instance.
 */
package com.jalsaza.universitystrategy.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SplashActivity1;
import com.jalsaza.universitystrategy.model.interfaceModel.CheckVersionResponse;
import com.jalsaza.universitystrategy.model.usuallyModel.CheckVersionResult;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersion {
	private mBaseActivity mContext;
	/**
	 * Installed version code, cached by getAppVersion and compared against result.version.
	 */
	private int versionCode;
	private String apkUrl;
	/**
	 * Only ever set to true in the shown code, so once an update has been seen it stays flagged
	 * for this instance.
	 */
	private boolean isNeedUpdate = false;
	/**
	 * Guards getAppVersion so the PackageManager lookup runs at most once per instance.
	 */
	private boolean isGetVersion = false;
	/**
	 * Set by checkVersionOnStart; while it is null, checkOver sends nothing.
	 */
	private Handler handler;
	/**
	 * Last parsed server reply, handed to the Handler as msg.obj.
	 */
	private CheckVersionResponse checkVersionResponse = null;
	private DownloadTask downloadTask;
	/**
	 * The res part of the reply; when present, its verdesc replaces the default dialog text.
	 */
	private CheckVersionResult result;

	public CheckVersion(mBaseActivity context) {
		mContext = context;
	}

	public void checkUpdateInfo(boolean isShowVersionNotify) {
	}

	/**
	 * 获取当前版本信息
	 */
	private void getAppVersion() throws Exception {
		// A NameNotFoundException from the lookup propagates to checkVersionOnStart, which then
		// finishes the check without contacting the server.
		if(!isGetVersion){
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			versionCode = packInfo.versionCode;
			isGetVersion = true;
		}
	}
	
	public static String getVersionName(Context context){
		// Returns null instead of throwing when the package lookup fails.
		PackageManager packageManager = context.getPackageManager();		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packInfo.versionName;
	}
	
	public static int getVersionCode(Context context){
		int code = 0;
		// Returns 0 when the package lookup fails.
		PackageManager packageManager = context.getPackageManager();		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return code;
		}
		code = packInfo.versionCode;
		return code;
	}
	
	/**
	 * 返回系统型号
	 */
	public static String[] getVersion() {
        // Unfilled slots keep the literal text "null"; slots 1 to 3 hold the Android release, the
        // model and the build display id.
        String[] version={"null","null","null","null"};
        try{
        	FileReader fr=new FileReader("/proc/version");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Slot 0 is the third whitespace-separated token of the first line of /proc/version,
            // e.g. "Linux version 4.9.0 (...)" gives "4.9.0"; on IOException it stays "null".
            version[0]=localBufferedReader.readLine().split("\\s+")[2];
            localBufferedReader.close();
        }catch(IOException e){}
        version[1]=Build.VERSION.RELEASE;
        version[2]=Build.MODEL;
        version[3]=Build.DISPLAY;
        return version;
    }
	
	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		// Unlike showStartNoticeDialog, the "later" button and cancelling here do not call
		// checkOver.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.checkversion_updatetip_string);
		String showStr = mContext.getString(R.string.checkversion_needupdate_string);
		if(result != null){
			showStr = result.verdesc;
		}
		builder.setMessage(showStr);
		builder.setPositiveButton(R.string.checkversion_download_string,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				});
		builder.setNegativeButton(R.string.checkversion_downloadlater_string, null);
		builder.show();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// Extends the base task: after the base onPostExecute shows its failure toast, a null file
		// also calls checkOver so the Handler still hears the check is over; on success the
		// installer opens and checkOver is not called.
		downloadTask = new DownloadTask(mContext) {
			@Override
			protected void onPostExecute(File file) {
				super.onPostExecute(file);
				if (file == null) {
					checkOver();
				}
			}
		};
		// apkUrl is copied from the server result in checkVersionOnStart, so this must run after
		// an update was found.
		downloadTask.execute(new String[]{apkUrl});
	}
	
	private void checkOver()
	{
		if(handler != null)
		{
			// The message carries Handler_CheckVersion_Over as what and the parsed reply, possibly
			// null, as obj.
			Message msg = Message.obtain();
			msg.what = SplashActivity1.Handler_CheckVersion_Over;
			msg.obj = checkVersionResponse;
			handler.sendMessage(msg);
		}
	}
	
	// 当程序启动时检查
	public void checkVersionOnStart(Handler mHandler)
	{
		// Stored first because every exit below goes through checkOver, which needs the Handler.
		handler = mHandler;
    	try
		{
			getAppVersion();
		}
		catch(Exception e)
		{
			checkOver();
			return;
		}
		String checkUrl = Constant.INTERFACE_URL_CHECKVERSION;
		mBaseHttpClient.HttpGet(checkUrl, new VolleyInterFace() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onResponse(String content) {
				if (!TextUtils.isEmpty(content))
				{
					try
					{
						// On a parse failure a toast is shown and checkVersionResponse keeps its
						// previous value, which is null on the first call.
						checkVersionResponse = mBaseHttpClient.GetGsonInstance().fromJson(content, CheckVersionResponse.class);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ToastUtil.show(mContext,mContext.getString(R.string.info_json_error),0);
					}
					if (checkVersionResponse == null){
						checkOver();
						return;
					}
					else 
					{
						result = checkVersionResponse.res;
						if (result != null) {
							// Strictly greater only: server 12 against installed 11 opens the
							// dialog, 11 against 11 goes to checkOver.
							if (result.version > versionCode)
							{
								isNeedUpdate = true;
							}
							if (isNeedUpdate)
							{
								apkUrl = result.url;
								showStartNoticeDialog();
							}
							else
							{
								checkOver();
							}
						}
						else
						{
							checkOver();
						}
					}
				}
				else
				{
					checkOver();
				}
			}
			
			@Override
			public void onFinsh() {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A connection failure also ends the check, so startup is never left waiting on
				// the network.
				ToastUtil.show(mContext,mContext.getString(R.string.inf_connect_server_fail),500);
				checkOver();
			}
		});
	}
	
	private void showStartNoticeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.checkversion_updatetip_string);
		// Same message rule as showNoticeDialog: default string unless a result with verdesc was
		// parsed.
		String showStr = mContext.getString(R.string.checkversion_needupdate_string);
		if(result != null)
		{
			showStr = result.verdesc;
		}
		builder.setMessage(showStr);
		builder.setPositiveButton(R.string.checkversion_download_string,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				});
		builder.setNegativeButton(R.string.checkversion_downloadlater_string,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkOver();
					}
				});
		// Covers dismissal by the back key or by touching outside, which bypasses both button
		// listeners.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				checkOver();
			}
		});
		builder.show();
	}

	

	
	/**
	 * 下载apk文件，完成后打开安装
	 */
	private static class DownloadTask extends AsyncTask<String, Integer, File> {
		/**
		 * Used for the progress dialog, the failure toast and the install intent; being a static
		 * class, the task holds no reference to CheckVersion.
		 */
		private Context context;
		private ProgressDialog progressDialog;

		DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(R.string.checkversion_updatetip_string);
			// Not cancelable, so the user waits until the download either completes or fails.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected File doInBackground(String... urls) {
			// Always the same file name, so each download overwrites the previous one.
			File file = new File(FileUtils2.getGaokaoDirectory(), "gaokao.apk");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// getContentLength gives -1 when the server sends no length; then no progress is
				// published and the bar stays at 0.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// done is a long so done * 100 cannot overflow; e.g. 4,096,000 of
						// 8,192,000 bytes gives 50.
						publishProgress((int) (done * 100 / total));
					}
				}
				out.close();
				in.close();
				return file;
			} catch (IOException e) {
				e.printStackTrace();
				// null tells onPostExecute to show the failure toast instead of starting the
				// install.
				return null;
			} finally {
				if (conn != null) {
					// Runs on both success and failure, releasing the connection.
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			progressDialog.dismiss();
			if (file == null) {
				ToastUtil.show(context, context.getString(R.string.inf_connect_server_fail), 500);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type hands the file to the system installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
