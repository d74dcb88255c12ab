/*
 * Lets the user crop one image file and returns the result to the caller. loadImage reads the path
 * and size limits from the launching Intent, decodes the file on a background thread and gives it
 * to the CropImageView. The choose button writes the crop as a JPEG on another background thread
 * and finishes with RESULT_OK and the file path; cancel, back or any failure finishes with
 * RESULT_CANCELED. finish() clears cropImageView and recycles the decoded bitmap, and the decode
 * callback checks that field so a late result is freed instead of shown.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity2 implements View.OnClickListener {

    private CropImageView cropImageView;


    private View chooseView;
    private View cancelView;

    private int maxWidth;

    private int maxHeight;

    private Drawable cropDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, as the framework requires for
        // window features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_img);

        cropImageView = (CropImageView) findViewById(R.id.cropimage);
        chooseView = findViewById(R.id.iv_choose);
        chooseView.setOnClickListener(this);
        cancelView = findViewById(R.id.iv_cancel);
        cancelView.setOnClickListener(this);

        loadImage();

    }

    private void loadImage() {
        Intent intent = getIntent();
        // Missing size extras default to 0 and are passed unchanged to CropImageView.setDrawable.
        maxWidth = intent.getIntExtra("MAX_WIDTH", 0);
        String sourcePath = intent.getStringExtra("filepath");
        maxHeight = intent.getIntExtra("MAX_HEIGHT", 0);

        new AsyncTask<Uri, Integer, Drawable>() {

            @Override
            protected Drawable doInBackground(Uri... params) {
                return decodeBitmap(params);
            }

            @Override
            protected void onPostExecute(Drawable result) {
               showResult(result);
            }

            protected Drawable decodeBitmap(Uri... params) {
                Drawable drawable = null;
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(params[0]);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    drawable = new BitmapDrawable(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AppUtils.closeQuietly(is);
                }
                return drawable;
            }

            protected void showResult(Drawable result) {
                super.onPostExecute(result);
                // Stored before the checks below so finish() can recycle it; if finish() already
                // ran, it found no drawable, which is why this callback frees the bitmap itself.
                cropDrawable = result;
                if (cropImageView == null) {
                    // The screen already finished while decoding, so the bitmap is freed here.
                    if (result instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    return;
                }
                // A null result only comes from an exception while opening or decoding, so the
                // screen closes as cancelled.
                if (result == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // The action buttons become visible only after a successful decode.
                    chooseView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.VISIBLE);
                    cropImageView.setDrawable(result, maxWidth, maxHeight);
                }
            }
        }.execute(Uri.fromFile(new File(sourcePath)));
    }

    private void saveCropImage() {
        // The crop is taken on the UI thread; only the JPEG encoding and file write run in the
        // background.
        Bitmap bitmap = cropImageView.getCropImage();
        // The fixed name means each save overwrites the previous crop in the same directory.
        final File outputFile = new File(FileUtils2.getGaokaoDirectory(), "temp.jpeg");

        new AsyncTask<Bitmap, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Bitmap... params) {
                return compressImage(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResult(result);
            }

            protected Boolean compressImage(Bitmap... params) {
                boolean compress = false;
                try {
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
                    // Encoded as JPEG at quality 80 of 100.
                    compress = params[0].compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                    compress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    compress = false;
                }
                return compress;
            }

            protected void onResult(Boolean result) {
                LogUtil.debug("onPostExecute", "onPostExecute " + result);
                // onBackPressed both sets RESULT_CANCELED and closes the screen.
                if (!result) {
                    onBackPressed();
                } else {
                    // The caller reads the saved image's absolute path from the "filePath" extra.
                    Intent data = new Intent().putExtra("filePath", outputFile.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }.execute(bitmap);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choose:
                saveCropImage();
                break;

            // Every other clicked view, including the cancel button, is treated as a cancel.
            default:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the view marks the screen as finished for a decode still running in the
        // background.
        cropImageView = null;
        if (cropDrawable != null && cropDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) cropDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

}
