/*
 * Backs an ExpandableListView with (heading, schools) pairs, drawing both headers and school rows
 * as single TextViews built in code. row() reuses a recycled TextView or makes a new one, and
 * restyles it on every call, so a recycled header can serve as a child row and back. Headers and
 * rows differ only in text size, colour and left inset.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;

import java.util.List;

/**
 * 学校分组列表: one group per heading (pair.first), the group's schools under it.
 */
public class SchoolGroupAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<Pair<String, List<SchoolInfoBean>>> groups;
    private final int padding;

    public SchoolGroupAdapter(Context context, List<Pair<String, List<SchoolInfoBean>>> groups) {
        this.context = context;
        this.groups = groups;
        // 12dp in pixels, fixed at construction. For example, at density 2.0 it is 24px, which
        // gives headers a 72px left inset and school rows a 96px one.
        this.padding = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null school list counts as zero, so its header reads e.g. "heading（0）" and no children
        // are requested.
        List<SchoolInfoBean> schools = groups.get(groupPosition).second;
        return schools == null ? 0 : schools.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private TextView row(View convertView, float textSize, int color, int leftPadding) {
        // Any convertView that is not a TextView is ignored, and a new TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setTextSize(textSize);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(leftPadding, padding, padding, padding);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 16, 0xff333333, padding * 3);
        Pair<String, List<SchoolInfoBean>> group = groups.get(groupPosition);
        // The header text is the heading plus the child count in full-width parentheses; e.g.
        // three schools under a heading give "heading（3）".
        view.setText(group.first + "（" + getChildrenCount(groupPosition) + "）");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 15, 0xff666666, padding * 4);
        view.setText(groups.get(groupPosition).second.get(childPosition).name);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
