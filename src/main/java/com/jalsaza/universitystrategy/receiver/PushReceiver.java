/*
 * Listens for broadcasts whose extras name the sending side and carry a data string, and posts
 * them on the default EventBus as OnNewNotificationEvent with a numeric type and isReceive set.
 * Question pushes carry JSON, and its act_type picks the type. Message pushes are matched on the
 * raw string itself. An unknown sender or an unmatched value posts nothing, and any exception
 * while handling is swallowed.
 */
package com.jalsaza.universitystrategy.receiver;

import com.jalsaza.universitystrategy.utils.LogUtil;
import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.HttpUtils;

/**
 * Turns push broadcasts into OnNewNotificationEvent objects, chosen by the sender key in the
 * extras.
 */
public class PushReceiver extends BroadcastReceiver {

	// 发送方的类
	public static String RECEIVER_NAME_KEY = "SENDRECEIVER_NAME_FLAG";
	public static String TOPIC_QUESTION_ACTION = "PUSH_TOPIC_MYQUESTION";
	public static String HUANXIN_MESSAGE_ACTION = "PUSH_HUANXIN_MESSAGE";

	public static String HUANXIN_DATA_KEY = "HUANXINPUSH_DATA_FLAG";

	/**
	 * Overwritten on every broadcast and read only inside onReceive.
	 */
	private String receivedAction = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			// Missing extras or a missing sender key throw inside the try, and handling then ends
			// with no event.
			receivedAction = intent.getExtras().getString(RECEIVER_NAME_KEY);
			String receiver_data = intent.getExtras().getString(HUANXIN_DATA_KEY);
	
			if ( receivedAction.equals(TOPIC_QUESTION_ACTION) ) {
				handleQuestionPush(receiver_data);
			} else if ( receivedAction.equals(HUANXIN_MESSAGE_ACTION) ){
				handleHuanxinPush(receiver_data);
			}
		} catch (Exception e) {
		}
	}

	private void handleQuestionPush(String receiver_data) {

		PushUnReadQuestionModel unReadModel = HttpUtils.parseJson(receiver_data, PushUnReadQuestionModel.class);

		OnNewNotificationEvent eventModel = new OnNewNotificationEvent();

		// act_type 0 maps to type 4 and 1 to 3 keep their own number; any other value returns
		// without posting.
		if ( "0".equals(unReadModel.act_type) ) {
			eventModel.type = 4;
		} else if ( "1".equals(unReadModel.act_type) ) {
			eventModel.type = 1;
		} else if ( "2".equals(unReadModel.act_type) ) {
			eventModel.type = 2;
		} else if ( "3".equals(unReadModel.act_type) ) {
			eventModel.type = 3;
		} else {
			return;
		}
		// 是收到的push
		eventModel.isReceive = true;
		// content keeps the raw data string rather than the parsed model.
		eventModel.content = receiver_data;
		EventBus.getDefault().post(eventModel);
	}

	/**
	 * 处理环信的push
	 */
	private void handleHuanxinPush(String receiver_data) {
		OnNewNotificationEvent eventModel = new OnNewNotificationEvent();

		// Exact matches cover sys#0 to sys#3 and sys#5, with no sys#4; after them, prefix matches
		// give type 6 for sys#6 and type 1 for sys#7.
		if ( "sys#0".equals(receiver_data) ) {
			eventModel.type = 4;
		}else if ( "sys#1".equals(receiver_data) ) {
			eventModel.type = 1;
		} else if ( "sys#2".equals(receiver_data) ) {
			eventModel.type = 2;
		} else if ( "sys#3".equals(receiver_data) ) {
			eventModel.type = 3;
		}  else if ( "sys#5".equals(receiver_data) ) {
			eventModel.type = 5;
		} else if ( receiver_data.startsWith("sys#6") ) {
			eventModel.type = 6;
		} else if ( receiver_data.startsWith("sys#7") ) {
			eventModel.type = 1;
		} else {
			return;
		}

		LogUtil.debug(getClass().getSimpleName(), "sendHuanxinEvent eventModel.type" + eventModel.type + "receiver_data" + receiver_data);

		// 是收到的push
		eventModel.isReceive = true;
		eventModel.content = receiver_data;
		EventBus.getDefault().post(eventModel);
	}
}
