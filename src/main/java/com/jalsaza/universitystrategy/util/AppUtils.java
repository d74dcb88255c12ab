package com.jalsaza.universitystrategy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.RecTopicResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMessageModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Older version's app helpers: most hand on to the method utils.AppUtils or CommonUtils has for it
 * under its current name; the request helpers send the current screens' requests through HttpUtils
 * and tell the callback onStringResul(reply or error text, success).
 */
public class AppUtils {

	public static int dip2px(float dp, Context context) {
		return com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(dp);
	}

	public static int dipToPx(float dp, Context context) {
		return dip2px(dp, context);
	}

	public static int toPx(float dp, Context context) {
		return dip2px(dp, context);
	}

	public static int getScreenWidth(Activity activity) {
		return com.jalsaza.universitystrategy.utils.AppUtils.getScreenWidth();
	}

	public static int getScreenHeight(Activity activity) {
		return com.jalsaza.universitystrategy.utils.AppUtils.getScreenHeight();
	}

	public static boolean isNetworkAvailable(Context context) {
		return com.jalsaza.universitystrategy.utils.AppUtils.isNetworkConnected();
	}

	public static String md5(String str) {
		return com.jalsaza.universitystrategy.utils.AppUtils.md5(str);
	}

	public static String getMd5(String str) {
		return md5(str);
	}

	/** The user's gkptoken, as utils.AppUtils.computeUserToken gives it. */
	public static String getToken(String userId) {
		return com.jalsaza.universitystrategy.utils.AppUtils.computeUserToken(userId);
	}

	public static String getUserKey(String userId) {
		return getToken(userId);
	}

	public static String getSign(String userId) {
		return getToken(userId);
	}

	public static String getUserSign(String userId) {
		return getToken(userId);
	}

	public static void loadImage(ImageView imageView, String url) {
		com.jalsaza.universitystrategy.utils.AppUtils.loadImage(imageView, url);
	}

	public static List<String> toList(String[] items) {
		return Arrays.asList(items);
	}

	public static boolean containsId(List<String> ids, String id) {
		return ids != null && ids.contains(id);
	}

	public static int dpToPx(float dp) {
		return com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(dp);
	}

	public static String computeUserToken(String userId) {
		return getToken(userId);
	}

	public static boolean isNetworkConnected() {
		return com.jalsaza.universitystrategy.utils.AppUtils.isNetworkConnected();
	}

	public static String getUuid(Context context) {
		return com.jalsaza.universitystrategy.utils.AppUtils.getDeviceId2();
	}

