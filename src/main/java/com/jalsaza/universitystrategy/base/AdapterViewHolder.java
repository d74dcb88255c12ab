/*
 * Caches a list row's child views by id, so findViewById runs once per id per row. The holder
 * inflates its own row and stores itself in the row's tag, which get() reads back when the list
 * recycles that row.
 */
package com.jalsaza.universitystrategy.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表条目的视图缓存：按id查找一次子视图后保存
 */
public class AdapterViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private AdapterViewHolder(ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // get() reads this tag back, so only rows inflated here may be passed to it as
        // convertView.
        convertView.setTag(this);
    }

    /**
     * 复用convertView中的holder，没有时按layoutId创建
     */
    public static AdapterViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new AdapterViewHolder(parent, layoutId);
        }
        return (AdapterViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A missing id is cached as null, so later calls run findViewById again for it.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * Returns this so calls can chain; the id must name a TextView or the cast throws.
     */
    public AdapterViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
