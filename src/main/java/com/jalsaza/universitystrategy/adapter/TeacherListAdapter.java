/*
 * Feeds a ListView of teachers using two row layouts chosen by whether a teacher's classroom list
 * is empty. getViewTypeCount and getItemViewType tell the ListView to recycle rows only within the
 * same layout. This lets getView cast the tag of a recycled row to the holder built for that
 * layout. Rows with classrooms are bound by bindDetail, which adds years, marks, student count and
 * the first classroom's price. Rows without classrooms are bound by bindNormal, which uses a
 * smaller set of fields and draws its tags from another list.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师列表，按是否有课程使用两种布局
 */
public class TeacherListAdapter extends BaseAdapter{

    protected Context context;
    /**
     * Read on every getCount, getItemViewType and getView call; the constructor keeps the caller's
     * list rather than a copy.
     */
    protected List<TeacherListModel> teachers;
    private LayoutInflater inflater;
    public TeacherListAdapter(Context context,ArrayList<TeacherListModel> teachers) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the teacher model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TeacherListModel teacher = teachers.get(position);
        // Type 0 (item_myfocus_teach_normal) when AppUtils.isCollectionEmpty(teacher.classroom) is
        // true, and type 1 (item_myfocus_teacher) otherwise.
        return AppUtils.isCollectionEmpty(teacher.classroom) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherListModel teacher = teachers.get(position);

