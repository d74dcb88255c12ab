/*
 * Shows a teacher's course videos taken from the host BaseTeacherPageActivity's loaded page data,
 * one ViewLiveItem380 per video inside a vertical LinearLayout built in code. A tap on a video is
 * routed by its permiss, permiss_alert and play_status fields to the recorded-video screen, the
 * classroom chat or a purchase dialog. The dialog's buy button goes back through the same onClick,
 * told apart by its view id, and starts a purchase POST. Success makes the host reload its data,
 * and error code "91" opens a dialog that leads to the task screen.
 */
package com.jalsaza.universitystrategy.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ClassRoomChatActivity;
import com.jalsaza.universitystrategy.activity.RecordVideoActivity;
import com.jalsaza.universitystrategy.activity.BaseTeacherPageActivity;
import com.jalsaza.universitystrategy.activity.UserMyTaskActivity;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewLiveItem380;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.List;
import java.util.Map;

/**
 * 老师的课程
 */
public class TeacherVideoFragment extends BaseFragment implements View.OnClickListener, LoadingDialog.OnDialogClickListener {
    private String userId;
    private BaseTeacherPageActivity activity;
    /**
     * Permission dialog, built on first use and refilled for each video.
     */
    private Dialog dialog;

    public TeacherVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        userId = SpUtils.getUserInfo().user_id;
        // The host must be a teacher centre (BaseTeacherPageActivity); any other host throws ClassCastException here.
        activity = (BaseTeacherPageActivity) hostActivity;
        // The root is a code-built vertical LinearLayout with 5dp side padding that fills its
        // parent; initData adds the items.
        rootView = new LinearLayout(activity);
        LinearLayout rootLayout = (LinearLayout) rootView;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Rebuilds the list from the host's userPage.video: old children are removed first so a repeat
     * call doesn't duplicate items, and the header style is set from the list size, null entries
     * included. Margins go by index: with 3 videos, items 0 and 1 get a 10dp top margin and item 2
     * gets 10dp top and bottom; a null entry is skipped but keeps its index.
     */
    @Override
    public void initData() {
        // 展示大学课程模块
        List<VideoModel> videos = activity.userPage.video;
        if (!AppUtils.isCollectionEmpty(videos)) {
            int topCount = videos.size();
            activity.setHeaderStyle(topCount);
            LinearLayout topLayout = (LinearLayout) rootView;
            topLayout.removeAllViews();
            for (int i = 0; i < topCount; i++) {
                VideoModel videoModel = videos.get(i);
                if (videoModel != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i < topCount - 1) {
                        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                    } else {
                        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
                    }
                    ViewLiveItem380 topItem = new ViewLiveItem380(activity);
                    topItem.setLayoutParams(layoutParams);
                    topItem.setData(videoModel);
                    topItem.setTag(videoModel);
                    topItem.setOnClickListener(this);
                    topLayout.addView(topItem);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both video items and the dialog's buy button carry a VideoModel tag, so the model is
        // found the same way for either.
        VideoModel videoModel = (VideoModel) v.getTag();
        // The buy button is checked first, so a purchase never goes through the permission test.
        if (v.getId() == R.id.tvPremissBuy) {
            buyVideo(videoModel);
        } else if (hasPermission(videoModel)) {
            if (TextUtils.isEmpty(videoModel.permiss_alert)) {
                // play_status "0" opens the recorded video; "1" or "2" opens the chat of the host
                // user's first classroom, only if there is one; any other status does nothing.
                if ("0".equals(videoModel.play_status)) {
                    startActivity(new Intent(activity, RecordVideoActivity.class).putExtra("video_model", videoModel));
                } else if ("1".equals(videoModel.play_status) || "2".equals(videoModel.play_status)) {
                    if(activity.userPage.user_info != null && !AppUtils.isCollectionEmpty(activity.userPage.user_info.classroom)) {
                        Intent intent = new Intent(activity, ClassRoomChatActivity.class);
                        intent.putExtra("groupId", activity.userPage.user_info.classroom.get(0).group_id);
                        startActivity(intent);
                    }
                }
            } else {
                CommonUtils.showErrorTip(activity, videoModel.permiss_alert);
            }
        } else {
            showPermissionDialog(videoModel);
        }
    }

    /**
     * Only permiss equal to "1" grants access; a null model or any other value does not.
     */
    private boolean hasPermission(VideoModel videoModel) {
        if (videoModel != null && !TextUtils.isEmpty(videoModel.permiss) && "1".equals(videoModel.permiss)) {
            return true;
        }
        return false;
    }

    /**
     * 显示权限提示不足
     */
    private void showPermissionDialog(VideoModel vm) {
        // Inflated once; later calls only rebind its views to the given video.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.mydialog_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        }

        TextView tvNotice = (TextView) dialog.findViewById(R.id.tvPremissNotice);
        TextView tvBuy = (TextView) dialog.findViewById(R.id.tvPremissBuy);
        // The buy button's tag is replaced each time, so a buy acts on the video whose dialog was
        // shown last.
        tvBuy.setOnClickListener(this);
        tvBuy.setTag(vm);
        // permiss_alert is rendered as HTML; the button label is the gold price followed by a
        // fixed suffix.
        tvNotice.setText(Html.fromHtml(vm.permiss_alert));
        tvBuy.setText(vm.permiss_gold + "金砖开通");
        dialog.show();
    }

    /**
     * 课程购买
     */
    private void buyVideo(VideoModel vm) {
        // The dialog is closed before the request, whatever its result.
        if (dialog != null) {
            dialog.dismiss();
        }
        String url = AppConstants.BUY_VIDEO_URL;
        // The POST sends the user id, the token derived from it, and the video id.
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", userId);
        params.put("gkptoken", AppUtils.computeUserToken(userId));
        params.put("vid", vm.id);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel rspModel = HttpUtils.fromJson(response, StrRspModel.class);
                if (rspModel == null) {
                    CommonUtils.showErrorTip(activity, R.string.info_json_error);
                } else if ("91".equals(rspModel.errcode)) {
                    showGoldNotEnoughDialog();
                } else if ("1".equals(rspModel.state)) {
                    CommonUtils.showSnackbar(activity, rspModel.res, PromptType.SUCCESS);
                    activity.loadTeacherData(true, false);
                } else {
                    CommonUtils.showErrorTip(activity, rspModel.errmsg);
                }
            }
        });
    }

    /**
     * 金砖不足对话框
     */
    private void showGoldNotEnoughDialog() {
        // Skipped when the host is finishing or this fragment is hidden; the dialog is the host's
        // shared LoadingDialog, reconfigured here.
        if (activity != null && !activity.isFinishing() && !isHidden()) {
            LoadingDialog goldDialog = activity.getLoadingDialog();
            goldDialog.setType(0);
            goldDialog.setContent("金砖不足", getResources().getString(R.string.gold_not_enough))
                    .setCancelText("知道了")
                    .setConfirmText("做任务")
                    .setConfirmListener(this)
                    .show();
        }
    }

    /**
     * Confirm handler of the gold dialog: closes it and opens the task screen with the dialog's
     * context.
     */
    @Override
    public void onClick(LoadingDialog dialog, int index) {
        dialog.dismiss();
        startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
    }
}
