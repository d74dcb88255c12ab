/*
 * Shows one student image loaded from the URL in the STUDENT_IMAGE_URL_FLAG extra; tapping the
 * image or pressing back finishes the activity, and onDestroy detaches the tap listener.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.util.AppUtils;

public class SchoolInfoBeautifulInfoActivity extends mBaseActivity {

    private String STUDENT_IMAGE_URL_FLAG = "STUDENT_IMAGE_URL_FLAG";
    private String studentURL = "";

    private ImageView ivImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_schoolinfo_beautifulitem);

        super.onCreate(savedInstanceState);
        initIntentData();
        initLayout();
        initListener();
        initData();
    }
    @Override
    public void onBackPressed() {
        this.finish();
    }
    private void initIntentData()
    {
        // getStringExtra returns null when the extra is missing, replacing the "" default.
        studentURL = getIntent().getStringExtra(STUDENT_IMAGE_URL_FLAG);
    }
    private void initLayout()
    {
        ivImg = (ImageView) findViewById(R.id.ivImg);

    }
    private void initListener()
    {
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        // A null or empty URL is skipped, so the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(studentURL)) {
            AppUtils.loadImage(ivImg, studentURL);
        }

    }
    private void unRegisterListener()
    {
        if(ivImg!=null){
            ivImg.setOnClickListener(null);
        }
    }
    @Override
    protected void onDestroy() {

        // Any exception from detaching is ignored so that super.onDestroy still runs.
        try {
            unRegisterListener();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
