/*
 * Shows the user's grabbed questions split into six subject tabs over a ViewPager. The user's
 * subtype picks the six subject ids, and for subtype "1" it also relabels the last three tabs.
 * Each page is a freshly built MyForecastSubjectListView, given the stored user id and one subject
 * id. A tab click switches the pager. Scroll callbacks slide an indicator line that is half a tab
 * wide, and page selection moves the selected state from the old tab to the new one.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyForecastSubjectListView;

import java.util.ArrayList;

//我的神题（抢到的）
public class MyQuestionActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View indicatorLine;
    /**
     * Allocated with six slots in initData and filled in initView, so slot i is both tab i and
     * pager position i.
     */
    private TextView[] tabs;

    private ViewPager pager;

    private UserInfoModelNew user;
    /**
     * The last selected pager position. It starts at 0, which matches tab 0 being preselected in
     * initView.
     */
    private int currentPage;
    /**
     * Stored as float but assigned truncated int values. It is the start x of the next indicator
     * animation.
     */
    private float indicatorOffset;
    /**
     * One sixth of the screen width, and also the distance the indicator moves per page.
     */
    private int tabWidth;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        tabs = new TextView[6];
        // Cached once here, and setupSubjectPager later reads its subtype.
        user = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_myforecast;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("抢到的神题");
        actionBars.setLeftImgBack(this);


        indicatorLine = findViewById(R.id.view_line);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        // For example, on a 1080px screen tabWidth is 180, so the line is 90 wide with 45 margins
        // on each side. That centres it under the first tab.
        tabWidth = AppUtils.getScreenWidth() / 6;
        layoutParams.width = tabWidth / 2;
        layoutParams.setMargins(layoutParams.width / 2, 0, layoutParams.width / 2, 0);
        indicatorLine.setLayoutParams(layoutParams);

        pager = (ViewPager) findViewById(R.id.vpSubjectContent);

        tabs[0] = (TextView) findViewById(R.id.tv_subject_00);
        tabs[0].setOnClickListener(this);
        tabs[0].setSelected(true);

        tabs[1] = (TextView) findViewById(R.id.tv_subject_01);
        tabs[1].setOnClickListener(this);
        tabs[2] = (TextView) findViewById(R.id.tv_subject_02);
        tabs[2].setOnClickListener(this);

        tabs[3] = (TextView) findViewById(R.id.tv_subject_03);
        tabs[3].setOnClickListener(this);
        tabs[4] = (TextView) findViewById(R.id.tv_subject_04);
        tabs[4].setOnClickListener(this);
        tabs[5] = (TextView) findViewById(R.id.tv_subject_05);
        tabs[5].setOnClickListener(this);

        setupSubjectPager();
    }

    private void setupSubjectPager() {
        ArrayList<Integer> list = new ArrayList<>();

        // "1".equals is null-safe, so a null or any other subtype takes the else branch. Only
        // subtype "1" gets the ids 2, 3, 4, 8, 9, 10 and the relabelled tabs 3 to 5. The list
        // order must match the tab order, because position i of the list feeds page i.
        if ("1".equals(user.subtype)) {
            tabs[3].setText("历史");
            tabs[4].setText("地理");
            tabs[5].setText("政治");

            list.add(2);
            list.add(3);
            list.add(4);
            list.add(8);
            list.add(9);
            list.add(10);
        } else {
            list.add(1);
            list.add(3);
            list.add(4);
            list.add(5);
            list.add(6);
            list.add(7);
        }

        pager.setAdapter(new SubjectPagerAdapter(this, list));
        pager.addOnPageChangeListener(this);
    }


    /**
     * Same scheme as the two-tab screen, but one step is tabWidth. For example, with tabWidth 180
     * and currentPage 2 dragged forward at offset 0.5, the target is 2*180 + 90 = 450. Dragged
     * back to position 1 at offset 0.25, it is 180 + 45 = 225.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == currentPage) {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    indicatorOffset, currentPage * tabWidth
                    + tabWidth * positionOffset, 0f, 0f);

            indicatorOffset = (int) (currentPage * tabWidth + tabWidth * positionOffset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            indicatorLine.startAnimation(translateAnimation);

        } else if (position + 1 == currentPage) {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    indicatorOffset, position * tabWidth + tabWidth * positionOffset, 0f, 0f);

            indicatorOffset = (int) (position * tabWidth + tabWidth * positionOffset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            indicatorLine.startAnimation(translateAnimation);
        }
    }

    /**
     * The new tab is selected before the old one is cleared, and then currentPage is updated so
     * the next selection knows which tab to clear.
     */
    @Override
    public void onPageSelected(int position) {
        tabs[position].setSelected(true);
        tabs[currentPage].setSelected(false);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each subject tab maps to the pager index of the same number. Any other registered click,
     * which here is the back arrow, closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subject_00:
                switchToPage(0);
                break;
            case R.id.tv_subject_01:
                switchToPage(1);
                break;
            case R.id.tv_subject_02:
                switchToPage(2);
                break;
            case R.id.tv_subject_03:
                switchToPage(3);
                break;
            case R.id.tv_subject_04:
                switchToPage(4);
                break;
            case R.id.tv_subject_05:
                switchToPage(5);
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Skips setCurrentItem when the pager already shows that page.
     */
    private void switchToPage(int page) {
        if (pager.getCurrentItem() != page) {
            pager.setCurrentItem(page);
        }
    }


    /**
     * Builds a new list view for each page it is asked for and removes it in destroyItem. Views
     * are matched to pages by identity in isViewFromObject. The page count is the size of the
     * subject list.
     */
    private static class SubjectPagerAdapter extends PagerAdapter {
        private ArrayList<Integer> subjectIds;
        private Context context;
        private String userId;

        SubjectPagerAdapter(Context context, ArrayList<Integer> subjectIds) {
            this.subjectIds = subjectIds;
            this.context = context;
            // The user id is read from SpUtils once, when the adapter is created, and shared by
            // every page.
            userId = SpUtils.getUserInfo().user_id;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return subjectIds.size();
        }

        /**
         * The subject id is passed to the page as its decimal string, for example 8 becomes "8".
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            MyForecastSubjectListView view = new MyForecastSubjectListView(context);
            view.setUserId(userId);
            view.setSubjectId(String.valueOf(subjectIds.get(position)));
            container.addView(view);
            return view;
        }
    }

}
