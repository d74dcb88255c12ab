/*
 * Watches connectivity broadcasts and reports changes through EventBus and a toast. It remembers
 * whether the previous broadcast had a usable network, and on the change from unavailable to
 * available it posts "net". On mobile data it shows a toast while SkuDetailActivity is on top, and
 * it posts "stopLesoonDownload" unless the stored 3G FM setting equals "2".
 */
package com.jalsaza.universitystrategy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import de.greenrobot.event.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
	private ConnectivityManager connectivityManager;
	private NetworkInfo activeInfo;
	/**
	 * Starts as true, so the first broadcast with a network posts nothing; the value lives only as
	 * long as this receiver instance.
	 */
	private boolean wasAvailable = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if(connectivityManager==null){
			    connectivityManager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			activeInfo = connectivityManager.getActiveNetworkInfo();
			// 判断是否在使用2/3G网络
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// The toast depends on the mobile network being connected even when another network is
			// active.
			if (null != mobileInfo && mobileInfo.isConnected()) {
				if (AppUtils.isTopActivity(SkuDetailActivity.class))
					CommonUtils.showToast("正在使用移动数据网络");
			}
			if (activeInfo != null && activeInfo.isAvailable()) {
				if (!wasAvailable) {
					// 网络重连
				    EventBus.getDefault().post("net");
				}
				wasAvailable = true;
			} else {
				// 断网
				wasAvailable = false;
			}

			// This check uses the active network's type, so it fires only when mobile data is the
			// network actually in use.
			if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (!"2".equals(SpUtils.getFmPlayIn3g())) {
					// 停止下载
					EventBus.getDefault().post("stopLesoonDownload");
				}
			}

		}
	}

}
