/*
 * Shows one video channel as a pull-to-refresh list of videos and, for the live and short-video
 * types, a record button that opens a capture dialog. The type and first-page URL come from the
 * fragment arguments. loadData starts the refresh, the refresh listener calls requstData(true),
 * and scrolling to the bottom calls requstData(false) for the page named by nextPageURL.
 * requstData parses each reply into two parallel lists, videoList and mInfoList, which the adapter
 * was built on, and then notifies the adapter. Playback is paused through closeAutoTiny when the
 * fragment stops or becomes hidden.
 */
package com.calnolor.framework.core.business.main.videos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.UploadCoverActivity;
import com.calnolor.framework.core.business.main.activitys.video.ShortVideoRecordActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.videos.adapter.VideoRecyclerViewAdapter;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.RxUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.GoodView;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.source.Video;
import com.calnolor.player.util.FrameWorkLogger;
import com.calnolor.player.util.WDTVideoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频首页
 */
public class VideoFragment extends LazyFragment {
    /**
     * Selects which indicator the next successful reply finishes: REFRESH makes it call
     * stopRefresh, and LOADMORE makes it call stopLoadMore.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final String TAG = "VideoFragment";
    /**
     * Set from the "type" argument in onCreate. Without arguments it stays 0, which matches none
     * of the type constants, so neither record-button branch in initLayout runs and initAdapter
     * takes its default case.
     */
    private int mType = 0;
    private XRefreshView mRefreshView;
    private RecyclerView mRcyclerView;
    private VideoRecyclerViewAdapter mAdapter;
    /**
     * First-page URL from the "url" argument. requstData(true) always reloads from it, and an
     * empty value makes that call return without sending a request.
     */
    private String url;
    /**
     * Posted as the nodeId parameter with every page request.
     */
    private String nodeId = "";
    private int refreshType = REFRESH;
    /**
     * Both lists are only cleared and appended in place and are never reassigned, because the
     * adapter is constructed with these list objects. A videoList entry is built from each element
     * of the reply array, and that same array is then passed with mInfoList to
     * Utility.addJSONArray2List.
     */
    private List<Video> videoList = new ArrayList<>();
    private List<JSONObject> mInfoList = new ArrayList<>();
    /**
     * The next page to fetch. It is set from each successful reply (empty when the reply has
     * none), set to null while a load-more request is in flight, and put back by stopAfterFailure
     * if that request fails.
     */
    private String nextPageURL = "";
    private GoodView mGoodView;
    private String reportChannelId;
    private String reportNodeId;

    private boolean nodata = false;
    /**
     * Ensures the reply's nodeId and channelId are stored as report values only once per fragment
     * instance, taken from the first successful reply.
     */
    private boolean first = true;

    /**
     * 直播
     */
    public static final int LIVE = 1;
    /**
     * 微视
     */
    public static final int MINI_VIDEO = 2;
    /**
     * 影视
     */
    public static final int VIDEO = 3;
    /**
     * 首页
     */
    public static final int INDEX_VIDEO = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the type falls back to 0 and the URL to an empty string.
        Bundle args = getArguments();
        mType = args != null ? args.getInt("type") : 0;
        url = args != null ? args.getString("url") : "";
        mGoodView = new GoodView(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment;
    }

    @Override
    protected void initViews() {
        initLayout();
    }

    @Override
    protected void loadData() {
        // requstData(true) is called only from the onRefresh handler set in initRefreshView, so
        // the first page is loaded through this refresh start.
        mRefreshView.startRefresh();
    }

