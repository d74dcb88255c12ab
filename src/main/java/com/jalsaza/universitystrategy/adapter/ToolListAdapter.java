/*
 * Backs a list of function icons using the same cell layout as the grid adapter. Each row shows a
 * title, a network image and an open indicator, and null slots stay blank. filterVisible is a
 * static helper that returns a new list of only the non-null beans whose show value is "1".
 */
package com.jalsaza.universitystrategy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class ToolListAdapter extends BaseAdapter {

    private List<FunctionIconBean> tools;

    public ToolListAdapter(List<FunctionIconBean> tools) {
        this.tools = tools;
    }

    public static ArrayList<FunctionIconBean> filterVisible(ArrayList<FunctionIconBean> list) {
        ArrayList<FunctionIconBean> result = new ArrayList<>();
        // Keeps the input order and leaves the input list unchanged; null beans and any show value
        // other than exactly "1" are dropped.
        for (FunctionIconBean bean : list) {
            if (bean != null && "1".equals(bean.show)) {
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        // Unlike the grid adapter there is no cap, so every tool gets a row.
        return tools.size();
    }

    @Override
    public Object getItem(int index) {
        return tools.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ToolListViewHolder holder;
        View view;

        // A reused cell brings its holder in the tag, so the view lookups run only once per
        // inflated cell.
        if (convertView == null) {
            holder = new ToolListViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_index_tool, parent, false);
            holder.rootView = view.findViewById(R.id.rlToolRoot);
            holder.nameView = (TextView) view.findViewById(R.id.tvToolName);
            holder.iconView = (NetImageView) view.findViewById(R.id.ivToolImg);
            holder.openIndicator = view.findViewById(R.id.ivToolOpen);
            view.setTag(holder);
        } else {
            holder = (ToolListViewHolder) convertView.getTag();
            view = convertView;
        }

        FunctionIconBean icon = tools.get(index);
        // 补位的空格子 (null) stays blank
        holder.rootView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
        if (icon == null) {
            // Returns before binding, so a hidden slot keeps its previous text and image
            // underneath.
            return view;
        }
        holder.nameView.setText(icon.title);
        holder.iconView.setDefaultImageResId(R.drawable.empty_pic);
        holder.iconView.setImageUrl(icon.icon);
        // The indicator shows only when open is exactly "0".
        if ("0".equals(icon.open)) {
            holder.openIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.openIndicator.setVisibility(View.GONE);
        }
        // The white background goes on the icon view, not on the row root.
        holder.iconView.setBackgroundColor(0xFFFFFFFF);

        return view;
    }

    private static class ToolListViewHolder {
        View rootView;
        TextView nameView;
        NetImageView iconView;
        View openIndicator;
    }
}
