/*
 * Handles a finished barcode scan. The library's result hook is routed to showResult, which opens
 * web addresses in the in-app browser, shows any other text on a text screen, and then closes the
 * scanning activity.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.content.Intent;

import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.ZxingTextActivity;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * 扫码结果的处理：网址用浏览器打开，其他内容以文字显示
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    private final Activity activity;

    public CaptureManager(Activity activity, CompoundBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // Every scan result goes through showResult instead of being handed back to the library.
        showResult(rawResult);
    }

    public void showResult(BarcodeResult result) {
        String text = result == null ? null : result.getText();
        // A null result and a result without text both end here with a toast, and the scanner
        // stays open.
        if (text == null) {
            CommonUtils.showToast("未识别到二维码");
            return;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", text));
        } else {
            activity.startActivity(new Intent(activity, ZxingTextActivity.class).putExtra("z_text", text));
        }
        // The scanner closes once either screen has been started, so pressing back skips it.
        activity.finish();
    }
}
