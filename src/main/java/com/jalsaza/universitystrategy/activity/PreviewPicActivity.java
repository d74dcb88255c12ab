/*
 * Shows a swipeable full-screen gallery of the image paths passed in "imgs", starting at "index",
 * with a "position/total" label that follows page changes. Each page is a zoomable PhotoView
 * loaded through Glide, and tapping the image closes the activity. Network paths become full-size
 * absolute URLs before loading; with "isNetPic" false they are loaded as given.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.widget.ViewPager2;
import com.jalsaza.universitystrategy.widget.photoView.PhotoView;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;

import java.util.List;

/**
 * 图片浏览
 */
public class PreviewPicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener {

    private TextView indexLabel;
    private List<String> imageUrls;
    private boolean netPic;

    @Override
    protected void initData() {
        setActionBarVisible(false);
        setActionBarEnabled(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_previewpic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imgs");
        netPic = getIntent().getBooleanExtra("isNetPic", true);
        int index = intent.getIntExtra("index", 0);
        // The page listener is registered only inside this block, so onPageSelected runs only
        // after the label has been found.
        if (imageUrls != null) {
            ViewPager2 viewPager = (ViewPager2) findViewById(R.id.vpCommunityPic);
            indexLabel = (TextView) findViewById(R.id.tvLabel);
            viewPager.setAdapter(new PicPagerAdapter(this, imageUrls));
            indexLabel.setText((index + 1) + "/" + imageUrls.size());
            // The pager starts at page 0, so only other start indexes need a jump.
            if (index != 0) {
                viewPager.setCurrentItem(index);
            }
            viewPager.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so the third page shows "3/" followed by the total.
        indexLabel.setText((position + 1) + "/" + imageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class PicPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {

        private List<String> imageUrls;
        private PreviewPicActivity activity;

        PicPagerAdapter(PreviewPicActivity activity, List<String> imageUrls) {
            this.activity = activity;
            this.imageUrls = imageUrls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Builds a new PhotoView for each page; destroyItem removes it from the container again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = imageUrls.get(position);
            // Dropping "/thumb/" turns a thumbnail path into the full image, and relative paths
            // get IMAGE_BASE_URL in front, so "a/thumb/b.jpg" becomes IMAGE_BASE_URL + "a/b.jpg".
            if (activity.netPic && url !=null) {
                if(url.contains("/thumb/")){
                    url = url.replace("/thumb/","/");
                }

                if (!url.startsWith("http")) {
                    url = AppConstants.IMAGE_BASE_URL + url;
                }
            }
            PhotoView imageView = new PhotoView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnViewTapListener(this);
            try {
                // SOURCE keeps the downloaded original on disk; a failed load shows the
                // placeholder, and any exception thrown here is only logged.
                Glide.with(activity).load(url).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).crossFade().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            activity.finish();
        }
    }
}
