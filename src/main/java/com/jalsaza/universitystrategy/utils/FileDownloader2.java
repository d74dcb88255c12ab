package com.jalsaza.universitystrategy.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads a URL into a given file using AsyncHttpClient.
 */
public class FileDownloader2 {
	
	/**
	 * 文件下载接口
	 *
	 */
	public interface DownloadListener2{
		/**
		 * 下载完成
		 * @param file 下载的文件，下载失败时为null
		 */
		public void onComplete(File file);
		/**
		 * 更新进度
		 * @param progress 当前进度
		 */
		public void onProgress2(int progress);
	}
	
	/**
	 * 
	 * @param url 下载路径
	 * @param saveFile 文件保存路径
	 * @param listener 监听器
	 */
	public void downloadFile(String url, String saveFile, final DownloadListener2 listener){
		FileAsyncHttpResponseHandler fileResponse = new FileAsyncHttpResponseHandler(new File(saveFile)){
			// A failed download reports back through onComplete with a null file.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File file) {
				if(listener != null){
					listener.onComplete(null);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
                if(listener != null){
                    listener.onComplete(file);
                }
			}

			@Override
			public void onProgress(long progress, long total) {
				// Percentage of bytes received, e.g. 512 of 2048 gives 25.
				int pro = (int)((progress * 100) / total);
				System.out.println(pro);
				if(listener != null){
					listener.onProgress2(pro);
				}
				super.onProgress(progress, total);
			}
		};
		
		new AsyncHttpClient().get(url, fileResponse);
	}

}
