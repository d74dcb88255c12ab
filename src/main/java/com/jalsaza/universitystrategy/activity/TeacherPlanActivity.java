/*
 * Shows an HTML string from the launching Intent's "data" extra in a full-screen WebView, titled
 * with the "title" extra, and sends every link the page tries to follow to BrowserActivity instead
 * of navigating in place. createContentView assigns the layout and webView fields that initView
 * then fills, and the lifecycle overrides pass pause and resume on to the WebView and tear it down
 * on destroy.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.base.BaseLoadActivity;

public class TeacherPlanActivity extends BaseLoadActivity implements View.OnClickListener{

    private WebView webView;
    private LinearLayout layout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        // Returns 0 rather than a layout id, because the content for this screen is built in code
        // by createContentView.
        return 0;
    }

    @Override
    public View createContentView() {
        layout = new LinearLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        layout.addView(webView);
        return layout;
    }



    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        String title = intent.getStringExtra("title");
        actionBars.setTitle(title);
        actionBars.setLeftImgBack(this);
        // Html.fromHtml(data).toString() turns the extra into plain text with its markup removed,
        // and that text is then loaded as "text/html". Entities such as &lt;b&gt; become real
        // characters and are parsed as tags at this point.
        webView.loadDataWithBaseURL(null, Html.fromHtml(data).toString(), "text/html", "UTF-8", null);
        webView.setWebViewClient(new WebViewClient(){
            // Links open in the in-app browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(new Intent(TeacherPlanActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", url));
                // Returning true marks the URL as handled, so the WebView stays on the current
                // page.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before destroy(). Any Throwable is caught, so a failing teardown
        // step is only logged and cannot crash onDestroy.
        try {
            layout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
