/*
 * Full-screen viewer for one image: the path from the STUDENT_IMAGE_URL_FLAG extra is appended to
 * IMAGE_HOST and loaded into a NetImageView, and tapping the image closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.widget.NetImageView;

public class SchoolInfoBeautifulInfoActivity extends BaseLoadActivity implements View.OnClickListener {
    private NetImageView photoView;

    private String imageUrlKey = "STUDENT_IMAGE_URL_FLAG";
    private String imageUrl = "";

    @Override
    protected void initData() {
        setActionBarVisible(false);
        imageUrl = getIntent().getStringExtra(imageUrlKey);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        photoView = (NetImageView) findViewById(R.id.ivImg);
        // The default drawable is set before the URL is given, so the view has a placeholder from
        // the start.
        photoView.setDefaultImageResId(R.drawable.empty_pic);
        photoView.setImageUrl(AppConstants.IMAGE_HOST + imageUrl);
        // The image fills the screen and the action bar is hidden, so this tap is the way to close
        // the screen from within the layout.
        photoView.setOnClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolinfo_beautifulitem;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