        // Each branch inflates its own layout and fills only the holder fields that layout has. A
        // type-0 holder leaves tagText, goldNum, goldDesc, teachYears, studentNum and marks null,
        // so bindNormal must not touch them.
        if (getItemViewType(position) == 0) {
            TeacherViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new TeacherViewHolder();
                convertView = inflater.inflate(R.layout.item_myfocus_teach_normal, parent, false);

                viewHolder.avatar = (NetImageView2) convertView.findViewById(R.id.ivTeacherHeader);
                // Oval clipping is set once at inflation; recycled rows keep it.
                viewHolder.avatar.setOval(true);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tvTeacherName);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.tvTeacherdesc);
                viewHolder.zans = (TextView) convertView.findViewById(R.id.tv_teacher_zans);

                viewHolder.teacherTag1 = (TextView) convertView.findViewById(R.id.tv_teacher_tag01);
                viewHolder.teacherTag2 = (TextView) convertView.findViewById(R.id.tv_teacher_tag02);
                viewHolder.teacherTag3 = (TextView) convertView.findViewById(R.id.tv_teacher_tag03);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (TeacherViewHolder) convertView.getTag();
            }

            bindNormal(viewHolder, teacher);
        } else {
            TeacherViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new TeacherViewHolder();
                convertView = inflater.inflate(R.layout.item_myfocus_teacher, parent, false);

                viewHolder.avatar = (NetImageView2) convertView.findViewById(R.id.ivTeacherHeader);
                viewHolder.avatar.setOval(true);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tvTeacherName);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.tvTeacherdesc);
                viewHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag01);
                viewHolder.goldNum = (TextView) convertView.findViewById(R.id.tv_gold_num);
                viewHolder.goldDesc = (TextView) convertView.findViewById(R.id.tv_gold_desc);

                viewHolder.teacherTag1 = (TextView) convertView.findViewById(R.id.tv_teacher_tag01);
                viewHolder.teacherTag2 = (TextView) convertView.findViewById(R.id.tv_teacher_tag02);
                viewHolder.teacherTag3 = (TextView) convertView.findViewById(R.id.tv_teacher_tag03);

                viewHolder.teachYears = (TextView) convertView.findViewById(R.id.tv_teach_years);
                viewHolder.zans = (TextView) convertView.findViewById(R.id.tv_teacher_zans);
                viewHolder.studentNum = (TextView) convertView.findViewById(R.id.tv_teacher_studs);
                viewHolder.marks = (TextView) convertView.findViewById(R.id.tv_teacher_marks);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (TeacherViewHolder) convertView.getTag();
            }

            // Only classroom-bearing teachers reach this branch, per getItemViewType.
            bindDetail(viewHolder, teacher);
        }
        return convertView;
    }

    /**
     * Fills avatar, name and subject, then up to three tags taken from teach_point.
     */
    private void bindNormal(TeacherViewHolder holder, TeacherListModel teacher) {
        holder.avatar.setImageUrl(teacher.avatar);
        holder.name.setText(teacher.nickname);
        holder.desc.setText(teacher.subject_name);

        if (!AppUtils.isCollectionEmpty(teacher.teach_stat)) {
            // Shows the good_total of the first teach_stat entry; an empty teach_stat leaves the
            // previous text in place.
            holder.zans.setText(CommonUtils.formatCount(teacher.teach_stat.get(0).good_total));
        }

        // All three tags are hidden first so a recycled row drops extra tags. INVISIBLE keeps
        // their space in the layout. With two teach_point entries, tags 1 and 2 show and tag 3
        // stays hidden.
        holder.teacherTag1.setVisibility(View.INVISIBLE);
        holder.teacherTag2.setVisibility(View.INVISIBLE);
        holder.teacherTag3.setVisibility(View.INVISIBLE);
        if(!AppUtils.isCollectionEmpty(teacher.teach_point)){
            holder.teacherTag1.setVisibility(View.VISIBLE);
            holder.teacherTag1.setText(teacher.teach_point.get(0).name);
            if(teacher.teach_point.size()>1){
                holder.teacherTag2.setVisibility(View.VISIBLE);
                holder.teacherTag2.setText(teacher.teach_point.get(1).name);
            }
            if(teacher.teach_point.size()>2){
                holder.teacherTag3.setVisibility(View.VISIBLE);
                holder.teacherTag3.setText(teacher.teach_point.get(2).name);
            }

        }

    }

    /**
     * Like bindNormal but draws tags from teach_quality. It also sets years, marks, the formatted
     * student count, and the price of the first classroom.
     */
    private void bindDetail(TeacherViewHolder holder, TeacherListModel teacher) {
        holder.avatar.setImageUrl(teacher.avatar);
        holder.name.setText(teacher.nickname);
        holder.desc.setText(teacher.subject_name);
        holder.teachYears.setText(teacher.teach_year);
        holder.marks.setText(teacher.xubaolv);
        holder.studentNum.setText(CommonUtils.formatCount(teacher.student_num));

        if (!AppUtils.isCollectionEmpty(teacher.teach_stat)) {
            holder.zans.setText(CommonUtils.formatCount(teacher.teach_stat.get(0).good_total));
        }
        // GONE, unlike bindNormal's INVISIBLE, removes hidden tags from the layout; with three or
        // more entries only the first three are shown.
        holder.teacherTag1.setVisibility(View.GONE);
        holder.teacherTag2.setVisibility(View.GONE);
        holder.teacherTag3.setVisibility(View.GONE);
        if(!AppUtils.isCollectionEmpty(teacher.teach_quality)){
            holder.teacherTag1.setVisibility(View.VISIBLE);
            holder.teacherTag1.setText(teacher.teach_quality.get(0).name);
            if(teacher.teach_quality.size()>1){
                holder.teacherTag2.setVisibility(View.VISIBLE);
                holder.teacherTag2.setText(teacher.teach_quality.get(1).name);
            }
            if(teacher.teach_quality.size()>2){
                holder.teacherTag3.setVisibility(View.VISIBLE);
                holder.teacherTag3.setText(teacher.teach_quality.get(2).name);
            }

        }

        // With a non-empty classroom list, the price text and its labels are shown; with an empty
        // one, they are hidden but keep their space.
        if (AppUtils.isCollectionEmpty(teacher.classroom)) {
            holder.goldDesc.setVisibility(View.INVISIBLE);
            holder.goldNum.setVisibility(View.INVISIBLE);
            holder.tagText.setVisibility(View.INVISIBLE);
        }else{
            holder.goldDesc.setVisibility(View.VISIBLE);
            holder.goldNum.setVisibility(View.VISIBLE);
            holder.goldNum.setText(teacher.classroom.get(0).price);
            holder.tagText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by both layouts; fields a layout does not contain stay null in that layout's holder.
     */
    class TeacherViewHolder {
        NetImageView2 avatar;
        TextView name;
        TextView desc;
        TextView tagText;
        TextView goldNum;
        TextView goldDesc;
        TextView teacherTag1;
        TextView teacherTag2;
        TextView teacherTag3;
        TextView teachYears;
        TextView zans;
        TextView studentNum;
        TextView marks;
    }
}
