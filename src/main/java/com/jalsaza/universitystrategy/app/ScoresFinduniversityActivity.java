/*
 * Collects a score, an arts or science choice and a province. Depending on the Intent's type
 * extra, it then either searches universities for that score or opens a same-score destinations
 * page. The province comes back from SelectAreaActivity through EventBus: the activity registers
 * in onCreate, onSelectAreaChangedEvent updates selectAreaID and the label, and onDestroy
 * unregisters. For an ordinary search, findUniversity validates the score and calls
 * FinduniversityApi. When categories come back, it forwards them with the query values to
 * ScoresFinduniversityListActivity.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.FinduniversityResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.FinduniversityApi;
import com.jalsaza.universitystrategy.util.MessageToast;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

/**
 * 根据分数找大学
 */
public class ScoresFinduniversityActivity extends mBaseActivity implements View.OnClickListener {
    private MyAppTitle mNewAppTitle;
    private TextView tvSelectArea,tvWenke,tvLike;
    private EditText etScores;
    /**
     * Read from the "type" extra; if the extra is missing, type stays 0.
     */
    private int type = 0;//0 普通查分  1 同分考生去向
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoresfinduniversity);
        // type must be read before setMyAppTitle runs, because the title is chosen from it.
        initIntentDada();
        initLayout();
        initEventBus();
        initListener();
        setMyAppTitle();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped in a try so that a failure there cannot stop super.onDestroy
        // from running.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void initIntentDada() {
        type = getIntent().getIntExtra("type",0);
    }

    private void initLayout() {
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        etScores = (EditText) findViewById(R.id.etScores);
        tvWenke = (TextView) findViewById(R.id.tvWen);
        tvLike = (TextView) findViewById(R.id.tvLi);

        //按用户的文理科类型默认选中
        if ("1".equals(mUserInfo.subtype)){
            // A subtype of "1" preselects arts. Any other value, including null, selects science,
            // so exactly one option starts out selected.
            tvWenke.setSelected(true);
        } else {
            tvLike.setSelected(true);
        }


    }


    private void initListener() {


        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.ll_choose_area).setOnClickListener(this);
        tvLike.setOnClickListener(this);
        tvWenke.setOnClickListener(this);

        etScores.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard, and returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MessageToast.hideSoftInput(v);
                }
                return false;
            }
        });


    }



    private void initEventBus() {
        try {
            // This registration names onSelectAreaChangedEvent as the handler, so that method's
            // name must match this string. Any exception from registering is swallowed.
            EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
        } catch (Exception e) {

        }
    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);


        mNewAppTitle.setTitleViewsVisible(false, true, true, false, true);

        // type 0 uses the score-search title, and any other value shows the same-score title.
        if (type == 0){
            mNewAppTitle.setAppTitle(getResources().getString(R.string.scores_select_univisty));
        } else {
            mNewAppTitle.setAppTitle("同分考生去向");
        }
        mNewAppTitle.setLeftButton(true, AppConstants.TITLE_LEFT_BUTTON, 0);
        //设置按钮
        mNewAppTitle.setLeftButtonText(-1, -1, "返回");

        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
        @Override
        public void onLeftButton2Click(View view) {
            onBackPressed();
        }
        });

    }

    private void initData() {

        // The profile's default province fills the label. Its ID replaces the default 11 only when
        // it is present and numeric; a non-numeric ID such as "abc" falls back to 11.
        tvSelectArea.setText(mUserInfo.getDefaultProvName());
        if (!TextUtils.isEmpty(mUserInfo.getDefaultProvID()))
            try {
                selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());
            } catch (Exception e) {
                selectAreaID = 11;
                e.printStackTrace();
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Arts and science form a two-way toggle: selecting one clears the other, and the arts
            // state later decides wenLiId.
            case R.id.tvWen:
                v.setSelected(true);
            tvLike.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                tvWenke.setSelected(false);
                break;
            case R.id.ll_choose_area:
                // The current province ID is passed to the picker, and the user's choice comes
                // back through the event handler.
                startActivity(new Intent(ScoresFinduniversityActivity.this, SelectAreaActivity.class)
                                .putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID)
                );
                break;
            case R.id.tvSure:
                // Sure branches on type. 0 runs the score search; anything else opens a browser
                // page for the user's ID and its signature without reading the score.
                if (type == 0){
                    findUniversity();
                } else {
                    Intent intent=new Intent(this,BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO", String.format(AppConstants.SAME_SCORE_STUDENTS_URL, mUserInfo.user_id, AppUtils.getUserIdSign(mUserInfo.user_id)));
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(intent);

                }
                break;
            default:
                break;

        }

    }

    /**
     * Kept as a field so the callback can pass the trimmed text on to the list screen.
     */
    String scores;
    private void findUniversity() {
        scores = etScores.getText().toString().trim();
        if (TextUtils.isEmpty(scores)){
            ToastUtil.show(getApplicationContext(),"请输入分数！",1000);
        } else {
            try {
                // Whole numbers from 1 to 900 pass the range check. "0" and "901" are rejected
                // here, and "650.5" is rejected because parseInt throws into the catch below.
                int  score = Integer.parseInt(scores);
                if (score > 900 || score < 1){

                    MessageToast.showToast(R.string.info_input_fraction_error1);
                    return;
                }else {
                    MessageToast.hideSoftInput(getCurrentFocus());
                }
            }catch (Exception e){
                MessageToast.showToast( "你输入的不是分数吧");
                return;
            }

            // Loading is shown only after validation succeeds, and the callback hides it before
            // doing anything else.
            getStatusTip().showLoading();

            final String wenLiId;
            // "1" means arts and "2" means science; "1" is also the profile subtype that
            // preselects arts.
            if (tvWenke.isSelected()){
                wenLiId = "1";
            } else {
                wenLiId = "2";
            }

            // The trimmed score text is sent, not the parsed int, and an empty string fills the
            // fourth argument.
            FinduniversityApi.requestFindUniversity(scores, wenLiId, String.valueOf(selectAreaID), "", new StringResulCallback() {
                @Override
                public void onStringResul(String result, boolean isSusses) {
                    getStatusTip().hideLoading();
                    // A failed call shows the parse-error toast rather than a network message.
                    if (!isSusses) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                    } else {

                        FinduniversityResponseModel model = null;
                        try {
                            model = gson.fromJson(result, FinduniversityResponseModel.class);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        // The checks run in order: null model, state "0", null res, null
                        // cate_list. Each of these shows a toast. A non-empty cate_list opens the
                        // list screen, while an empty one matches no branch and shows nothing.
                        if (model == null) {
                            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        }

                        else if ("0".equals(model.state)) {
                            ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
                        }
                        else if (model.res == null){
                            ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
                        }
                        else if (model.res.cate_list == null){
                            ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
                        }
                        else if (model.res.cate_list.size() > 0){
                            // The list screen receives the categories together with the same score
                            // text, wenLiId, and the province ID as a string.
                            startActivity(new Intent(ScoresFinduniversityActivity.this, ScoresFinduniversityListActivity.class)
                                    .putStringArrayListExtra("cate_list", model.res.cate_list)
                                    .putExtra("scores", scores)
                                    .putExtra("wenLiId",wenLiId)
                                    .putExtra("selectAreaID",String.valueOf(selectAreaID)));
                        }

                    }
                }
            });
        }
    }

    /**
     * The field initializer runs before onCreate, so 11 is already in place whenever the profile
     * has no usable province ID.
     */
    int selectAreaID = 11;//默认省份ID
    /**
     * EventBus handler for the province picker: it replaces both the ID and the label, and ignores
     * a null event.
     */
    public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event){
        if (event != null){
            selectAreaID = event.areaID;
            tvSelectArea.setText(event.areaName);
        }
    }






}
