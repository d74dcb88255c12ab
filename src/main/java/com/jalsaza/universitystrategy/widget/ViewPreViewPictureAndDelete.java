/*
 * A picture preview tile with a delete button that reports taps to a listener with the tile's
 * position and file path. setPicture stores the position and path and, when allowed, decodes a
 * downsampled bitmap from the path, rotates it by the angle ImageUtils reads from the file and
 * shows it.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

public class ViewPreViewPictureAndDelete extends LinearLayout implements View.OnClickListener {

    public ViewPreViewPictureAndDelete(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pic_preview_delete, this);
        findViews();
        bindListeners();
    }

    private ImageView pictureView;

    private void findViews() {
        pictureView = (ImageView) findViewById(R.id.ivPicture);
    }

    private void bindListeners() {
        this.findViewById(R.id.ivPictureDelete).setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }


    private String path;
    private int position;

    public void setPicture(final String path, int position, boolean canGetPicture) {
        this.position = position;
        this.path = path;
        // When canGetPicture is false, only the path and position change and the shown image stays
        // as it was.
        if (canGetPicture) {
            int degree = ImageUtils.readPictureDegree(path);
            System.out.println("图片旋转角度： " + degree);
            Bitmap bitmap = ImageUtils.rotateBitmap(degree, FileUtils2.decodeSampledBitmap(path, 500.0F));
            pictureView.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onClick(View v) {
        // Action type 0 means the delete button was tapped and 1 means the picture; with no
        // listener set, taps do nothing.
        switch (v.getId()) {
            case R.id.ivPictureDelete:
                if (listener != null)
                    listener.onPictureAction(0, position, path);
                break;
            case R.id.ivPicture:
                if (listener != null)
                    listener.onPictureAction(1, position, path);
                break;
        }
    }


    private OnPictureActionListener listener;

    public void setOnViewPreViewPictureAndDeleteListener(OnPictureActionListener listener) {
        this.listener = listener;
    }

    public interface OnPictureActionListener {
        /**
         * Receives the action type, the position and the path given to the last setPicture call.
         */
        void onPictureAction(int type, int position, String path);
    }
}
