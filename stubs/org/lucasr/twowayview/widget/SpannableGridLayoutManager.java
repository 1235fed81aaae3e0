/*
 * Stand-in for TwoWayView's SpannableGridLayoutManager: a vertically scrolling grid of square cells,
 * spanCount columns wide, where each item takes colSpan x rowSpan cells (its LayoutParams, set by
 * the adapter when binding) at the first free place, row by row.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SpannableGridLayoutManager extends RecyclerView.LayoutManager {
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                rowSpan = ((LayoutParams) source).rowSpan;
                colSpan = ((LayoutParams) source).colSpan;
            }
        }
    }

    private final int columns;
    private int scrollY;
    private int contentHeight;

    /** Built from a layout's RecyclerView attributes; app:spanCount gives the number of columns. */
    public SpannableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        columns = Math.max(1, getProperties(context, attrs, defStyleAttr, defStyleRes).spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /** Lays out every item: binding is what tells an item's spans, so all are placed each pass. */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Unlike the library's SpannableGridLayoutManager, which binds and lays out only the items
        // that fit on screen and recycles those scrolled away, this stub binds and places every
        // item on each pass and keeps them all attached while scrolling.
        detachAndScrapAttachedViews(recycler);
        int cell = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        List<boolean[]> taken = new ArrayList<boolean[]>();
        Rect insets = new Rect();
        contentHeight = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cols = Math.min(Math.max(lp.colSpan, 1), columns);
            int rows = Math.max(lp.rowSpan, 1);
            int row = 0;
            int col = 0;
            while (!isFree(taken, row, col, rows, cols)) {
                if (++col + cols > columns) {
                    col = 0;
                    row++;
                }
            }
            for (int r = row; r < row + rows; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = col; c < col + cols; c++) {
                    taken.get(r)[c] = true;
                }
            }
            int width = cols * cell;
            int height = rows * cell;
            calculateItemDecorationsForChild(child, insets);
            child.measure(exactly(width - insets.left - insets.right - lp.leftMargin - lp.rightMargin),
                    exactly(height - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin));
            int left = getPaddingLeft() + col * cell;
            int top = getPaddingTop() + row * cell - scrollY;
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            contentHeight = Math.max(contentHeight, (row + rows) * cell);
        }
        int excess = scrollY - maxScroll();
        if (excess > 0) {
            offsetChildrenVertical(excess);
            scrollY -= excess;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = Math.max(-scrollY, Math.min(dy, maxScroll() - scrollY));
        offsetChildrenVertical(-moved);
        scrollY += moved;
        return moved;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    private static boolean isFree(List<boolean[]> taken, int row, int col, int rows, int cols) {
        for (int r = row; r < row + rows && r < taken.size(); r++) {
            for (int c = col; c < col + cols; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, size), View.MeasureSpec.EXACTLY);
    }
}
