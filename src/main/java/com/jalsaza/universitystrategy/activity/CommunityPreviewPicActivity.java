/*
 * Full-screen pager that previews the images passed in the intent, opening at a given index. A
 * position label such as "3/7" is set at start and updated on each page change. For network images
 * each URL has a "/thumb/" segment removed and gains the image base URL when it lacks an http
 * prefix; local paths (isNetPic false) load as given. Glide loads each page into a zoomable
 * PhotoView, and tapping an image closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ViewPager2;
import com.jalsaza.universitystrategy.widget.photoView.PhotoView;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher.OnViewTapListener;

import java.util.List;

public class CommunityPreviewPicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener {

    /**
     * Null when the "imgs" extra is missing, in which case neither the pager nor the label is set
     * up.
     */
    private List<String> imageUrls;
    private TextView label;
    /**
     * Defaults to true when the extra is absent; the adapter reads it through its activity
     * reference when building each page.
     */
    private boolean isNetPic;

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
    public void initView(Bundle saveInstanceState) {
        Intent data = getIntent();
        imageUrls = data.getStringArrayListExtra("imgs");
        //兼容本地图片(isNetPic = false)
        isNetPic = getIntent().getBooleanExtra("isNetPic", true);
        // Zero-based start page; the label shows index + 1, so index 2 of 5 images reads "3/5".
        int index = data.getIntExtra("index", 0);
        if (imageUrls != null) {
            ViewPager2 viewPager = (ViewPager2) findViewById(R.id.vpCommunityPic);
            label = (TextView) findViewById(R.id.tvLabel);
            viewPager.setAdapter(new PreviewPagerAdapter(this,imageUrls));
            label.setText((index+1)+"/"+imageUrls.size());
            // Page 0 is the pager's default, so only other start pages need setCurrentItem. The
            // listener is registered afterwards, which is why the label for the start page is set
            // directly above.
            if(index != 0) {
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
        // position is zero-based, so the first image reads "1/n".
        label.setText((position+1)+"/"+imageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the activity to read isNetPic and to finish it when an image is tapped.
     */
    static class PreviewPagerAdapter extends PagerAdapter implements OnViewTapListener{
        private List<String> urls;
        private CommunityPreviewPicActivity activity;

        PreviewPagerAdapter(CommunityPreviewPicActivity activity, List<String> images){
            this.activity = activity;
            this.urls = images;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned and added to the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position){
            String url = urls.get(position);
            if(activity.isNetPic) {
                // Example: "img/thumb/a.jpg" becomes "img/a.jpg", then gains the base URL because
                // it has no http prefix.
                if (url.contains("/thumb/")) {
                    url = url.replace("/thumb/", "/");
                }
                // The prefix check also matches "https" URLs, which are left as they are.
                if (!url.startsWith("http")) {
                    url = AppConstants.IMAGE_BASE_URL + url;
                }
            }
            PhotoView iv = new PhotoView(activity);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnViewTapListener(this);
            // A failed or cleared load shows the empty_photo drawable in place of the drawable
            // Glide supplies.
            Glide.with(activity).load(url).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(iv){
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, CommonUtils.getAppDrawable(R.drawable.empty_photo));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(CommonUtils.getAppDrawable(R.drawable.empty_photo));
                }
            });
            container.addView(iv);
            return iv;
        }

        /**
         * Tapping anywhere on an image closes the preview.
         */
        @Override
        public void onViewTap(View view, float x, float y) {
            activity.finish();
        }
    }

}
