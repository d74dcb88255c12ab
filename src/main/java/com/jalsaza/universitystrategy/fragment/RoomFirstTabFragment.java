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
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity2;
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
 * 小组老师主页的第一个标签: the teacher's courses (TeacherCenterActivity2's counterpart of
 * TeacherVideoFragment). refresh() rebinds them after the page data was reloaded.
 */
public class RoomFirstTabFragment extends BaseFragment implements View.OnClickListener, LoadingDialog.OnDialogClickListener {
    private String userId;
    private TeacherCenterActivity2 activity;
    private Dialog dialog;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        userId = SpUtils.getUserInfo().user_id;
        activity = (TeacherCenterActivity2) hostActivity;
        rootView = new LinearLayout(activity);
        LinearLayout rootLayout = (LinearLayout) rootView;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return rootView;
    }

    public void refresh() {
        initData();
    }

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
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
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
        VideoModel videoModel = (VideoModel) v.getTag();
        if (v.getId() == R.id.tvPremissBuy) {
            buyVideo(videoModel);
        } else if (hasPermission(videoModel)) {
            if (TextUtils.isEmpty(videoModel.permiss_alert)) {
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
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.mydialog_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        }

        TextView tvNotice = (TextView) dialog.findViewById(R.id.tvPremissNotice);
        TextView tvBuy = (TextView) dialog.findViewById(R.id.tvPremissBuy);
        tvBuy.setOnClickListener(this);
        tvBuy.setTag(vm);
        tvNotice.setText(Html.fromHtml(vm.permiss_alert));
        tvBuy.setText(vm.permiss_gold + "金砖开通");
        dialog.show();
    }

    /**
     * 课程购买
     */
    private void buyVideo(VideoModel vm) {
        if (dialog != null) {
            dialog.dismiss();
        }
        String url = AppConstants.BUY_VIDEO_URL;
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
                    activity.loadData(true, false);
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

    @Override
    public void onClick(LoadingDialog dialog, int index) {
        dialog.dismiss();
        startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
    }
}
