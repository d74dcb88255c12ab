/*
 * Shows one school's admission handbook. initView takes schoolId and schoolName from the intent,
 * adds a WebView to the root layout in code and requests the guide with the user's id and token.
 * showGuide then renders the returned HTML and cover image, or shows the server's message when the
 * handbook is unavailable. The WebView is paused and resumed with the activity and is detached and
 * destroyed in onDestroy.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolGuideModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;

public class SchoolGuideActivity extends BaseLoadActivity implements View.OnClickListener{

    /**
     * Cover image from the guide response, showing empty_photo until a URL is set or when it
     * fails.
     */
    private NetImageView headImage;
    /**
     * Created in code in initView rather than inflated, so onPause, onResume and onDestroy rely on
     * initView having run.
     */
    private WebView webView;
    private RelativeLayout rootLayout;



    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_school_guide;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        String user_id = SpUtils.getUserInfo().user_id;
        String user_token = AppUtils.computeUserToken(user_id);
        String schoolId = getIntent().getStringExtra("schoolId");
        String schoolName = getIntent().getStringExtra("schoolName");
        actionBars.setTitle("入学手册");
        actionBars.setLeftImgBack(this);
        headImage = (NetImageView) findViewById(R.id.niv_detail_head);
        headImage.setDefaultImageResId(R.drawable.empty_photo);
        webView = new WebView(this);

        // The WebView gets a minimum height of 300dp, full width, wrapped height, and a 210dp top
        // margin, all converted to pixels with dpToPx.
        webView.setMinimumHeight(AppUtils.dpToPx(300.0F));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(210.0F), 0, 0);
        webView.setLayoutParams(params);
        rootLayout.addView(webView);


        ((TextView)findViewById(R.id.tvTitle)).setText(schoolName);

        // The user id, token and schoolId fill AppConstants.SCHOOL_GUIDE_URL in that order.
        String schoolGuideUrl = HttpUtils.formatUrl(AppConstants.SCHOOL_GUIDE_URL, user_id, user_token,schoolId);
        setLoading(true);
        HttpUtils.getInstance().request(schoolGuideUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                showGuide(response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                // Any request error, whatever its cause, shows the no-network tip.
                CommonUtils.showErrorTip(SchoolGuideActivity.this, R.string.has_no_network);
            }
        }).setTag(toString());

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void showGuide(String json){
        SchoolGuideModel guide = HttpUtils.parseJson(json,SchoolGuideModel.class);
        // Unparsable JSON shows the JSON-error tip. state "0" means no handbook, so errmsg goes
        // into tv_empty_data. Any other state renders res when it is present.
        if(null == guide){
            CommonUtils.showErrorTip(SchoolGuideActivity.this, R.string.info_json_error);
        }else if("0".equals(guide.state)){

            TextView empty_data = (TextView) findViewById(R.id.tv_empty_data);
            empty_data.setText(guide.errmsg);
            empty_data.setVisibility(View.VISIBLE);

        }else{
            if(guide.res != null){
                if(!TextUtils.isEmpty(guide.res.content)){
                    // The UTF-8 encoding keeps non-ASCII handbook text readable. Loading with a
                    // base URL treats the content as plain HTML rather than URL-encoded data.
                    webView.loadDataWithBaseURL(null, guide.res.content, "text/html", "UTF-8", null);
                }
                // The cover path is turned into an absolute URL before loading, and it is applied
                // even when the content is empty.
                headImage.setImageUrl(AppUtils.toAbsoluteUrl(guide.res.cover));

            }
        }
    }

    @Override
    public void onClick(View v) {
       // The back image is the only view given this listener, so every click means going back.
       onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from rootLayout and stopped before destroy. The whole teardown
        // sits in a try/catch so a failure is only printed and does not escape onDestroy.
        try {
            rootLayout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
}
