/*
 * Draws up to six filled tag circles with centred labels around a middle image, plus two outline
 * arcs on the left and right. Sizes follow the view width at draw time: onDraw takes the tag size
 * (unless setTagSize fixed it) and the arc radius from it. It places each tag with
 * computeTagPosition at the angle stored for its index, then scales the centre image with
 * scaleToTagSize and masks it in toCircleBitmap. dy shifts the whole picture vertically. Each
 * setter stores its value and calls invalidate, so the next draw uses it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewCommunityCircle extends View {
	
	private Context context;
	private Bitmap centerImage;
	private int radius;
	private List<String> tags;
	private int tagSize = 0;
	private boolean tagSizeSet = false;
	private int dy = 0;

	public ViewCommunityCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewCommunityCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewCommunityCircle(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Angles in degrees, matched to tags by index, so tag i is placed at angles.get(i). Canvas y
	 * grows downward, so angles between 0 and 180 put a tag below the centre.
	 */
	private List<Integer> angles = new ArrayList<Integer>();
	
	private void init(Context context){
		this.context =context;
		angles.add(185);
		angles.add(355);
		angles.add(225);
		angles.add(315);
		angles.add(145);
		angles.add(35);
	}
	
	private int getDefaultTagSize(){
		return (int) (this.getWidth() / 10.0f);
	}
	
	public void setTagData(List<String> tagData){
		this.tags = tagData;
		invalidate();
	}
	
	/**
	 * A set tag size stays fixed. Without one, the size is a tenth of the width, worked out again
	 * on each draw.
	 */
	public void setTagSize(int tagSize){
		this.tagSize = tagSize;
		this.tagSizeSet = true;
		invalidate();
	}
	
	public void setDy(int dy){
		this.dy = dy;
		invalidate();
	}
	
	public void setImageData(Bitmap bitmap){
		centerImage = AppUtils.cropCircle(bitmap);
		invalidate();
	}
	
	@Override
	protected void onDraw (Canvas canvas){
		if ( !tagSizeSet )
			tagSize = getDefaultTagSize();
		// The radius, and the tag size unless one was set, come from the width; for example,
		// width 800 gives radius 800 / 4 - 20 = 180 and tag size 80.
		radius = getXuanDefaultRadius();
		int width = this.getWidth();
		int height = this.getHeight();
		Point center = new Point();
		center.posX = width / 2;
		center.posY = height / 2 + dy;
		if ( tags != null ){
			for (int i = 0; i < tags.size(); i++) {
				Point postion = computeTagPosition(center, angles.get(i), i);
				drawTag(canvas, postion, tags.get(i));
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if ( centerImage == null )
			centerImage = BitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.topic_default_header_icon,options);
		// The default image is decoded once and kept in centerImage. The circle copy is rebuilt on
		// every draw because its size depends on the current width.
		if ( centerImage != null ){
			Bitmap circleImage = toCircleBitmap(centerImage, centerImage.getWidth());
			canvas.drawBitmap(circleImage, (width - circleImage.getWidth()) / 2, (height - circleImage.getHeight()) / 2 + dy, null);
		}
		Paint paint = new Paint();
		paint.setColor(Color.rgb(187, 224, 230));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
		paint.setAntiAlias(true);
		int left = (width - radius * 2) / 2;
		int top = (height - radius * 2) / 2;
		RectF rectF = new RectF(left, top + dy, left + radius * 2, top + radius*2 + dy);
		// Canvas angles run clockwise from three o'clock, so these arcs span -60 to 60 degrees on
		// the right and 120 to 240 on the left, leaving gaps at the top and bottom.
		canvas.drawArc(rectF, -60, 120, false, paint);
		canvas.drawArc(rectF, 120, 120, false, paint);
		super.onDraw(canvas);
	}
	
	private int getXuanDefaultRadius(){
		return this.getWidth() / 4  - 20;
	}
	
	public Bitmap toCircleBitmap(Bitmap bitmap,int corner){
		Bitmap scaled = scaleToTagSize(bitmap);
		if ( scaled == null)
			return null;
		Canvas canvas = null;
		// Using the longer side as both corner radii makes the rounded rect a circle for a square
		// bitmap and a capsule otherwise.
		int max = Math.max(scaled.getHeight(), scaled.getWidth());
		Bitmap output = Bitmap.createBitmap(scaled.getWidth(),
				scaled.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// 先画角
		canvas.drawRoundRect(rectF, max, max, paint);

		// SRC_IN keeps bitmap pixels only where the rounded shape was painted, so everything
		// outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, null, rect, paint);
		return output;
	}
	
	private Bitmap scaleToTagSize(Bitmap bitmap){
		int width = this.getWidth();
		// The shorter side is scaled to (width / 5 - 20) * 2 with integer division. Width 800
		// gives 280, so a 400 by 300 bitmap becomes about 373 by 280. A width below 100, including
		// 0 before layout, gives a target of zero or less, and the bitmap keeps its size.
		float sw = (width / 5 -20) * 2;
		float bw = bitmap.getWidth();
		if ( bitmap.getWidth() > bitmap.getHeight() ){
			bw = bitmap.getHeight();
		} else {
			bw = bitmap.getWidth();
		}
		float scale = sw / bw;
		if ( scale <= 0 )
			scale = 1.0f;
		return scaleBitmap(bitmap, scale);
	}
	
	private Bitmap scaleBitmap(Bitmap origin, float scale) { 
		int width = origin.getWidth(); 
		int height = origin.getHeight(); 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scale, scale); 
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true); 
	} 
	
	public void drawTag(Canvas canvas,Point point,String tag){
		Paint paint = new Paint();
		paint.setColor(Color.rgb(68, 159, 204));
		canvas.drawOval(new RectF(point.posX - tagSize, point.posY - tagSize, point.posX + tagSize, point.posY + tagSize), paint);	
		Paint textPaint = new Paint();
		int color = Color.rgb(255, 255, 255);
		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.STROKE);
		// The label size is 28/132 of the tag diameter in integer math: tagSize 80 gives 160 * 28
		// / 132 = 33.
		int textSize = 2 * tagSize * 28 / 132;
		textPaint.setTextSize(textSize);
		Rect bounds = new Rect();
		textPaint.getTextBounds(tag, 0, tag.length(), bounds);
		int tagWidth = bounds.width();
		int tagHeigth = bounds.height();
		// Centres the text's measured bounds on the point: x moves left by half the text width,
		// and the baseline moves down by half the text height.
		int x = point.posX - tagWidth / 2;
		int y = point.posY + tagHeigth / 2;
        canvas.drawText(tag, x, y, textPaint);  
	}
	
	private Point computeTagPosition(Point center,int angle,int i){
		Point point = new Point();
		int r = tagSize;
		// Offsets are the centre coordinates less the tag size, scaled by cos and sin, so with dy
		// 0 the tags sit on an ellipse that keeps them inside the view. With width 800, height 600
		// and tagSize 80, angle 185 gives (400 - 318, 300 - 19) = (82, 281).
		int offsetX = (int) (cosDegrees(angle) * (center.posX- r));
		int offsetY = (int) (sinDegrees(angle) * (center.posY- r));
		point.posX = center.posX + offsetX;
		point.posY = center.posY + offsetY;
		System.out.println("x:y=" + point.posX +" ： "+ point.posY);
		return point;
	}
	
	private double sinDegrees(int value){ 
		// Returns an exact zero for multiples of 180, where Math.sin would give a tiny non-zero
		// value.
		int degrees = value % 180;
		if ( degrees == 0 )
			return 0;
		return Math.sin(Math.toRadians(value));
	}
	
	private double cosDegrees(int value){
		// Returns an exact zero for 90, 270 and every other value that is 90 plus a multiple of
		// 180.
		int degrees = (value - 90) % 180;
		if ( degrees == 0 )
			return 0;
		return Math.cos(Math.toRadians(value));
	}
	
	class Point{
		public int posX;
		public int posY;
	}

}
