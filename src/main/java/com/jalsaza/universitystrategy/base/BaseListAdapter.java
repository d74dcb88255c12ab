/*
 * Base for single-layout ListView adapters. getView obtains a recycled or new AdapterViewHolder
 * for layoutId and hands it, with the item, to the subclass's convert. The data list is held by
 * reference, so callers change it and then call notifyDataSetChanged to refresh.
 */
package com.jalsaza.universitystrategy.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器，子类在convert中填充条目
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> datas;
    private final int layoutId;

    public BaseListAdapter(List<T> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder = AdapterViewHolder.get(convertView, parent, layoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called on every bind, recycled rows included, so each implementation must set every field it
     * shows.
     */
    public abstract void convert(AdapterViewHolder holder, int position, T item);
}
