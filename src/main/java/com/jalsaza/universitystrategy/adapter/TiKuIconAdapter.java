/*
 * Feeds a grid of subject cells, each showing a subject name and the icon at subject_icon through
 * NetImageView. getView inflates item_tiku_grid only when no recycled view is offered and keeps
 * the looked-up views in a holder stored as the view's tag. Recycled cells therefore just have
 * their text and image URL replaced.
 */
package com.jalsaza.universitystrategy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.TiKuNewActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.List;

public class TiKuIconAdapter extends BaseAdapter {
    private TiKuNewActivity activity;
    private List<TiKuIndexModel.Icon> icons;

    public TiKuIconAdapter(TiKuNewActivity activity, List<TiKuIndexModel.Icon> data) {
        this.activity = activity;
        this.icons = data;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return getIcon(position);
    }

    /**
     * Typed form of getItem, so callers get an Icon without casting. An out-of-range position
     * throws from the list.
     */
    public TiKuIndexModel.Icon getIcon(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TiKuIconViewHolder vh;

        // A new view gets its holder attached as its tag. A recycled one is assumed to carry a
        // holder from this method.
        if (convertView == null) {
            vh = new TiKuIconViewHolder();

            convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_tiku_grid, parent, false);
            vh.iconView = (NetImageView) convertView.findViewById(R.id.iv_sub_ic);
            vh.nameView = (TextView) convertView.findViewById(R.id.tv_subject);

            convertView.setTag(vh);
        } else {
            vh = (TiKuIconViewHolder) convertView.getTag();
        }

        TiKuIndexModel.Icon icon = icons.get(position);

        vh.nameView.setText(icon.subject_name);
        vh.iconView.setImageUrl(icon.subject_icon);

        return convertView;
    }

    private static class TiKuIconViewHolder {
        private TextView nameView;
        private NetImageView iconView;
    }
}
