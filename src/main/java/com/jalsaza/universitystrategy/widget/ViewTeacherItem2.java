/*
 * Shows one teacher row: the avatar and subject, plus, from the first classroom entry only, the
 * name, description, video start time, video name and a live or record marker. setData fills the
 * views from a TeacherListModel2 and picks the marker from the video's play_status.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel2;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class ViewTeacherItem2 extends LinearLayout {
    private NetImageView2 avatar;
    private TextView nameText, descText, titleText, extText;
    private TextView subjectText,recordTag;
    private ImageView liveIcon;
    /**
     * The record tag's text and background as set in the layout, captured in bindViews so the
     * default status can restore them after a "2" status has replaced them on this same view.
     */
    private CharSequence recordText;
    private Drawable recordBackground;

    public ViewTeacherItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_teacher_item2, this);
        bindViews();
    }

    private void bindViews() {
        avatar = (NetImageView2) findViewById(R.id.ivTeacherHeader);
        nameText = (TextView) findViewById(R.id.tvTeacherName);
        descText = (TextView) findViewById(R.id.tvTeacherdesc);
        titleText = (TextView) findViewById(R.id.tvTile);
        extText = (TextView) findViewById(R.id.tvExt);
        subjectText = (TextView) findViewById(R.id.tv_xueke);
        recordTag=(TextView)findViewById(R.id.tv_lubo);
        liveIcon=(ImageView)findViewById(R.id.iv_zhibo);
        recordText = recordTag.getText();
        recordBackground = recordTag.getBackground();


    }

    /**
     * A null model leaves every view unchanged.
     */
    public void setData(TeacherListModel2 model) {
        if(model == null)
            return;
        avatar.setImageUrl(model.avatar);
        // Name and description are set only when a first classroom entry exists; otherwise these
        // views keep whatever they showed before, and the same holds for the video texts below.
        if(!AppUtils.isCollectionEmpty(model.classroom)&&model.classroom.get(0)!=null)
        {
            nameText.setText(model.classroom.get(0).name);
            descText.setText(model.classroom.get(0).block_desc);
        }

        if(!AppUtils.isCollectionEmpty(model.classroom)&&model.classroom.get(0)!=null&&model.classroom.get(0).classroom_video!=null) {
            titleText.setText(CommonUtils.formatMonthDayTime(model.classroom.get(0).classroom_video.start_date));
            extText.setText(model.classroom.get(0).classroom_video.name);
        }

        subjectText.setText(model.teach_subject);

        liveIcon.setVisibility(View.GONE);
        recordTag.setVisibility(View.GONE);


        if(!AppUtils.isCollectionEmpty(model.classroom)
                &&model.classroom.get(0)!=null
                &&model.classroom.get(0).classroom_video!=null
                &&!TextUtils.isEmpty(model.classroom.get(0).classroom_video.play_status))
        {
             // "1" shows the live icon, "2" shows the tag as a preview, and any other status shows
             // the tag with its layout text. Both views are hidden before the status is checked.
             switch (model.classroom.get(0).classroom_video.play_status)
             {
                 case "1":
                     liveIcon.setVisibility(View.VISIBLE);
                     break;
                 case "2":
                     recordTag.setVisibility(View.VISIBLE);
                     recordTag.setText("预告");
                     recordTag.setBackgroundResource(R.drawable.round_yugao);
                     break;
                 default:
                     recordTag. setVisibility(View.VISIBLE);
                     recordTag.setText(recordText);
                     recordTag.setBackgroundDrawable(recordBackground);
                     break;
              }
        }

    }
}
