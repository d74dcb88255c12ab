/*
 * Receives broadcasts from the Getui push service and routes them by the integer action extra: a
 * payload message, a client id update or a feedback signal. Payload bytes are decoded to a string
 * and parsed once into a header to read global_type. The chosen handler then parses the same raw
 * string again into its own model. Handlers update unread counters through CacheManager, send
 * app-internal refresh broadcasts, or post notifications through AppUtils.showNotification with a
 * Bundle for the target activity. getUserIdOrDefault supplies the notification's user id from the
 * stored user, or a fixed fallback.
 */
package com.jalsaza.universitystrategy.myReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.app.BrowserActivity;
import com.jalsaza.universitystrategy.app.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.app.HandleQuestionActivity;
import com.jalsaza.universitystrategy.app.NewsIndexActivity;
import com.jalsaza.universitystrategy.app.SplashActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.PushNotificationHeaderModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PushNotificationModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;

/**
 * 个推消息接收器
 * */
public class GetuiPushReceiver extends BroadcastReceiver {

	/**
	 * Dispatches on action: 10001 carries a payload, 10002 a client id, and 10006 is only logged.
	 * Any other value does nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the action key is absent, and 0 falls through to default.
		switch (bundle.getInt("action")) {
			// 透传消息的处理
			case 10001:

				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {

					// new String(byte[]) decodes with the platform default charset.
					String data = new String(payload);

					LogUtil.log("高考帮 收到个推消息- PushConsts.GET_MSG_DATA：" + data);

					try {
						Gson gson = RequestManager.getGson();
						// When gson is non-null, the instanceof test is true and
						// GsonInstrumentation.fromJson runs. The plain gson.fromJson branch is
						// reached only for a null reference.
						PushNotificationHeaderModel pushMessage =
								(!(gson instanceof Gson) ? gson.fromJson(data, PushNotificationHeaderModel.class) : GsonInstrumentation.fromJson(gson,data, PushNotificationHeaderModel.class));

						if (pushMessage != null){
							// global_type routes the raw string: "1" is a user message, "0"
							// navigation, "2" a splash notice shown only while the app is in the
							// background, and "3" a question notice. Any other value is dropped.
							if ("1".equals(pushMessage.global_type)){
								handleUserMessage(context,data);
							}else if ("0".equals(pushMessage.global_type)){
								handleNavigationPush(context,data);
							}else if ("2".equals(pushMessage.global_type)){
								if (!AppUtils.isAppForeground(context)){
									showSplashPush(context,data);
								}
							}else if ("3".equals(pushMessage.global_type)){
								showQuestionPush(context,data);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}


				}

				break;

			case 10002:
				String clientid = bundle.getString("clientid");

				// A null or empty client id is ignored, and AppUtils.setClientId is not called.
				if (!TextUtils.isEmpty(clientid)){
					AppUtils.setClientId(context, clientid);
				}

				break;

			case 10006:
				System.out.println("高考帮 收到个推消息- PushConsts.THIRDPART_FEEDBACK：");

				break;

			default:
				break;
		}
	}

	/**
	 * Parses a full notification model. Only while the app is in the background does it post a
	 * notification that opens HandleQuestionActivity with the message value as post_id. A parse
	 * failure leaves pushMessage null and the method does nothing.
	 */
	private void showQuestionPush(Context context, String data) {
		PushNotificationModel pushMessage = null;
		try {
			Gson gson = RequestManager.getGson();
			pushMessage =
					(!(gson instanceof Gson) ? gson.fromJson(data, PushNotificationModel.class) : GsonInstrumentation.fromJson(gson,data, PushNotificationModel.class));
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("个推的json数据格式不合法！");
		}

		if (pushMessage != null){

			// Uses 110 when no usable stored user id exists; the result is passed to
			// showNotification.
			int userID = getUserIdOrDefault(context, 110);


			try{

				String title = pushMessage.title;
				String summery = pushMessage.desc;

				if (!AppUtils.isAppForeground(context)){

					// Same extras as the dayi branch of handleNavigationPush: empty post_title,
					// the isPush marker and "zero" for both reply ids.
					Bundle bundle = new Bundle();
					bundle.putString("post_id", pushMessage.value);
					bundle.putString("post_title", "");
					bundle.putString("isPush", "isPush");
					bundle.putString("intentReplyId", "zero");
					bundle.putString("intentReplyReplyId", "zero");
					AppUtils.showNotification(context, HandleQuestionActivity.class, bundle, title, summery, userID);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses a PushUnReadQuestionModel and updates unread counters, then notifies or broadcasts by
	 * act_type: "0" is a system message and "1" a post reply. It has no try of its own, so any
	 * exception propagates to the catch in onReceive.
	 */
	private void handleUserMessage(Context context,String pushMessageData) {
		/**
		 * type : 1,
		 alert:'这里是推送正文，可以包含对应的业务数据',
		 act_type:0,
		 user_id:123456,
		 content:{
		 talker_id:123456,
		 listener_id:123456,
		 talk_id:123456
		 }
		 */
		if (TextUtils.isEmpty(pushMessageData)){
			return;
		}
		Gson gson = RequestManager.getGson();
		PushUnReadQuestionModel pushMessage =
				(!(gson instanceof Gson) ? gson.fromJson(pushMessageData, PushUnReadQuestionModel.class) : GsonInstrumentation.fromJson(gson,pushMessageData, PushUnReadQuestionModel.class));
		// Counters change only for act_type "1" with a non-empty user_id. target_type "1" passes 1
		// as the second argument and "2" passes 5. A payload without act_type throws here.
		if (!TextUtils.isEmpty(pushMessage.user_id) && pushMessage.act_type.equals("1")){
			if ("1".equals(pushMessage.target_type)){
				// 更新app未读信息
				CacheManager.getInstance(context).updateMessageStatus(pushMessage.user_id, 1,1 ,"",false);
			} else if ("2".equals(pushMessage.target_type)){
				// 更新app未读信息
				CacheManager.getInstance(context).updateMessageStatus(pushMessage.user_id, 5 ,1 ,"",false);
			}
		}

		// 判断登录用户的ID，并显示消息
		UserInfoStore userinfoStore = new UserInfoStore(context);
		UserInfoModelNew userinfo = userinfoStore.getUserInfo();
		LogUtil.log("个推中 当前用户的  user_id:" + userinfo.user_id
				+ "    自定义消息中携带的   user_id:" + pushMessage.user_id);

		// A system message in the foreground updates the counter for the stored user and sends a
		// refresh broadcast with data sys#0. In the background it posts a notification using 0 as
		// the id when user_id is empty, otherwise the parsed user_id.
		if (pushMessage.act_type.equals("0")){
			 /*******系统消息*******/
			if (AppUtils.isAppForeground(context)){
				// 更新app未读信息
				CacheManager.getInstance(context).updateMessageStatus(userinfo.user_id, 4,1 ,"",false);

				onNewNotificationEvent event = new onNewNotificationEvent();

				Intent refreshIntent = new Intent();
				refreshIntent.setAction("com.jalsaza.universitystrategy.PushReceiver");
				refreshIntent.putExtra(PushReceiver.NAME_FLAG_KEY, PushReceiver.HUANXIN_MESSAGE_VALUE);
				refreshIntent.putExtra(PushReceiver.HUANXIN_DATA_FLAG_KEY, "sys#" + "0");
				context.sendBroadcast(refreshIntent);

			}else {
				if (TextUtils.isEmpty(pushMessage.user_id)){
					AppUtils.showNotification(context, pushMessage, AppConstants.APP_NAME, 0);
				}else {
					// parseInt throws NumberFormatException for a non-numeric user_id, and
					// onReceive's catch then ends the broadcast.
					AppUtils.showNotification(context, pushMessage, AppConstants.APP_NAME, Integer.parseInt(pushMessage.user_id));
				}

			}
		} else if (pushMessage.act_type.equals("1")){
			/*******某个贴子的相关回复*******/
			if (AppUtils.isAppForeground(context)){
				System.out.println("回复  前台：不走-友盟的系统消息");

			}else {
				// post_type "1" only posts a notification. Any other value first broadcasts the
				// raw payload under TOPIC_MYQUESTION_VALUE, then posts the notification.
				if ("1".equals(pushMessage.post_type)){ // 1，单个贴子
					if (pushMessage != null && userinfo != null){
						AppUtils.showNotification(context, pushMessage, AppConstants.APP_NAME, Integer.parseInt(pushMessage.user_id));
					}
				}else { // 2：多重贴子（我对贴子的问答进行的回复）
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.jalsaza.universitystrategy.PushReceiver");
					refreshIntent.putExtra(PushReceiver.NAME_FLAG_KEY, PushReceiver.TOPIC_MYQUESTION_VALUE);
					refreshIntent.putExtra(PushReceiver.HUANXIN_DATA_FLAG_KEY, pushMessageData);
					context.sendBroadcast(refreshIntent);
					if (pushMessage != null && userinfo != null){
						AppUtils.showNotification(context, pushMessage, AppConstants.APP_NAME, Integer.parseInt(pushMessage.user_id));
					}
				}
			}
		}
	}

	/**
	 * Parses a full notification model and posts a notification whose target depends on type:
	 * newstab, news, ad, postdetail or dayi. Any other type posts nothing. Unlike the splash and
	 * question paths, it does not check whether the app is in the foreground.
	 */
	private void handleNavigationPush(Context context, String data) {

		PushNotificationModel pushMessage = null;
		try {
			Gson gson = RequestManager.getGson();
			pushMessage =
					(!(gson instanceof Gson) ? gson.fromJson(data, PushNotificationModel.class) : GsonInstrumentation.fromJson(gson,data, PushNotificationModel.class));
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("个推的json数据格式不合法！");
		}

		if (pushMessage != null){

			// The fallback here is 100, where showQuestionPush and showSplashPush use 110.
			int userID = getUserIdOrDefault(context, 100);

			try{

				// If type is missing, type.equals throws, and the catch below skips the
				// notification.
				String type = pushMessage.type;
				String valueID = pushMessage.value;
				String title = pushMessage.title;
				String summery = pushMessage.desc;


				if (type.equals("newstab")){

					// value is one-based; for example, "3" selects tab index 2. A non-numeric
					// value throws and the push is dropped.
					int value = Integer.parseInt(valueID);
					int selectIndex = value - 1;
					Bundle bundle = new Bundle();
					bundle.putInt(NewsIndexActivity.NEWSINDEZ_TABINDEX_FLAG, selectIndex);
					bundle.putString(NewsIndexActivity.NEWSINDEZ_ISPUSH, "isPush");
					AppUtils.showNotification(context, NewsIndexActivity.class, bundle, title, summery, userID);
				} else if (type.equals("news")){
					// newsDetails WebView
					Bundle bundle = new Bundle();
					// Here value is an id inserted into NEWS_URL_FORMAT, whereas the ad branch
					// passes value itself as the URL.
					bundle.putString("BROWSER_URL_INFO", String.format(AppConstants.NEWS_URL_FORMAT, valueID));
					bundle.putString(BrowserActivity.BROWSER_ISPUSH, "isPush");
					bundle.putInt("SHARE_OPT_TYPE",2);
					AppUtils.showNotification(context, BrowserActivity.class, bundle, title, summery, userID);
				} else if (type.equals("ad")){
					// WebView
					Bundle bundle = new Bundle();
					bundle.putString("BROWSER_URL_INFO", valueID);
					bundle.putString(BrowserActivity.BROWSER_ISPUSH, "isPush");
					bundle.putInt("SHARE_OPT_TYPE",0);
					AppUtils.showNotification(context, BrowserActivity.class, bundle, title, summery, userID);

				} else if (type.equals("postdetail")){
					// postDetails
					Bundle bundle = new Bundle();
					bundle.putString("post_id", valueID);
					bundle.putString("post_title", "");
					bundle.putString("isPush", "isPush");
					bundle.putString("intentReplyId", "zero");
					bundle.putString("intentReplyReplyId", "zero");
					AppUtils.showNotification(context, CommunityPostDetailActivity.class, bundle, title, summery, userID);

				} else if (type.equals("dayi")){
					Bundle bundle = new Bundle();
					bundle.putString("post_id", pushMessage.value);
					bundle.putString("post_title", "");
					bundle.putString("isPush", "isPush");
					bundle.putString("intentReplyId", "zero");
					bundle.putString("intentReplyReplyId", "zero");
					AppUtils.showNotification(context, HandleQuestionActivity.class, bundle, title, summery, userID);
				}

			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the stored user's id parsed as an int. It returns defaultID when there is no user,
	 * the id is empty or it fails to parse; for example, a stored "abc" with default 100 gives
	 * 100.
	 */
	private int getUserIdOrDefault(Context context, int defaultID) {
		int userID = defaultID;
		UserInfoStore userinfoStore = new UserInfoStore(context);
		UserInfoModelNew userinfo = userinfoStore.getUserInfo();
		if (userinfo != null && !TextUtils.isEmpty(userinfo.user_id)){
			try{
				userID = Integer.parseInt(userinfo.user_id);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return userID;
	}

	/**
	 * Reached only while the app is in the background. It posts a notification titled with the app
	 * name, using alert as the text, which opens SplashActivity with the push flag set.
	 */
	private void showSplashPush(Context context, String pushMessageData) {
		PushUnReadQuestionModel pushMessage = null;
		try {
			Gson gson = RequestManager.getGson();
			pushMessage =
					(!(gson instanceof Gson) ? gson.fromJson(pushMessageData, PushUnReadQuestionModel.class) : GsonInstrumentation.fromJson(gson,pushMessageData, PushUnReadQuestionModel.class));
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("个推的json数据格式不合法！");
		}
		if (pushMessage != null){


			int userID = getUserIdOrDefault(context, 110);

			try{

				Bundle bundle = new Bundle();
				bundle.putString(SplashActivity.FLAGPUSHKEY, "isPush");
				AppUtils.showNotification(context, SplashActivity.class, bundle, AppConstants.APP_NAME, pushMessage.alert, userID);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
