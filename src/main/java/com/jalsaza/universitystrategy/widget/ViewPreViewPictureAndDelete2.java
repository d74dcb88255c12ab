/*
 * Shows one picture preview with a delete icon and reports taps to a listener. Both constructors
 * inflate the layout, look up the picture view and make this object the click listener of the
 * picture and the delete icon. showPicture stores the path and position that each later tap passes
 * back, and it draws a bitmap only for freshly taken photos.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;

public class ViewPreViewPictureAndDelete2 extends LinearLayout implements
		View.OnClickListener
{
	private ImageView pictureView;
	private String picturePath;
	private int position;
	OnPictureActionListener listener;

	public ViewPreViewPictureAndDelete2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ViewPreViewPictureAndDelete2(Context context)
	{
		super(context);
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_pic_preview_delete2,
				this);
		findViews();
		bindListeners();
	}

	private void findViews()
	{
		pictureView = (ImageView) findViewById(R.id.ivPicture);
	}

	private void bindListeners()
	{
		findViewById(R.id.ivPictureDelete).setOnClickListener(this);
		pictureView.setOnClickListener(this);

	}

	/**
	 * Path and position are stored even when isTakePic is false, but in that case no bitmap is set
	 * here, so the ImageView keeps whatever it showed before.
	 */
	public void showPicture(String picturePath, int position, boolean isTakePic)
	{
		this.position = position;
		this.picturePath = picturePath;
		if (isTakePic)
		{
			// The photo's rotation angle is read first, so the sampled bitmap (decoded with 500 as
			// its size argument) can be turned upright before display.
			int digree = ImageUtils.readPictureDegree(picturePath);
			System.out.println("图片旋转角度： "+digree);
			Bitmap pic = ImageUtils.rotateBitmap(digree, FileUtils2.decodeSampledBitmap(picturePath, 500.0F));
			pictureView.setImageBitmap(pic);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Taps are ignored while no listener is set. Otherwise the picture reports code 1 and the
		// delete icon reports code 0, each with the stored position and path.
		switch (v.getId())
		{
		case R.id.ivPicture:
			if (listener != null)
				listener.onPictureAction(1, position, picturePath);
			break;
		case R.id.ivPictureDelete:
			if (listener != null)
				listener.onPictureAction(0, position, picturePath);
			break;

		}

	}

	public void setOnViewPreViewPictureAndDeleteListener(
			OnPictureActionListener listener)
	{
		this.listener = listener;
	}

	public interface OnPictureActionListener
	{
		/**
		 * 
		 * @param type
		 *            0:删除图片，1：查看大图
		 */
		public void onPictureAction(int type, int position, String url);
	}
}
