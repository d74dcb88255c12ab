/*
 * Lists topics with an icon, title, follower count, follow button and an update badge, and handles
 * taps on both the row and the button itself. onBindViewHolder stores the row position in
 * tag_first of the row and of the button, and puts the follower TextView in the button's
 * tag_second, so onClick can find the model and views without the holder. A button tap sends a
 * follow or unfollow request whose reply updates the button, the model and the count. A row tap
 * clears the stored update count and opens the subject.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.CountUpdateDao;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.CountUpdate;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.HashMap;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {

    private Context context;
    private List<TopicInfoModel> topics;

    public TopicAdapter(Context context, List<TopicInfoModel> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_topic_item, parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicHolder tHolder = (TopicHolder) holder;
        final TopicInfoModel model = topics.get(position);
        if (model != null) {
            tHolder.icon.setDefaultImageResId(R.drawable.empty_photo);
            tHolder.icon.setImageUrl(AppUtils.resolveUrl(model.img));
            tHolder.titleText.setText(model.title);
            tHolder.fansCount.setText(CommonUtils.formatCount(model.fans_num) + "人关注");
            tHolder.attentionButton.setTag(R.id.tag_second, tHolder.fansCount);
            // is_focus "1" means followed; any other value, including null, shows the add label.
            tHolder.attentionButton.setSelected("1".equals(model.is_focus));
            tHolder.attentionButton.setText("1".equals(model.is_focus) ? context.getResources().getString(R.string.attention_added) : context.getResources().getString(R.string.attention_to_add));
            tHolder.attentionButton.setTag(R.id.tag_first, position);
            tHolder.attentionButton.setOnClickListener(this);

            // The badge count comes from CountUpdateDao by topic id and shows only when it is
            // above zero; a count of 3 shows as the formatted 3 followed by the update suffix.
            CountUpdate update = CountUpdateDao.getInstance().getCountUpdate(model.id);
            if (update != null && update.updatecount > 0) {
                tHolder.updateCount.setVisibility(View.VISIBLE);
                tHolder.updateCount.setText(CommonUtils.formatCount(String.valueOf(update.updatecount)) + "条更新");
            } else {
                tHolder.updateCount.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled row reports its current position.
            tHolder.itemView.setTag(R.id.tag_first, position);
            tHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        public NetImageView2 icon;
        public TextView titleText;
        public TextView fansCount;
        public TextView attentionButton;
        public TextView updateCount;

        public TopicHolder(View view) {
            super(view);
            icon = (NetImageView2) view.findViewById(R.id.ivImage);
            attentionButton = (TextView) view.findViewById(R.id.tvAttention);
            fansCount = (TextView) view.findViewById(R.id.tvNum);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            updateCount = (TextView) view.findViewById(R.id.tvUpdateNum);
        }
    }

    /**
     * 关注或取消关注话题，成功后更新按钮状态和关注人数
     */
    private void toggleAttention(final TextView attentionView,
                                 final TextView fansCount, final boolean add, final int pos,
                                 String fsid) {
        // add picks the follow or unfollow endpoint; uid and a token computed from that same id
        // are sent along with the topic id.
        String url = add ? AppConstants.FOCUS_SUBJECT_URL : AppConstants.UNFOCUS_SUBJECT_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SpUtils.getUserInfo().user_id);
        params.put("gkptoken",
                AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        params.put("fsid", fsid);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel strRsp = HttpUtils.fromJson(response, StrRspModel.class);
                // A reply that does not parse is ignored; a non-zero errcode shows errmsg and
                // leaves the button and model unchanged, and the (Activity) cast needs the adapter
                // to have been built with an Activity.
                if (strRsp != null) {
                    if (!"0".equals(strRsp.errcode)) {
                        CommonUtils.showErrorTip((Activity) context, strRsp.errmsg);
                    } else {
                        if (add) {
                            attentionView.setSelected(true);
                            attentionView.setText(context.getResources().getString(R.string.attention_added));
                            topics.get(pos).is_focus = "1";
                        } else {
                            attentionView.setSelected(false);
                            attentionView.setText(context.getResources().getString(R.string.attention_to_add));
                            topics.get(pos).is_focus = "0";
                        }
                        // The count is recomputed from the model string: "12" becomes 13 on
                        // follow, while an empty or unparseable value counts as 0, so an unfollow
                        // there gives -1, which is raised back to 0.
                        int fansNum;
                        try {
                            String fans_num = topics.get(pos).fans_num;
                            if (!TextUtils.isEmpty(fans_num)) {
                                fansNum = Integer.parseInt(fans_num);
                            } else {
                                fansNum = 0;
                            }
                        } catch (Exception e) {
                            fansNum = 0;
                            e.printStackTrace();
                        }
                        fansNum = add ? ++fansNum : --fansNum;
                        fansNum = fansNum >= 0 ? fansNum : 0;
                        topics.get(pos).fans_num = String.valueOf(fansNum);
                        fansCount.setText(CommonUtils.formatCount(fansNum) + "人关注");
                    }
                }
            }
        }).setTag(toString());
    }

    @Override
    public void onClick(View v) {
        // The row and the follow button both store the position in tag_first, so one handler
        // serves both.
        int pos = (Integer) v.getTag(R.id.tag_first);
        final TopicInfoModel topic = topics.get(pos);
        if (topic == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvAttention: // 关注
                TextView fansCount = ((TextView) v.getTag(R.id.tag_second));
                // Follows when is_focus is not "1" and unfollows when it is.
                toggleAttention((TextView) v, fansCount, !topic.is_focus.equals("1"), pos, topic.id);
                break;
            default:
                // Deleting the stored count and refreshing the row hides the badge before the
                // subject opens.
                CountUpdateDao.getInstance().deleteCount(topic.id);
                notifyItemChanged(pos);
                AppUtils.openSubject(context, topic.id, topic.title, topic.high_school_id > 0);
                break;
        }
    }

}
