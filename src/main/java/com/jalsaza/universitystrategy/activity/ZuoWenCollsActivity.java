/*
 * Shows collected essays in two tabs, each a CollectionArticlesFragment placed in a FrameLayout
 * built in code. The Chinese fragment is added at start. The English one is created with an
 * isEnglish argument but is only added the first time its tab is chosen; after that the tabs
 * switch by show and hide. Fragments the fragment manager has restored under the tags chinese and
 * english are reused. The clear button opens a confirm dialog whose callback clears the
 * collections of the tab held in currentTab.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.CollectionArticlesFragment;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

public class ZuoWenCollsActivity extends BaseLoadActivity implements View.OnClickListener,LoadingDialog.OnDialogClickListener {
    private CollectionArticlesFragment chineseFragment;
    private CollectionArticlesFragment englishFragment;

    private View chineseTab;
    private View englishTab;
    private View chineseIndicator;
    private View englishIndicator;
    /**
     * 0 for the Chinese tab and 1 for English; it starts at 0 and decides which fragment the clear
     * dialog acts on.
     */
    private int currentTab;
    /**
     * True until the English fragment has been added to the container; it is set false when a
     * restored English fragment is found.
     */
    private boolean isFirstEnglishShow=true;
    private LoadingDialog clearDialog;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setContentLayoutId(R.layout.head_zuowen_colls);
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    public View createContentView() {
        FrameLayout content=new FrameLayout(this);
        content.setBackgroundColor(Color.WHITE);
        // The id lets fragment transactions target this container as R.id.tag_first.
        content.setId(R.id.tag_first);
        // -1 is MATCH_PARENT for both width and height.
        content.setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));

        return content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.left_image).setOnClickListener(this);
        findViewById(R.id.tv_clear_colls).setOnClickListener(this);

        chineseTab=findViewById(R.id.tv_chinese);
        chineseTab.setOnClickListener(this);
        englishTab=findViewById(R.id.tv_english);
        englishTab.setOnClickListener(this);
        chineseIndicator=findViewById(R.id.v_chinese);
        englishIndicator=findViewById(R.id.v_english);

        View rlUserTitle = findViewById(R.id.user_statusBar);
        if(Build.VERSION.SDK_INT>18){
            rlUserTitle.getLayoutParams().height= AppUtils.getStatusBarHeight();
            // Unlike the essay list screen, the EMUI background change here applies only above API
            // level 18.
            if(AppUtils.isEmuiRom()){
                rlUserTitle.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // After recreation the fragment manager restores fragments under their tags, so looking
        // them up first avoids adding duplicates.
        chineseFragment=(CollectionArticlesFragment)getSupportFragmentManager().findFragmentByTag("chinese");
        englishFragment=(CollectionArticlesFragment)getSupportFragmentManager().findFragmentByTag("english");
        if(englishFragment!=null){
            isFirstEnglishShow=false;
        }else {
            englishFragment=new CollectionArticlesFragment();
            Bundle bundle=new Bundle();
            bundle.putBoolean("isEnglish",true);
            englishFragment.setArguments(bundle);
        }
        if(chineseFragment==null){
            chineseFragment=new CollectionArticlesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tag_first,chineseFragment,"chinese").show(chineseFragment).commit();
        }
        // When the fragments were restored, this shows Chinese and hides English so the view
        // matches currentTab, which starts at 0 again.
        if(!isFirstEnglishShow){
            getSupportFragmentManager().beginTransaction().show(chineseFragment).hide(englishFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_chinese:
                // Tapping the tab that is already current does nothing, so no redundant
                // transaction is committed.
                if(currentTab!=0){
                    chineseTab.setSelected(true);
                    englishTab.setSelected(false);
                    chineseIndicator.setVisibility(View.VISIBLE);
                    englishIndicator.setVisibility(View.INVISIBLE);
                    currentTab=0;
                    getSupportFragmentManager().beginTransaction().show(chineseFragment).hide(englishFragment).commit();
                }
                break;
            case R.id.tv_english:
                if(currentTab!=1){
                    englishTab.setSelected(true);
                    chineseTab.setSelected(false);
                    englishIndicator.setVisibility(View.VISIBLE);
                    chineseIndicator.setVisibility(View.INVISIBLE);
                    currentTab=1;
                    // the English list is only added to the container on its first display
                    if(isFirstEnglishShow){
                        getSupportFragmentManager().beginTransaction().add(R.id.tag_first,englishFragment,"english").hide(chineseFragment).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().show(englishFragment).hide(chineseFragment).commit();
                    }
                    isFirstEnglishShow=false;
                }
                break;
            case R.id.tv_clear_colls:
                showClearDialog();
                break;
        }
    }

    /**
     * The dialog is created once and reused; only its message changes with the current tab.
     */
    private void showClearDialog() {
        if(clearDialog==null){
            clearDialog=new LoadingDialog(this, 3)
                    .setConfirmText("删除").setCancelText("取消").setConfirmListener(this);
        }
        String message=currentTab==0?"删除收藏的所有语文作文？":"删除收藏的所有英语作文？";
        clearDialog.setContent(null,message).show();
    }

    /**
     * Confirm callback: dismisses the dialog and clears the current tab's collections; the which
     * argument is not checked.
     */
    @Override
    public void onClick(LoadingDialog dialog, int which) {
        dialog.dismiss();
        if(currentTab==0){
            chineseFragment.clearCollections();
        }else {
            englishFragment.clearCollections();
        }
    }
}
