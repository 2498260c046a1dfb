// Stand-in for XRefreshView's (com.huxq17.xrefreshview) footer callback: the states
// XRefreshView reports to the load-more view set with BaseRecyclerAdapter.setCustomLoadMoreView.
package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

public interface IFooterCallBack {

    /** The list reached its end while auto load-more is off: the footer offers a tap to load. */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /** Ready to load the next page. */
    void onStateReady();

    void onStateRefreshing();

    /** Loading ended; hideFooter hides the footer until the next load starts. */
    void onStateFinish(boolean hideFooter);

    /** Everything is loaded: no further load-more. */
    void onStateComplete();

    void show(boolean show);
}
