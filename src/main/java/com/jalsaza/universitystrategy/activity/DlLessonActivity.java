/*
 * Shows the downloaded and downloading lessons with the storage they use, and drives the download
 * service. initView fills the list from DownloadTaskManager, wires a clear-all button, and starts
 * a background pass that deletes lesson-directory files no known lesson points to, then updates
 * the storage bar. Each onResume binds to DLLessonService, whose connection registers this
 * activity as its callback, and a second later asks it to start downloading; onPause unbinds. The
 * download callbacks re-read the list, redraw rows and, on start, cancel or finish, the storage
 * bar, all posted to the UI thread.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CacheClassAdapter;
import com.jalsaza.universitystrategy.base.BaseDownLessonActivity;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.DownloadTaskManager;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.service.DLLessonService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DlLessonActivity extends BaseDownLessonActivity implements View.OnClickListener, OnShareListener
{
	private RecyclerView recyclerView;
	private CacheClassAdapter adapter;
	private List<DLPlistSkuModel> lessonList;
	private ProgressBar progressBar;
	private TextView capacityInfoView;
	private DLLessonService lessonService;
	
	ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name){
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service){
			// The field is left as is on disconnect, so later code only checks it for null.
			lessonService = ((DLLessonService.LessonBinder) service).getService();
			if (lessonService != null)
				registerLessonService();
		}
	};
	
	@Override
	protected int setContentView(){
		return R.layout.activity_cacheclass;
	}
	
	@Override
	protected void initData(){
		
	}
	
	@Override
	public void initView(Bundle savedInstanceState){
		lessonList = new ArrayList<>();
		// Called on the UI thread, so runOnUiThread runs it at once and lessonList is filled
		// before the adapter below wraps the same list object.
		refreshLessonList();
		actionBars.setTitle("课程下载");
		actionBars.setLeftImgBack(this);
		actionBars.getRightButton().setText("清空");
		actionBars.getRightButton().setVisibility(View.VISIBLE);
		actionBars.getRightButton().setOnClickListener(this);
		
		recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(5.0F), CommonUtils.getAppColor(R.color.color_f4f4f4)));
		recyclerView.setItemAnimator(null);
		adapter = new CacheClassAdapter(this, lessonList);
		recyclerView.setAdapter(adapter);
		
		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
		capacityInfoView = (TextView) findViewById(R.id.tvCapacityInfo);
		
		//检测一下已下载的课程的sdcard目录中多余的文件
		deleteUnusedFiles();
		AppUtils.checkStorageAndClear();
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.right_button:
				// Clearing happens only when the user confirms in the dialog.
				new LoadingDialog(this, LoadingDialog.TYPE_NORMAL).setContent("","确定要清空所有下载吗").setCancelText("取消").setConfirmText("确定").setConfirmListener(new LoadingDialog.OnDialogClickListener()
				{
					@Override
					public void onClick(LoadingDialog dialog, int which){
						dialog.dismiss();
						clearAllDownloads();
					}
				}).show();
				break;
			case R.id.left_image:
				onBackPressed();
				break;
		}
	}
	
	/**
	 * Files are deleted first, using the paths DownloadChunkDao holds, because that data is
	 * cleared two steps later; then the task records and the on-screen list are emptied. The
	 * storage bar is not refreshed here.
	 */
	private void clearAllDownloads(){
		//删除已下载课程的文件
		FileUtils2.deleteLessonFiles(DownloadChunkDao.getInstance().getLessonList());
		
		DownloadTaskManager.getInstance().deleteAll();
		
		//清空断点数据
		DownloadChunkDao.getInstance().clear();
		
		lessonList.clear();
		adapter.notifyDataSetChanged();
	}
	
	private void updateStorageProgress(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				long used = getUsedStorageSize();
				long available = getAvailableStorageSize();
				long total = getTotalStorageSize();
				if (total > 0)
				{
					// The bar shows the free share of the whole external storage, not the lessons'
					// share: 8 GB available of 32 GB total gives 25.
					float percent = available / (float) total * 100;
					progressBar.setProgress((int) percent);
					
					// Integer division truncates to whole megabytes: 1,572,864 bytes shows as 1M.
					long usedMb = used / 1024 / 1024;
					long availableMb = available / 1024 / 1024;
					
					capacityInfoView.setText("已下载" + usedMb + "M，剩余" + availableMb + "M可用");
				}
			}
		});
	}
	
	private void deleteUnusedFiles(){
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params){
				return checkFiles(params);
			}
			
			@Override
			protected void onPostExecute(Boolean result){
				onResult(result);
			}
			
			// Runs on the background thread and scans only the top level of the lesson directory;
			// an entry is kept when its absolute path equals the lesson_dl_path of a lesson with
			// saved chunk data or one being downloaded.
			protected Boolean checkFiles(Void... params){
				String path = FileUtils2.getLessonPath();
				if (TextUtils.isEmpty(path))
					return true;
				File rootFile = new File(path);
				if (rootFile == null || !rootFile.exists())
					return true;
				File[] fileList = rootFile.listFiles();
				if (fileList != null && fileList.length > 0)
				{
					List<DLPlistSkuModel> lessonList = new ArrayList<>();
					List<DLPlistSkuModel> cacheLesson = DownloadChunkDao.getInstance().getLessonList();
					List<DLPlistSkuModel> downingLesson = CacheStatusManager.getInstance().getDownloadingLessons();
					if (!AppUtils.isCollectionEmpty(cacheLesson))
						lessonList.addAll(cacheLesson);
					if (!AppUtils.isCollectionEmpty(downingLesson))
						lessonList.addAll(downingLesson);
					// With no known lessons at all, every entry in the directory is deleted.
					if (AppUtils.isCollectionEmpty(lessonList))
					{
						for (File file : fileList)
						{
							if (file.delete())
								LogUtil.info("gaokoa", "文件删除成功");
						}
						
						return true;
					}
					
					for (File file : fileList)
					{
						String absPath = file.getAbsolutePath();
						// The match is exact string equality, so a lesson path written in another
						// form does not keep its file.
						if (isPathNotInList(lessonList, absPath))
						{
							if (file.delete())
								LogUtil.info("gaokao", "文件删除成功!");
						}
					}
				}
				
				return true;
			}
			
			// The result is always true; the storage bar is updated after cleanup so it reflects
			// the freed space.
			protected void onResult(Boolean result){
				super.onPostExecute(result);
				updateStorageProgress();
			}
		}.execute();
	}
	
	private boolean isPathNotInList(List<DLPlistSkuModel> lessonList, String path){
		// Empty lists or paths answer false, so nothing is deleted for them; null lessons are
		// skipped.
		if (AppUtils.isCollectionEmpty(lessonList) || TextUtils.isEmpty(path))
			return false;
		for (DLPlistSkuModel lesson : lessonList)
		{
			if (lesson != null)
			{
				if (path.equals(lesson.lesson_dl_path))
					return false;
			}
		}
		
		return true;
	}
	
	//获取课程下载目录中的文件所占用的空间大小
	public static long getUsedStorageSize(){
		// Returns 0 unless external storage is mounted; a missing lesson directory is created
		// first, so a fresh install reports 0 bytes.
		String storageState = Environment.getExternalStorageState();
		long size = 0;
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			String lesson_path = FileUtils2.getLessonPath();
			File lessonDir = new File(lesson_path);
			if (!lessonDir.exists())
			{
				boolean isSuccess = lessonDir.mkdirs();
				if (isSuccess)
					Log.i("test", "文件创建成功");
			}
			
			size = getDirSize(lessonDir);
		}
		
		return size;
	}
	
	/**
	 * Sums file lengths recursively through subdirectories. listFiles gives null for a
	 * non-directory or a read error, which counts as 0, and an exception returns the sum gathered
	 * so far.
	 */
	public static long getDirSize(File file){
		long size = 0;
		try
		{
			File[] fileList = file.listFiles();
			if (fileList != null)
			{
				for (File subFile :
						fileList)
				{
					if (subFile != null)
					{
						if (subFile.isDirectory())
							size += getDirSize(subFile);
						else
							size += subFile.length();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return size;
	}
	
	/**
	 * Measures the whole external storage volume, not the lesson directory. The int block count is
	 * widened to long before multiplying, so 7,000,000 blocks of 4096 bytes give 28,672,000,000
	 * bytes without int overflow.
	 */
	public static long getTotalStorageSize(){
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long totalBlocks = sf.getBlockCount();
			long blocksSize = sf.getBlockSize();
			
			return totalBlocks * blocksSize;
		}
		
		return 0;
	}
	
	/**
	 * Same calculation as getTotalStorageSize but with the blocks available to apps, and 0 when
	 * storage is not mounted.
	 */
	public static long getAvailableStorageSize(){
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blocks = sf.getAvailableBlocks();
			long blocksSize = sf.getBlockSize();
			
			return blocks * blocksSize;
		}
		
		return 0;
	}
	
	private void registerLessonService(){
		// Called only once the binder has given a non-null service, so its callbacks reach this
		// activity.
		lessonService.setCallback(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Binding on every resume pairs with the unbind in onPause.
		bindDownLessonService(serviceConnection);
		refreshLessonList();
		if(adapter != null) adapter.notifyDataSetChanged();
		if(recyclerView != null){
			// The one-second delay gives the binding time to connect; if lessonService is still
			// null then, this call starts nothing.
			recyclerView.postDelayed(new Runnable()
			{
				@Override
				public void run(){
					if(lessonService != null)
					 lessonService.startDownload();
				}
			}, 1000);
		}
	}
	
	@Override
	protected void onPause(){
		unbindDownLessonService(serviceConnection);
		super.onPause();
	}
	
	/**
	 * A download's start, cancel or finish changes file sizes, so storage is refreshed as well;
	 * progress reports only touch the rows.
	 */
	@Override
	public void onDownloadStart(String skuId, String lessonId){
		refreshAdapter();
		refreshLessonList();
		updateStorageProgress();
	}
	
	@Override
	public void onDownloadProgress(String lessonId, int percent, int downloadedSize, int totalSize){
		// Progress only redraws rows; the list and storage display stay as they are.
		refreshAdapter();
	}
	
	@Override
	public void onDownloadError(String skuId, String lessonId, String error){
		// An error refreshes the list and rows but not the storage bar.
		refreshAdapter();
		refreshLessonList();
	}
	
	@Override
	public void onDownloadCancel(String skuId, String lessonId){
		refreshAdapter();
		refreshLessonList();
		updateStorageProgress();
	}
	
	@Override
	public void onDownloadFinish(String skuId, String lessonId){
		refreshAdapter();
		refreshLessonList();
		updateStorageProgress();
	}
	
	/**
	 * Posted to the UI thread so callbacks may call it from any thread. The list is cleared and
	 * refilled in place because the adapter holds this same object; a null or empty result leaves
	 * it empty.
	 */
	private void refreshLessonList(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				List<DLPlistSkuModel> list = DownloadTaskManager.getInstance().getLessonList();
				lessonList.clear();
				if (!AppUtils.isCollectionEmpty(list))
					lessonList.addAll(list);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Only position 0 is rebound; other rows change only through the full notify in
	 * refreshLessonList.
	 */
	private void refreshAdapter(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				if (adapter != null)
					adapter.notifyItemChanged(0);
			}
		});
	}
}
