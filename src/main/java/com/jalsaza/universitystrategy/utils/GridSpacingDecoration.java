/*
 * Gives every grid item the same inset on all four sides, so neighbouring items end up twice the
 * inset apart and edge items once.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 图片网格的间距：每个格子四周留出相同的空白
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // 2 dp rounded to pixels; a density of 2.75 gives 5.5 + 0.5 = 6 px.
        spacing = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