	/** Reads the display into the app's metrics, which getScreenWidth/getScreenHeight read. */
	public static void initScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(activity.getResources().getDisplayMetrics());
	}

	/** Loads the server domain, as the current splash does. */
	public static void initConfig(Context context) {
		com.jalsaza.universitystrategy.utils.AppUtils.loadDomain();
	}

	public static void saveClientId(Context context, String clientId) {
		com.jalsaza.universitystrategy.utils.AppUtils.uploadPushClientId(clientId);
	}

	/** Writes the app icon as iconpic.png into the icon folder, where Utility.getIconPicPath looks. */
	public static void saveSharePic(Context context) throws IOException {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		FileOutputStream out = new FileOutputStream(new File(FileUtils2.getIconPath(), "iconpic.png"));
		try {
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			com.jalsaza.universitystrategy.utils.AppUtils.closeQuietly(out);
		}
	}

	/** The url with the user's uid and gkptoken added. */
	public static String buildUrl(String url, UserInfoModelNew user) {
		return com.jalsaza.universitystrategy.utils.AppUtils.appendUserParams(url);
	}

	/** Daily login of the signed-in user; nothing is sent without a user id. */
	public static void checkDayLogin(Context context, StringResulCallback callback) {
		String userId = SpUtils.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			send(HttpUtils.formatUrl(AppConstants.DAY_LOGIN_URL, userId, getToken(userId)), null, false, callback);
		}
	}

	public static void checkForceUpdate(Context context, StringResulCallback callback) {
		send(AppConstants.FORCE_UPDATE_URL, null, false, callback);
	}

	/** Unread message counts of the signed-in user; nothing is sent without a user id. */
	public static void requestUserMessages(Context context, StringResulCallback callback) {
		String userId = SpUtils.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			send(HttpUtils.formatUrl(AppConstants.URL_USER_MESSAGE, userId, getToken(userId)), null, false, callback);
		}
	}

	/** Stores each message type's unread state for the message red dots. */
	public static void updateUserMessages(Context context, List<UserMessageModel> messages, UserInfoModelNew user) {
		com.jalsaza.universitystrategy.utils.AppUtils.saveUserMessages(messages);
	}

	/** Shows the dot while the signed-in user has unread messages. */
	public static void updateMessageRedDot(Context context, UserInfoModelNew user, ImageView dot) {
		boolean unread = user != null && !TextUtils.isEmpty(user.user_id)
				&& com.jalsaza.universitystrategy.utils.AppUtils.hasUnreadNotify();
		dot.setVisibility(unread ? View.VISIBLE : View.GONE);
	}

	/** Follows (focus true) or unfollows a user; success is errcode "0", else errmsg is passed. */
	public static void focusUser(Context context, boolean focus, String userId, StringResulCallback callback) {
		send(focus ? AppConstants.FOLLOW_URL : AppConstants.UNFOLLOW_URL, userParams("fuid", userId), true, callback);
	}

	/** Follows (follow true) or unfollows the major for the signed-in user; the listener hears of success. */
	public static void setMajorFollow(Activity activity, String majorId, boolean follow, ChangeMajorStat listener) {
		com.jalsaza.universitystrategy.utils.AppUtils.changeMajorStatus(activity, majorId, SpUtils.getUserId(), follow, listener);
	}

	/** Follows (focus true) or unfollows a topic; success is errcode "0", else errmsg is passed. */
	public static void focusTopic(Context context, boolean focus, String topicId, StringResulCallback callback) {
		send(focus ? AppConstants.FOCUS_SUBJECT_URL : AppConstants.UNFOCUS_SUBJECT_URL, userParams("fsid", topicId), true, callback);
	}

	/**
	 * Another topic for the post, passed as {"rec_subject_id", "rec_subject_title"}; an unusable
	 * reply is passed as failure with its errmsg.
	 */
	public static void requestRecommendTopic(Context context, String postId, String topicId, final StringResulCallback callback) {
		HttpUtils.getInstance().get(HttpUtils.formatUrl(AppConstants.RECOMMEND_TOPIC_URL, postId, topicId), new ResponseListener() {
			@Override
			public void onResponse(String response) {
				RecTopicResponseModel ret = HttpUtils.fromJson(response, RecTopicResponseModel.class);
				if (ret == null || !"0".equals(ret.errcode) || !"1".equals(ret.state) || ret.res == null) {
					callback.onStringResul(ret == null ? null : ret.errmsg, false);
					return;
				}
				try {
					callback.onStringResul(new JSONObject().put("rec_subject_id", ret.res.id)
							.put("rec_subject_title", ret.res.title).toString(), true);
				} catch (JSONException e) {
					callback.onStringResul(null, false);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				callback.onStringResul(null, false);
			}
		});
	}

	/**
	 * The server keeps a post's topic, as for the current feed: the change is the screen's only, so
	 * it succeeds at once.
	 */
	public static void requestChangeTopic(Context context, String postId, String topicId, StringResulCallback callback) {
		callback.onStringResul(null, true);
	}

	/** The user's stored news keywords; "" when none. */
	public static String getNewsKeywords(String userId) {
		String keywords = SpUtils.getString("news_keywords_" + userId);
		return keywords == null ? "" : keywords;
	}

	/**
	 * Nothing in the app stores news keywords and the server has no keyword API, so there is
	 * nothing to send.
	 */
	public static void submitNewsKeywords(String userId, String keywords) {
	}

	private static Map<String, String> userParams(String name, String value) {
		String userId = SpUtils.getUserId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("gkptoken", getToken(userId));
		params.put(name, value);
		return params;
	}

	/**
	 * GET without params, else POST. checked: the reply is an StrRspModel, success when its errcode
	 * is "0", else its errmsg is passed; unchecked: any reply is success and is passed as it is.
	 */
	private static void send(String url, Map<String, String> params, final boolean checked, final StringResulCallback callback) {
		HttpUtils.getInstance().request(url, params, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				StrRspModel base = checked ? HttpUtils.fromJson(response, StrRspModel.class) : null;
				if (!checked) {
					callback.onStringResul(response, true);
				} else if (base != null && "0".equals(base.errcode)) {
					callback.onStringResul(base.res, true);
				} else {
					callback.onStringResul(base == null ? null : base.errmsg, false);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				callback.onStringResul(null, false);
			}
		});
	}

	/** splitNotify("sys#6", "sys#6:12#text") gives {"12", "text"}; null without '#'. */
	public static String[] splitNotify(String prefix, String content) {
		return CommonUtils.parseHuanxinParams(prefix, content);
	}

	/** The text of a notification: the last field of a "sys#n:..." message, else the content. */
	public static String getNotifyText(Context context, int type, String content) {
		if (content != null && content.startsWith("sys#") && content.indexOf('#', 4) >= 0) {
			return content.substring(content.lastIndexOf('#') + 1);
		}
		return content;
	}

	/** "yyyy-MM-dd HH:mm:ss" as "MM月dd日 HH:mm"; "" for anything else. */
	public static String formatTime(String time) {
		return CommonUtils.formatMonthDayTime(time);
	}

	public static CharSequence parseContent(Context context, String content, boolean isEmojiSmall) {
		return CommonUtils.buildLinkedText(context, content, isEmojiSmall);
	}

	public static SpannableString getContentSpannable(Context context, String content, boolean isEmojiSmall) {
		return new SpannableString(CommonUtils.buildLinkedText(context, content, isEmojiSmall));
	}

	public static String formatCount(String count) {
		return CommonUtils.formatCount(count);
	}

	public static String formatNickname(String nickname) {
		return CommonUtils.truncateTitle(nickname);
	}

	/**
	 * The menu entries the server marks shown ("1"). Native ones this build lacks stay, so a tap
	 * on one shows the upgrade tip.
	 */
	public static List<UseMyInfoModel.IndexModelFunction> filterMenuFunctions(List<UseMyInfoModel.IndexModelFunction> menu, List<String> supportIds) {
		List<UseMyInfoModel.IndexModelFunction> shown = new ArrayList<UseMyInfoModel.IndexModelFunction>();
		for (UseMyInfoModel.IndexModelFunction function : menu) {
			if (function != null && "1".equals(function.show)) {
				shown.add(function);
			}
		}
		return shown;
	}

	/** The school's logo, size px square. */
	public static void setSchoolLogo(ImageView imageView, String uniId, int size) {
		loadSchoolImage(imageView, uniId, size, size);
	}

	/** The school's picture at width x height px. */
	public static void loadSchoolImage(ImageView imageView, String uniId, int width, int height) {
		loadImage(imageView, HttpUtils.formatUrl(AppConstants.SCHOOL_LOGO_URL, uniId, width, height));
	}

	/** The news item's picture, size px square. */
	public static void loadImage(ImageView imageView, String newsId, int size) {
		loadImage(imageView, HttpUtils.formatUrl(AppConstants.NEWS_IMAGE_URL, newsId, size, size));
	}

	/** The signed-in user's avatar; the signed-out picture without user or avatar. */
	public static void loadUserAvatar(Context context, ImageView imageView) {
		UserInfoModelNew user = SpUtils.getUserInfo();
		if (user == null || TextUtils.isEmpty(user.user_id) || TextUtils.isEmpty(user.avatar)) {
			imageView.setImageResource(R.drawable.icon_user_not_login);
		} else {
			loadImage(imageView, user.avatar);
		}
	}

	/** The picture at url, size px square, with corners of radius px. */
	public static void loadRoundImage(int size, ImageView imageView, String url, final int radius) {
		Glide.with(imageView.getContext()).load(url).asBitmap().override(size, size).centerCrop()
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					protected void setResource(Bitmap resource) {
						super.setResource(resource == null ? null : roundCorner(resource, radius));
					}
				});
	}

	public static Bitmap roundCorner(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}

	/** The middle square of the bitmap as a circle. */
	public static Bitmap cropCircle(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		return roundCorner(square, size / 2);
	}

	/** Whole days from start to end. */
	public static int daysOfTwo(long start, long end) {
		return (int) TimeUtil.countMillisDay(start, end);
	}

	/** Keeps the view from taking a second tap for a second. */
	public static void handleViewClick(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}
}
