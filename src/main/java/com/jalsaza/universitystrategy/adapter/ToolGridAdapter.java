/*
 * Backs a grid of at most eight function icons; each cell shows a title, a network image, an open
 * arrow and an optional red dot. getView reuses cells through a holder kept in the view's tag and
 * hides cells whose slot holds null. It decides the red dot by looking up the icon's cache_id in
 * the redPoints list given at construction.
 */
package com.jalsaza.universitystrategy.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.usuallyModel.HomeFunctionRed;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class ToolGridAdapter extends BaseAdapter {


    private ArrayList<FunctionIconBean> tools;
    private ArrayList<HomeFunctionRed> redPoints;

    @Override
    public Object getItem(int position) {
        return getTool(position);
    }

    public ToolGridAdapter(ArrayList<FunctionIconBean> tools, ArrayList<HomeFunctionRed> redPoints) {
        this.tools = tools;
        this.redPoints = redPoints;
    }

    @Override
    public int getCount() {
        // Caps the grid at eight cells: 12 tools show only the first 8, while 5 tools give 5
        // cells.
        return Math.min(8,tools.size());
    }

    public FunctionIconBean getTool(int index) {
        return tools.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ToolGridViewHolder holder;
        View view;

        // A cell is inflated only when there is no recycled view; a recycled view carries the
        // holder set as its tag below.
        if (convertView == null) {
            holder = new ToolGridViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_index_tool, parent, false);
            holder.rootView = (LinearLayout) view.findViewById(R.id.rlToolRoot);
            holder.nameView = (TextView) view.findViewById(R.id.tvToolName);
            holder.icon = (NetImageView) view.findViewById(R.id.ivToolImg);
            holder.openArrow = (ImageView) view.findViewById(R.id.ivToolOpen);
            holder.redDot = (ImageView) view.findViewById(R.id.ivReddot);
            view.setTag(holder);
        } else {
            holder = (ToolGridViewHolder) convertView.getTag();
            view = convertView;
        }

        FunctionIconBean icon = tools.get(index);
        if (icon == null) {
            // A null slot keeps its space in the grid but shows nothing.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Every field is set again on each bind because cells are reused across positions.
            holder.rootView.setBackgroundColor(0xFFFFFFFF);
            holder.nameView.setText(icon.title);
            holder.icon.setDefaultImageResId(R.drawable.empty_pic);
            holder.icon.setImageUrl(icon.icon);
            // The arrow shows only when open is exactly "0"; any other value, or null, hides it.
            holder.openArrow.setVisibility("0".equals(icon.open) ? View.VISIBLE : View.GONE);
            if (hasRedPoint(icon, this.redPoints)) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Scans for the first entry whose fid equals the icon's cache_id, so a later duplicate fid is
     * ignored. The dot shows only when that entry's red_point is above zero, so an icon with no
     * cache_id or no match never gets one.
     */
    private boolean hasRedPoint(FunctionIconBean icon,List<HomeFunctionRed> redPoints) {
        if (icon != null && !TextUtils.isEmpty(icon.cache_id)) {
            HomeFunctionRed bean = null;
            for (HomeFunctionRed b: redPoints) {
                if (b != null && !TextUtils.isEmpty(b.fid) && b.fid.equals(icon.cache_id)) {
                    bean = b;
                    break;
                }
            }
            return bean != null && bean.red_point > 0;
        }
        return false;
    }

    class ToolGridViewHolder {
        LinearLayout rootView;
        TextView nameView;
        NetImageView icon;
        ImageView openArrow;
        ImageView redDot;
    }
}
