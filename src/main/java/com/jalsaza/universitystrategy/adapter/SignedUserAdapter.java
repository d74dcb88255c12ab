/*
 * A RecyclerView adapter for a ranked list of users who signed in to a topic, showing rank,
 * avatar, nickname and a highlighted day count. The first three positions get medal images, and
 * later positions get a numeric rank. Every row shares one click listener, which finds the tapped
 * user through a view tag set during binding.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.List;

public class SignedUserAdapter extends RecyclerView.Adapter {

    /**
     * One listener serves every row and reads the user from the row's R.id.user_info tag rather
     * than holding per-row state.
     */
    private final UserClickListener clickListener;
    private Activity activity;
    private List<TopicDetailBean.UserSignTop5> users;

    public SignedUserAdapter(Activity activity, List<TopicDetailBean.UserSignTop5> users) {
        this.activity = activity;
        this.users = users;
        this.clickListener = new UserClickListener(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignedUserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_signed_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The rank comes from the list position, not from the data, so the list must already be
        // sorted. Both the icon and the text view have their visibility set in each branch,
        // because holders are recycled between top-three and other rows.
        if (position < 3) {
            ((SignedUserViewHolder) holder).rankIcon.setVisibility(View.VISIBLE);
            ((SignedUserViewHolder) holder).rankText.setVisibility(View.GONE);
            // Position 0 maps to the first medal, 1 to the second, and 2 (the only other case
            // under 3) to the third.
            if (position == 0) {
                ((SignedUserViewHolder) holder).rankIcon.setImageResource(R.drawable.ic_user_no1);
            } else if (position == 1) {
                ((SignedUserViewHolder) holder).rankIcon.setImageResource(R.drawable.ic_user_no2);
            } else {
                ((SignedUserViewHolder) holder).rankIcon.setImageResource(R.drawable.ic_user_no3);
            }
        } else {
            ((SignedUserViewHolder) holder).rankIcon.setVisibility(View.GONE);
            ((SignedUserViewHolder) holder).rankText.setVisibility(View.VISIBLE);
            ((SignedUserViewHolder) holder).rankText.setText(String.valueOf(position + 1));
        }

        // Binding assumes each entry has at least one user_info element; only the first is
        // displayed.
        TopicDetailBean.UserSignTop5 top = users.get(position);
        UserInfoModelNew userInfo = top.user_info.get(0);

        ((SignedUserViewHolder) holder).avatar.setImageUrl(userInfo.avatar);
        ((SignedUserViewHolder) holder).nickname.setText(userInfo.nickname);
        // The fixed prefix is two characters, so the day count always starts at index 2. For
        // example, days "15" gives "签到15天", and the span covers indexes 2 to 4, which is exactly
        // "15".
        SpannableString string = new SpannableString("签到" + top.days + "天");
        // EXCLUSIVE_INCLUSIVE makes the colour spread to text inserted right after the number, but
        // not to text inserted before it.
        string.setSpan(new ForegroundColorSpan(Color.rgb(254, 155, 0)), 2, top.days.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((SignedUserViewHolder) holder).daysText.setText(string);

        // Stores the bound user on the row under a resource-id key, where the shared click
        // listener can read it back.
        holder.itemView.setTag(R.id.user_info, userInfo);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the rank icon, rank text, nickname, day-count text and avatar once per created
     * holder.
     */
    private static class SignedUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankIcon;
        private TextView rankText;
        private TextView nickname;
        private TextView daysText;
        private NetImageView2 avatar;

        private SignedUserViewHolder(View view) {
            super(view);
            rankIcon = ((ImageView) view.findViewById(R.id.iv_user_rank));
            rankText = ((TextView) view.findViewById(R.id.tv_user_rank));
            nickname = ((TextView) view.findViewById(R.id.tvNickName));
            daysText = ((TextView) view.findViewById(R.id.tvNum));
            avatar = ((NetImageView2) view.findViewById(R.id.niv_user_head));
        }
    }
}
