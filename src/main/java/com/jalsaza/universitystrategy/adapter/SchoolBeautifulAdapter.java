/*
 * Fills a grid of picture cells from EverydayInfo items, inflating item_school_info_beautiful_list
 * once per cell and refilling its image and title on each getView. Images are fetched with Glide
 * from AppConstants.IMAGE_HOST joined to each item's img_url.
 */
package com.jalsaza.universitystrategy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;

import java.util.List;

/**
 * 校花校草: one grid cell per picture, the picture above its title.
 */
public class SchoolBeautifulAdapter extends BaseAdapter {
    private final List<EverydayListResModel.EverydayInfo> items;

    public SchoolBeautifulAdapter(List<EverydayListResModel.EverydayInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_info_beautiful_list, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivButifulImage);
        TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
        EverydayListResModel.EverydayInfo info = items.get(position);
        // The scale type is set on every bind, so it holds whatever the layout declares.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // img_url is appended straight to the host constant with no separator added between them.
        // def_avatar shows until the load completes.
        Glide.with(parent.getContext()).load(AppConstants.IMAGE_HOST + info.img_url).placeholder(R.drawable.def_avatar).into(imageView);
        nameView.setText(info.img_title);
        return convertView;
    }
}
