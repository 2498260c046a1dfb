/*
 * Shows one tab of a paged, pull-to-refresh video list, and the "type" argument picks which of
 * four list kinds it is (type 0 or an unknown type loads nothing). initViews reads the type and
 * wires the views, refresh listener and adapter. loadData then sets the request path and node id
 * and starts a refresh, whose listener calls requestData(true). Each successful response appends
 * entries to two lists that are shared with the adapter, and stores the next page's URL. A
 * downward scroll that stops on the last item calls requestData(false) for that next page. For the
 * short-video and live tabs, a record button opens a bottom sheet that starts recording or live
 * setup.
 */
package com.calnolor.framework.core.business.main.index.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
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
import com.calnolor.framework.core.business.main.index.adapter.VideoListAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.source.Video;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTabFragment extends LazyFragment {
    private final static String TAG = "VideoTabFragment";
    /**
     * 刷新
     */
    private static final int REFRESH = 0x01;
    /**
     * 加载
     */
    private static final int LOADMORE = 0x02;


    /**
     * 视频直播
     */
    public static final int LIVE = 1;
    /**
     * 短视频
     */
    public static final int MINI_VIDEO = 2;
    /**
     * 视吧
     */
    public static final int VIDEO = 3;
    /**
     * 视频首页
     */
    public static final int INDEX_VIDEO = 4;




    /**
     * Set to REFRESH by onRefresh and to LOADMORE by onLoadMore. A successful response reads it to
     * decide whether to close the refresh header or the load-more footer.
     */
    private int refreshType = REFRESH;
    /**
     * Holds the next page path from the last "0000" response. requestData(false) sets it to null
     * when it uses it, and an empty or null value means there is no further page.
     */
    private String nextPageURL = "";
    private VideoListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private XRefreshView mRefreshView;

    /**
     * First-page path set by initUrl. It stays null until loadData runs, and requestData treats
     * null the same as empty.
     */
    private String url;
    private int mType;

    /**
     * Filled in step with mInfoList from the same JSON array of each response. Both lists are
     * handed to the adapter by reference, so they are mutated in place and never replaced.
     */
    private List<Video> mVideList;
    private List<JSONObject> mInfoList;
    private LinearLayout layPlay;// 开始录制按钮



    /**
     * Taken only from the first successful response (guarded by first) and also written to
     * preferences under "report_nodeId" and "report_channelId".
     */
    private String reportChannelId;
    private String reportNodeId;
    // 是否为首次
    private boolean first = true;
    /**
     * Sent as the "nodeId" post parameter with every page request; initUrl sets it per type.
     */
    private String nodeId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_video;
    }

    @Override
    protected void initViews() {
        initData();
        initFindView();
    }

    private void initData() {
        if (getArguments() != null) {
            // A missing argument bundle, or a missing "type" key, gives type 0, which has an empty
            // URL and an empty list.
            mType =  getArguments().getInt("type");
        } else {
            mType = 0;
        }
        FrameWorkLogger.d(TAG,"-----------> mType " + mType);

        mVideList = new ArrayList<Video>();
        mInfoList = new ArrayList<JSONObject>();
    }

    /**
     * Views must be looked up before the three init calls below, which dereference them.
     * initRefreshView also needs the lists that initData created earlier.
     */
    private void initFindView() {
        mRefreshView = (XRefreshView) findView(R.id.refresh_view);
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        layPlay = (LinearLayout) findView(R.id.lay_play);
        initVideoView();
        initRecyclerView();
        initRefreshView();
    }


    /**
     * Only MINI_VIDEO and LIVE get a click handler; every other type leaves the button untouched.
     * Login is checked at click time, so someone who logs out after setup is sent to LoginActivity
     * instead of the dialog.
     */
    private void initVideoView() {
        if (mType == MINI_VIDEO) {
            layPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AccountManager.getLoginStatus()) {
                        showRecordDialog();
                    } else {
                        ToastUtils.showShort("请登录后操作");
                        final Intent intent = new Intent(getActivity(), LoginActivity.class);
                        activity.startActivity(intent);
                    }

                }
            });
        }

        //视频直播模块  开始直播
        else if (mType == LIVE) {
        	// For LIVE the button is made visible only when the "isLiving" preference is "1" and
        	// the user is logged in. Otherwise its visibility is whatever the layout declares,
        	// though the listener is still attached.
        	LinearLayout recordBtn = (LinearLayout) findView(R.id.video_recordBtn);
        	String isLiving = FrameWorkPreference.getCustomAppProfile("isLiving");
            if (isLiving.equals("1")&& AccountManager.getLoginStatus()) {
            	recordBtn.setVisibility(View.VISIBLE);
            }
            recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	 if (AccountManager.getLoginStatus()) {
                         showRecordDialog();
                     } else {
                         ToastUtils.showShort("请登录后操作");
                         final Intent intent = new Intent(getActivity(), LoginActivity.class);
                         activity.startActivity(intent);
                     }
                }
            });
        }

    }
    /**
     * 开始录制选择框
     */
    private void showRecordDialog() {
        // The dialog is shown before its window is customised, so the content view set below
        // replaces the AlertDialog's own layout in the live window.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(com.calnolor.framework.core.R.layout.dialog_camera_panel);
            window.setGravity(Gravity.BOTTOM);//显示在底部
            window.setWindowAnimations(com.calnolor.framework.core.R.style.anim_panel_up_from_bottom);//动画
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags outright leaves FLAG_DIM_BEHIND as the only window flag. dimAmount
            // 0.5 darkens the screen behind the panel by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;//外部变暗
            window.setAttributes(params);
            final AppCompatButton cancel = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_cancel);
            final AppCompatButton take = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_take);
            final AppCompatButton native_pic = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native);

            // The same two buttons mean portrait and landscape in both modes. Only the wording
            // changes between a short clip and a live stream.
            if(mType == MINI_VIDEO){
                take.setText("竖屏秒拍");
                native_pic.setText("横屏秒拍");
            }else{
                take.setText("竖屏直播");
                native_pic.setText("横屏直播");
            }


            // One listener serves all three buttons by switching on the view id. Every choice
            // cancels the dialog before starting anything. For MINI_VIDEO, "take" opens
            // ShortVideoRecordActivity with isVertical=true and the other button with false. For
            // LIVE, they open UploadCoverActivity with screen "portrait" or "landscape". Any other
            // type only closes the dialog.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int id = view.getId();
                    if (id == com.calnolor.framework.core.R.id.photodialog_btn_cancel) {
                        dialog.cancel();
                    }else if (id == com.calnolor.framework.core.R.id.photodialog_btn_take) {
                        dialog.cancel();
                        if(mType == MINI_VIDEO){
                            final Intent intent = new Intent(getActivity(), ShortVideoRecordActivity.class);
                            intent.putExtra("isVertical", true);
                            activity.startActivity(intent);

                        }else if (mType == LIVE){

                            final Intent intent = new Intent(getActivity(), UploadCoverActivity.class);
                            intent.putExtra("screen","portrait");
                            activity.startActivity(intent);



                        }
                    } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_native) {
                        dialog.cancel();
                        if(mType == MINI_VIDEO) {

                            final Intent intent = new Intent(getActivity(), ShortVideoRecordActivity.class);
                            intent.putExtra("isVertical", false);
                            activity.startActivity(intent);

                        }else if (mType == LIVE){
                            final Intent intent = new Intent(getActivity(), UploadCoverActivity.class);
                            intent.putExtra("screen","landscape");
                            activity.startActivity(intent);

                        }
                    }
                }
            };

            cancel.setOnClickListener(listener);
            take.setOnClickListener(listener);
            native_pic.setOnClickListener(listener);
        }
    }

    private void initRecyclerView() {
        // Item changes do not resize the RecyclerView itself, so layout can skip re-measuring it
        // on each notify.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addItemDecoration(new LineItemDecoration(activity,
                1, R.drawable.list_divider));

        // Footer pulling and automatic load-more are enabled here, but onLoadMore does not fetch.
        // Actual page fetching comes from MyScrollChange when scrolling stops at the bottom.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        // Keeps the refresh header pinned for 1000 ms after a refresh finishes.
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setCustomHeaderView(new CustomGifHeader(activity));

    }

    /**
     * 刷新view回调监听
     */
    private void initRefreshView() {
        // The adapter must exist before its load-more footer is set and before it is attached to
        // the RecyclerView.
        initAdapter();
        mAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new MyScrollChange());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the refresh ends at once as unsuccessful and a toast is shown.
                // No request is made, so the current lists stay on screen.
                if (!NetUtils.isNetAvailable(getActivity())) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                } else {
                    refreshType = REFRESH;
                    requestData(true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Only records the mode and settles the footer. When the network is down, loading
                // is marked complete so the footer stops asking. When nodata is set, the footer is
                // closed as unsuccessful after 500 ms.
                refreshType = LOADMORE;
                if(!NetUtils.isNetAvailable(getContext())) {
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
     * Read only by onLoadMore; when true, each load-more attempt is closed after a 500 ms delay.
     */
    private boolean nodata = false;

    /**
     * 请求数据
     *
     * @param isFirst
     */
    private void requestData(final boolean isFirst) {
        // A first-page request always uses the fixed url. A later page consumes nextPageURL, which
        // is nulled at once, so a second scroll before the reply arrives finds no URL and does not
        // request the same page twice. For example, with nextPageURL "/a?p=2", that page is posted
        // and the field stays null until the reply supplies "/a?p=3" or nothing.
        String url_context;
        if (isFirst) {
            url_context = url;
        } else {
            url_context = nextPageURL;
            nextPageURL = null;
        }
        // An empty path (type 0, or no next page) sends nothing. It only closes the load-more
        // footer as unsuccessful after 500 ms.
        if (url_context == null || url_context.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
        } else {
            // Posts to the chosen path with the tab's nodeId. Success parses the page, and failure
            // or error only end the refresh.
            RestClient.builder()
                    .url(url_context)
                    .params("nodeId",nodeId)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The lists are cleared here, not before the request, so a failed
                                // refresh keeps the old items visible.
                                if(isFirst) {
                                    mVideList.clear();
                                    mInfoList.clear();
                                }

                                final JSONObject mJSONObject = new JSONObject(response);
                                String resultCode = mJSONObject.optString("resultCode");
                                // Only resultCode "0000" is parsed as a page. org.json's optString
                                // gives "" for an absent nextPageURL, which the check at the end
                                // treats as the last page.
                                if ("0000".equals(resultCode)) {
                                    nextPageURL = mJSONObject.optString("nextPageURL");
                                    if (first) {
                                        first = false;
                                        reportNodeId = Utils.checkValue(mJSONObject.optString("nodeId"));
                                        reportChannelId = Utils.checkValue(mJSONObject.optString("channelId"));
                                        FrameWorkPreference.addCustomAppProfile("report_nodeId", reportNodeId);
                                        FrameWorkPreference.addCustomAppProfile("report_channelId", reportChannelId);
                                    }
                                    // MINI_VIDEO, VIDEO and INDEX_VIDEO read "videoList", and LIVE
                                    // reads "liveList". Type 0 matches neither branch, so nothing
                                    // is added.
                                    if (mType == MINI_VIDEO || mType == VIDEO || mType == INDEX_VIDEO) {
                                        final JSONArray mJSONArray = mJSONObject.optJSONArray("videoList");
                                        if (mJSONArray != null && mJSONArray.length() > 0) {
                                            for (int i = 0; i < mJSONArray.length(); i++) {
                                                final JSONObject videoJson = mJSONArray.getJSONObject(i);
                                                // Missing string fields become "" and a missing
                                                // "length" becomes 0 through org.json's opt methods.
                                                Video video = new Video(
                                                        videoJson.optString("name"),
                                                        videoJson.optLong("length"),
                                                        videoJson.optString("imageURL"),
                                                        videoJson.optString("videoURL"),
                                                        videoJson.optString("video_size"),
                                                        videoJson.optString("video_duration"));
                                                mVideList.add(video);
                                            }
                                            // The raw JSON objects are appended alongside the
                                            // Video objects. The adapter is notified only when the
                                            // array had at least one entry.
                                            Utility.addJSONArray2List(mJSONArray, mInfoList);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                    }else if(mType == LIVE){
                                        final JSONArray mJSONArray = mJSONObject.optJSONArray("liveList");
                                        if (mJSONArray != null && mJSONArray.length() > 0) {
                                            for (int i = 0; i < mJSONArray.length(); i++) {
                                                final JSONObject videoJson = mJSONArray.getJSONObject(i);
                                                // Live entries get a null video URL; only name,
                                                // length, image and size/duration fields are
                                                // carried.
                                                Video video = new Video(
                                                        videoJson.optString("name"),
                                                        videoJson.optLong("length"),
                                                        videoJson.optString("imageURL"),
                                                        null,
                                                        videoJson.optString("video_size"),
                                                        videoJson.optString("video_duration"));
                                                mVideList.add(video);
                                            }
                                            Utility.addJSONArray2List(mJSONArray, mInfoList);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }


                                    // refreshType picks the indicator to close. Scroll-driven
                                    // requests do not set it, so it keeps whatever mode the last
                                    // refresh or load-more callback left.
                                    if (refreshType == REFRESH) {
                                        mRefreshView.stopRefresh();
                                    } else {
                                        mRefreshView.stopLoadMore();
                                    }

                                    // No next page closes the footer as unsuccessful, which marks
                                    // the end of the list.
                                    if (nextPageURL == null || nextPageURL.length() == 0) {
                                        mRefreshView.stopLoadMore(false);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged. Lists already cleared for a
                                // first page stay empty, and the indicators are not stopped here.
                                e.printStackTrace();
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // Both failure and error close the refresh header as unsuccessful,
                            // whatever refreshType is.
                            mRefreshView.stopRefresh(false);
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            mRefreshView.stopRefresh(false);
                        }
                    })
                    .build()
                    .post();
        }
    }

    /**
     * 设置各个adapter
     */
    private void initAdapter() {
        // Every branch builds the same adapter with the same arguments, passing mType through.
        // Type 0 or an unknown value falls to default.
        switch (mType) {
            case LIVE:
            	mAdapter = new VideoListAdapter(activity, mVideList,mInfoList, mType);
                break;
            case MINI_VIDEO:
                mAdapter = new VideoListAdapter(activity, mVideList,mInfoList, mType);
                break;
            case VIDEO:
                mAdapter = new VideoListAdapter(activity, mVideList,mInfoList, mType);
                break;
            case INDEX_VIDEO:
            default:
                mAdapter = new VideoListAdapter(activity, mVideList,mInfoList, mType);
                break;
        }
    }

    /**
     * Fetches the next page when scrolling comes to rest with the last item fully visible after a
     * downward move. For example, with 10 items the last completely visible position must be 9 (10
     * - 1), and the last onScrolled call must have had dy > 0.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        /**
         * Updated on every onScrolled call and read only when the scroll state becomes idle.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 获取最后一个完全显示的Item position


                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    // Without network, loading is marked complete and the user is warned. With
                    // network, completion is cleared first so the footer can show again, then the
                    // next page is requested.
                    if (!NetUtils.isNetAvailable(getContext())) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    }else{
                        mRefreshView.setLoadComplete(false);
                        requestData(false);
                    }
                }


            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A positive dy means the list moved toward its end. A zero or negative dy counts as
            // not sliding to the end, so a stop after scrolling up never loads.
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

    @Override
    protected void loadData() {
        // initUrl must run first, because the refresh started next reaches requestData, which
        // reads url and nodeId.
        initUrl();
        mRefreshView.startRefresh();
    }
    /**
     * Type 0 gets an empty path and nodeId "0", so its refresh sends nothing. VIDEO and
     * INDEX_VIDEO share nodeId "425" but use different paths. Any other type leaves url null and
     * nodeId "".
     */
    private void initUrl(){
        switch (mType) {
            case 0:
                url = "";
                nodeId = "0";

                break;

            case LIVE:
                url = "/portal/resources/v1/zhibo.jsp";
                nodeId = "434";
                break;
            case MINI_VIDEO:
                url = "/portal/resources/v1/miaopai.jsp";
                nodeId = "433";
                break;
            case VIDEO:
                url = "/portal/resources/v1/dianbo.jsp";
                nodeId = "425";
                break;
            case INDEX_VIDEO:
                url = "/portal/resources/v1/video.jsp";
                nodeId = "425";
                break;
        }
    }

}
