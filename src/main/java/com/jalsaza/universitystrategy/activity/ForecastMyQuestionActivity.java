/*
 * Shows the questions a user has grabbed, split into six subject pages in a ViewPager under a row
 * of six tab TextViews. The stored user's subtype picks which six subject ids the pages load and
 * whether the last three tabs are relabelled. Tab clicks switch pages, and the page callbacks then
 * move an indicator line under the tabs and shift the selected state between tabs. selectedIndex,
 * lineX and itemWidth are the shared state. onPageSelected updates the index, and onPageScrolled
 * animates the line from lineX toward a position computed from itemWidth.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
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
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyForecastSubjectListView;

import java.util.ArrayList;

/**
 * 抢到的神题
 */
public class ForecastMyQuestionActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private View lineView;
    private ViewPager viewPager;

    private UserInfoModelNew user;
    /**
     * Last x offset the line was animated to, relative to its laid-out position, stored as whole
     * pixels; the next animation starts from here.
     */
    private float lineX;
    private int itemWidth;
    /**
     * Index of the selected page and tab. It changes only in onPageSelected and starts at 0,
     * matching tab 0 being marked selected in initView.
     */
    private int selectedIndex;

    private TextView[] subjectTabs;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // Six slots, one per tab view and one per subject id in either list that setupPager
        // builds.
        subjectTabs = new TextView[6];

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

        lineView = findViewById(R.id.view_line);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        itemWidth = AppUtils.getScreenWidth()/6;
        params.width = itemWidth/2;
        int margin = params.width/2;
        params.setMargins(margin,0,margin, 0);
        lineView.setLayoutParams(params);

        viewPager = (ViewPager) findViewById(R.id.vpSubjectContent);

        subjectTabs[0] = (TextView) findViewById(R.id.tv_subject_00);
        subjectTabs[0].setOnClickListener(this);
        subjectTabs[0].setSelected(true);

        subjectTabs[1] = (TextView) findViewById(R.id.tv_subject_01);
        subjectTabs[1].setOnClickListener(this);

        subjectTabs[2] = (TextView) findViewById(R.id.tv_subject_02);
        subjectTabs[2].setOnClickListener(this);

        subjectTabs[3] = (TextView) findViewById(R.id.tv_subject_03);
        subjectTabs[3].setOnClickListener(this);

        subjectTabs[4] = (TextView) findViewById(R.id.tv_subject_04);
        subjectTabs[4].setOnClickListener(this);

        subjectTabs[5] = (TextView) findViewById(R.id.tv_subject_05);
        subjectTabs[5].setOnClickListener(this);

        setupPager();
    }

    private void setupPager() {
        ArrayList<Integer> subjectIds = new ArrayList<Integer>();
        // Subtype "1" loads subject ids 2,3,4,8,9,10 and renames tabs 3 to 5. Any other value,
        // null included, keeps the layout's tab labels and loads 1,3,4,5,6,7. List order is page
        // order, so page i belongs to tab i.
        if("1".equals(user.subtype)){
            subjectTabs[3].setText("历史");
            subjectTabs[4].setText("地理");
            subjectTabs[5].setText("政治");

            subjectIds.add(2);
            subjectIds.add(3);
            subjectIds.add(4);
            subjectIds.add(8);
            subjectIds.add(9);
            subjectIds.add(10);
        }
        else{
            subjectIds.add(1);
            subjectIds.add(3);
            subjectIds.add(4);
            subjectIds.add(5);
            subjectIds.add(6);
            subjectIds.add(7);
        }

        // Both branches hold six ids, matching the six tabs that onPageSelected indexes by
        // position.
        viewPager.setAdapter(new SubjectPagerAdapter(this,subjectIds));
        viewPager.addOnPageChangeListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_subject_00:
                selectPage(0);
                break;
            case R.id.tv_subject_01:
                selectPage(1);
                break;
            case R.id.tv_subject_02:
                selectPage(2);
                break;
            case R.id.tv_subject_03:
                selectPage(3);
                break;
            case R.id.tv_subject_04:
                selectPage(4);
                break;
            case R.id.tv_subject_05:
                selectPage(5);
                break;
            // Clicks from any view other than the six tabs close the screen.
            default:
                onBackPressed();
                break;
        }
    }

    private void selectPage(int position){
        // Changing the item makes ViewPager call onPageScrolled and onPageSelected, which move the
        // line and the tab highlight; tapping the current tab does nothing.
        if(viewPager.getCurrentItem()!=position)viewPager.setCurrentItem(position);

    }

    /**
     * position is the leftmost visible page and positionOffset its scroll fraction from 0 to 1.
     * The line follows only when dragging away from the selected page to the right, or from its
     * left neighbour back toward it. Its target is position*itemWidth + itemWidth*positionOffset,
     * e.g. itemWidth 180, position=1, positionOffset=0.5 gives 270.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TranslateAnimation anim;
        if(position==selectedIndex){
            // fillAfter keeps the line drawn at the end point, since a TranslateAnimation does not
            // move the view's layout. lineX records that point as the start of the next animation.
            anim = new TranslateAnimation(lineX,selectedIndex*itemWidth+itemWidth*positionOffset,0,0);
            lineX = (int) (selectedIndex*itemWidth+itemWidth*positionOffset);
            anim.setFillAfter(true);
            anim.setDuration(500);
            lineView.startAnimation(anim);
        }
        else if(position+1==selectedIndex){
            anim = new TranslateAnimation(lineX,position*itemWidth+itemWidth*positionOffset,0,0);
            lineX = (int) (position*itemWidth+itemWidth*positionOffset);
            anim.setFillAfter(true);
            anim.setDuration(500);
            lineView.startAnimation(anim);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The new tab is selected before the old one is cleared, and selectedIndex is updated
        // last, so the old index is still there to clear.
        subjectTabs[position].setSelected(true);
        subjectTabs[selectedIndex].setSelected(false);
        this.selectedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Creates one MyForecastSubjectListView per page on demand and removes it in destroyItem. The page
     * object is the view itself, which isViewFromObject relies on. userId is read once when the
     * adapter is built.
     */
    private static class SubjectPagerAdapter extends PagerAdapter{
        private ArrayList<Integer> subjectIds;
        private String userId;
        private Context context;
        SubjectPagerAdapter(Context context,ArrayList<Integer> subjectIds){
            this.subjectIds = subjectIds;
            this.context = context;
            this.userId = SpUtils.getUserInfo().user_id;
        }

        @Override
        public int getCount() {
            // Six in both setupPager branches.
            return subjectIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyForecastSubjectListView qView = new MyForecastSubjectListView(context);
            qView.setUserId(userId);
            // The subject id is passed as text, e.g. 8 becomes "8".
            qView.setSubjectId(String.valueOf(subjectIds.get(position)));

            container.addView(qView);

            return qView;
        }
    }
}
