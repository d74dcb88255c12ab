/*
 * Shows four user ranking lists, for the hour, day, week and year periods, in a LazyViewPager
 * under a row of four tabs. A marker line slides under the tabs as pages change. Tab clicks select
 * pages 0 to 3, and onPageScrolled moves the marker in steps of itemWidth, a quarter of the screen
 * width. initData sets the marker to that width, so it depends on createView having set itemWidth
 * and markLine.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.essay.UserRankingFragment;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements View.OnClickListener,
        LazyViewPager.OnPageChangeListener {

    private LazyViewPager viewPager;//左右切换的容器
    private View markLine;//上方根据页面切换滚动的游标
    /**
     * Last page reported by onPageSelected; the marker moves only for scrolls that touch this
     * page.
     */
    private int selectPosition;
    private int itemWidth;
    /**
     * X position the marker was last animated to; each new animation starts from here.
     */
    private int markLineOffset;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goodHour:
                viewPager.setCurrentItem(0);
                break;
            case R.id.goodDay:
                viewPager.setCurrentItem(1);
                break;
            case R.id.goodWeek:
                viewPager.setCurrentItem(2);
                break;
            case R.id.goodYear:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves when the scroll is on the selected page or the page just left of it. Example: with
        // itemWidth 270, position 1 and positionOffset 0.5 give a target of 405 px.
        if (position == selectPosition) {
            TranslateAnimation animation = new TranslateAnimation(markLineOffset,
                    position * itemWidth + itemWidth * positionOffset, 0, 0);
            markLineOffset = (int) (position * itemWidth + itemWidth * positionOffset);
            // fillAfter keeps the marker drawn at its end point, because a TranslateAnimation does
            // not change the view's layout position.
            animation.setFillAfter(true);
            animation.setDuration(500);
            markLine.startAnimation(animation);
        } else if (position + 1 == selectPosition) {
            TranslateAnimation animation = new TranslateAnimation(markLineOffset,
                    position * itemWidth + itemWidth * positionOffset, 0, 0);
            markLineOffset = (int) (position * itemWidth + itemWidth * positionOffset);
            animation.setFillAfter(true);
            animation.setDuration(500);
            markLine.startAnimation(animation);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * toString returns the numeric value rather than the name, so Weeks prints as "3".
     */
    public enum Period{
        Hours(1),Days(2),Weeks(3),Years(4);
        private int value;
        private Period(int value){
            this.value = value;
        }
        @Override
        public String toString(){
            return String.valueOf(value);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(hostActivity, R.layout.fragment_hongren, null);
        // A quarter of the screen, one slot for each of the four tabs.
        itemWidth = AppUtils.getScreenWidth() / 4;
        markLine = rootView.findViewById(R.id.mark_line);
        rootView.findViewById(R.id.goodHour).setOnClickListener(this);
        rootView.findViewById(R.id.goodDay).setOnClickListener(this);
        rootView.findViewById(R.id.goodWeek).setOnClickListener(this);
        rootView.findViewById(R.id.goodYear).setOnClickListener(this);
        viewPager = (LazyViewPager) rootView.findViewById(R.id.lvp_content);
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        List fragmentList = new ArrayList<>();
        // Rankings count as the user's own when the fragment was given no arguments bundle.
        boolean isMyRanking = getArguments() == null;
        fragmentList.add(new UserRankingFragment(hostActivity, userInfo.user_id, isMyRanking, RankFragment.Period.Hours));
        fragmentList.add(new UserRankingFragment(hostActivity, userInfo.user_id, isMyRanking, RankFragment.Period.Days));
        fragmentList.add(new UserRankingFragment(hostActivity, userInfo.user_id, isMyRanking, RankFragment.Period.Weeks));
        fragmentList.add(new UserRankingFragment(hostActivity, userInfo.user_id, isMyRanking, RankFragment.Period.Years));
        // The pages are in the same order as the tab indices 0 to 3 used in onClick.
        viewPager.setAdapter(new ListPagerAdapter(fragmentList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        return rootView;
    }

    @Override
    public void initData() {
        // Sizes the marker to one tab slot, using itemWidth set in createView.
        ViewGroup.LayoutParams lp = markLine.getLayoutParams();
        lp.width = itemWidth;
        markLine.setLayoutParams(lp);
    }
}
