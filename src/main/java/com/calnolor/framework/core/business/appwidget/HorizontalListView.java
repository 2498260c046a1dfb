/*
 * AdapterView that lays every adapter item out in one row and scrolls by shifting them. A new
 * adapter or an observer callback sets mDataChanged, and the next onMeasure rebuilds all children
 * from the adapter and measures each at its natural width. onLayout then clamps mScrollX to the
 * overflow and places the children left to right, shifted by it. Both touch entry points share
 * track, which moves mScrollX while dragging. A release without a drag becomes an item click by
 * hit-testing the children.
 */
package com.calnolor.framework.core.business.appwidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of adapter items side by side that is dragged sideways when it is wider than the screen.
 * A tap on an item that does not handle clicks itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * How far the row is shifted left, in pixels; onLayout keeps it between 0 and mMaxScrollX.
     */
    private int mScrollX;
    /**
     * Content width beyond the visible width: 900 px of items in a 720 px view with no padding
     * gives 180.
     */
    private int mMaxScrollX;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * Set once the current gesture moves sideways past the slop; each ACTION_DOWN resets it.
     */
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data and requests layout; the children are rebuilt in the next
            // onMeasure.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its changes no longer relayout this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left end of the row.
        mScrollX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item to the left edge (as far as the row allows). */
    @Override
    public void setSelection(int position) {
        // The position is used as a child index, which matches because populate makes one child
        // per item, in order.
        View child = getChildAt(position);
        if (child != null) {
            // child.getLeft is already shifted by minus mScrollX, so adding mScrollX back gives
            // the child's offset in the whole row. onLayout clamps the result, so items near the
            // end stop short of the left edge.
            mScrollX = child.getLeft() - getPaddingLeft() + mScrollX;
            requestLayout();
        }
    }

    /** Builds one child per item, handing the adapter the old child at the same place to reuse. */
    private void populate() {
        // The old children are collected before removal so the adapter can reuse the one at the
        // same index.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            // The child is added without requesting layout because this runs inside onMeasure.
            addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            populate();
        }
        // An unspecified width lets each child take its natural width, so the row may be wider
        // than this view.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the width at the parent's limit; the part that does not fit is reached
        // by scrolling.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        mMaxScrollX = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));
        // The clamp also corrects overscroll left by drags and setSelection: with 180 as the
        // maximum, a value of 250 becomes 180 and a value of -30 becomes 0.
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
        int childLeft = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }

    /** Takes the gesture from the items once it moves sideways more than up or down. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // A click is raised only on ACTION_UP with no drag in the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only x is compared, so a tap below a shorter child still counts for that child.
                if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                    // Children exist only when an adapter is set, so mAdapter is non-null whenever
                    // a child is hit.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    break;
                }
            }
        }
        // Returning true keeps the following MOVE and UP events coming to this view after DOWN.
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag starts only when the sideways distance from the down point beats both the
                // touch slop and the vertical distance. With a slop of 16, dx 20 and dy 10 start a
                // drag; dx 20 and dy 25 do not.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // The parent is asked to stop intercepting, so a vertically scrolling
                    // container does not take the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // A finger moving left raises mScrollX and shifts the content left: going from
                    // x 300 to x 280 adds 20.
                    mScrollX += (int) (mLastX - ev.getX());
                    requestLayout();
                }
                // mLastX is updated on every move, even before the drag starts, so the first
                // scroll step is measured from the previous event, not from the down point.
                mLastX = ev.getX();
                break;
            default:
                break;
        }
    }
}
