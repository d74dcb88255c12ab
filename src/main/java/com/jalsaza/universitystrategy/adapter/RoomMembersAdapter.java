/*
 * Feeds a ListView with one row per room member, showing an avatar, a nickname and a role marker
 * that appears only for entries whose manager field is "1". getView reuses recycled rows through a
 * holder kept in the view's tag.
 */
package com.jalsaza.universitystrategy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.RoomMembersModel.RoomMember;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.List;

public class RoomMembersAdapter extends BaseAdapter{

    private List<RoomMember> members;

    public RoomMembersAdapter(List<RoomMember> members) {
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    /**
     * getItem delegates here, so both return the list element itself.
     */
    public RoomMember getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder;
        // A fresh row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new MemberViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_member, parent, false);
            viewHolder.avatar = (NetImageView2) convertView.findViewById(R.id.niv_member_avatar);
            viewHolder.role = (TextView) convertView.findViewById(R.id.tv_member_role);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_member_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        RoomMember member = getMember(position);
        viewHolder.avatar.setOval(true);
        viewHolder.avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        viewHolder.avatar.setImageUrl(member.avatar);
        // Both branches set visibility, so a recycled row never keeps a previous member's marker.
        if("1".equals(member.manager)){
            viewHolder.role.setVisibility(View.VISIBLE);
        }else{
            viewHolder.role.setVisibility(View.GONE);
        }

        viewHolder.name.setText(member.nickname);
        return convertView;
    }

    private static class MemberViewHolder {
        NetImageView2 avatar;
        TextView role;
        TextView name;
    }
}
