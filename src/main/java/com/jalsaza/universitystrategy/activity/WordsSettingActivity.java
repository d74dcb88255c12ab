/*
 * Lets the user pick a word challenge mode. loadSettings fetches the settings and caches the raw
 * response under its URL, and renderSettings records the plan's current target as savedTarget and
 * adds one ViewWordSettingItem per plan mode, tagged with its target_id. Tapping a mode other than
 * the saved one makes it selectedTarget and restyles the items. Save posts selectedTarget and, on
 * success, returns result code 303 with a needUpdate flag after a one-second delay.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.WordSettingSaveModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsSettingModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewWordSettingItem;

import java.util.HashMap;
import java.util.Map;

public class WordsSettingActivity extends BaseLoadActivity implements View.OnClickListener{
    private LinearLayout itemContainer;
    /**
     * The plan's target_type as loaded from the server; its item is never restyled and taps on it
     * are ignored.
     */
    private String savedTarget;
    /**
     * The mode that Save sends; it starts as the loaded target, so saving without a tap sends that
     * target again.
     */
    private String selectedTarget;


    @Override
    protected void initData() {

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_wordssetting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        actionBars.setTitle("设置");

        findViewById(R.id.mSave).setOnClickListener(this);
        itemContainer=(LinearLayout)findViewById(R.id.mItemContainer);
        loadSettings();
    }

    protected void loadSettings() {
        final String url = AppConstants.WORDS_SETTING_URL;
        Map<String, String> params = new HashMap<>();
        params.put("uid", SpUtils.getUserInfo().user_id);
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        HttpUtils.getInstance().post(url, params, new ResponseListener(){
            @Override
            public void onResponse(String response) {
                setLoading(false);
                renderSettings(response);
                // The raw body is cached only when it is non-empty, and only after it has been
                // rendered.
                if (!TextUtils.isEmpty(response)){
                    InterfaceCacheDao.getInstance().saveJson(url,response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(WordsSettingActivity.this,R.string.connect_server_fail);
            }
        }).setTag(toString());

    }

    private void renderSettings(String response) {
        WordsSettingModel settingModel=HttpUtils.parseJson(response,WordsSettingModel.class);
        if(settingModel==null){
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }
        if(settingModel.res!=null&&!AppUtils.isCollectionEmpty(settingModel.res.user_plan)){
            // This runs before the items below are added, so their first look comes from bind with
            // savedTarget rather than from this call.
            selectTarget(settingModel.res.user_plan.get(0).target_type);
            savedTarget=settingModel.res.user_plan.get(0).target_type;
        }

        if(settingModel.res!=null&&!AppUtils.isCollectionEmpty(settingModel.res.plan_mode)){
            for(int i=0;i<settingModel.res.plan_mode.size();i++){
                WordsSettingModel.ResBean.PlanModeBean planBean=settingModel.res.plan_mode.get(i);
                ViewWordSettingItem item=new ViewWordSettingItem(this);
                // The target_id tag is how clicks and selectTarget identify an item; selectTarget
                // compares it with the chosen id using equals.
                item.setTag(R.id.tag_first, planBean.target_id);
                item.bind(planBean,savedTarget);
                item.setOnClickListener(this);
                itemContainer.addView(item);
            }
        }

    }

    protected void saveSettings() {
        // With no mode chosen, a warning is shown and no request is sent.
        if(TextUtils.isEmpty(selectedTarget)){
            CommonUtils.showSnackbar(this,"请选择一种挑战模式后再做保存！", PromptType.WARNING);
            return;
        }
        setLoading(true);
        final String url = AppConstants.WORDS_SAVE_URL;
        Map<String, String> params = new HashMap<>();
        params.put("uid", SpUtils.getUserInfo().user_id);
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));

        params.put("target_id",selectedTarget);
        HttpUtils.getInstance().post(url, params, new ResponseListener(){
            @Override
            public void onResponse(String response) {
                setLoading(false);
                WordSettingSaveModel saveModel=HttpUtils.parseJson(response,WordSettingSaveModel.class);
                if(saveModel==null){
                    CommonUtils.showErrorTip(WordsSettingActivity.this, R.string.info_json_error);
                    return;
                }else if(saveModel.state.equals("1")){
                    if(saveModel.res!=null){
                        CommonUtils.showSnackbar(WordsSettingActivity.this,saveModel.res.info, PromptType.SUCCESS);
                    }
                    // needUpdate is true when no target was saved or a different one was saved,
                    // e.g. saved A and chosen B gives true, while saving A again gives false.
                    final boolean needUpdate = savedTarget == null|| !savedTarget.equals(selectedTarget);
                    finishAfterDelay(needUpdate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(WordsSettingActivity.this, R.string.connect_server_fail);
            }
        }).setTag(toString());

    }

    /**
     * Waits 1000 ms, then hands needUpdate back to the caller under result code 303 and goes back.
     */
    private void finishAfterDelay(final boolean needUpdate) {
        BaseActivity.ActivityHandler mHandler = new BaseActivity.ActivityHandler(this);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(303,new Intent().putExtra("needUpdate",needUpdate));
                onBackPressed();
            }
        }, 1000);
    }

    private void selectTarget(String id) {
        selectedTarget=id;
        if(itemContainer!=null){
            for (int i = 0 ; i <itemContainer.getChildCount();i++){
                ViewWordSettingItem item= (ViewWordSettingItem) itemContainer.getChildAt(i);
                updateItemState(item,item.getTag(R.id.tag_first).equals(id));
            }
        }

    }
    /**
     * The saved item keeps its look; any other item gets state 2 when it is the chosen one and 1
     * otherwise.
     */
    private void updateItemState(ViewWordSettingItem item,boolean isPressed){
        String itemId= (String) item.getTag(R.id.tag_first);
        if(TextUtils.isEmpty(savedTarget)||!savedTarget.equals(itemId)){
            item.setShowState(isPressed?2:1);
        }
    }

    @Override
    public void onClick(View v) {
        if(v instanceof ViewWordSettingItem){
            String itemId= (String) v.getTag(R.id.tag_first);
            // Taps on the saved mode are ignored, so once another mode is chosen, Save still sends
            // that other mode.
            if(!itemId.equals(savedTarget)){
                selectTarget(itemId);
            }
        }else{
            switch (v.getId()){
                case R.id.left_image:
                    onBackPressed();
                    break;
                case R.id.mSave:
                    saveSettings();
                    break;
            }
        }
    }
}
