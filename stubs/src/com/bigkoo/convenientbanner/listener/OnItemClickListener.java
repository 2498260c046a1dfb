// Stand-in for Android-ConvenientBanner (com.bigkoo:convenientbanner): the listener for a tap on
// a banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
