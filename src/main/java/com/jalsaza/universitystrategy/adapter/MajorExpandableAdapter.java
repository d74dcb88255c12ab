/*
 * Backs an ExpandableListView with discipline groups, whose child_major_list entries become the
 * child rows. Group and child ids are their positions and are reported as stable. Each row view is
 * inflated once and refilled on every call, so each bind sets every field it shows.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.ChildMajorInfoListModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;

import java.util.List;

/**
 * 开设专业: one group per discipline (name and number of majors), its majors below it with study
 * time, type, tab title and rank (hidden when the rank is "0").
 */
public class MajorExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<ChildMajorInfoListModel> groups;

    public MajorExpandableAdapter(Context context, List<ChildMajorInfoListModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero, so the group header shows 0 and the list asks for no
        // children of that group.
        List<MajorInfoModel> children = groups.get(groupPosition).child_major_list;
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).child_major_list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so a child id is only unique within its own group.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_specialty_group_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        // The icon drawable is reset from isExpanded on every bind, so a recycled header does not
        // keep another group's state.
        icon.setBackgroundResource(isExpanded ? R.drawable.ranklist_botton_icon : R.drawable.ranklist_right_icon);
        ((TextView) convertView.findViewById(R.id.tvMajor_name)).setText(groups.get(groupPosition).major_name);
        ((TextView) convertView.findViewById(R.id.tvMajor_size)).setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_specialty_item_item, parent, false);
        }
        MajorInfoModel major = groups.get(groupPosition).child_major_list.get(childPosition);
        ((TextView) convertView.findViewById(R.id.tvMajor_children_name)).setText(major.major_name);
        ((TextView) convertView.findViewById(R.id.tvStudy_time)).setText(major.study_time);
        ((TextView) convertView.findViewById(R.id.tvMajor_type)).setText(major.major_type);
        ((TextView) convertView.findViewById(R.id.tvMajor_tab_title)).setText(major.major_tab_title);
        View rankLayout = convertView.findViewById(R.id.llRank);
        // Only the exact string "0" hides the rank row; any other value, null included, shows it.
        // Visibility is set both ways because the row view may be recycled.
        if ("0".equals(major.major_rank)) {
            rankLayout.setVisibility(View.GONE);
        } else {
            rankLayout.setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tvRank)).setText(major.major_rank);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
