/*
 * Draws the month as round day markers joined into bands across each week row, with a done bitmap
 * over completed days and colored day numbers. For each day, drawDayStatus turns getDayStatus into
 * a circle plus a half bar, a full-width bar or nothing, all in the theme's cell color, and
 * drawDayNumber then writes the number on top. The grid, background and highlight hooks draw
 * nothing. The shape helpers share circleInset, which drawDayStatus sets before calling them.
 */
package com.jalsaza.universitystrategy.widget.calender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

public class CircleMonthView extends BaseMonthView {
    /**
     * Vertical gap between the cell edge and the band, recomputed per cell so the shapes stay 30dp
     * tall.
     */
    private int circleInset;
    private Bitmap doneBitmap;

    public CircleMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded after the base constructor, so it is available from the first draw but not during
        // initTheme.
        doneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bg_done);
    }

    @Override
    protected void drawGridRows(Canvas canvas, int rowCount) {
    }

    @Override
    protected void drawDayHighlight(Canvas canvas, int column, int row, int year, int month, int day) {
    }

    @Override
    protected void drawDayBackground(Canvas canvas, int column, int row, int year, int month, int day) {
    }

    @Override
    protected void drawDayStatus(Canvas canvas, int column, int row, int year, int month, int day) {
        // Centers the done bitmap in its cell: a 40 px bitmap in a 100 px wide cell starts 30 px
        // from the cell's left edge.
        float bitmapLeft = column * cellWidth + (cellWidth - doneBitmap.getWidth()) / 2;
        float bitmapTop = row * cellHeight + (cellHeight - doneBitmap.getHeight()) / 2;
        int status = getDayStatus(year, month, day);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.getCellColor());
        // With a 45dp cell this leaves 7.5dp above and below, giving a 30dp circle and band.
        circleInset = (int) ((cellHeight - AppUtils.dpToPx(30)) / 2);

        switch (status) {
            // A band start is a circle with a half-width bar to the right that joins the next
            // cell's bar.
            case 1:
                LogUtil.debug("drawRest","month  "+month+"  day  "+day+"STATUS_BEGIN");
                drawCircle(canvas,column,row);
                drawRightHalf(canvas,column,row);
                break;
            // A single-day band is the circle alone.
            case 2:
                LogUtil.debug("drawRest","month  "+month+"  day  "+day+"STATUS_BEGIN_END");
                drawCircle(canvas,column,row);
                break;
            // A band end mirrors the start, with a half bar to the left.
            case 3:
                LogUtil.debug("drawRest","month  "+month+"  day  "+day+"STATUS_END");
                drawCircle(canvas,column,row);
                drawLeftHalf(canvas,column,row);
                break;
            // Middle days get an edge-to-edge bar so neighbouring cells join into one strip.
            case 0:
                LogUtil.debug("drawRest","month  "+month+"  day  "+day+"STATUS_NORMAL");
                drawFullBar(canvas,column,row);
                break;
            case -1:
                canvas.drawColor(0x00000000);
                LogUtil.debug("drawRest","month  "+month+"  day  "+day+"STATUS_NONE");
                break;
        }

        // Drawn after the band so the bitmap sits above it; it uses the same paint, which still
        // holds the fill color.
        if (isDayComplete(year, month, day)) {
            canvas.drawBitmap(doneBitmap, bitmapLeft, bitmapTop, paint);
        }
    }

    private void drawLeftHalf(Canvas canvas,int column,int row){
        float left = column * cellWidth;
        float top = row * cellHeight + circleInset;
        float right = column * cellWidth + cellWidth / 2;
        float bottom = row * cellHeight +  cellHeight - circleInset;
        canvas.drawRect(left,top,right,bottom,paint);
    }

    private void drawRightHalf(Canvas canvas,int column,int row){
        float left = column * cellWidth + cellWidth / 2;
        float top = row * cellHeight + circleInset;
        float right = column * cellWidth + cellWidth;
        float bottom = row * cellHeight +  cellHeight - circleInset;
        canvas.drawRect(left,top,right,bottom,paint);
    }

    private void drawFullBar(Canvas canvas,int column,int row){
        float left = column * cellWidth ;
        float top = row * cellHeight + circleInset;
        float right = column * cellWidth + cellWidth;
        float bottom = row * cellHeight +  cellHeight - circleInset;
        canvas.drawRect(left,top,right,bottom,paint);
    }

    private void drawCircle(Canvas canvas,int column,int row){
        float cx = column * cellWidth + cellWidth / 2;
        float cy = row * cellHeight + cellHeight / 2;
        // The radius equals half the band height, so the circle ends flush with the bars beside
        // it.
        float radius = cellHeight / 2 - circleInset;
        canvas.drawCircle(cx,cy,radius,paint);
    }

    @Override
    protected void drawDayNumber(Canvas canvas, int column, int row, int year, int month, int day) {
        paint.setTextSize(theme.getDayTextSize());
        String dayStr = day + "";
        float measureText = paint.measureText(dayStr);
        float left = column * cellWidth + (cellWidth - measureText) / 2;
        // Centers the text vertically by placing the baseline below the cell's middle by half the
        // sum of ascent and descent.
        float top = row * cellHeight + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2;
        paint.setStyle(Paint.Style.STROKE);
        // Color priority: completed, then today, then inside the range, then all other days.
        if (isDayComplete(year, month, day)) {
            paint.setColor(theme.getCompleteColor());
        } else if (day == currentDay && currentMonth == selectedMonth && year == currentYear) {
            paint.setColor(theme.getTodayColor());
        } else {
            if (isInRange(year, month, day)) {
                paint.setColor(theme.getTextColor());
            } else {
                paint.setColor(theme.getOtherTextColor());
            }
        }
        // The number is drawn after the status shapes, so it sits over the circle or band.
        canvas.drawText(day + "", left, top, paint);
    }

    @Override
    protected void initTheme() {
        // Uses the default theme; it is created inside the base constructor, which reads its cell
        // height and style mode right after.
        theme = new CalendarTheme();
    }
}
