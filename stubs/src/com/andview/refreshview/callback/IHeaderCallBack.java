// Stand-in for XRefreshView's (com.huxq17.xrefreshview) header callback: the states
// XRefreshView reports to the header view set with setCustomHeaderView.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    /** Idle, or pulled less than the header's height. */
    void onStateNormal();

    /** Pulled past the header's height: releasing starts a refresh. */
    void onStateReady();

    void onStateRefreshing();

    /** The refresh ended; the header stays pinned for the pinned time before it hides. */
    void onStateFinish(boolean success);
}
