/*
 * Shows up to three pictures from a list in a row inflated from view_community_picture, sets its
 * own height to one third of the row width less 10dp, and opens PreviewPicActivity at the tapped
 * index with the whole list. setPicData stores the list, but updateViews fills the slots only once
 * itemHeight is known, from setHorizontalMargin, setImages or the first onSizeChanged. Data set
 * before layout therefore still appears after the first size change. Hidden slots are made
 * INVISIBLE, so they keep their places in the row.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.PreviewPicActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表图片展示
 *
 */
public class CommunityPicture extends FrameLayout implements View.OnClickListener {

    /**
     * There are three slots, and only the first min(3, list size) entries are loaded.
     */
    private NetImageView[] picViews;
    private TextView countText;
    private ArrayList<String> picUrls;
    private int itemHeight;

    public CommunityPicture(Context context) {
        this(context, null);
    }

    public CommunityPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_community_picture, this);
        bindViews();
    }

    private void bindViews() {
        picViews = new NetImageView[3];

        picViews[0] = (NetImageView) findViewById(R.id.ivItemPic1);
        picViews[1] = (NetImageView) findViewById(R.id.ivItemPic2);
        picViews[2] = (NetImageView) findViewById(R.id.ivItemPic3);
        countText = (TextView) findViewById(R.id.tv_ItemPicCount);
    }

    /**
     * Takes the row width as the screen width minus the given margin: with a 1080px screen, a 60px
     * margin and 10dp = 30px, itemHeight is (1080-60-30)/3 = 330. Returns this for chaining.
     */
    public CommunityPicture setHorizontalMargin(int size) {
        itemHeight = (AppUtils.getScreenWidth() - size - AppUtils.dpToPx(10f)) / 3;
        return this;
    }

    /** Shows the pictures in a row of the given total width. */
    public void setImages(ArrayList<String> data, int width) {
        itemHeight = (width - AppUtils.dpToPx(10f)) / 3;
        setPicData(data);
    }

    /** Older version's form of setImages; showIcon is always true there, the count shows as it does here. */
    public void setPictures(List<String> data, boolean showIcon, int width) {
        // Copies into an ArrayList because setPicData and the preview intent need one; a null list
        // is passed through and then ignored.
        setImages(data == null ? null : new ArrayList<>(data), width);
    }

    public void setPicData(ArrayList<String> data) {
        // A null or empty list changes nothing: the view keeps its visibility and its previous
        // pictures.
        if (!AppUtils.isCollectionEmpty(data)) {
            setVisibility(View.VISIBLE);
            picUrls = data;
            if (itemHeight != 0) {
                updateViews();
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.debug("onSizeChanged", "w " + w + "  h " + h + "  oldw  " + oldw + "  oldh " + oldh);
        // Runs only on the first layout (old width 0), and only when no setter has set a height
        // yet.
        if (itemHeight <= 0 && w > 0 && oldw == 0) {
            itemHeight = (w - AppUtils.dpToPx(10f)) / 3;
            LogUtil.debug("onSizeChanged", "mHeight " + itemHeight);
            updateViews();
        }
    }

    private void updateViews() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The height is written into the existing layout params, so the view must already have
        // layout params when this runs.
        params.height = itemHeight;
        if (picUrls != null) {

            // The first slot is never hidden here; slots 2 and 3 turn INVISIBLE when the list is
            // shorter.
            int size = Math.min(3, picUrls.size());
            if (size > 1) {
                picViews[1].setVisibility(View.VISIBLE);
                if (size > 2) {
                    picViews[2].setVisibility(View.VISIBLE);
                } else {
                    picViews[2].setVisibility(View.INVISIBLE);
                }

            } else {
                picViews[2].setVisibility(View.INVISIBLE);
                picViews[1].setVisibility(View.INVISIBLE);
            }

            // size is capped at 3, so this branch means three or more pictures; the text shows the
            // full count, so 7 URLs show three pictures and 共7张.
            if (size == 3) {
                countText.setVisibility(View.VISIBLE);
                countText.setText("共" + picUrls.size() + "张");
            } else {
                countText.setVisibility(View.GONE);
            }

            for (int i = 0; i < size; i++) {
            	picViews[i].setDefaultImageResId(R.drawable.empty_photo);
                // Each path is appended to AppConstants.IMAGE_BASE_URL; the full list goes into
                // the tag, and clicks on the slot go to onClick.
                picViews[i].setImageUrl(AppConstants.IMAGE_BASE_URL + picUrls.get(i));
                picViews[i].setTag(R.id.tag_first, picUrls);
                picViews[i].setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Any view other than the first two slots opens index 2.
        switch (v.getId()) {
            case R.id.ivItemPic1:
                openPreview(0);
                break;
            case R.id.ivItemPic2:
                openPreview(1);
                break;
            case R.id.ivItemPic3:
            default:
                openPreview(2);
                break;
        }
    }

    /**
     * @param selectIndex 选中查看的图片序号
     */
    private void openPreview(int selectIndex) {
        if (!AppUtils.isCollectionEmpty(picUrls)) {
            // Passes the full list under "imgs" and the index under "index". The cast requires the
            // context to be an Activity, and overridePendingTransition(0, 0) drops the transition
            // animation.
            Intent intent = new Intent(getContext(), PreviewPicActivity.class);
            intent.putStringArrayListExtra("imgs", picUrls);
            intent.putExtra("index", selectIndex);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(0, 0);
        }
    }
}
