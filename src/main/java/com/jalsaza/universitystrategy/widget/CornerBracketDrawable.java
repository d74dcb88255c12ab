/*
 * Draws a focus frame: a thin white rectangle with thick white L-shaped brackets at its four
 * corners. All offsets come from a 50dp size converted to pixels. setBounds grows the caller's
 * rectangle by half that size on each side, and draw pulls back in by the same half. As a result,
 * the thin rectangle falls exactly on the rectangle the caller passed.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CornerBracketDrawable extends Drawable {

	private int sizeDp = 50;
	private Paint thinPaint = new Paint(), thickPaint = new Paint();
	private Context context;
	public CornerBracketDrawable(Context context){
		this.context = context;
		// setColor below replaces the ARGB set here, so both paints end up opaque white.
		thinPaint.setARGB(200, 50, 50, 50);
		thinPaint.setStrokeWidth(1f);
		thinPaint.setStyle(Paint.Style.STROKE);
		thinPaint.setAntiAlias(true);
		thinPaint.setColor(Color.WHITE);
		thickPaint.setARGB(200, 50, 50, 50);
		thickPaint.setStrokeWidth(7);
		thickPaint.setStyle(Paint.Style.STROKE);
		thickPaint.setAntiAlias(true);
		thickPaint.setColor(Color.WHITE);
	}
	

	/**
	 * Returns the full 50dp size in pixels, not the half that draw and setBounds offset by;
	 * getCornerSize returns the same value.
	 */
	public int getInset() {
		return dpToPx(context, sizeDp);
	}

	public int getCornerSize() {
		return dpToPx(context, sizeDp);
	}
	
	@Override
	public void draw(Canvas canvas) {
		int left = getBounds().left, top = getBounds().top, right = getBounds().right, bottom = getBounds().bottom;
		// With density 2 the size is 100 px and the half is 50. setBounds(0,0,400,300) is stored
		// as (-50,-50,450,350), so this rectangle is drawn at (0,0,400,300).
		canvas.drawRect(new Rect(left+dpToPx(context, sizeDp)/2, top+ dpToPx(context, sizeDp)/2, right- dpToPx(context, sizeDp)/2, bottom - dpToPx(context, sizeDp)/2) , thinPaint);
		// Each horizontal arm starts 3.5 px (half the 7 px stroke) past the corner so it covers
		// the vertical arm's stroke. It ends 8 px short of a full size from the edge. At 100 px
		// the top-left arm runs from x=46.5 to x=92 at y=50, and the vertical arm runs from y=50
		// to y=80.
		canvas.drawLine(left + dpToPx(context, sizeDp) / 2 - (7/2f), top + dpToPx(context, sizeDp) / 2, left + dpToPx(context, sizeDp) - 8f, top + dpToPx(context, sizeDp) / 2, thickPaint);
		canvas.drawLine(left + dpToPx(context, sizeDp) / 2 ,top + dpToPx(context, sizeDp) / 2 , left + dpToPx(context, sizeDp) / 2 , top + dpToPx(context, sizeDp) / 2 + 30, thickPaint);
        
		
		canvas.drawLine(right - dpToPx(context, sizeDp) + 8f, top+ dpToPx(context, sizeDp)/2, right - dpToPx(context, sizeDp)/2, top+ dpToPx(context, sizeDp)/2, thickPaint);
		canvas.drawLine(right - dpToPx(context, sizeDp)/2, top + dpToPx(context, sizeDp) / 2 - (7/2f), right - dpToPx(context, sizeDp)/2, top + dpToPx(context, sizeDp) / 2 + 30, thickPaint);
		
        
		canvas.drawLine(left + dpToPx(context, sizeDp) / 2 - (7/2f), bottom - dpToPx(context, sizeDp) / 2, left + dpToPx(context, sizeDp) - 8f, bottom - dpToPx(context, sizeDp) / 2, thickPaint);
		canvas.drawLine(left + dpToPx(context, sizeDp) / 2 ,bottom - dpToPx(context, sizeDp) / 2 , left + dpToPx(context, sizeDp) / 2 , bottom - dpToPx(context, sizeDp) / 2 - 30, thickPaint);
        
		canvas.drawLine(right - dpToPx(context, sizeDp) + 8f, bottom - dpToPx(context, sizeDp)/2, right - dpToPx(context, sizeDp)/2, bottom - dpToPx(context, sizeDp)/2, thickPaint);
		// This bottom-right vertical arm is drawn from the 30 px end toward the corner, ending 3.5
		// px past it to close the joint.
		canvas.drawLine(right - dpToPx(context, sizeDp)/2, bottom - dpToPx(context, sizeDp) / 2 - 30, right - dpToPx(context, sizeDp)/2, bottom - dpToPx(context, sizeDp) / 2 + (7/2f), thickPaint);
		
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	// Grows the given bounds by half the inset on every side
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(new Rect(bounds.left-dpToPx(context, sizeDp)/2, bounds.top-dpToPx(context, sizeDp)/2, bounds.right+dpToPx(context, sizeDp)/2, bounds.bottom+dpToPx(context, sizeDp)/2));
	}
	public int dpToPx(Context context, float dp) {
		float density =context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 1.5 gives 75,
		// and at density 2.625 gives 131.25 + 0.5, which becomes 131.
		return (int)(dp*density + 0.5f);
	}
}
