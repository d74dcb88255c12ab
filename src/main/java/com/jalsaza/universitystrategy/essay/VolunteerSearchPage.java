/*
 * First wizard step: the user chooses a subject with the wen and li toggles, types a predicted
 * score and picks a province. The province is chosen in SelectAreaActivity and arrives as an
 * OnSelectAreaChangedEvent on EventBus. onEvent puts the area id in the text view's tag and the
 * area name in its text. Search validates the score, then passes subject code "1" or "2", the
 * score and the tagged region to the host activity, which shows page 1. The EventBus registration
 * follows the view: it is made on creation, re-made on attach if missing, and dropped on detach.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SearchVolunActivity;
import com.jalsaza.universitystrategy.activity.SelectAreaActivity;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SpUtils;

import de.greenrobot.event.EventBus;

public class VolunteerSearchPage extends TabPage implements View.OnClickListener {
    private TextView areaText;
    private EditText scoreInput;
    private View wenButton, liButton;

    public VolunteerSearchPage(Activity activity) {
        super(activity);
    }

    @Override
    public void createView(ViewGroup parent) {
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        // Registers as soon as the view is created; the attach listener below only re-registers
        // after a detach has removed it.
        EventBus.getDefault().register(this);
        view = View.inflate(activity, R.layout.page_volunteer1, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(VolunteerSearchPage.this)) {
                    EventBus.getDefault().register(VolunteerSearchPage.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(VolunteerSearchPage.this);
            }
        });

        scoreInput = (EditText) view.findViewById(R.id.et_input_sources);
        scoreInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        CommonUtils.hideKeyboard(v);
                        break;
                    default:
                        break;
                }
                // Returning false lets the editor's default handling of the action continue after
                // the keyboard is hidden.
                return false;
            }
        });
        wenButton = view.findViewById(R.id.tvWen);
        liButton = view.findViewById(R.id.tvLi);
        wenButton.setOnClickListener(this);
        liButton.setOnClickListener(this);
        // A stored subtype of "1" preselects wen; any other value, including null, preselects li.
        if ("1".equals(userInfo.subtype)) {
            wenButton.setSelected(true);
        } else {
            liButton.setSelected(true);
        }

        areaText = (TextView) view.findViewById(R.id.tv_input_areas);
        view.findViewById(R.id.ll_choose_area).setOnClickListener(this);
        view.findViewById(R.id.tv_input_desc).setOnClickListener(this);

        view.findViewById(R.id.tvSearch).setOnClickListener(this);
    }

    @Override
    public void init() {
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        if ("1".equals(userInfo.subtype)) {
            wenButton.setSelected(true);
        } else {
            liButton.setSelected(true);
        }
        areaText.setText(userInfo.getDefaultProvName());
        // The tag carries the province id that onClick later reads as the region argument.
        areaText.setTag(userInfo.getDefaultProvID());
    }

    /**
     * 更改了地区
     */
    public void onEvent(OnSelectAreaChangedEvent event){
        // String.valueOf keeps the tag a String, which the cast in onClick relies on.
        areaText.setTag(String.valueOf(event.areaID));
        areaText.setText(event.areaName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                if (validateScore(scoreInput)) {
                    // Subject code "1" means wen is selected; anything else sends "2".
                    search(wenButton.isSelected() ? "1" : "2", scoreInput.getText().toString(), (String) areaText.getTag());
                }
                break;
            case R.id.tvWen:
                // Selecting one toggle clears the other, so after any tap exactly one is selected.
                v.setSelected(true);
                liButton.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                wenButton.setSelected(false);
                break;
            case R.id.ll_choose_area:
                activity.startActivity(new Intent(activity, SelectAreaActivity.class));
                break;
        }
    }

    /**
     * Hands the inputs to the wizard, which moves on to the filter step.
     */
    protected void search(String subject, String score, String region) {
        ((SearchVolunActivity) activity).setSubject(subject);
        ((SearchVolunActivity) activity).showPage(1, score, region);
    }

    /**
     * Empty input shows one prompt and non-numeric input another. For example, "6a" throws inside
     * parseInt and is caught here. A number outside 1 to 900 inclusive shows the range error, so
     * "0" and "901" fail while "650" passes. The keyboard is hidden only on success.
     */
    private boolean validateScore(EditText scoreInput) {
        boolean flag = false;
        if (!TextUtils.isEmpty(this.scoreInput.getText())) {
            String score = scoreInput.getText().toString();
            try {
                int value = Integer.parseInt(score);
                if (900 >= value && value >= 1) {
                    CommonUtils.hideKeyboard(scoreInput);
                    flag = true;
                } else {
                    CommonUtils.showErrorTip(activity, R.string.info_input_fraction_error1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showSnackbar(activity, "你输入的不是分数吧", PromptType.WARNING);
            }
        } else {
            CommonUtils.showSnackbar(activity, "请先输入你的预测分数", PromptType.WARNING);
        }
        return flag;
    }
}
