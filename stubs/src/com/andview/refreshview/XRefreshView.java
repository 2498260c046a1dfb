// Stand-in for XRefreshView (com.huxq17.xrefreshview): a container around one list that shows a
// header above it while refreshing (pull down and release, or startRefresh) and asks for the next
// page when the list is scrolled to its end (the footer row of a BaseRecyclerAdapter).
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private View mContent;
    private RecyclerView mRecyclerView;
    private View mHeader;
    private XRefreshViewListener mListener;
    private RecyclerView.OnScrollListener mRecyclerViewScrollListener;
    private IFooterCallBack mShownFooter;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mAutoLoadMore = true;
    private boolean mMoveForHorizontal;
    private boolean mMoveHeadWhenDisablePullRefresh = true;
    private boolean mReleaseToLoadMore = true;
    private boolean mRecyclerViewPullUp = true;
    private boolean mPullUpWhenLoadCompleted = true;
    private int mPinnedTime = 1000;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mLoadComplete;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mGestureIgnored;
    private boolean mPullingDown;
    private boolean mHeaderReady;

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            // The header goes away in one jump here, where the library scrolls it back smoothly.
            scrollTo(0, 0);
            if (mHeader != null) {
                ((IHeaderCallBack) mHeader).onStateNormal();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mRecyclerView = findRecyclerView(mContent);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (mRecyclerViewScrollListener != null) {
                        mRecyclerViewScrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (mRecyclerViewScrollListener != null) {
                        mRecyclerViewScrollListener.onScrolled(recyclerView, dx, dy);
                    }
                    onListScrolled(dy);
                }
            });
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The header sits just above the top edge and comes into view as the content is pulled down. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeader != null) {
            int height = mHeader.getMeasuredHeight();
            mHeader.layout(0, -height, right - left, 0);
            if (mRefreshing) {
                scrollTo(0, -height);
            }
        }
    }

    public void setCustomHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setOnRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerViewScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.show(enable);
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /** true starts a refresh as soon as the view is laid out. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    /** How long the header stays in its finished state after a refresh ends, in ms. */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /** true leaves mostly sideways drags to the children (banners, tab strips) instead of pulling. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    /** With pull refresh off, whether the content may still be pulled down (without refreshing). */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        mMoveHeadWhenDisablePullRefresh = move;
    }

    /** Whether pulling the list up past its end and releasing loads the next page. */
    public void enableReleaseToLoadMore(boolean enable) {
        mReleaseToLoadMore = enable;
    }

    /** Whether the list may be pulled up past its end. */
    public void enableRecyclerViewPullUp(boolean enable) {
        mRecyclerViewPullUp = enable;
    }

    /** Whether that pull-up is still allowed once everything is loaded. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
        mPullUpWhenLoadCompleted = enable;
    }

    public void startRefresh() {
        if (!mPullRefreshEnable || mRefreshing) {
            return;
        }
        removeCallbacks(mHideHeader);
        mRefreshing = true;
        if (mHeader != null) {
            ((IHeaderCallBack) mHeader).onStateRefreshing();
            scrollTo(0, -mHeader.getMeasuredHeight());
        }
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean success) {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeader != null) {
            ((IHeaderCallBack) mHeader).onStateFinish(success);
        }
        postDelayed(mHideHeader, mPinnedTime);
    }

    /** Starts loading the next page, as reaching the end of the list does. */
    public void invokeLoadMore() {
        if (!mPullLoadEnable || mLoadingMore || mLoadComplete || mRefreshing) {
            return;
        }
        mLoadingMore = true;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.show(true);
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    public void stopLoadMore(boolean hideFooter) {
        mLoadingMore = false;
        IFooterCallBack footer = footer();
        if (footer != null && !mLoadComplete) {
            footer.onStateFinish(hideFooter);
        }
    }

    /** true: everything is loaded, the footer says so and no more pages are asked for. */
    public void setLoadComplete(boolean hasComplete) {
        mLoadComplete = hasComplete;
        mLoadingMore = false;
        IFooterCallBack footer = footer();
        if (footer != null && mPullLoadEnable) {
            if (hasComplete) {
                footer.onStateComplete();
            } else {
                footer.onStateReady();
            }
        }
    }

    private IFooterCallBack footer() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter<?>) mRecyclerView.getAdapter()).getCustomLoadMoreView();
            if (footer instanceof IFooterCallBack) {
                return (IFooterCallBack) footer;
            }
        }
        return null;
    }

    /** Runs after every scroll step and layout of the list: at its last row the next page loads. */
    private void onListScrolled(int dy) {
        IFooterCallBack footer = footer();
        if (footer != mShownFooter) {
            mShownFooter = footer;
            if (footer != null) {
                footer.show(mPullLoadEnable);
            }
        }
        // Only a LinearLayoutManager (or a grid, which extends it) can trigger loading here; the
        // library also finds the last row of a staggered grid.
        if (!(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int count = mRecyclerView.getAdapter() == null ? 0 : mRecyclerView.getAdapter().getItemCount();
        // The last row before the footer (which may be hidden and so take no space).
        int lastRow = footer != null ? count - 2 : count - 1;
        boolean atEnd = lastRow >= 0 && last >= lastRow;
        // A list that is at its top and not being scrolled (a short first page) waits for a scroll.
        if (!atEnd || !(dy > 0 || mRecyclerView.canScrollVertically(-1))) {
            return;
        }
        if (mAutoLoadMore) {
            invokeLoadMore();
        } else if (footer != null && mPullLoadEnable && !mLoadingMore && !mLoadComplete) {
            footer.callWhenNotAutoLoadMore(this);
        }
    }

    private View target() {
        return mRecyclerView != null ? mRecyclerView : mContent;
    }

    private boolean canPullDown() {
        boolean allowed = mPullRefreshEnable ? mHeader != null : mMoveHeadWhenDisablePullRefresh;
        return allowed && !target().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        boolean allowed = mRecyclerViewPullUp && (!mLoadComplete || mPullUpWhenLoadCompleted);
        return allowed && !target().canScrollVertically(1);
    }

    /** Decides on the first move past the touch slop whether this gesture pulls the content. */
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A gesture during a refresh or while the header is still shown is left to the list.
                mGestureIgnored = mRefreshing || getScrollY() != 0 || mContent == null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || mGestureIgnored) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }
                if (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
                    mGestureIgnored = true;
                } else if (dy > 0 && canPullDown()) {
                    mDragging = true;
                    mPullingDown = true;
                    mHeaderReady = false;
                    mDownY = ev.getY();
                } else if (dy < 0 && canPullUp()) {
                    mDragging = true;
                    mPullingDown = false;
                    mDownY = ev.getY();
                } else {
                    mGestureIgnored = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Half the finger's travel, so the content lags behind it.
                    int offset = (int) ((ev.getY() - mDownY) / 2);
                    offset = mPullingDown ? Math.max(0, offset) : Math.min(0, offset);
                    scrollTo(0, -offset);
                    if (mPullingDown && mPullRefreshEnable && mHeader != null) {
                        boolean ready = offset >= mHeader.getHeight();
                        if (ready != mHeaderReady) {
                            mHeaderReady = ready;
                            if (ready) {
                                ((IHeaderCallBack) mHeader).onStateReady();
                            } else {
                                ((IHeaderCallBack) mHeader).onStateNormal();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    boolean pulledUp = getScrollY() > 0;
                    scrollTo(0, 0);
                    if (mPullingDown && mHeaderReady) {
                        startRefresh();
                    } else if (pulledUp && mReleaseToLoadMore) {
                        invokeLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
