/*
 * Sends the requests that several screens share, each signed with the stored user id and a token
 * derived from it by AppUtils.computeUserToken. Results are saved through AppUtils or SpUtils,
 * passed to a caller's callback, or ignored. Errors go to ResponseListener's logging, and the two
 * static methods also tell their callback that the request failed. syncGroups checks a stored flag
 * so the group conversations are set up only while that flag is unset.
 */
package com.jalsaza.universitystrategy.utils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitystrategy.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.MessageResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MyTeachersModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 几处共用的接口请求：消息、用户信息、关注、分享回调、勋章、班级群
 */
public class ServerApiManager {
    private static ServerApiManager instance;

    public static synchronized ServerApiManager getInstance() {
        if (instance == null) {
            instance = new ServerApiManager();
        }
        return instance;
    }

    /**
     * Logged-out users get no request, so no fetch is made without a user id.
     */
    public void refreshNotificationsIfLoggedIn() {
        if (AppUtils.isUserLoggedIn()) {
            fetchMessages(SpUtils.getUserId());
        }
    }

    /**
     * 拉取各类消息的未读情况并保存
     */
    public void fetchMessages(String userId) {
        // The reply is saved only when it parses; otherwise the earlier message state stays.
        String url = HttpUtils.formatUrl(AppConstants.URL_USER_MESSAGE, userId, AppUtils.computeUserToken(userId));
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                MessageResModel model = HttpUtils.parseJson(response, MessageResModel.class);
                if (model != null) {
                    AppUtils.saveUserMessages(model.res);
                }
            }
        });
    }

    /**
     * 把用户所在老师班级的群会话建立起来，每次安装只做一次
     */
    public void syncGroups() {
        // Once the synced flag is set, later calls make no request.
        if (!AppUtils.isUserLoggedIn() || SpUtils.isSettingGroupsSynced()) {
            return;
        }
        String userId = SpUtils.getUserId();
        String url = HttpUtils.formatUrl(AppConstants.URL_MY_TEACHERS, userId, AppUtils.computeUserToken(userId));
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                MyTeachersModel model = HttpUtils.fromJson(response, MyTeachersModel.class);
                // An unparseable reply or an empty teacher list leaves the flag unset, so the next
                // call tries again.
                if (model == null || AppUtils.isCollectionEmpty(model.res)) {
                    return;
                }
                for (MyTeachersModel.MyTeacherModel teacher : model.res) {
                    // Only the first teacher_info entry is read; teachers without one, or without
                    // classrooms, are skipped.
                    if (AppUtils.isCollectionEmpty(teacher.teacher_info)
                            || AppUtils.isCollectionEmpty(teacher.teacher_info.get(0).classroom)) {
                        continue;
                    }
                    for (TeacherListModel.ClassRoom room : teacher.teacher_info.get(0).classroom) {
                        // Passing true lets the chat SDK create the local group conversation if it
                        // does not exist yet.
                        EMClient.getInstance().chatManager().getConversation(room.group_id,
                                EMConversation.EMConversationType.GroupChat, true);
                    }
                }
                // The flag is set even when some teachers were skipped, so their classrooms are
                // not retried later.
                SpUtils.setSettingGroupsSynced(true);
            }
        });
    }

    /**
     * 重新获取当前用户的信息并保存
     */
    public void refreshUserInfo() {
        String userId = SpUtils.getUserId();
        String url = HttpUtils.formatUrl(AppConstants.URL_USER_MY_INFO, userId, AppUtils.computeUserToken(userId));
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                UseMyInfoResModel model = HttpUtils.fromJson(response, UseMyInfoResModel.class);
                // Only a successful reply with a non-empty center list is saved, and only its
                // first entry. A state of "0" or missing data leaves the saved profile unchanged.
                if (model != null && !"0".equals(model.state) && model.res != null
                        && !AppUtils.isCollectionEmpty(model.res.center)) {
                    SpUtils.saveUserInfo(model.res.center.get(0));
                }
            }
        });
    }

    /**
     * 分享任务完成后回报
     */
    public void reportUserAction(Map<String, String> params) {
        postWithUser(AppConstants.URL_TASK_SHARE, params);
    }

    /**
     * 话题分享完成后回报
     */
    public void reportOtherAction(Map<String, String> params) {
        postWithUser(AppConstants.URL_SUBJECT_SHARE, params);
    }

    private void postWithUser(String url, Map<String, String> params) {
        // Copies the caller's map so that adding uid and token does not change it; these two keys
        // replace any keys of the same name the caller passed.
        Map<String, String> body = new HashMap<>(params);
        String userId = SpUtils.getUserId();
        body.put("uid", userId);
        body.put("gkptoken", AppUtils.computeUserToken(userId));
        // The reply is ignored, and failures are only logged by the default error handler.
        HttpUtils.getInstance().post(url, body, new ResponseListener() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * 关注或取消关注院校
     */
    public Request<String> requestUserInfo(boolean focus, String uniId, ResponseListener listener) {
        String userId = SpUtils.getUserId();
        // The focus flag picks the follow or unfollow URL, and the school id comes before the user
        // id and token. The request is returned so the caller can keep or cancel it.
        String url = HttpUtils.formatUrl(focus ? AppConstants.URL_SCHOOL_FOLLOW : AppConstants.URL_SCHOOL_UNFOLLOW,
                uniId, userId, AppUtils.computeUserToken(userId));
        return HttpUtils.getInstance().get(url, listener);
    }

    /**
     * 关注或取消关注用户，回调带上请求的关注状态
     */
    public static void setFollowing(final boolean follow, String followId, final StringTrueFalseResulCallback callback) {
        String userId = SpUtils.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("gkptoken", AppUtils.computeUserToken(userId));
        params.put("fuid", followId);
        HttpUtils.getInstance().post(follow ? AppConstants.FOLLOW_URL : AppConstants.UNFOLLOW_URL, params,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // True means a reply arrived, whatever its content; the follow state that
                        // was requested is passed along with it.
                        callback.onStringResul(response, true, follow);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // On failure the error text is passed with false, and calling super keeps
                        // the log entry.
                        callback.onStringResul(String.valueOf(error), false, follow);
                    }
                });
    }

    /**
     * 佩戴或取消佩戴勋章，回调带上列表的位置
     */
    public static void sendRequestWithIntResult(String mid, String uid, String gkptoken, String isShow,
                                                final int position, final StringIntResulCallback callback) {
        String url = HttpUtils.formatUrl(AppConstants.URL_MEDAL_SHOW, mid, uid, gkptoken, isShow);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The position comes back with the reply so the callback knows which list item it
                // belongs to; as in setFollowing, true only means a reply arrived.
                callback.onStringResul(response, position, true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onStringResul(String.valueOf(error), position, false);
            }
        });
    }
}
