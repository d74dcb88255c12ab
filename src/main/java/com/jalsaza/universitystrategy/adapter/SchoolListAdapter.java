/*
 * A list adapter that shows school names as plain TextViews built in code, with no layout
 * inflated. When a keyword is given, the first keyword.length() characters of each name are
 * coloured. Item ids are simply positions.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

/**
 * 学校列表切换Adapter
 */
public class SchoolListAdapter extends BaseAdapter {

    private int padding;
    /**
     * Must not be null; getCount reads its size directly.
     */
    private List<SchoolInfoBean> schools;

    @Override
    public Object getItem(int position) {
        return getSchool(position);
    }

    private Context context;

    private AbsListView.LayoutParams itemLayoutParams;
    private String keyword;

    public SchoolListAdapter(Context context, List<SchoolInfoBean> schools, String keyword) {
        this.context = context;
        this.schools = schools;
        this.keyword = keyword;
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        padding = AppUtils.dpToPx(10.0F);
    }

    @Override
    public int getCount() {
        // The count is the size of the list passed in, read each time.
        return schools.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = schools.get(position).name;
        // Styling happens only when a view is created; recycled views keep their style and only
        // get new text.
        if (convertView == null) {
            convertView = new TextView(context);
            ((TextView) convertView).setLineSpacing(0, 1.2f);
            ((TextView) convertView).setTextColor(context.getResources().getColor(R.color
                    .search_uns_def));
            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            convertView.setLayoutParams(itemLayoutParams);
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setPadding(padding, padding, padding, padding);
        }
        // With an empty name or empty keyword, the plain name is shown.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keyword)) {
            SpannableString spannable = new SpannableString(name);
            // The span always starts at 0 and covers keyword.length() characters; the keyword is
            // not searched for. With keyword "北京" and name "北京大学", the first two characters are
            // coloured.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color
                    .search_uns_impo)), 0, keyword.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) convertView).setText(spannable);
        } else
            ((TextView) convertView).setText(name);
        return convertView;
    }

    public SchoolInfoBean getSchool(int position) {
        // Returns the bean at that position; getItem hands out the same object.
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if the list changes.
        return position;
    }
}