    private void initLayout() {

        // Only MINI_VIDEO and LIVE tabs wire the record button. Both send a logged-out user to
        // LoginActivity and a logged-in one to showRecordDialog.
        if (mType == MINI_VIDEO) {
            LinearLayout layout = findView(R.id.video_recordBtn);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.getLoginStatus()) {
                        ToastUtils.showShort("请登录后操作");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        showRecordDialog();
                    }
                }
            });
        } else if (mType == LIVE) {
            LinearLayout recordBtn = findView(R.id.video_recordBtn);
            String isLiving = FrameWorkPreference.getCustomAppProfile("isLiving");
            // The live button is made visible only when the stored isLiving profile is "1" and the
            // user is logged in. Otherwise its visibility is left as the layout sets it, and
            // setLiveIconGone or setLiveIconVisible can change it later.
            if ("1".equals(isLiving) && AccountManager.getLoginStatus()) {
                recordBtn.setVisibility(View.VISIBLE);
            }
            recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.getLoginStatus()) {
                        ToastUtils.showShort("请登录后操作");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);

                        activity.startActivity(intent);
                    } else {
                        showRecordDialog();
                    }
                }
            });
        }
        mRefreshView = findView(R.id.xrefreshview);
        mRcyclerView = findView(R.id.rv_video_list);
        mRcyclerView.setHasFixedSize(true);
        mRcyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRcyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置是否可以上拉加载
        mRefreshView.setPullLoadEnable(true);
        // 设置是否可以自动加载更多
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        CustomGifHeader mCustomGifHeader = new CustomGifHeader(activity);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);
        // Runs after both views are found because it sets the adapter and listeners on them.
        initRefreshView();
    }

    private void initRefreshView() {
        // The adapter has to exist before its load-more footer can be set and before it is
        // attached to the list.
        initAdapter();
        mAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(activity));
        // 设置adapter
        mRcyclerView.setAdapter(mAdapter);
        // This listener drives paging: it calls requstData(false) when the user scrolls down to
        // the last item.
        mRcyclerView.addOnScrollListener(new MyScrollChange());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh ends as failed and no request is made, so the current
                // items stay on screen.
                if (!NetUtils.isNetAvailable(activity)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requstData(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Only records the load-more mode and settles the footer. The next page itself is
                // requested by MyScrollChange, not here.
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(activity)) {
                    mRefreshView.setLoadComplete(true);
                }
                if (nodata) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshView.stopLoadMore(false);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * isFirst true reloads from the tab url and clears both lists when a success reply arrives;
     * false appends the page from nextPageURL.
     */
    private void requstData(final boolean isFirst) {
        // A local that shadows the field: it holds the tab URL on a full reload, and the saved
        // next page otherwise.
        String url;
        if (isFirst) {
            url = this.url;
        } else {
            url = nextPageURL;
            // Clearing it before the request means a second bottom-scroll while this one is
            // pending finds no URL, so the same page is not fetched twice.
            nextPageURL = null;
        }
        // Null or empty covers both a missing tab URL and the end of paging. In either case the
        // footer is stopped as failed after 500 ms instead of sending a request.
        if (url == null || url.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
            return;
        }
        FrameWorkLogger.d(TAG, "----------------> url " + url);
        // Kept so that a failed load-more can put the same URL back into nextPageURL.
        final String requestUrl = url;
        RestClient.builder()
                .url(url)
                .params("nodeId", nodeId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String mResultCode = jsonObject.optString("resultCode");
                            // Only the "0000" code counts as success. Any other code goes to
                            // stopAfterFailure, the same as a network failure.
                            if ("0000".equals(mResultCode)) {
                                // The lists are cleared only on a success result code, so a failed
                                // refresh keeps the old items on screen.
                                if (isFirst) {
                                    videoList.clear();
                                    mInfoList.clear();
                                }
                                // optString returns "" when the key is missing, which the check
                                // below treats as no further pages.
                                nextPageURL = jsonObject.optString("nextPageURL");
                                if (first) {
                                    first = false;
                                    reportNodeId = Utils.checkValue(jsonObject.optString("nodeId"));
                                    reportChannelId = Utils.checkValue(jsonObject.optString("channelId"));
                                    FrameWorkPreference.addCustomAppProfile("report_nodeId", reportNodeId);
                                    FrameWorkPreference.addCustomAppProfile("report_channelId", reportChannelId);
                                }
                                // Live channels read "liveList" and build each Video with a null
                                // video URL. Other types read "videoList" and include "videoURL".
                                if (mType == LIVE) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("liveList");
                                    // optJSONArray returns null when the key is missing, and
                                    // then no entries are added.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            videoList.add(new Video(object.optString("name"), object.optLong("length"), object.optString("imageURL"), null, object.optString("video_size"), object.optString("video_duration")));
                                        }
                                        Utility.addJSONArray2List(jsonArray, mInfoList);
                                    }
                                } else {
                                    JSONArray jsonArray = jsonObject.optJSONArray("videoList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            videoList.add(new Video(object.optString("name"), object.optLong("length"), object.optString("imageURL"), object.optString("videoURL"), object.optString("video_size"), object.optString("video_duration")));
                                        }
                                        Utility.addJSONArray2List(jsonArray, mInfoList);
                                    }
                                }
                                // One full notify after all entries are added, since a refresh may
                                // have cleared the lists and a page may add many rows.
                                mAdapter.notifyDataSetChanged();
                                if (refreshType == REFRESH) {
                                    mRefreshView.stopRefresh();
                                } else {
                                    mRefreshView.stopLoadMore();
                                }
                                // For example, a reply whose nextPageURL is "" or missing stops
                                // load-more as failed right after the normal stop, and the next
                                // bottom-scroll then finds no URL in requstData.
                                if (nextPageURL == null || nextPageURL.length() == 0) {
                                    mRefreshView.stopLoadMore(false);
                                }
                            } else {
                                stopAfterFailure(isFirst, requestUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Failure and error stop the indicator matching the request.
                stopAfterFailure(isFirst, requestUrl);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                stopAfterFailure(isFirst, requestUrl);
            }
        }).build().post();
    }

    /**
     * Ends the indicator of the failed request. A failed reload stops the refresh as failed and
     * leaves the lists untouched. A failed load-more restores the page URL so the next
     * bottom-scroll retries it.
     */
    private void stopAfterFailure(boolean isFirst, String requestUrl) {
        if (isFirst) {
            mRefreshView.stopRefresh(false);
            return;
        }
        // Restores the URL only while nextPageURL is still null, so a value written by a later
        // successful reply is not overwritten. For example, a failed request for page 3 leaves
        // nextPageURL set to page 3's URL.
        if (nextPageURL == null) {
            nextPageURL = requestUrl;
        }
        mRefreshView.stopLoadMore(false);
    }

    private void initAdapter() {
        // Every case builds the same adapter; mType goes to the adapter, which makes the
        // per-type difference there.
        switch (mType) {
            case INDEX_VIDEO:
                mAdapter = new VideoRecyclerViewAdapter(activity, videoList, mInfoList, mType, mGoodView);
                break;
            case VIDEO:
                mAdapter = new VideoRecyclerViewAdapter(activity, videoList, mInfoList, mType, mGoodView);
                break;
            case MINI_VIDEO:
                mAdapter = new VideoRecyclerViewAdapter(activity, videoList, mInfoList, mType, mGoodView);
                break;
            case LIVE:
            default:
                mAdapter = new VideoRecyclerViewAdapter(activity, videoList, mInfoList, mType, mGoodView);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback when the fragment leaves the foreground.
        closeAutoTiny(mRcyclerView, activity);
    }

    /**
     * 隐藏fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the user switches away from the tab, playback is paused 100 ms later through
        // RxUtils.
        if (!isVisibleToUser) {
            RxUtils.delayMillisecondsRun(100, new Runnable() {
                @Override
                public void run() {
                    closeAutoTiny(mRcyclerView, activity);
                }
            });
        }
    }

    public void setLiveIconGone() {
        // Only the live tab's record button responds; for other types these calls do nothing.
        if (mType == LIVE) {
            LinearLayout recordBtn = findView(R.id.video_recordBtn);
            recordBtn.setVisibility(View.GONE);
        }
    }

    public void setLiveIconVisible() {
        if (mType == LIVE) {
            LinearLayout recordBtn = findView(R.id.video_recordBtn);
            recordBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns scroll events into load-more requests. onScrolled remembers whether the last movement
     * was downward. When scrolling settles with the last item fully visible after such a movement,
     * the next page is requested.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //判断是否滚动到底部，并且是向下滚动
                if (manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount() - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    if (!NetUtils.isNetAvailable(getContext())) {
                        // When offline, load-more is marked complete and the user is told to check
                        // the network; no request is sent.
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-enables load-more, which an earlier offline attempt may have marked
                    // complete, before requesting the page.
                    mRefreshView.setLoadComplete(false);
                    requstData(false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Any upward or zero vertical movement clears the flag, so reaching the end by
            // scrolling up does not trigger paging.
            super.onScrolled(recyclerView, dx, dy);
            //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
            if (dy > 0) {
                //大于0表示正在向下滚动
                isSlidingToLast = true;
            } else {
                //小于等于0表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    }

    private void showRecordDialog() {
        final AlertDialog photoDialog = new AlertDialog.Builder(activity).create();
        photoDialog.show();
        // The window is customised after show(), so the panel layout set here replaces the
        // dialog's own content. The panel is pinned to the bottom with a slide-up animation over a
        // transparent background.
        Window window = photoDialog.getWindow();
        if (window != null) {
            window.setContentView(com.calnolor.framework.core.R.layout.dialog_camera_panel);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.calnolor.framework.core.R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // This assigns the flag rather than adding it, so any other flags in the window
            // attributes are cleared and only dim-behind, at half strength, is kept.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            AppCompatButton btnCancel = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_cancel);
            AppCompatButton btnTake = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_take);
            AppCompatButton btnNative = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native);
            // The same three buttons serve both types; only the labels and the screens launched
            // below change. showRecordDialog is called only from the MINI_VIDEO and LIVE click
            // handlers.
            if (mType == MINI_VIDEO) {
                btnTake.setText("横屏秒拍");
                btnNative.setText("竖屏秒拍");
            } else {
                btnTake.setText("竖屏直播");
                btnNative.setText("横屏直播");
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button cancels the dialog first. The take and native buttons then open
                    // recording for MINI_VIDEO (landscape and portrait, through isVertical) or the
                    // cover upload screen for LIVE (portrait and landscape, through screen).
                    int id = v.getId();
                    if (id == com.calnolor.framework.core.R.id.photodialog_btn_cancel) {
                        photoDialog.cancel();
                    } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_take) {
                        photoDialog.cancel();
                        if (mType == MINI_VIDEO) {
                            Intent intent = new Intent(activity, ShortVideoRecordActivity.class);
                            intent.putExtra("isVertical", false);
                            activity.startActivity(intent);
                        } else if (mType == LIVE) {
                            //竖屏
                            Intent intent = new Intent(activity, UploadCoverActivity.class);
                            intent.putExtra("screen", "portrait");
                            activity.startActivity(intent);

                        }
                    } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_native) {
                        photoDialog.cancel();
                        if (mType == MINI_VIDEO) {
                            Intent intent = new Intent(activity, ShortVideoRecordActivity.class);
                            intent.putExtra("isVertical", true);
                            activity.startActivity(intent);
                        } else if (mType == LIVE) {
                            //横屏
                            Intent intent = new Intent(activity, UploadCoverActivity.class);
                            intent.putExtra("screen", "landscape");
                            activity.startActivity(intent);

                        }
                    }
                }
            };

            btnCancel.setOnClickListener(listener);
            btnTake.setOnClickListener(listener);
            btnNative.setOnClickListener(listener);
        }
    }

    /**
     * Pauses playback through WDTVideoUtils using the given context.
     */
    public void closeAutoTiny(RecyclerView listView, Context context) {
        WDTVideoUtils.pauseVideoPlayer(context);
    }
}
