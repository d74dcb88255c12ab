/*
 * Shows a major's introduction text, related majors and related jobs inside an
 * ObservableScrollView. onCreateView inflates the layout once, caches its views in fields,
 * restores the scroll offset from the arguments and hides every section. bindIntro later fills and
 * reveals the sections, and only on its first call that passes its guards. Each scroll offset,
 * whether from the widget's callbacks, scrollTo or restoration, goes through updateScrollPosition
 * to the hosting MajorDetailActivity. Clicks on related rows open the job or major stored in the
 * row's tag, and the arrow toggles between short and full intro text.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MajorDetailActivity;
import com.jalsaza.universitystrategy.activity.OccMajorInfoActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;

import java.util.List;

public class MajorIntroFragment extends BaseScrollFragment<ObservableScrollView> implements View.OnClickListener {

    private View rootView;
    private TextView introShort;
    private TextView introFull;
    //关联主干部分
    private LinearLayout majorLayout;
    private LinearLayout jobLayout;
    private ImageView introArrowIcon;
    //介绍区域
    private LinearLayout introTitle;
    private LinearLayout introContent;
    private LinearLayout introArrow;
    //关联背景线
    private View dividerTop;
    private View dividerBottom;
    private LinearLayout majorTitle;
    private LinearLayout jobTitle;
    private RelativeLayout majorTitleRow;
    private RelativeLayout jobTitleRow;
    private LinearLayout contentLayout;
    private DrawableCenterTextView emptyView;
    private View majorDivider1;
    private View majorDivider2;
    private View jobDivider1;
    private View jobDivider2;
    private ObservableScrollView scrollView;
    /**
     * Set at the end of the first bindIntro that passes its guards. Later calls then return at
     * once, so rows are never added twice.
     */
    private boolean dataLoaded = false;
    /**
     * Tracks whether the full intro text is showing. Only setIntroExpanded changes it, and onClick
     * reads it to toggle.
     */
    private boolean introExpanded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. On a later onCreateView only the
        // scroll position is restored and the same view is returned, so bound data stays in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_major001, container, false);
            LinearLayout llScreenHei = (LinearLayout) rootView.findViewById(R.id.llScreenHei);

            // Gives the content at least a screen's height, even when the text and lists are
            // short.
            llScreenHei.setMinimumHeight(AppUtils.getScreenHeight());
            introShort = (TextView) rootView.findViewById(R.id.tvMajorIntro);
            introFull = (TextView) rootView.findViewById(R.id.tvMajorIntro2);
            introArrow = (LinearLayout) rootView.findViewById(R.id.llIntroArrow);
            introArrow.setOnClickListener(this);
            majorLayout = (LinearLayout) rootView.findViewById(R.id.llMajorLayout);
            jobLayout = (LinearLayout) rootView.findViewById(R.id.llJobLayout);
            introArrowIcon = (ImageView) rootView.findViewById(R.id.ivIntroArrow);
            introTitle = (LinearLayout) rootView.findViewById(R.id.llIntroTitle);
            introContent = (LinearLayout) rootView.findViewById(R.id.llIntroContent);
            dividerTop = rootView.findViewById(R.id.viewLine1);
            dividerBottom = rootView.findViewById(R.id.viewLine2);
            majorTitle = (LinearLayout) rootView.findViewById(R.id.llMajorTitle);
            jobTitle = (LinearLayout) rootView.findViewById(R.id.llJobTitle);
            majorTitleRow = (RelativeLayout) rootView.findViewById(R.id.rlMajorTitle2);
            jobTitleRow = (RelativeLayout) rootView.findViewById(R.id.rlJobTitle2);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.llContentLayout);
            emptyView = (DrawableCenterTextView) rootView.findViewById(R.id.rlEmpty);
            majorDivider1 = rootView.findViewById(R.id.vline1);
            majorDivider2 = rootView.findViewById(R.id.vline2);
            jobDivider1 = rootView.findViewById(R.id.vline3);
            jobDivider2 = rootView.findViewById(R.id.vline4);
            rootView.findViewById(R.id.ivBack).setOnClickListener(this);
            scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll); //find scrollview

            scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R.id.fragment_root));
            // Needs scrollView to be assigned already, because the deferred scroll targets it.
            restoreScrollPosition();
            scrollView.setScrollViewCallbacks(this);
            // Starts collapsed with every section hidden, until bindIntro knows which parts have
            // data.
            setIntroExpanded(false);
            setIntroVisible(false);
            setMajorVisible(false);
            setJobVisible(false);
        } else {
            restoreScrollPosition();
        }

        return rootView;
    }

    private void setIntroVisible(boolean visible) {
        if (visible) {
            introTitle.setVisibility(View.VISIBLE);
            introContent.setVisibility(View.VISIBLE);
        } else {
            introTitle.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
        }
    }

    private void setMajorVisible(boolean visible) {
        if (visible) {
            majorTitle.setVisibility(View.VISIBLE);
            majorTitleRow.setVisibility(View.VISIBLE);
            majorLayout.setVisibility(View.VISIBLE);
            majorDivider1.setVisibility(View.VISIBLE);
            majorDivider2.setVisibility(View.VISIBLE);
        } else {
            majorTitle.setVisibility(View.GONE);
            majorTitleRow.setVisibility(View.GONE);
            majorLayout.setVisibility(View.GONE);
            majorDivider1.setVisibility(View.GONE);
            majorDivider2.setVisibility(View.GONE);
        }
    }

    private void setJobVisible(boolean visible) {
        if (visible) {
            jobTitle.setVisibility(View.VISIBLE);
            jobTitleRow.setVisibility(View.VISIBLE);
            jobLayout.setVisibility(View.VISIBLE);
            jobDivider1.setVisibility(View.VISIBLE);
            jobDivider2.setVisibility(View.VISIBLE);
        } else {
            jobTitle.setVisibility(View.GONE);
            jobTitleRow.setVisibility(View.GONE);
            jobLayout.setVisibility(View.GONE);
            jobDivider1.setVisibility(View.GONE);
            jobDivider2.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the offset saved by setScrollY. The widget is scrolled only after layout, when it has
     * content to scroll, but the activity is told the offset at once. Without a saved value the
     * activity is told 0.
     */
    private void restoreScrollPosition() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SCROLL_Y)) {
            final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
            ViewUtils.runAfterLayout(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            });
            updateScrollPosition(scrollY, rootView);
        } else {
            updateScrollPosition(0, rootView);
        }
    }

    @Override
    public void scrollTo(final int scrollY) {
        // getScrollView returns null before the view exists, so this requires the view to be
        // created.
        getScrollView().onPositionChanged(scrollY);
        View root = getView();
        updateScrollPosition(scrollY, root);
    }

    @Override
    protected void updateScrollPosition(int scrollY, View root) {
        // The scroll widget is passed along with the offset so the host activity can react to this
        // page's scrolling. Nothing is sent while the fragment is detached, but root itself must
        // be non-null.
        ObservableScrollView scroll = (ObservableScrollView) root.findViewById(R.id.scroll);
        MajorDetailActivity activity = (MajorDetailActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, scroll);
        }
    }

    /**
     * 绑定专业介绍、相关专业和相关职业，只绑定一次
     */
    public void bindIntro(MajorQuerIntroModel introModel) {
        // Returns without touching views if data was already bound, if no activity is attached to
        // inflate rows from, or if the model or its res is missing. In the last two cases a later
        // call can still bind.
        if (dataLoaded) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (introModel == null || introModel.res == null) {
            return;
        }
        // The empty state is shown only when intro, related majors and related jobs are all empty.
        // Any one of them present shows the content area.
        if (TextUtils.isEmpty(introModel.res.intro)
                && AppUtils.isCollectionEmpty(introModel.res.related_major)
                && AppUtils.isCollectionEmpty(introModel.res.related_job)) {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Both views get the same text. setIntroExpanded decides which one is visible.
        introShort.setText(introModel.res.intro);
        introFull.setText(introModel.res.intro);
        // 延迟到文字排版后再判断行数，决定是否显示展开箭头
        introFull.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The arrow appears only when the short view wraps to more than five lines. For
                // example, 7 lines show it and 5 lines hide it.
                if (introShort.getLineCount() > 5) {
                    introArrow.setVisibility(View.VISIBLE);
                } else {
                    introArrow.setVisibility(View.GONE);
                }
            }
        }, 600);
        setIntroVisible(!TextUtils.isEmpty(introModel.res.intro));
        bindMajors(introModel.res.related_major);
        setMajorVisible(!AppUtils.isCollectionEmpty(introModel.res.related_major));
        bindJobs(introModel.res.related_job);
        setJobVisible(!AppUtils.isCollectionEmpty(introModel.res.related_job));
        // The top divider needs the intro plus at least one related list. Intro with only majors
        // shows it; majors and jobs without an intro hide it.
        if (!TextUtils.isEmpty(introModel.res.intro)
                && (!AppUtils.isCollectionEmpty(introModel.res.related_major)
                || !AppUtils.isCollectionEmpty(introModel.res.related_job))) {
            dividerTop.setVisibility(View.VISIBLE);
        } else {
            dividerTop.setVisibility(View.GONE);
        }
        // The bottom divider appears only when all three parts are present.
        if (!TextUtils.isEmpty(introModel.res.intro)
                && !AppUtils.isCollectionEmpty(introModel.res.related_major)
                && !AppUtils.isCollectionEmpty(introModel.res.related_job)) {
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerBottom.setVisibility(View.GONE);
        }
        dataLoaded = true;
    }

    /**
     * Existing rows are removed only when the list is empty. Otherwise rows are appended, and
     * bindIntro runs this once.
     */
    private void bindJobs(List<MajorQuerIntroModel.RelatedJobBean> jobs) {
        if (AppUtils.isCollectionEmpty(jobs)) {
            jobLayout.removeAllViews();
        } else {
            for (int i = 0; i < jobs.size(); i++) {
                MajorQuerIntroModel.RelatedJobBean job = jobs.get(i);
                View jobItem = LayoutInflater.from(getActivity()).inflate(R.layout.view_relatedmajor, null);
                TextView tvSalary = (TextView) jobItem.findViewById(R.id.tvTypeName);
                TextView tvJob = (TextView) jobItem.findViewById(R.id.tvMajorName);
                // Salary shows as a dash when it is empty, "0" or "-", and otherwise gets the yuan
                // sign, e.g. "8000" becomes ¥8000.
                tvSalary.setText((TextUtils.isEmpty(job.salary_avg) || "0".equals(job.salary_avg) || "-".equals(job.salary_avg)) ? "-" : "¥" + job.salary_avg);
                tvJob.setText(job.job_name);
                // onClick uses the bean in tag_first to tell job rows from major rows and to build
                // the intent.
                jobItem.setTag(R.id.tag_first, job);
                jobItem.setOnClickListener(this);
                jobLayout.addView(jobItem);
                View lineView = LayoutInflater.from(getActivity()).inflate(R.layout.view_line, null);
                jobLayout.addView(lineView);
            }
        }
    }

    /**
     * Uses the same row layout as jobs, with the type name in the first text and the major name in
     * the second. Each row is followed by a divider view.
     */
    private void bindMajors(List<MajorQuerIntroModel.RelatedMajorBean> majors) {
        if (AppUtils.isCollectionEmpty(majors)) {
            majorLayout.removeAllViews();
        } else {
            for (int i = 0; i < majors.size(); i++) {
                MajorQuerIntroModel.RelatedMajorBean major = majors.get(i);
                View majorItem = LayoutInflater.from(getActivity()).inflate(R.layout.view_relatedmajor, null);
                TextView tvType = (TextView) majorItem.findViewById(R.id.tvTypeName);
                TextView tvMajor = (TextView) majorItem.findViewById(R.id.tvMajorName);
                tvType.setText(major.type_name);
                tvMajor.setText(major.major_name);
                majorItem.setTag(R.id.tag_first, major);
                majorItem.setOnClickListener(this);
                majorLayout.addView(majorItem);
                View lineView = LayoutInflater.from(getActivity()).inflate(R.layout.view_line, null);
                majorLayout.addView(lineView);
            }
        }
    }


    /**
     * Swaps visibility between the short and full text, and marks the arrow icon selected while
     * expanded.
     */
    private void setIntroExpanded(boolean expanded) {
        if (expanded) {
            introShort.setVisibility(View.GONE);
            introFull.setVisibility(View.VISIBLE);
            introArrowIcon.setSelected(true);
            introExpanded = true;
        } else {
            introShort.setVisibility(View.VISIBLE);
            introFull.setVisibility(View.GONE);
            introArrowIcon.setSelected(false);
            introExpanded = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag check comes first, so related rows are routed by their bean. Only views without
        // such a tag fall through to the id switch.
        Object tag = v.getTag(R.id.tag_first);
        if (tag instanceof MajorQuerIntroModel.RelatedJobBean) {
            // Job rows open OccMajorInfoActivity with the job's code and name.
            startActivity(new Intent(getActivity(), OccMajorInfoActivity.class)
                    .putExtra("job_id", ((MajorQuerIntroModel.RelatedJobBean) tag).job_code)
                    .putExtra("job_name", ((MajorQuerIntroModel.RelatedJobBean) tag).job_name));
        } else if (tag instanceof MajorQuerIntroModel.RelatedMajorBean) {
            // Major rows open another MajorDetailActivity keyed by the related major's code.
            startActivity(new Intent(getActivity(), MajorDetailActivity.class)
                    .putExtra("major_id", ((MajorQuerIntroModel.RelatedMajorBean) tag).major_code));
        } else {
            switch (v.getId()) {
                case R.id.ivBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.llIntroArrow:
                    if (introExpanded) {
                        setIntroExpanded(false);
                    } else {
                        setIntroExpanded(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
