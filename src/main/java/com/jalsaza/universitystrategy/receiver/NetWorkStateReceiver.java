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
	private ConnectivityManager mg;
	private NetworkInfo active;
	private boolean wasAvailable = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if(mg==null){
			    mg = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            active = mg.getActiveNetworkInfo();
			}
			// 判断是否在使用2/3G网络
			NetworkInfo nj = mg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != nj && nj.isConnected()) {
				if (AppUtils.isTopActivity(SkuDetailActivity.class))
					CommonUtils.showToast("正在使用移动数据网络");
			}
			if (active != null && active.isAvailable()) {
				if (!wasAvailable) {
					// 网络重连
				    EventBus.getDefault().post("net");
				}
				wasAvailable = true;
			} else {
				// 断网
				wasAvailable = false;
			}

			if (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (!"2".equals(SpUtils.getFmPlayIn3g())) {
					// 停止下载
					EventBus.getDefault().post("stopLesoonDownload");
				}
			}

		}
	}

}
