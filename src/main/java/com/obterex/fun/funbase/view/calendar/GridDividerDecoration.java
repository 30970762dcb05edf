/*
 * Draws thin grey row dividers in a day grid. getItemOffsets reserves 0.5 dp below each cell that
 * is not in the last grid row, and onDraw paints a 0.5 dp line just below each attached child.
 * isLastRow finds the last row from the adapter's item count and the GridLayoutManager span count.
 */
package com.obterex.fun.funbase.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int dividerColor;

    public GridDividerDecoration(Context context) {
        dividerColor = context.getResources().getColor(R.color.gray_e9e9e9);
        paint = new Paint();
        paint.setColor(dividerColor);
        paint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                  RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        // Cells in the last row get no extra space, so the grid's bottom edge has no gap.
        if (!isLastRow(position, parent)) {
            outRect.set(0, 0, 0, CommonUtils.dpToPx(parent.getContext(), 0.5));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;

            // Starts at the child's bottom edge, so the line fills the space that getItemOffsets
            // reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + CommonUtils.dpToPx(parent.getContext(), 0.5);

            c.drawRect(left, top, right, bottom, paint);
        }
    }


    private int getSpanCount(RecyclerView parent) {
        // -1 when the layout manager is not a grid; isLastRow uses the value only for grids.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastRow(int position, RecyclerView parent) {
        int spanCount = getSpanCount(parent);

        // Outside a GridLayoutManager every item counts as last row, so no offsets are added.
        boolean lastRow = true;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            double size = parent.getAdapter().getItemCount();

            // Rows count from 1: 33 cells over 7 spans make 5 rows, position 27 falls in row 4 and
            // position 28 in row 5, the last.
            double lastCount = Math.ceil(size / spanCount);
            if (Math.ceil((position + 1) / (double) spanCount) < lastCount) {
                lastRow = false;
            }
        }
        return lastRow;
    }
}
