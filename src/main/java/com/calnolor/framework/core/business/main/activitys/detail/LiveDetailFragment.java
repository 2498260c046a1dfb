/*
 * Shows one of two lists in a lazily loaded fragment, picked by the "type" argument. Type 1 posts
 * nodeId and contId and fills the list with the response's live list. Type 2 pages through the
 * comments for contId, ten at a time. onCreate reads the arguments and picks the URL, initViews
 * builds the RecyclerView, adapter and pull-to-refresh header, and loadData sends the first
 * request. mCurPage and isComUpdate are shared by the scroll listener and the comment callbacks,
 * and they decide whether a response replaces the list or is appended to it.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.LiveDetailAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveTabBean;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveTabObjBean;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailCommentRes;
import com.calnolor.framework.core.business.main.activitys.news.bean.CommentBean;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播详情
 */
public class LiveDetailFragment extends LazyFragment {

    /**
     * 0 when there are no arguments or no "type" key, since getInt then yields 0. With 0, no URL
     * is set, no adapter is attached and initData sends no request.
     */
    private int mType = 0;

    private RecyclerView mRecyclerView;
    private XRefreshView mRefreshView;
    /**
     * Only the adapter that matches mType is created in initAdapter; the other stays null.
     */
    private VideoDetailAdapter mAdapter;
    private LiveDetailAdapter liveAdapter;
    /**
     * Overwritten in every onCreate, so it refers to the most recently created fragment.
     */
    private static LiveDetailFragment instance;
    private String nodeId;
    private String contId;
    private String url;
    public static final int LIVE = 1;
    public static final int CHAT = 2;
    private static final String TAG = LiveDetailFragment.class.getSimpleName();
    /**
     * True means the next successful comment page clears the list and removes the footer before
     * adding. A refresh sets it to true and a bottom scroll sets it to false.
     */
    private boolean isComUpdate = true;
    /**
     * Zero-based comment page; page n asks for items n*10 through n*10+9.
     */
    private int mCurPage = 0;
    private int refreshType = 1;        //刷新类型（1：刷新；2：翻页加载）
    private String nextPageURL;

