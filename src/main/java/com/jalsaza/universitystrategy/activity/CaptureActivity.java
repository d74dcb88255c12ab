/*
 * Shows a ZXing scanner screen whose scanning, permissions and result display are handled by
 * CaptureManager around the barcode view from the layout. Lifecycle, state-saving and permission
 * callbacks are forwarded to the manager when it exists. The action bar's right icon opens a
 * one-item sheet that launches AlbumActivity for a single image, and the chosen file is decoded by
 * decodeQrFromFile and passed to the manager's showResult.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CaptureManager;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.Hashtable;

public class CaptureActivity extends Activity implements View.OnClickListener {

    private CompoundBarcodeView barcodeView;
    private CaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        // The manager reads its settings from the launching intent and any saved state, and
        // decode() starts scanning immediately.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();


        // Title, colors and icons are set in code; the left and right icons both route to onClick.
        ActionBars actionBars = (ActionBars) findViewById(R.id.action_bar);
        TextView titleView = actionBars.getTitleView();
        titleView.setText("二维码");
        titleView.setTextColor(Color.parseColor("#ffffff"));
        actionBars.setBackgroundColor(Color.parseColor("#393a3f"));
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        actionBars.setLineVisible(false);
        ImageView imageView = actionBars.getRightImage();
        imageView.setImageResource(R.drawable.ic_menu_zxing_right);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * 解析二维码图片
     */
    public static Result decodeQrFromFile(String picPath) {
        // Decodes a QR code from an image file in two BitmapFactory passes. Every exception is
        // caught and logged, so a missing, unreadable or code-free image returns null.
        Result result = null;
        Bitmap bMap = null;
        int desiredHeight = 200;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            bMap = BitmapFactory.decodeFile(picPath, options);
            // 按图片高度计算采样率
            int heightSample = (int) (options.outHeight / (float) desiredHeight);
            // The truncated height over 200 becomes the sample size: a 1000-pixel-tall image gives
            // 5 and decodes about 200 tall, while anything under 200 gives 0 and stays at 1, full
            // size.
            int inSampleSize = 1;
            if (heightSample > 0) {
                inSampleSize = heightSample;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            bMap = BitmapFactory.decodeFile(picPath, options);
            int width = bMap.getWidth();
            int height = bMap.getHeight();
            // One ARGB int per pixel, which RGBLuminanceSource turns into luminance values.
            int[] pixels = new int[width * height];
			/*加载图片信息*/
            bMap.getPixels(pixels, 0, width, 0, 0, width, height);
			/*第1个参数width  第2个height  第3个放的是位图的像素数据 */
            RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(),
                    pixels);
            // HybridBinarizer thresholds by local blocks rather than one global level.
            BinaryBitmap image = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
            // QRCodeReader throws when no code is found, so result stays null through the catch.
            result = new com.google.zxing.qrcode.QRCodeReader().decode(image, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled whether or not decoding succeeded; its pixels are already copied into the
        // array.
        if (bMap != null) {
            bMap.recycle();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (captureManager != null)
            captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureManager != null)
            captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (captureManager != null)
            captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureManager != null)
            captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (captureManager != null)
            captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // When the camera has been closed (scanning stopped), back restarts scanning instead of leaving the screen.
        if (barcodeView.getBarcodeView().isCameraClosed()) {
            barcodeView.resume();
            captureManager.onResume();
            captureManager.decode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; only keys it does not handle reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // left_image is the back icon; right_image opens the sheet whose single item starts
        // AlbumActivity for one pick under request 120.
        switch (v.getId()) {
            case R.id.left_image:
                this.onBackPressed();
                break;
            case R.id.right_image:
                new ActionSheetDialog(this).addBlueItem("相册").setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int position,int tag, String content) {
                        CaptureActivity.this.startActivityForResult(new Intent(CaptureActivity.this, AlbumActivity.class).putExtra("maxNums", 1), 120);
                    }
                }).build().show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 120:
                // Only a confirmed pick is handled; pending selections are cleared first, then the
                // first selected path is decoded.
                if(resultCode==RESULT_OK){
                    SelectedItems.clearPending();
                    if (!AppUtils.isCollectionEmpty(SelectedItems.getSelected())) {
                        Result result = decodeQrFromFile(SelectedItems.getSelected().get(0));
                        // result is null when no QR code was read; it is still wrapped and passed
                        // to showResult.
                        BarcodeResult resultModel = new BarcodeResult(result, null);
                        if (captureManager != null)
                            captureManager.showResult(resultModel);
                    }
                    // The shared selection is cleared after use so the next album visit starts
                    // empty.
                    SelectedItems.clearSelected();
                }
                break;
        }
    }
}
