/*
 * On each connectivity broadcast, reads the mobile and Wi-Fi network info. If either is connected,
 * it posts an onRebindPushEvent with reBind set to true on the default EventBus. A
 * NullPointerException during this is caught and only printed.
 */
package com.jalsaza.universitystrategy.myReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.model.EventBusModel.onRebindPushEvent;

/**
 * 网络状态监听，然后主要解决，进入到高考帮的时候，网络没有连接
 * 然后网络打开连接也没有用，因为此时，个推的网络连接还没打开，所以
 * 需要来设置个推的网络连接开启
 * 
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
	/**
	 * Kept as fields, so if getSystemService returns null, the values from an earlier broadcast on
	 * the same receiver instance are reused in the connected check.
	 */
	NetworkInfo mobileNetworkInfo;
	NetworkInfo wifiNetworkInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null){
				mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}

			// Both null checks matter because getNetworkInfo can return null for a network type
			// the device lacks.
			if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
					|| (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())){

				onRebindPushEvent event = new onRebindPushEvent();
				event.reBind = true;
				EventBus.getDefault().post(event);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}

	}
}
