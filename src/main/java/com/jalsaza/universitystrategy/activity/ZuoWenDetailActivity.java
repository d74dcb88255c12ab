/*
 * Shows one essay fetched by id. initData reads the signed-in user id and the "zuowen_id" extra.
 * initView sizes the header and requests the detail; on a response with non-empty content it fills
 * the title, a random header image and the WebView with the HTML. Only after that success are the
 * share and collect buttons shown and given this activity as listener, so onClick's share and
 * collect branches run only once detail is set. The collect button's selected state stands for
 * "collected": toggleCollect picks its endpoint from that state and flips it when the server
 * reports success.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseBrowserActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenDetailModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ShareDialog;

import java.util.Random;

public class ZuoWenDetailActivity extends BaseBrowserActivity implements View.OnClickListener {

    private WebView webView;
    private String zuowenId;

    private TextView titleView;
    private ImageView picView;
    private ZuoWenDetailModel.ZuoWenDetail detail;
    private String userId;

    /**
     * Header backgrounds that getRandomBgResId picks from; the ten entries match the bound passed
     * to nextInt there.
     */
    private int[] bgDrawables = new int[]{
            R.drawable.bg_zuowen_01,
            R.drawable.bg_zuowen_02,
            R.drawable.bg_zuowen_03,
            R.drawable.bg_zuowen_04,
            R.drawable.bg_zuowen_05,
            R.drawable.bg_zuowen_06,
            R.drawable.bg_zuowen_07,
            R.drawable.bg_zuowen_08,
            R.drawable.bg_zuowen_09,
            R.drawable.bg_zuowen_10
    };

    @Override
    protected void initData() {
        // The base action bar is enabled but hidden; the layout carries its own back, share and
        // collect controls, looked up in initView.
        setActionBarEnabled(true);
        setActionBarVisible(false);
        userId = SpUtils.getUserInfo().user_id;
        // Null when the extra is absent; the share branch in onClick checks for empty before
        // building its URL.
        zuowenId = getIntent().getStringExtra("zuowen_id");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_zuowen_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        View statusBar = findViewById(R.id.v_statusbar);

        // Above SDK 18 the placeholder view takes the status bar's height so the content starts
        // below it. EMUI devices also get a transparent placeholder.
        if (Build.VERSION.SDK_INT > 18)
            statusBar.setLayoutParams(new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
        if (AppUtils.isEmuiRom())
            statusBar.setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.left_image).setOnClickListener(this);

        View shareView = findViewById(R.id.right_button);
        final TextView collectView = (TextView) findViewById(R.id.right_button2);
        titleView = (TextView) findViewById(R.id.tv_text_title);
        webView = (WebView) findViewById(R.id.mWebView);
        picView = (ImageView) findViewById(R.id.ivZuoWenPic);

        View topLayout = findViewById(R.id.rlHeadLayout);
        // Keeps the header at a 350:720 ratio of the screen width, e.g. a 1080-pixel-wide screen
        // gives 350 * 1080 / 720 = 525 pixels. Multiplying before dividing avoids losing precision
        // to integer division.
        int height = 350 * AppUtils.getScreenWidth() / 720;
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));

        initWebView(webView);

        // Both the response and the error callbacks clear the loading state again.
        setLoading(true);
        final String uId = SpUtils.getUserInfo().user_id;
        // The request is signed with the user id and the token computed from it.
        String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_DETAIL_URL,
                uId, AppUtils.computeUserToken(uId), zuowenId);
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                setLoading(false);
                ZuoWenDetailModel model = HttpUtils.parseJson(
                        response, ZuoWenDetailModel.class);

                // A null model, a null res or empty content leaves the page as laid out, and the
                // share and collect buttons are not made visible here.
                if(model != null && model.res != null
                        && !TextUtils.isEmpty(model.res.content)){
                    detail = model.res;
                    titleView.setText(detail.title);
                    picView.setImageResource(getRandomBgResId());
                    // The UTF-8 encoding lets non-ASCII text render correctly.
                    webView.loadDataWithBaseURL(null, detail.content,
                            "text/html", "UTF-8", null);

                    shareView.setVisibility(View.VISIBLE);
                    collectView.setVisibility(View.VISIBLE);
                    // An is_collect of 1 means the essay is already collected, so the button
                    // starts selected with the collected label; any other value shows the plain
                    // label.
                    if(detail.is_collect == 1){
                        collectView.setSelected(true);
                        collectView.setText("已收藏");
                    } else {
                        collectView.setText("收藏");
                        collectView.setSelected(false);
                    }

                    shareView.setOnClickListener(ZuoWenDetailActivity.this);
                    collectView.setOnClickListener(ZuoWenDetailActivity.this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(this.toString());
    }

    /**
     * nextInt(10) yields 0 to 9. An index past the array's end falls back to the first background.
     */
    private int getRandomBgResId() {
        int index = new Random().nextInt(10);
        return index >= bgDrawables.length ? R.drawable.bg_zuowen_01
                : bgDrawables[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button: //分享
                // Sharing needs an id; a null or empty title is replaced by an empty string in the
                // dialog text.
                if (!TextUtils.isEmpty(zuowenId)) {
                    String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_SHARE_URL, zuowenId);
                    new ShareDialog(this)
                            .setTitle(AppConstants.SHARE_TITLE)
                            .setText(TextUtils.isEmpty(detail.title) ? "" : detail.title)
                            .setShareUrl(url).setImageUrl("")
                            .show();
                }
                break;
            case R.id.right_button2: //收藏
                toggleCollect((TextView) v);
                break;
        }
    }

    /**
     * A selected button means collected, so the uncollect URL is requested; otherwise the collect
     * URL is. The label and state flip only when the parsed state is not "0". State "0" shows the
     * server's message as an error, and an unparseable response changes nothing.
     */
    private void toggleCollect(final TextView collectView) {

        String url = collectView.isSelected() ?
                HttpUtils.formatUrl(AppConstants.ZUOWEN_UNCOLLECT_URL, userId, AppUtils.computeUserToken(userId), zuowenId) :
                HttpUtils.formatUrl(AppConstants.ZUOWEN_COLLECT_URL, userId, AppUtils.computeUserToken(userId), zuowenId);

        HttpUtils.getInstance().request(url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        StrRspModel model = HttpUtils.parseJson(response, StrRspModel.class);
                        if (model != null) {
                            if ("0".equals(model.state))
                                CommonUtils.showErrorTip(ZuoWenDetailActivity.this, model.res);
                            else {
                                CommonUtils.showSnackbar(ZuoWenDetailActivity.this,
                                        model.res, PromptType.SUCCESS);

                                if(collectView.isSelected()){
                                    collectView.setText("收藏");
                                    collectView.setSelected(false);
                                } else {
                                    collectView.setText("已收藏");
                                    collectView.setSelected(true);
                                }
                            }
                        }
                    }
                }).setTag(this.toString());
    }
}