    private List<LiveTabBean> liveTabData = new ArrayList<LiveTabBean>();
    private List<CommentBean> commentListData = new ArrayList<CommentBean>();



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this fragment through getInstance before any view exists.
        instance = this;
        Bundle arguments = getArguments();
        if(arguments != null){
            mType = arguments.getInt("type");
            nodeId = arguments.getString("nodeId");
            contId = arguments.getString("contId");
        }else{
            mType = 0;
        }
        // Must follow the argument read, because initUrl switches on mType.
        initUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_live_fragment;
    }

    @Override
    protected void initViews() {
        initLayout();
    }

    @Override
    protected void loadData() {
        initData();
    }

    /**
     * Called from initViews once the layout is inflated. The views are looked up first because
     * every later step configures them.
     */
    private void initLayout(){
        mRefreshView = findView(R.id.xrefreshview_live);
        mRecyclerView = findView(R.id.rv_video_live);
        initRecyclerView();
        initAdapter();
        initRefreshView();
    }


    private void initRecyclerView(){
        // activity is the host supplied by LazyFragment.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initRefreshView(){
        // Pull-up loading is off, so comment paging comes only from the MyScrollChange listener
        // added below.
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.setAutoLoadMore(false);
        // The refreshed header stays pinned for 1000 ms.
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true); //设置滑动冲突
        mRefreshView.setCustomHeaderView(new CustomGifHeader(activity));

        //滑动到底部时加载下一页评论
        if (mType == CHAT) mRecyclerView.addOnScrollListener(new MyScrollChange());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline, the refresh ends as failed and a toast is shown without sending
                // any request.
                if (!NetUtils.isNetAvailable(activity)){
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(),"请检查网络是否可用",Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = 1;
                if (mType == LIVE){
                    requestLiveTabData(true);
                }else if (mType == CHAT){
                    requestCommentData(true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {

                // Records the load type; when offline it only marks loading complete and sends no
                // request.
                refreshType = 2;

                if (!NetUtils.isNetAvailable(activity)){
                    mRefreshView.setLoadComplete(true);
                }
            }
        });

    }

    /**
     * A type other than 0, 1 or 2 leaves url null.
     */
    private void initUrl(){
        switch (mType){
            case 0:
                url = "";
                break;
            case LIVE:
                url = "/portal/resources/v1/ZBVideo.jsp";
                break;
            case CHAT:
                url = "/portal/comment/list";
                break;
        }
    }

    private void initAdapter(){

        switch (mType){
            case 0:
                break;
            case LIVE:
                liveAdapter = new LiveDetailAdapter(activity,liveTabData);
                mRecyclerView.setAdapter(liveAdapter);
                break;
            case CHAT:
                mAdapter = new VideoDetailAdapter(activity,commentListData);
                mRecyclerView.setAdapter(mAdapter);
                break;
        }

    }

    /**
     * Sends the first request of the current type as a refresh; type 0 does nothing.
     */
    private void initData(){
        if (mType == LIVE){
            requestLiveTabData(true);
        }else if (mType == CHAT){
            requestCommentData(true);
        }
    }

    /**
     * 获取直播列表数据
     */
    private void requestLiveTabData(boolean isRefresh){
        if (isRefresh){
            url= url;
        }else {
            url = nextPageURL;
            nextPageURL = null;
        }
        // Posts nodeId and contId to the URL chosen in initUrl.
        RestClient
                .builder()
                .url(url)
                .params("nodeId",nodeId)
                .params("contId",contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // Parsed into the bean before the result code is checked. A response whose
                        // bean or live list is missing throws inside the try and is only logged.
                        LiveTabObjBean bean = FrameWorkCore.getJsonObject(response,LiveTabObjBean.class);

                        try {
                            // Stopped before the code check, so the refresh header ends for
                            // rejected responses too.
                            mRefreshView.stopRefresh();
                            JSONObject json = new JSONObject(response);
                            String resultCode = json.optString("resultCode");
                            // Any resultCode other than "0000" shows resultMsg and leaves the
                            // current list as it is.
                            if (!"0000".equals(resultCode)){
                                Toast.makeText(getActivity(), json.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Every successful response replaces the whole list rather than
                            // appending to it.
                            liveTabData.clear();
                            liveTabData.addAll(bean.getLiveList());
                            liveAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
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

    /**
     * 根据内容ID获取评论列表
     */
    public void requestCommentData(boolean isRefresh) {

        // Returns early only for an exact empty string.
        if ("".equals(contId))
            return;
        // A refresh restarts from page 0 in replace mode.
        if (isRefresh) {
            mCurPage = 0;
            isComUpdate = true;
        }

        // Captured so the failure callbacks can roll back only the page this request advanced to.
        final int requestedPage = mCurPage;
        RestClient.builder()
                .url("/portal/comment/list")
                .params("contId", contId)
                .params("start" , mCurPage * 10)
                .params("end" , (mCurPage + 1) * 10 - 1)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            mRefreshView.stopRefresh();

                            JSONObject jsonObj = new JSONObject(response);
                            NewsDetailCommentRes commentRes = NewsDetailCommentRes.analysisCommentRes(jsonObj);
                            // Only code 9007 updates the list. An empty comment list changes
                            // nothing, so after a refresh the old comments stay visible.
                            if (commentRes.getRes() == 9007) {
                                if (commentRes.getObj() != null) {
                                    commentRes.getObj().getSize();
                                    if (!Utils.collectionIsEmpty(commentRes.getObj().getComments())) {
                                        // In replace mode the old comments and footer go before
                                        // the new page is added; in append mode they are kept.
                                        if (isComUpdate) {
                                            commentListData.clear();
                                            mAdapter.removeFooterView();
                                        }
                                        commentListData.addAll(commentRes.getObj().getComments());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Any other code shows resMsg.
                                Toast.makeText(getContext(), jsonObj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        //获取评论数据失败！
                        mRefreshView.stopRefresh(false);
                        // Example: a scroll moved mCurPage to 2 and this request failed while
                        // mCurPage is still 2. It returns to 1, so the next bottom scroll asks for
                        // page 2 again.
                        if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        //获取评论数据错误！
                        mRefreshView.stopRefresh(false);
                        if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                    }
                })
                .build()
                .post();
    }


    /**
     * 单例获取本类Fragment对象
     *
     * @return LiveDetailFragment
     */
    public static LiveDetailFragment getInstance() {
        // Without an earlier onCreate this creates a fragment with no arguments, which stays at
        // type 0.
        if (instance == null) {
            instance = new LiveDetailFragment();
        }
        return instance;
    }


    /**
     * 有评论时将RecyclerView定位到第二个item（跳过头部）
     */
    public void setRecyclerViewToTop() {

        // Does nothing until the view exists and at least one comment is loaded.
        if (mRecyclerView != null && commentListData.size() > 0) {
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            if (commentListData.size() > 0) {
                // Jumps to item 1, then offsets it by the RecyclerView's own height from the top
                // edge.
                mRecyclerView.scrollToPosition(1);
                manager.scrollToPositionWithOffset(1, mRecyclerView.getHeight());
            } else {
                mRecyclerView.scrollBy(0, 10000);
            }
        }
    }


    /**
     * Registered only for the comment type. isSlidingToLast remembers whether the last scroll
     * moved toward the end.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        //是否正在向下滑动
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only when scrolling has stopped, the last item is fully
                // visible, and the last move was downward. For example, with 25 items the last
                // fully visible position must be 24.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滾动时 即没有列表移动的时候 判断是否为最后一个Item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1
                        && isSlidingToLast) {
                    // When offline, the page stays unchanged and loading is marked complete.
                    if (!NetUtils.isNetAvailable(getContext())){
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(getContext(),"请检查网络是否可用",Toast.LENGTH_SHORT).show();
                    }else {
                        mRefreshView.setLoadComplete(false);
                        // The page advances before the request and append mode is set; the failure
                        // callbacks undo the increment.
                        mCurPage = mCurPage + 1;
                        isComUpdate = false;
                        requestCommentData(false);
                    }
                }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //如果是向下滚动
            if (dy > 0){
                // A positive dy (toward the end) arms the bottom check. Zero or negative disarms
                // it, so stopping after an upward scroll never loads.
                isSlidingToLast = true;
            }else {
                isSlidingToLast = false;
            }
        }
    }
}
