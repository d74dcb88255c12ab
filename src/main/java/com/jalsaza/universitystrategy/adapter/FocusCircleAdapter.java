/*
 * Shows a RecyclerView list of circles that the user can follow or unfollow, and opens a circle
 * when its row is tapped. Each bound row stores its position as the tag of both the row and its
 * follow button, and the one onClick tells the two apart by view id. Following goes straight to
 * the server, while unfollowing first asks for confirmation. After a successful reply,
 * requestFocusChange updates the local follow cache, the circle's isFocus flag and the saved
 * follow count, then redraws just that row.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCircleBean;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.List;

public class FocusCircleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final Activity activity;
    /**
     * Entries may be null, and binding and clicks skip them; the list is held by reference.
     */
    private List<FocusCircleBean.FocusCircle> circles;

    public FocusCircleAdapter(Activity activity, List<FocusCircleBean.FocusCircle> circles) {
        this.activity = activity;
        this.circles = circles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusCircleHolder(LayoutInflater.from(activity).inflate(R.layout.item_focus_circle, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The row and its button carry the adapter position as a tag because onClick reads the
        // position back from the view it receives.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        FocusCircleHolder circleHolder = (FocusCircleHolder) holder;
        FocusCircleBean.FocusCircle circle = circles.get(position);

        // A null entry leaves a recycled row showing its previous content. A click on it
        // returns early.
        circleHolder.attentionView.setTag(position);
        if (circle != null) {
            circleHolder.avatarView.setDefaultImageResId(R.drawable.empty_photo);
            // The bean's image path is appended to the image base URL, and the default resource
            // shows until the image loads.
            String url = AppConstants.IMAGE_BASE_URL + circle.img;
            circleHolder.avatarView.setImageUrl(url);

            // A circle with is_benxiao equal to 1 gets no follow button; any other value shows the
            // button with text that matches isFocus.
            if (circle.is_benxiao == 1) {
                circleHolder.attentionView.setVisibility(View.GONE);
            } else {
                circleHolder.attentionView.setVisibility(View.VISIBLE);
                if (circle.isFocus) {
                    circleHolder.attentionView.setText(CommonUtils.getAppString(R.string.attention_added));
                } else {
                    circleHolder.attentionView.setText(CommonUtils.getAppString(R.string.attention_to_add));
                }
            }
            // The selected state mirrors isFocus, and onClick uses it to choose between following
            // and unfollowing.
            circleHolder.attentionView.setSelected(circle.isFocus);
            circleHolder.attentionView.setTag(position);
            circleHolder.attentionView.setOnClickListener(this);

            circleHolder.titleView.setText(circle.title);
            // Appends the follower-count suffix to sign_num.
            circleHolder.signNumView.setText(circle.sign_num + "人关注");
        }
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer position stored at bind time; the row and the button both hold
        // one, so the cast holds for either view.
        final int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.tv_attention:
                if (circles.get(position) == null) {
                    return;
                }
                // Selected means already followed, so this path asks for confirmation before
                // unfollowing; the dialog is built anew on each click.
                if (v.isSelected()) {
                    LoadingDialog confirmDialog = new LoadingDialog(activity, 3);
                    confirmDialog.setContent(null, "确定取消关注吗？")
                            .setConfirmText("确定").setCancelText("取消")
                            .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(LoadingDialog dialog, int which) {
                                    dialog.dismiss();
                                    requestFocusChange(false, position);
                                }}).show();
                } else {
                    requestFocusChange(true, position);
                }
                break;
            default:
                FocusCircleBean.FocusCircle circle = circles.get(position);

                if (circle == null) {
                    return;
                }

                // The last argument is true only when high_school_id is positive.
                AppUtils.openSubject(activity,circle.id,circle.title,circle.high_school_id>0);
        }
    }

    /**
     * Picks the follow or unfollow URL from the flag, then posts the user id, a token computed
     * from that id, and the circle id.
     */
    private void requestFocusChange(final boolean focus, final int position) {
        final String url;

        if (focus) {
            url = AppConstants.FOCUS_CIRCLE_URL;
        } else {
            url = AppConstants.UNFOCUS_CIRCLE_URL;
        }

        final FocusCircleBean.FocusCircle circle = circles.get(position);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
        params.put("fsid", circle.id);

        // The request is tagged with this adapter's toString value.
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // A null parse result changes nothing; a state of "0" shows the server's errmsg
                // and leaves local state as it was.
                StrRspModel rspModel = HttpUtils.parseJson(result, StrRspModel.class);
                if (rspModel != null) {
                    if ("0".equals(rspModel.state)) {
                        CommonUtils.showErrorTip(activity, rspModel.errmsg);
                    } else {

                        FocusCacheDao focusCacheDao=FocusCacheDao.getInstance();
                        if (focus) {
                            // Category "2" is the one this adapter uses for circles in the follow
                            // cache, keyed by circle id.
                            focusCacheDao.saveFocusByStrings("2",circle.id,null);
                        } else {
                            focusCacheDao.removeFocusByStrings("2",circle.id);
                        }

                        // The model flag is changed before notifyItemChanged so that the rebind
                        // reads the new state and flips the button text and selection.
                        circle.isFocus = focus;
                        notifyItemChanged(position);

                        SpUtils.updateFocusNum(focus);
                    }
                }
            }
        }).setTag(this.toString());
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    private static class FocusCircleHolder extends RecyclerView.ViewHolder {
        NetImageView2 avatarView;
        TextView attentionView;
        TextView titleView;
        TextView signNumView;

        private FocusCircleHolder(View itemView) {
            super(itemView);
            avatarView = (NetImageView2) itemView.findViewById(R.id.niv_user_img);
            attentionView = (TextView) itemView.findViewById(R.id.tv_attention);
            titleView = (TextView) itemView.findViewById(R.id.tv_user_topic_name);
            signNumView = (TextView) itemView.findViewById(R.id.tv_user_topic_nums);
        }
    }
}
