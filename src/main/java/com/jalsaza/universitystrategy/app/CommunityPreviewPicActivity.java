/*
 * Shows a list of image paths or URLs, read from the launching intent, as swipeable full-screen
 * pages with a "current/total" label. onCreate reads the extras first, then finds the views,
 * attaches the page listener and finally builds the adapter, so initData relies on the list and
 * the views already being set. Each page's ImageView starts with a placeholder and is filled
 * either by an asynchronous network load or by a local decode. In both cases the view is then sent
 * to mHandler as a what=1 message. onDestroy drops the list, the attacher, the listener and the
 * pager views.
 */
package com.jalsaza.universitystrategy.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.model.MyInterface.StringImageViewResulCallback;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;

import java.util.List;

public class CommunityPreviewPicActivity extends mBaseActivity implements
        ViewPager.OnPageChangeListener {
    private ViewPager vpCommunityPic;
    private List<String> imgList;
    private TextView tvLabel;
    /**
     * Page to open at when needLocation is true; it defaults to 0 when the extra is absent.
     */
    private int index;
    PhotoViewAttacher mAttacher;
    Handler mHandler = new PreviewHandler(this);
    /**
     * isNetPic defaults to true, so paths are joined to AppConstants.imageBaseUrl unless the
     * caller passes false.
     */
    private boolean isNetPic, needLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_previewpic);
        initIntent();
        initLayout();
        initListener();
        initData();
    }

    private void initLayout() {
        vpCommunityPic = (ViewPager) findViewById(R.id.vpCommunityPic);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
    }

    private void initListener() {
        vpCommunityPic.setOnPageChangeListener(this);
    }

    /**
     * With no "imgs" extra no adapter is set, so the pager stays empty and the label keeps
     * whatever the layout gives it.
     */
    private void initData() {
        if (imgList != null) {
            vpCommunityPic.setAdapter(new MyPagerAdapter());
            // The label starts at page one, so five images read "1/5". If setCurrentItem below
            // moves to another page, onPageSelected rewrites the label.
            tvLabel.setText("1/" + (imgList == null ? 1 : imgList.size()));
            if (needLocation) {
                vpCommunityPic.setCurrentItem(index);
            }
        }
    }

    private void initIntent() {
        this.imgList = getIntent().getStringArrayListExtra("imgs");
        this.needLocation = getIntent().getBooleanExtra("needLocation", false);
        this.isNetPic = getIntent().getBooleanExtra("isNetPic", true);
        this.index = getIntent().getIntExtra("index", 0);
    }

    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages once onDestroy has nulled the list.
            return imgList == null ? 0 : imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(
                    CommunityPreviewPicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.empty_photo);
            // An empty or null entry leaves only the placeholder image on its page.
            String url = imgList.get(position);
            if (!TextUtils.isEmpty(url)) {
                if (isNetPic) {
                    // The relative path is joined to the image base URL. Only a successful load is
                    // forwarded to mHandler, so a failed page keeps the placeholder.
                    AppUtils.loadImage(
                            imageView,
                            AppConstants.imageBaseUrl + url,
                            new StringImageViewResulCallback() {

                                @Override
                                public void onStringResul(String result,
                                        ImageView imageview, boolean isSuccess) {
                                    if (isSuccess) {
                                        // hand the loaded image over to mHandler
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = imageview;
                                        mHandler.sendMessage(msg);

                                    }
                                }
                            });
                } else {
                    Bitmap bitmap = AppUtils.decodeBitmap(url);
                    // A local file is decoded, then scaled by a sample size computed against a
                    // 500-pixel target before it is shown.
                    bitmap = AppUtils.scaleBitmap(bitmap,
                            AppUtils.getSampleSize(url, 500.0F));
                    imageView.setImageBitmap(bitmap);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = imageView;
                    mHandler.sendMessage(msg);
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    runOnUiThread(new ClickRunnable(this));

                }
            });

            ((ViewPager) container).addView(imageView);
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem removes the object directly.
            return imageView;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so selecting position 2 of 4 shows "3/4".
        tvLabel.setText((position + 1) + "/"
                + (imgList == null ? 1 : imgList.size()));
    }

    private void unRegisterListener() {
        if (vpCommunityPic != null) {
            vpCommunityPic.setOnPageChangeListener(null);
        }
    }

    @Override
    protected void onDestroy() {

        // An exception here skips the remaining cleanup steps, but it is caught so that
        // super.onDestroy still runs.
        try {
            RequestManager.release();
            if (imgList != null) {
                imgList.clear();
                imgList = null;
            }
            if (mAttacher != null) {
                mAttacher.cleanup();
                mAttacher = null;
            }
            unRegisterListener();
            if (vpCommunityPic != null) {
                vpCommunityPic.removeAllViews();
                vpCommunityPic = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

}
