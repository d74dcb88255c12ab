/*
 * Draws a coloured divider lineSize pixels thick after every child the RecyclerView has laid out,
 * and reserves the same space through getItemOffsets so dividers sit in the gaps instead of over
 * items. The orientation field picks bottom dividers for vertical lists or right-edge dividers for
 * horizontal ones.
 */
package com.jalsaza.universitystrategy.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 直接设置的divider没法控制颜色，作为RecylerView装饰类，在绘制和计算间隔时进行颜色控制
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    // 竖直列表
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Used for both the reserved gap and the drawn rectangle; if the two differed, lines would
     * overlap items or leave gaps.
     */
    private int lineSize = 1;
    private Paint paint;

    public ListDividerDecoration(int size, int color) {
        this.lineSize = size;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        //左右边距间隔
        int left = parent.getPaddingLeft();
        //宽度减去左右间隔=分割线长度
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        // Only attached children are counted, so dividers are drawn for visible rows, the last one
        // included.
        int childSize = parent.getChildCount();

        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layout = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For example, a child bottom of 200, a bottom margin of 8 and lineSize 2 give a
            // rectangle from 208 to 210.
            int mTop = child.getBottom() + layout.bottomMargin;

            int mBottom = mTop + lineSize;
            c.drawRect(left, mTop, right, mBottom, paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        int size = parent.getChildCount();

        for (int i = 0; i < size; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Same as the vertical case along x: the line begins at the child's right edge plus
            // its right margin.
            int mLeft = child.getRight() + params.rightMargin;

            int mRight = mLeft + lineSize;
            c.drawRect(mLeft, top, mRight, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {//决定间隔区域多大
            // Every item, the last included, gets the gap below it.
            outRect.set(0, 0, 0, lineSize);
        } else {
            outRect.set(0, 0, lineSize, 0);
        }
    }
}
