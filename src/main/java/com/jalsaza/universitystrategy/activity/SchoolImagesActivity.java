/*
 * Shows a school's photos as a full-screen swipeable gallery. initData reads the school id from
 * the UNI_ID_FLAG extra, and loadImages fetches the image list. showImages keeps that list in
 * images and attaches a JazzyViewPager adapter that builds one Glide-loaded NetImageView per page.
 * The page indicator and the adapter share that list, and onPageSelected keeps the "n / total"
 * indicator current. The action bar is hidden, and the back image is the only click handler.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchInfoImageResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.JazzyViewPager;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.OutlineContainer;

import java.util.List;

public class SchoolImagesActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private JazzyViewPager viewPager;
    private TextView pageIndicator;
    /**
     * Filled by showImages before the adapter is attached; getCount, instantiateItem and
     * onPageSelected all read it.
     */
    private List<SchInfoImageResModel.SchoolInfoImageList> images;

    /**
     * The only parameter of the image-list URL.
     */
    private String uniId = "0";

    @Override
    protected void initData() {
        // The action bar is hidden because this layout supplies its own back button (ivBack).
        setActionBarVisible(false);
        setActionBarEnabled(true);
        Intent intent = getIntent();
        uniId = intent.getStringExtra("UNI_ID_FLAG");
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolimagelist;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        pageIndicator = (TextView) findViewById(R.id.tvPages);
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        // The Tablet effect applies only until images load; showImages switches to ZoomIn.
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        findViewById(R.id.ivBack).setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        loadImages();
    }

    /**
     * Clears the loading state on failure but shows no error tip.
     */
    protected void loadImages() {
        setLoading(true);
        String url = HttpUtils.formatUrl(AppConstants.SCHOOL_IMAGES_URL, uniId);
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                setLoading(false);
                showImages(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(toString());

    }

    private void showImages(String response) {
        SchInfoImageResModel imageRes = HttpUtils.parseJson(response, SchInfoImageResModel.class);
        // A null model or null res shows the JSON-error tip. An empty list leaves the pager
        // without an adapter and the indicator unchanged.
        if (null == imageRes || imageRes.res == null) {
            CommonUtils.showErrorTip(SchoolImagesActivity.this, R.string.info_json_error);
        } else {
            if (!AppUtils.isCollectionEmpty(imageRes.res.list)) {
                images = imageRes.res.list;
                // The first page is shown first, so the indicator starts at "1 / n".
                pageIndicator.setText("1 / " + images.size());
                viewPager.setAdapter(new ImagePagerAdapter());
                viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
                viewPager.setPageMargin(30);
                viewPager.setFadeEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // arg0 is zero-based, so landing on index 2 of five images shows "3 / 5".
        pageIndicator.setText(arg0 + 1 + " / " + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetImageView view = new NetImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // img_url is appended to IMAGE_BASE_URL as-is, with no separator added.
            String url = AppConstants.IMAGE_BASE_URL + images.get(position).img_url;
            Glide.with(container.getContext()).load(url).placeholder(R.drawable.empty_photo).into(view);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each page view is registered with the pager under its position, so destroyItem can
            // later look it up with findViewFromObject.
            viewPager.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by looking up the one registered for this position, not by
            // casting the object argument.
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * A page may be wrapped in an OutlineContainer, in which case its first child is the view
         * returned by instantiateItem; otherwise the view itself is compared.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

    }

}
