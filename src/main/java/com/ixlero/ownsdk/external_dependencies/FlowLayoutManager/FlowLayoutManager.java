/*
 * Lays out every adapter item on each layout pass: each child is measured, and a new row starts
 * when its width plus margins would pass the right padding edge. placeRow positions each finished
 * row, shifting it by the row's leftover width when aligned right. contentHeight keeps the total
 * height, padding included. Scrolling moves all attached children by the same offset, and
 * scrollOffset is clamped again after each layout so it still fits the new content; nothing is
 * recycled while scrolling.
 */
package com.ixlero.ownsdk.external_dependencies.FlowLayoutManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView layout manager that places its children in rows, left to right (or packed to the
 * right), starting a new row when the next child does not fit; scrolls vertically when the rows are
 * taller than the view. All children are laid out (meant for short lists such as swatches).
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private Alignment alignment = Alignment.LEFT;
    /**
     * scrollOffset is how far the rows are shifted up, between 0 and contentHeight minus the view
     * height; contentHeight decides whether any scrolling is allowed.
     */
    private int scrollOffset = 0, contentHeight = 0;

    public FlowLayoutManager() {
        // With auto-measure a wrap_content RecyclerView takes its size from the bounds of the
        // children placed in onLayoutChildren.
        setAutoMeasureEnabled(true);
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        // A new layout pass is needed because the row offsets are computed only in
        // onLayoutChildren.
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view is scrapped and added again, so no position from an earlier pass survives.
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        // Before the view has a width, right becomes unbounded, so every child stays on one row.
        if (right <= left) right = Integer.MAX_VALUE;
        int x = left, top = getPaddingTop(), rowHeight = 0;
        List<View> row = new ArrayList<>();
        List<int[]> sizes = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The non-empty check lets a child wider than the row sit alone on its own row.
            // Example: right 300, x 250, w 80 gives 330 > 300, so the row is flushed with 50 px
            // free.
            if (x + w > right && !row.isEmpty()) {
                placeRow(row, sizes, left, top, right - x);
                top += rowHeight;
                x = left;
                rowHeight = 0;
                row.clear();
                sizes.clear();
            }
            row.add(child);
            sizes.add(new int[]{w, h});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row is flushed after the loop; with no items nothing is placed and
        // contentHeight is just the top and bottom padding.
        placeRow(row, sizes, left, top, right == Integer.MAX_VALUE ? 0 : right - x);
        contentHeight = top + rowHeight + getPaddingBottom();
        // Example: offset 400, content 900, height 600 clamps to 300; when the content fits, the
        // negative limit gives 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void placeRow(List<View> row, List<int[]> sizes, int left, int top, int freeSpace) {
        // A lone child wider than the row leaves negative free space, which is clamped so the row
        // starts at the left edge.
        int x = left + (alignment == Alignment.RIGHT ? Math.max(freeSpace, 0) : 0);
        for (int i = 0; i < row.size(); i++) {
            int[] size = sizes.get(i);
            layoutDecoratedWithMargins(row.get(i), x, top, x + size[0], top + size[1]);
            x += size[0];
        }
    }

    @Override
    public boolean canScrollVertically() {
        return contentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: offset 280, dy 50, limit 300 moves only 20; returning the distance actually
        // moved tells RecyclerView how much of dy was used.
        int target = Math.max(0, Math.min(scrollOffset + dy, contentHeight - getHeight()));
        int moved = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
