/*
 * Shows a school's score tab: a table of admission scores under up to five column titles, and a
 * list of major scores across three years. setSchoolDesc and onCreateView each call bindScoreViews
 * when the other has already run, and onScrollIdle binds again. The scroll position from
 * ARG_SCROLL_Y is restored after layout and reported to SchoolInfoActivity.syncScroll. Both lists
 * are cleared before they are filled, so repeated binds never stack duplicate rows.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.MajorScoreView;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;
import com.jalsaza.universitystrategy.widget.SchoolEnrollItemView;

/***
 * //学校信息-分数
 */
public class SchoolScoreFragment extends BaseScrollFragment<ObservableScrollView> {
    private ObservableScrollView scrollView;
    private SchoolDescModel.SchoolDesc schoolDesc;
    /**
     * Filled in onCreateView, which must run before bindScoreViews indexes into it.
     */
    private TextView[] titleViews;
    private int scrollY;
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school01, container, false);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
        scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R.id.fragment_root));
        Bundle bundle = getArguments();
        // The starting position is kept so each later bind can scroll back to it.
        scrollY = bundle.getInt(ARG_SCROLL_Y);

        ViewUtils.runAfterLayout(scrollView, new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }
        });
        updateScrollPosition(scrollY, rootView);
        scrollView.setScrollViewCallbacks(this);

        // There are only five title slots, so entries of sch_score_show past the fifth get no
        // title.
        titleViews = new TextView[5];
        titleViews[0] = (TextView) rootView.findViewById(R.id.tvtitle01);
        titleViews[1] = (TextView) rootView.findViewById(R.id.tvtitle02);
        titleViews[2] = (TextView) rootView.findViewById(R.id.tvtitle03);
        titleViews[3] = (TextView) rootView.findViewById(R.id.tvtitle04);
        titleViews[4] = (TextView) rootView.findViewById(R.id.tvtitle05);
        if (schoolDesc != null) {
            bindScoreViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onScrollIdle() {
        if (schoolDesc != null) {
            bindScoreViews(getView());
        }
    }

    /**
     * This can be called before the view exists. In that case the data is kept and bound when
     * the view is created.
     */
    public void setSchoolDesc(SchoolDescModel.SchoolDesc schoolDesc) {
        View rootView = getView();
        this.schoolDesc = schoolDesc;
        if (rootView != null) {
            bindScoreViews(rootView);
        }
    }

    /**
     * Requires schoolDesc to be non-null. Sections are only hidden here, never shown again. When
     * both score lists are empty, the data note is swapped for the empty-data message.
     */
    private void bindScoreViews(View rootView) {
        TextView tv_score_title = (TextView) rootView.findViewById(R.id.tv_score_title);
        LinearLayout llScoreList = (LinearLayout) rootView.findViewById(R.id.llList);
        LinearLayout llScoreTitle = (LinearLayout) rootView.findViewById(R.id.ll_score_title);
        TextView tv_score_title2 = (TextView) rootView.findViewById(R.id.tv_score_title2);
        LinearLayout llMajorList = (LinearLayout) rootView.findViewById(R.id.ll_major_list);
        LinearLayout llScoreTitle2 = (LinearLayout) rootView.findViewById(R.id.ll_score_title2);

        boolean isScoreEmpty = AppUtils.isCollectionEmpty(schoolDesc.sch_score);
        boolean isMajorEmpty = AppUtils.isCollectionEmpty(schoolDesc.major_score);
        if (isScoreEmpty) {
            tv_score_title.setVisibility(View.GONE);
            llScoreList.setVisibility(View.GONE);
            llScoreTitle.setVisibility(View.GONE);
        }
        if (isMajorEmpty) {
            tv_score_title2.setVisibility(View.GONE);
            llMajorList.setVisibility(View.GONE);
            llScoreTitle2.setVisibility(View.GONE);
        }
        if (isScoreEmpty && isMajorEmpty) {
            rootView.findViewById(R.id.tv_data_desc).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_empty_data).setVisibility(View.VISIBLE);
        }

        // With 3 entries, the fourth and fifth title slots are hidden and the first three are
        // filled. The first slot is never hidden. If the list is empty or missing, every slot
        // keeps the text it already has.
        if (!AppUtils.isCollectionEmpty(schoolDesc.sch_score_show)) {
            int size = schoolDesc.sch_score_show.size();
            if(size < 5){
                titleViews[4].setVisibility(View.GONE);
            }
            if(size < 4){
                titleViews[3].setVisibility(View.GONE);
            }
            if(size < 3){
                titleViews[2].setVisibility(View.GONE);
            }
            if(size < 2){
                titleViews[1].setVisibility(View.GONE);
            }
            // The bound also stops at five, since the slots end there.
            for (int i = 0; i < schoolDesc.sch_score_show.size() && i < titleViews.length; i++) {
                titleViews[i].setText(schoolDesc.sch_score_show.get(i).name);
            }
        }

        // Cleared first because onScrollIdle can bind again, and without this rows would be
        // appended twice.
        llScoreList.removeAllViews();
        if (!isScoreEmpty) {
            for (SchoolDescModel.SchScore score : schoolDesc.sch_score) {
                // Each row also receives sch_score_show, the list that supplies the column titles.
                llScoreList.addView(new SchoolEnrollItemView(getContext())
                        .bindScores(score, schoolDesc.sch_score_show));
            }
        }

        TextView tv_year1 = (TextView) rootView.findViewById(R.id.tvYear1);
        TextView tv_year2 = (TextView) rootView.findViewById(R.id.tvYear2);
        TextView tv_year3 = (TextView) rootView.findViewById(R.id.tvYear3);
        // Fills up to three years in order. When there are fewer, the remaining year views keep
        // whatever text they already held.
        if (schoolDesc.major_year != null) {
            if (schoolDesc.major_year.size() > 0) {
                tv_year1.setText(schoolDesc.major_year.get(0));
            }
            if (schoolDesc.major_year.size() > 1) {
                tv_year2.setText(schoolDesc.major_year.get(1));
            }
            if (schoolDesc.major_year.size() > 2) {
                tv_year3.setText(schoolDesc.major_year.get(2));
            }
        }
        // Years are read back from the views, so each major row uses exactly the headers on
        // screen, including text left from the layout or an earlier bind.
        String year1 = tv_year1.getText().toString();
        String year2 = tv_year2.getText().toString();
        String year3 = tv_year3.getText().toString();
        llMajorList.removeAllViews();
        if (!isMajorEmpty) {
            for (SchoolDescModel.MajorScore majorScore : schoolDesc.major_score) {
                llMajorList.addView(new MajorScoreView(getContext())
                        .bindScores(majorScore, year1, year2, year3));
            }
        }
        // The list contents change the content height, so the saved position is reapplied after
        // the next layout.
        ViewUtils.runAfterLayout(scrollView, new Runnable() {

            @Override
            public void run() {
                scrollTo(scrollY);
            }
        });
    }

    @Override
    public void scrollTo(int y) {
        // Only acts when getScrollView returns a listener. It then moves that listener and syncs
        // the activity.
        OnPositionListener positionListener = this.getScrollView();
        if (positionListener != null) {
            positionListener.onPositionChanged(y);
            updateScrollPosition(y, getView());
        }
    }

    @Override
    protected void updateScrollPosition(int y, View view) {
        // Takes the scroll view from the given view. The sync is skipped after detach, when
        // getActivity returns null.
        ObservableScrollView mScrollView = (ObservableScrollView)view.findViewById(R.id.scroll);
        SchoolInfoActivity activity = (SchoolInfoActivity)getActivity();
        if (activity != null) {
            activity.syncScroll(y, mScrollView);
        }
    }
}
