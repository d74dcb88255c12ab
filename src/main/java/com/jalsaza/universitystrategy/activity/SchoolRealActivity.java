/*
 * Checks whether a university name is genuine. It sends the trimmed, URL-encoded name to a query
 * endpoint and shows one of three result panels under a heading that repeats the entered name. The
 * search button is disabled while a request runs and re-enabled on either success or error.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolRealResModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;

import java.net.URLEncoder;

public class SchoolRealActivity extends BaseLoadActivity implements View.OnClickListener {


    private EditText uniNameEdit;
    private TextView searchUniName;
    private TextView searchButton;
    private LinearLayout yesLayout;
    private LinearLayout searchInfoLayout;
    private View noLayout;
    private View sorryLayout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("真假大学查询");
        actionBars.setLeftImgBack(this);
        uniNameEdit = (EditText) findViewById(R.id.etUni_name);
        searchUniName = (TextView) findViewById(R.id.tvSearchUni_name);
        searchButton = (TextView) findViewById(R.id.tvSearch);
        yesLayout = (LinearLayout) findViewById(R.id.llYes);
        searchInfoLayout = (LinearLayout) findViewById(R.id.llSearchInfo);
        noLayout = findViewById(R.id.llNo);
        sorryLayout = findViewById(R.id.llSorry);
        searchButton.setOnClickListener(this);
    }


    protected void doSearch() {
        setLoading(true);
        // URLEncoder.encode without a charset argument uses the platform default encoding.
        String url = HttpUtils.buildUrl(AppConstants.SCHOOL_REAL_URL,URLEncoder.encode(uniNameEdit.getText().toString().trim()));
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Re-enables the button that onClick disabled, before the response is examined.
                searchButton.setEnabled(true);
                setLoading(false);
                SchoolRealResModel schoolRealResModel = HttpUtils.parseJson(response, SchoolRealResModel.class);
                if (schoolRealResModel == null) {
                    CommonUtils.showErrorTip(SchoolRealActivity.this, R.string.info_json_error);
                } else if (!"0".equals(schoolRealResModel.errcode)) {
                    CommonUtils.showErrorTip(SchoolRealActivity.this, schoolRealResModel.errmsg);
                } else if (schoolRealResModel.res != null) {
                    searchInfoLayout.setVisibility(View.VISIBLE);
                    // Shows the text as typed, not the trimmed form sent in the request.
                    searchUniName.setText(uniNameEdit.getText().toString());
                    // res "1", "2" and "3" select the yes, no and sorry panels. Any other value
                    // leaves the panels from the previous search as they were.
                    if ("1".equals(schoolRealResModel.res))
                    {
                        yesLayout.setVisibility(View.VISIBLE);
                        noLayout.setVisibility(View.GONE);
                        sorryLayout.setVisibility(View.GONE);
                    }
                    else if ("2".equals(schoolRealResModel.res))
                    {
                        yesLayout.setVisibility(View.GONE);
                        noLayout.setVisibility(View.VISIBLE);
                        sorryLayout.setVisibility(View.GONE);
                    }
                    else if ("3".equals(schoolRealResModel.res))
                    {
                        yesLayout.setVisibility(View.GONE);
                        noLayout.setVisibility(View.GONE);
                        sorryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                searchButton.setEnabled(true);
            }
        }).setTag(toString());
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolreal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            // Any other registered click, which here is the search button, is checked for empty
            // text and then searched. The check looks at the raw text, while doSearch sends the
            // trimmed text.
            default:
                if(TextUtils.isEmpty(uniNameEdit.getText().toString())) {
                    CommonUtils.showSnackbar(this,"学校名称不能为空！", PromptType.WARNING);
                    break;
                }
                // The clicked view stays disabled until doSearch's response or error handler
                // re-enables the search button.
                v.setEnabled(false);
                CommonUtils.hideKeyboard(getCurrentFocus());
                doSearch();
                break;

        }
    }
}
