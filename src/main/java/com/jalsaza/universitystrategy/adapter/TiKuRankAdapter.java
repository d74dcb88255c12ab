/*
 * Shows a ranking list in which each row has a badge, a nickname, one figure and an avatar. In
 * mode 0 the figure is total_num with 道 appended; any other mode shows true_rate as a percentage.
 * bindRank picks the badge by list position: row 0 gets its own image and no number, rows 1 and 2
 * share an image with white text, and later rows share a third image. The number shown comes from
 * rank_num, not from the position.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuRankModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.text.DecimalFormat;
import java.util.List;

public class TiKuRankAdapter extends BaseAdapter {
    private Context context;
    private List<TiKuRankModel.TiKuRank> ranks;
    /**
     * Fixed at construction, so switching between the count and the rate needs a new adapter.
     */
    private final int mode;

    public TiKuRankAdapter(Context context, int mode, List<TiKuRankModel.TiKuRank> ranks) {
        this.context = context;
        this.ranks = ranks;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the TiKuRank at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TiKuRankViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiku_rank_normal, parent, false);
            vh = new TiKuRankViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (TiKuRankViewHolder) convertView.getTag();
        }
        bindRank(vh, position);

        return convertView;
    }

    private void bindRank(TiKuRankViewHolder vh, int position) {
        TiKuRankModel.TiKuRank rank = ranks.get(position);

        if (position == 0) {
            // The first row's number text is cleared because its badge image stands alone.
            vh.rankView.setText(null);
            vh.rankBackground.setImageResource(R.drawable.ic_tiku_rank1);
        } else {
            // Rows 1 and 2 use white text on one badge, and rows 3 onward use the color_1585ff
            // resource on another. Row 0's text color is never set here.
            if (position < 3) {
                vh.rankView.setTextColor(Color.WHITE);
                vh.rankBackground.setImageResource(R.drawable.ic_tiku_rank23);
            } else {
                vh.rankView.setTextColor(CommonUtils.getAppColor(R.color.color_1585ff));
                vh.rankBackground.setImageResource(R.drawable.ic_tiku_rank45);
            }
            vh.rankView.setText(String.valueOf(rank.rank_num));
        }

        vh.nameView.setText(rank.nickname);
        if (mode == 0) {
            vh.dataView.setText(rank.total_num + "道");
        } else {
            vh.dataView.setText(formatRate(rank.true_rate));
        }
        vh.avatarView.setImageUrl(rank.avatar);
    }

    /**
     * rate is a fraction: 0.923 gives "92.3%对" and 1 gives "100%对". Exactly 0 is special-cased to
     * "0%对".
     */
    private String formatRate(float rate) {
        String s;
        try {
            if (0 == rate) {
                s = "0%对";
            } else {
                s = new DecimalFormat(".#").format(rate * 100) + "%对";
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "0%对";
        }
        return s;
    }

    private static class TiKuRankViewHolder {
        private TextView rankView;
        private TextView nameView;
        private TextView dataView;
        private NetImageView2 avatarView;
        private ImageView rankBackground;

        TiKuRankViewHolder(View itemView) {
            rankView = (TextView) itemView.findViewById(R.id.tv_rank_num);
            nameView = (TextView) itemView.findViewById(R.id.tv_rank_name);
            dataView = (TextView) itemView.findViewById(R.id.tv_rank_data);
            avatarView = (NetImageView2) itemView.findViewById(R.id.iv_rank_avatar);
            rankBackground = (ImageView) itemView.findViewById(R.id.iv_rank_numbg);

            // The avatar's default image, 2dp border, border color and oval shape are set once per
            // holder, so rebinding only changes the image URL.
            avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
            avatarView.setBorderColor(Color.rgb(230, 242, 255));
            avatarView.setBorderWidth((float) AppUtils.dpToPx(2));
            avatarView.setOval(true);
        }
    }
}
