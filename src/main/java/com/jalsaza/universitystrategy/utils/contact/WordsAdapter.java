/*
 * Shows words as single-line text rows, and on a tap copies the whole current list into the shared
 * WordCache before opening the detail screen at the tapped row. setData replaces the list and
 * redraws it, and getPositionForLetter lets a letter index jump to the first matching row. The
 * Intent carries only the start index and the two type values, so the cache is filled first and
 * then the activity is started.
 */
package com.jalsaza.universitystrategy.utils.contact;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.activity.WordsDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsBean;
import com.jalsaza.universitystrategy.utils.WordCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词列表：点击单词进入详情，从该单词开始逐个浏览
 */
public class WordsAdapter extends BaseAdapter {
    private final Context context;
    private final int detailType;
    private final int listType;
    /**
     * This is the adapter's own copy of the data, so later changes to the caller's list only show
     * after setData is called again.
     */
    private final List<WordsBean> words = new ArrayList<>();

    /**
     * @param detailType 详情页的 type
     * @param listType   详情页的 sub0Type：0单词库，1高频词，2生词本
     */
    public WordsAdapter(Context context, int detailType, int listType) {
        this.context = context;
        this.detailType = detailType;
        this.listType = listType;
    }

    public void setData(List<WordsBean> data) {
        words.clear();
        // Null data leaves the list empty instead of failing.
        if (data != null) {
            words.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 第一个以该字母开头的单词的位置，没有时为-1
     */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < words.size(); i++) {
            // Compares first_word with the letter and ignores case, so "a" finds the first row
            // whose first_word is "A". The letter must not be null.
            if (letter.equalsIgnoreCase(words.get(i).first_word)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public WordsBean getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only a missing row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(words.get(position).name);
        // The listener is set again on every bind, so a recycled row opens the detail screen at
        // its current position, not at the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and then adding all words makes the cache hold exactly the rows shown
                // here, so startIndex points at the same word in the cache.
                WordCache.getInstance().getWords().clear();
                WordCache.getInstance().getWords().addAll(words);
                context.startActivity(new Intent(context, WordsDetailActivity.class).putExtra("type", detailType)
                        .putExtra("startIndex", position).putExtra("sub0Type", listType));
            }
        });
        return convertView;
    }
}
