/*
 * Draws a square view with a ring, small filled circles carrying tag text placed around a circle,
 * and a round avatar in the middle. setData stores the tags and the bitmap and calls invalidate.
 * onDraw sets tagRadius from the width and then draws, in order, the ring, each tag at 15° plus
 * 30° per index, and the avatar. computePoint turns an angle into a position using sine and cosine
 * helpers that return exactly 0 on the axes. toRoundedBitmap scales the avatar and masks it with
 * SRC_IN.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitystrategy.R;

import java.util.List;

public class ViewUserTagResult extends View {
	private Context context;
	private List<String> tags;
	/**
	 * When this is null at draw time, onDraw replaces it with the launcher icon.
	 */
	private Bitmap centerBitmap;

	private int tagRadius = 0;// 标签默认半径
	private int tagBgColor = Color.rgb(255, 255, 255);// 标签默认背景色
	
	private int ringRadius=0;
	private int centerX=0;
	
	/**
	 * Together with offsetX, this moves the drawing 10 px up and 10 px left.
	 */
	private int offsetY = -10;//y轴总体偏移量
	private int offsetX = -10;//x轴总体偏移量
	
	public void setTagRadiu(int radius) {
		this.tagRadius = radius;
	}

	public void setTagbgColor(int color) {
		this.tagBgColor = color;
	}

	public void setOutCircleRaidius(int outCircleRaidius) {
		this.tagRadius = outCircleRaidius;
	}

	public ViewUserTagResult(Context context) {
		super(context);
		initView(context);
	}

	public ViewUserTagResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewUserTagResult(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context _context) {
		context = _context;
	}

	public void setData(List<String> tags, Bitmap centerBitmap) {
		this.tags = tags;
		this.centerBitmap = centerBitmap;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the width for both dimensions and ignores the height spec, so the view is width ×
		// width.
		int specSize = MeasureSpec.getSize(widthMeasureSpec);// 宽高一致
		setMeasuredDimension(specSize, specSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a width of 700 this gives 50.
		tagRadius = getDefaultTagSize();
		
		int width = getWidth();// 宽
		Point centerPoint = new Point();// 中心点
		centerPoint.x = width / 2+offsetX;
		centerPoint.y = getHeight() / 2+offsetY;
		
		Paint paint = new Paint(); 
		paint.setColor(Color.rgb(187, 224, 230)); 
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		
		// With a width of 700 and tagRadius 50, the ring radius is 350 − 50 − 10 = 290. The arc
		// box is then (50, 40, 630, 620).
		ringRadius = width / 2-tagRadius-10;//圈的半径，把标签从天花板推下来，不然画不完全
		canvas.drawArc(new RectF(tagRadius, tagRadius+offsetY, ringRadius*2+tagRadius,ringRadius*2+tagRadius+offsetY), 0,360, false, paint); 
		
		if (tags != null) {
			// Twelve tags fill 15° to 345°. A 13th tag lands at 375°, the same place as the first.
			for (int i = 0; i < tags.size(); i++) {
				drawTag(canvas,
						computePoint(centerPoint, (i) * 30+15, 0), tags.get(i));
			}
		}
		
		centerX = width/2;
		//画圆形头像
		if(centerBitmap==null){//头像不存在
			centerBitmap=((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(); //用图片在程序里模拟一个头像
		}
		if (centerBitmap != null) {
			// The corner radius passed in is half the view width.
			Bitmap roundBitmap = toRoundedBitmap(centerBitmap, centerX);// 转为圆形图片
			int left = (width - roundBitmap.getWidth()) / 2+offsetX;
			// top is derived the same way from the height and the bitmap height.
			int top = (getHeight() - roundBitmap.getHeight()) / 2+offsetX;
			canvas.drawBitmap(roundBitmap, left,top+offsetY, null);
		}
		super.onDraw(canvas);
	}

	/**
	 * 根据控件宽度计算标签大小
	 */
	private int getDefaultTagSize(){
		// Integer result of width / 14.
		return (int) (getWidth()/14f);
	}
	/**
	 * 绘制标签
	 * 
	 * @param canvas
	 * @param point
	 * @param tag
	 */
	public void drawTag(Canvas canvas, Point point, String tag) {
		// 绘制圆点
		Paint cirlPaint = new Paint(); 
		cirlPaint.setColor(Color.rgb(67, 159, 204));
		// Subtracting offsetY (−10) puts the dot 10 px below the computed point.
		canvas.drawOval(new RectF(point.x-tagRadius,point.y-tagRadius-offsetY,point.x+tagRadius,point.y+tagRadius-offsetY),cirlPaint); 
		//圈出小块中文 居中
		Paint cirlPaint2 = new Paint(); 
		cirlPaint2.setColor(Color.rgb(255, 255, 255));
		cirlPaint2.setStyle(Paint.Style.STROKE); 
		//设置字体的大小
		cirlPaint2.setTextSize(((tagRadius*2)*28)/132);
		Rect mBounds = new Rect(); 
		cirlPaint2.getTextBounds(tag, 0, tag.length(), mBounds);
		int textWidth = mBounds.width();
		int textHeight = mBounds.height();
		// Centres the text horizontally using its measured bounds, and vertically by adding half
		// the text height.
		int xStart = point.x-textWidth/2;
		int yStart = point.y;
		canvas.drawText(tag, xStart, yStart+(textHeight/2)-offsetY, cirlPaint2);
		
	}

	/**
	 * 正弦函数
	 * 
	 * @param num
	 * @return
	 */
	private double sinDegrees(int num) {
				// 为0
		return (num % 180) == 0 ? 0 : Math.sin(Math.toRadians(num));
	}

	/**
	 * 余弦函数
	 * 
	 * @param num
	 * @return
	 */
	private double cosDegrees(int num) {
		// Returns exactly 0 at 90°, 270° and every 180° step from them.
		return ((num - 90) % 180) == 0 ? 0 : Math.cos(Math.toRadians(num));
	}

	/**
	 * 计算每个标签的位置
	 * 
	 * @param centerPoint
	 * @return
	 */
	private Point computePoint(Point centerPoint, int rotateDegree, int randNum) {

		Point point = new Point();// 计算的结果点

		// The orbit radius is the centre coordinate minus r. For a width of 700 the centre is 340,
		// r is 60, and the radius is 280.
		int r = tagRadius+10;// 中心圆形以及旋转的随机个体半径
		// 两者相减就是旋转的半径
		int x = (int) ((centerPoint.x - r) * cosDegrees(rotateDegree));
		int y = (int) ((centerPoint.y - r) * sinDegrees(rotateDegree));

		// 坐标系需要调整 ---》考虑第四象限
		point.x = x + centerPoint.x;
		point.y = y + centerPoint.y;

		// Prints every computed point to standard output.
		System.out.println("x:y=" + point.x + " ： " + point.y);

		return point;// 确定了第几个标签
	}

	class Point {
		public int x;// x轴
		public int y;// y轴
	}

	/**
	 * Draws the bitmap as an circular logo, which smoothly anti-aliases the
	 * edges.
	 * 
	 * @param bitmap
	 *            The bitmap to crop.
	 * @param widthDimensions
	 *            The corner radius used for rounding.
	 */
	public Bitmap toRoundedBitmap(Bitmap bitmap, int widthDimensions) {
		bitmap = scaleToFit(bitmap);
		Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		 Canvas canvas =new Canvas(canvasBitmap);
		 Paint paint = new Paint();
		 
		 Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			RectF rectF = new RectF(rect);
			float roundPx = widthDimensions; 
			paint.setAntiAlias(true);
			// The rounded rectangle acts as a mask. With SRC_IN, the bitmap drawn next keeps only
			// the pixels inside that shape.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			
			paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, null, rect, paint);
		
		return canvasBitmap;
	}

	/**
	 * 图片重新调整
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap scaleToFit(Bitmap bitmap) {

		
		// Scales so the shorter side becomes width/4*2. For a width of 700 that is 350, so a 192 ×
		// 192 bitmap is scaled by about 1.82. A width of 0 gives 0, which is then set to 1.
		float xScale =  ((getWidth()/4*2) / (float)(bitmap.getWidth()>bitmap.getHeight()?bitmap.getHeight():bitmap.getWidth()));
		if(xScale<=0) xScale = 1;
		return scaleBitmap(bitmap, xScale);
	}

	private Bitmap scaleBitmap(Bitmap bitmap, float xScale) {
		Matrix matrix = new Matrix();
		matrix.postScale(xScale, xScale);
		// Passes true for filtering while scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}
}
