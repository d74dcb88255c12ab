/*
 * Shows two pages of SchoolInfoBeautifulListActivity for one school, switched by swiping or by the
 * tvHua and tvCao tabs. A LocalActivityManager starts both list activities inside this one with
 * the school id from the UNI_ID_FLAG extra and type flags "0" and "1", and their decor views
 * become the ViewPager pages. Tab taps and page changes both go through openXiaoHua or
 * openXiaoCao, which restyle the tabs and set the pager item, so the tabs follow either input.
 * onDestroy removes the embedded activities and empties the page views.
 */
package com.jalsaza.universitystrategy.app;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 校花校草
 */
public class SchoolInfoBeautifulActivity extends mBaseActivity implements
        OnPageChangeListener, View.OnClickListener {
    /**
     * Hosts the embedded list activities; created in onCreate before anything is started inside
     * it.
     */
    LocalActivityManager manager = null;
    private String UNI_ID_FLAG = "UNI_ID_FLAG";
    /**
     * Keeps "" only until initIntentData; getStringExtra returns null when the extra is missing,
     * and that value is passed to both pages.
     */
    private String uni_id = "";
    TextView tvHua,tvCao;
    ViewPager vpContent;
    boolean isLoading = false;
    int total = 0;
    private ArrayList<View> list;
    EverydayListResponseModel response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The second argument turns on single mode, and dispatchCreate must run before initData
        // calls startActivity.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolinfo_beautiful);

        super.onCreate(savedInstanceState);
        initIntentData();
        initLayout();
        initListener();
        // A failure while building the pages shows a load-error toast instead of crashing the
        // screen.
        try
        {
            initData();
        }
        catch (Exception e)
        {
            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
        }

    }
    @Override
    public void onBackPressed() {
        this.finish();
    }
    private void initIntentData()
    {
        uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
    }
    private void initLayout()
    {
        tvHua = (TextView) findViewById(R.id.tvHua);
        tvCao = (TextView) findViewById(R.id.tvCao);
        vpContent = (ViewPager)findViewById(R.id.vpContent);

    }

    private void initListener()
    {
        findViewById(R.id.ivClose).setOnClickListener(this);
        tvHua.setOnClickListener(this);
        tvCao.setOnClickListener(this);
        vpContent.setOnPageChangeListener(this);

    }

    private void initData()
    {

        list=new ArrayList<View>();
        list.clear();
        Intent i=new Intent(this,SchoolInfoBeautifulListActivity.class);
        i.putExtra("UNI_ID_FLAG", uni_id);
        i.putExtra("UNI_BEAUTIFUL_TYPE_FLAG", "0");

        Intent i2=new Intent(this,SchoolInfoBeautifulListActivity.class);
        i2.putExtra("UNI_ID_FLAG", uni_id);
        i2.putExtra("UNI_BEAUTIFUL_TYPE_FLAG", "1");

        // "A" and "B" name the embedded activities inside manager; page 0 carries type "0" and
        // page 1 type "1", matching onPageSelected and the tab methods.
        list.add(manager.startActivity("A", i).getDecorView());
        list.add(manager.startActivity("B", i2).getDecorView());
        vpContent.setAdapter(new MyPagerAdapter(list));
        // Once the pages are built, dispatchStop moves the embedded activities to the stopped
        // state; their views stay in the pager.
        manager.dispatchStop();
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

        // Only pages 0 and 1 exist, so any other index is ignored.
        if(arg0==0){
            openXiaoHua();
        }else if(arg0==1){
            openXiaoCao();
        }
    }
    /**
     * Serves fixed, prebuilt page views; the key for each position is the view itself, which is
     * why isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        ArrayList<View> list = new ArrayList<View>();

        // 构造方法，参数是我们的页卡，这样比较方便。
        public MyPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        /**
         * Removes the page from the pager but keeps it in list, so instantiateItem can add the
         * same view again later.
         */
        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(list.get(arg1));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Uses the older View-based overload; adds the stored view and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(list.get(arg1));
            return list.get(arg1);
        }
    }
    private void openXiaoHua()
    {
        // The selected tab gets the selected border and text colour 0xffffffff, the other the
        // unselected border and 0xff48c8f7; openXiaoCao mirrors this.
        tvHua.setBackgroundResource(R.drawable.rankingborder_left_selected);
        tvCao.setBackgroundResource(R.drawable.rankingborder_right_unselected);
        tvHua.setTextColor(0xffffffff);
        tvCao.setTextColor(0xff48c8f7);
        // Moving the pager here lets a tab tap change pages.
        vpContent.setCurrentItem(0);

    }
    private void openXiaoCao()
    {
        tvHua.setBackgroundResource(R.drawable.rankingborder_left_unselected);
        tvCao.setBackgroundResource(R.drawable.rankingborder_right_selected);
        tvCao.setTextColor(0xffffffff);
        tvHua.setTextColor(0xff48c8f7);
        vpContent.setCurrentItem(1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivClose:
                finish();
                break;
            case R.id.tvHua:
                openXiaoHua();
                break;
            case R.id.tvCao:
                openXiaoCao();
                break;
            default:
                break;
        }

    }

    private void unRegisterListener()
    {
        findViewById(R.id.ivClose).setOnClickListener(null);
        if(tvHua!=null){
            tvHua.setOnClickListener(null);
        }
        if(tvCao!=null){
            tvCao.setOnClickListener(null);
        }
        if(vpContent!=null){
            vpContent.setOnPageChangeListener(null);
        }
    }
    @Override
    protected void onDestroy() {
        try {
            // Destroys the embedded activities before their views are emptied.
            manager.removeAllActivities();
            // Clears the in-memory cache of the shared ImageLoader instance, which every user of
            // that instance sees.
            ImageLoader.getInstance().clearMemoryCache();
            if (list!=null&&list.size()>0) {
                for (int i = 0; i < list.size(); i++) {
                    ViewGroup view = (ViewGroup) list.get(i);
                    if (view == null) {
                        return;
                    }
                    // Each direct child of a page is cast to LinearLayout and emptied, then the
                    // page itself is emptied.
                    for (int j = 0; j < view.getChildCount(); j++) {
                        LinearLayout rl = (LinearLayout) view.getChildAt(j);
                        if (rl!=null&&rl.getChildCount()>0) {
                            for (int k = 0; k < rl.getChildCount(); k++) {
                                rl.getChildAt(k);
                                rl.removeAllViews();
                            }
                        }
                    }
                    view.removeAllViews();
                }
            }
            unRegisterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }catch(Error e2){
            e2.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }
}
