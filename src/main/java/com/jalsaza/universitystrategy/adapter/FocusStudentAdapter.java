/*
 * Lists users in a RecyclerView with a follow button on each row, and opens the user's profile
 * page when a row is tapped. Binding stores the position as the tag of both the row and the
 * button, and onClick tells them apart by view id. Following and unfollowing go through
 * ServerApiManager.setFollowing while one shared dialog shows during the request, and unfollowing
 * first asks for confirmation in that same dialog. A successful reply updates the local follow
 * cache, the user's is_focus string and the saved follow count before redrawing the row.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FocusStudentAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Activity activity;
    private List<UserInfoModelNew> users;
    /**
     * Created lazily and reused both as the unfollow confirmation and as the dialog shown while a
     * request runs.
     */
    private LoadingDialog confirmDialog;

    public FocusStudentAdapter(Activity activity, List<UserInfoModelNew> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusStudentHolder(LayoutInflater.from(activity).inflate(R.layout.item_focus_student, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusStudentHolder studentHolder = (FocusStudentHolder) holder;

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        final UserInfoModelNew user = users.get(position);
        studentHolder.attentionView.setTag(position);
        if (user != null) {
            // No button is shown when is_nofocususer is "1" or the row is the signed-in user, so
            // nobody can follow themselves.
            if ("1".equals(user.is_nofocususer)|| SpUtils.getUserId().equals(user.user_id)) {
                studentHolder.attentionView.setVisibility(View.GONE);
            } else {
                studentHolder.attentionView.setVisibility(View.VISIBLE);
                // The listener is set only when the button is visible.
                studentHolder.attentionView.setOnClickListener(this);

                // is_focus is a string and only "1" counts as followed, so null or any other value
                // shows the follow prompt.
                if ("1".equals(user.is_focus)) {
                    studentHolder.attentionView.setSelected(true);
                    studentHolder.attentionView.setText(R.string.attention_added);
                } else {
                    studentHolder.attentionView.setSelected(false);
                    studentHolder.attentionView.setText(R.string.attention_to_add);
                }
            }

            // Role-dependent styling of the level icon and nickname, and the VIP icon, are set
            // through CommonUtils.
            CommonUtils.setRoleTextColor(studentHolder.levelView, studentHolder.nicknameView, user, Color.BLACK);
            CommonUtils.setVipIcon(studentHolder.vipView, user,null);

            studentHolder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
            studentHolder.avatarView.setImageUrl(user.avatar);
            studentHolder.nicknameView.setText(user.nickname);
            studentHolder.gradeView.setText(CommonUtils.getGradeLabel(user.graduation_year));

            // gender "1" shows the male icon; every other value, null included, shows the female
            // one.
            if ("1".equals(user.gender)) {
                studentHolder.genderView.setImageResource(R.drawable.ic_feed_man);
            } else {
                studentHolder.genderView.setImageResource(R.drawable.ic_feed_woman);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onClick(View v) {
        // Position comes from the tag set at bind time on whichever view was clicked.
        final int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.tv_attention:
                if (users.get(position) == null) {
                    return;
                }
                if (v.isSelected()) {
                    // The reused dialog may last have served during a request, so its type is set
                    // back to 3 before the confirm text and listener are set.
                    if (confirmDialog == null) {
                        confirmDialog = new LoadingDialog(activity, 3);
                    } else {
                        confirmDialog.setType(3);
                    }
                    confirmDialog.setContent(null, "确定取消关注吗？")
                            .setConfirmText("确定").setCancelText("取消")
                            .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(LoadingDialog dialog, int which) {
                                    dialog.dismiss();
                                    // position is captured from the click, so the request targets
                                    // the row that was tapped.
                                    requestFocusChange(false, position);
                                }

                            }).show();
                } else {
                    requestFocusChange(true, position);
                }
                break;
            default:
                UserInfoModelNew user=users.get(position);
                if (user == null) {
                    return;
                }
                // role "2" opens the teacher page; every other role logs a homepage analytics
                // event and opens the user page, and both pass user_id.
                if ("2".equals(user.role)) {
                    activity.startActivity(new Intent(activity, TeacherCenterActivity.class).putExtra("user_id", user.user_id));
                } else {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "homepage");
                    activity.startActivity(new Intent(activity, UserCenterActivity.class).putExtra("user_id", user.user_id));
                }
                break;
        }
    }

    private void requestFocusChange(final boolean focus, final int position) {
        // If no confirmation was ever shown, the dialog is created here with its default type.
        if (confirmDialog == null) {
            confirmDialog = new LoadingDialog(activity);
        }
        // Shows the shared dialog with a 20000 ms timeout argument while the request runs.
        confirmDialog.showWithTimeout(20000);
        final UserInfoModelNew user = users.get(position);

        ServerApiManager.setFollowing(focus, user.user_id, new StringTrueFalseResulCallback() {
            @Override
            public void onStringResul(String result, boolean isSucc, boolean isCache) {
                // The dialog is dismissed on every reply; a failure otherwise changes nothing and
                // shows no message.
                confirmDialog.dismiss();
                if (isSucc) {
                    if (focus) {
                        // Category "1" is the one used for users in the follow cache, keyed by
                        // user_id; is_focus is updated so the rebind from notifyItemChanged shows
                        // the new state.
                        FocusCacheDao.getInstance().saveFocusByStrings("1",user.user_id,null);
                        user.is_focus="1";
                    } else {
                        FocusCacheDao.getInstance().removeFocusByStrings("1",user.user_id);
                        user.is_focus="0";
                    }
                    notifyItemChanged(position);

                    // Passes the direction of the change to the stored follow count.
                    SpUtils.updateFocusNum(focus);
                }
            }
        });
    }

    /**
     * Looks up the seven child views once per inflated row.
     */
    private static class FocusStudentHolder extends RecyclerView.ViewHolder {
        NetImageView2 avatarView;
        ImageView levelView;
        ImageView genderView;
        ImageView vipView;
        TextView nicknameView;
        TextView gradeView;
        TextView attentionView;

        private FocusStudentHolder(View itemView) {
            super(itemView);
            avatarView = (NetImageView2) itemView.findViewById(R.id.niv_user_img);
            attentionView = (TextView) itemView.findViewById(R.id.tv_attention);
            nicknameView = (TextView) itemView.findViewById(R.id.tvNickName);
            gradeView = (TextView) itemView.findViewById(R.id.tvProv_name);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            levelView = (ImageView) itemView.findViewById(R.id.iv_user_level);
            vipView = (ImageView) itemView.findViewById(R.id.iv_vip_tag);
        }
    }
}
