/*
 * Adds a gap after each child of a RecyclerView through getItemOffsets and paints the divider
 * drawable into that gap in onDraw. Both methods read the same orientation and intrinsic size, so
 * the gap and the drawing always match.
 */
package com.calnolor.framework.core.business.main.index.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable as a divider after every row: under it in a vertical list (orientation
 * LinearLayoutManager.VERTICAL), to its right in a horizontal one. The drawable's intrinsic height
 * (or width) is the divider's thickness.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    public LineItemDecoration(Context context, int orientation, int drawableRes) {
        this.mDivider = ContextCompat.getDrawable(context, drawableRes);
        this.mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // With a 2 px tall drawable, each row is given 2 px of extra space below it, including
            // the last row. Any orientation other than VERTICAL takes the horizontal branch.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the attached children are drawn, so rows scrolled off screen cost nothing.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts below the row's bottom margin so the divider lands in the space reserved
                // by getItemOffsets rather than over the margin.
                int top = child.getBottom() + params.bottomMargin;
                // The divider spans the list's width inside its left and right padding.
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                // Same as the vertical case turned sideways: the divider starts past the right
                // margin and fills the height inside the top and bottom padding.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
