/*
 * A scrolling-list adapter that turns each activity model into a row with a network banner image,
 * an optional tag icon and a title. Rows are inflated once and then reused through the standard
 * view-holder tag pattern. Each bind resets every view's state, so a recycled row never shows data
 * left from an earlier item.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ActivitiesModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.List;

/**
 * 精彩活动
 */
public class ActivityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the row count and content always follow the caller's list; changes to
     * it need a data-changed notification to show.
     */
    private final List<ActivitiesModel.BrilliantActivitiesListModel> activities;

    public ActivityAdapter(Context context, List<ActivitiesModel.BrilliantActivitiesListModel> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder = null;
        // A new row is inflated and its three child views are looked up only once; a recycled row
        // brings back the same holder from its tag.
        if (convertView == null) {
            holder = new ActivityViewHolder();
            // Inflating with a null parent means the item layout's root layout params are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_activitys_item, null);
            holder.image = ((NetImageView) convertView.findViewById(R.id.ivPic));
            holder.icon = (NetImageView) convertView.findViewById(R.id.ivAvTag);
            holder.title = (TextView) convertView.findViewById(R.id.tvAvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }

        ActivitiesModel.BrilliantActivitiesListModel model = activities.get(position);

        // The placeholder is set before the URL, so it shows while loading and if the load fails.
        holder.image.setDefaultImageResId(R.drawable.empty_photo);
        holder.image.setImageUrl(AppUtils.resolveUrl(model.img));
        // Visibility is set in both branches because a recycled row may have been hidden by an
        // earlier item that had no icon.
        if (TextUtils.isEmpty(model.icon)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setDefaultImageResId(R.drawable.empty_pic);
            holder.icon.setImageUrl(AppUtils.resolveUrl(model.icon));
        }
        holder.title.setText(model.title);

        return convertView;
    }

    /**
     * Caches the row's child views so scrolling does not repeat the view lookups.
     */
    class ActivityViewHolder {
        public NetImageView image;
        public TextView title;
        public NetImageView icon;
    }
}
