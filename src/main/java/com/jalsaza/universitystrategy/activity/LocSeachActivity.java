/*
 * Keyword search for schools using AMap input tips limited to one POI type, started from the
 * keyboard's search action or the search button. Results replace the tips list shown in a
 * RecyclerView; an empty result shows the empty view. Choosing a tip posts "finishLocSchool", so
 * LocSchoolActivity closes itself, then posts an OnEdiSchoolEvent with the tip's POI id and name,
 * and goes back.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TipSearchAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.EventBusModel.OnEdiSchoolEvent;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocSeachActivity extends BaseActivity2 implements View.OnClickListener, Inputtips.InputtipsListener, TipSearchAdapter.OnTipClickListener {
    private EditText searchInput;
    private List<Tip> tips;
    private TipSearchAdapter adapter;
    private LoadingDialog progressDialog;
    private LinearLayout resultLayout;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBar(this, true);
        setContentView(R.layout.activity_searchlocschool);
        emptyView = (TextView) findViewById(R.id.tv_no_data);
        resultLayout = (LinearLayout) findViewById(R.id.ll_seachresutl);
        findViewById(R.id.btn_seach).setOnClickListener(this);
        findViewById(R.id.left_image).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_input);
        searchInput.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored; returning false also lets the editor run its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(v);
                    // The result area is shown before searching so that an earlier empty view is
                    // hidden.
                    showEmpty(false);
                    String keyText = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyText)) {
                        searchTips(keyText);
                    }
                }
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        tips = new ArrayList<>();
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getAppColor(R.color.line)));
        adapter = new TipSearchAdapter(this, tips);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void searchTips(String keyStr) {
        // The second argument, the city, is left empty.
        InputtipsQuery inputtipsQuery = new InputtipsQuery(keyStr, "");
        // only tips of POI type 141202
        inputtipsQuery.setType("141202");
        Inputtips inputtips = new Inputtips(this, inputtipsQuery);
        inputtips.setInputtipsListener(this);
        // Results arrive asynchronously in onGetInputtips.
        inputtips.requestInputtipsAsyn();
    }

    private void showEmpty(boolean isNull) {
        if (isNull) {
            emptyView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.btn_seach:
                // Does the same as the keyboard's search action, but without hiding the keyboard.
                if (searchInput != null && !TextUtils.isEmpty(searchInput.getText())) {
                    showEmpty(false);
                    searchTips(searchInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // The progress dialog is dismissed only if it exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null list changes nothing. An empty list clears the tips and shows the empty view.
        if (list != null) {
            if (tips != null) {
                tips.clear();
            }
            if (!AppUtils.isCollectionEmpty(list)) {
                tips.addAll(list);
            } else {
                showEmpty(true);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTipClick(Tip data) {
        if (data != null) {
            // Posted before the school event so LocSchoolActivity finishes through its onEvent; as
            // a result, both selection screens close once a tip is picked.
            EventBus.getDefault().post("finishLocSchool");
            OnEdiSchoolEvent event = new OnEdiSchoolEvent();
            event.sch_id = data.getPoiID();
            event.sch_name = data.getName();
            EventBus.getDefault().post(event);
            onBackPressed();
        }
    }
}
