/*
 * Shows up to four collapsible text sections about one university, fetched by the "uni_id" extra
 * with the user's id and token. Online, the raw JSON is cached under the request URL before it is
 * rendered; offline, the cached JSON for that URL is rendered if present. renderDetail hides each
 * section whose field is empty, and only the first section is set open. The right image builds a
 * share dialog from the university id, name and intro.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.SeniorsResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.ViewDownOpen;
import com.umeng.analytics.MobclickAgent;

/**
 * 高校详情的学长说
 *
 */
public class SeniorsActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Name, id and intro come from intent extras; the intro is replaced by the default share text
     * at share time if empty.
     */
    private String uniName;
    private String uniId;
    private String uniIntro;

    private ViewDownOpen banxueView;// 办学特色
    private ViewDownOpen xuefeiView;// 学费与奖学金
    private ViewDownOpen biyeView;// 毕业生与就业
    private ViewDownOpen chengshiView;// 城市特点

    @Override
    protected void initData() {
        uniId = getIntent().getStringExtra("uni_id");
        uniIntro = getIntent().getStringExtra("uni_intro");
        uniName = getIntent().getStringExtra("uni_name");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_seniors;
    }

    @Override
    public void initView(Bundle bundle) {
        actionBars.setLeftImgBack(this);
        actionBars.setTitle("学长说");

        banxueView = (ViewDownOpen) findViewById(R.id.mViewDownOpen1);
        xuefeiView = (ViewDownOpen) findViewById(R.id.mViewDownOpen2);
        biyeView = (ViewDownOpen) findViewById(R.id.mViewDownOpen3);
        chengshiView = (ViewDownOpen) findViewById(R.id.mViewDownOpen4);

        loadSeniors();
    }

    private void loadSeniors() {
        // The formatted URL is also the cache key, so cached JSON is kept per university and per
        // user.
        final String url = HttpUtils.formatUrl(AppConstants.SENIORS_URL, uniId, SpUtils.getUserInfo().user_id,
                AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));

        // Offline, nothing is requested; with no cached JSON the sections keep their layout state
        // and no tip is shown.
        if (!AppUtils.isNetworkConnected()) {
            showCachedDetail(url);
        } else {
            HttpUtils.getInstance().get(url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // The raw response is cached before parsing, so the offline path later
                            // renders the same text.
                            InterfaceCacheDao.getInstance().saveJson(url,response);
                            renderDetail(response);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            CommonUtils.showErrorTip(SeniorsActivity.this, R.string.connect_server_fail);
                        }
                    }).setTag(toString());
        }
    }

    private void showCachedDetail(String url) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json)) {
            renderDetail(json);
        }
    }

    private void renderDetail(String responseString) {
        SeniorsResModel response = HttpUtils.fromJson(responseString,
                SeniorsResModel.class);
        // A failed parse or missing res shows the JSON error tip; a non-"0" errcode shows the
        // server's errmsg instead.
        if ((response == null) || (response.res == null)) {
            CommonUtils.showErrorTip(SeniorsActivity.this, R.string.info_json_error);
        } else if (!"0".equals(response.errcode)) {
            CommonUtils.showErrorTip(SeniorsActivity.this, response.errmsg);
        } else {
            if (TextUtils.isEmpty(response.res.banxue)) {
                banxueView.setVisibility(View.GONE);
            } else {
                banxueView.setVisibility(View.VISIBLE);
                banxueView.setData("办学特色", R.drawable.icon_uni_info_1,
                        response.res.banxue);
                // setmOpenStata(true) is called only for this first section.
                banxueView.setmOpenStata(true);
            }
            if (TextUtils.isEmpty(response.res.xuefei)) {
                xuefeiView.setVisibility(View.GONE);
            } else {
                xuefeiView.setData("学费与奖学金", R.drawable.icon_uni_info_2, response.res.xuefei);
                xuefeiView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(response.res.biyesheng)) {
                biyeView.setVisibility(View.GONE);
            } else {
                biyeView.setData("毕业生与就业", R.drawable.icon_uni_info_3, response.res.biyesheng);
                biyeView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(response.res.chengshi)) {
                chengshiView.setVisibility(View.GONE);
            } else {
                chengshiView.setData("城市特点", R.drawable.icon_uni_info_4,
                        response.res.chengshi);
                chengshiView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_image:
                shareCollege();
                break;
            default:
                break;
        }
    }

    /**
     * Sharing needs the network. The title prefixes the university name, the link and logo URLs
     * are formatted from the id, and the logo is requested at 60dp converted to pixels for both
     * sides.
     */
    private void shareCollege() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(SeniorsActivity.this, R.string.has_no_network);
        } else {
            if (TextUtils.isEmpty(uniIntro)) {
                uniIntro = AppConstants.DEFAULT_SHARE_TEXT;
            }
            MobclickAgent.onEvent(SeniorsActivity.this, "share_college");
            String shareUrl = HttpUtils.formatUrl(AppConstants.SHARE_COLLEGE_URL, uniId);
            String imageUrl = HttpUtils.formatUrl(AppConstants.COLLEGE_LOGO_URL, uniId, AppUtils.dpToPx(60.0F), AppUtils.dpToPx(60.0F));
            new ShareDialog(SeniorsActivity.this).setTitle("高考帮推荐大学——" + uniName)
                    .setText(uniIntro).setShareUrl(shareUrl).setImageUrl(imageUrl)
                    .setImageType(0)
                    .setTaskShareInfo(ShareDialog.ShareType.Task, null).show();
        }
    }
}
