/*
 * Shows a lazily loaded page that, on each pull-to-refresh, posts one request to the URL from its
 * arguments and rebuilds every header section from the JSON reply: a poster pager, a horizontal
 * strip of section names, the staff-showcase list and one grid block for each other section.
 * initViews wires the views in a fixed order so that the header exists before the RecyclerView
 * adapter takes it. loadData then starts a refresh, and its listener runs the network check, the
 * page request and a separate upload of today's stored step count. The adapters hold references to
 * the fragment's lists, so responses refill those lists in place and then notify. Scrolling to the
 * bottom requests the next page through MyScrollChange.
 */
package com.calnolor.framework.core.business.main.life;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.HorizontalListView;
import com.calnolor.framework.core.business.appwidget.adpter.CommonAdapter;
import com.calnolor.framework.core.business.appwidget.adpter.ViewHolder;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsBannerAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.life.adapter.HorizontalListViewAdapter;
import com.calnolor.framework.core.business.main.life.adapter.ServerAdapter;
import com.calnolor.framework.core.business.main.life.step.bean.StepData;
import com.calnolor.framework.core.business.main.life.step.utils.DbUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeFragment extends LazyFragment {
    private RecyclerView mRcyclerView;
    private ServerAdapter mAdapter;
    private String url;
    /**
     * Values for refreshType; they decide whether a successful response ends the pull-to-refresh
     * animation or the load-more animation.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private int refreshType = REFRESH;
    private List<JSONObject> mList = new ArrayList<>();
    private XRefreshView mRefreshView;
    /**
     * Address of the next page. requstData(false) takes it and sets it to null at once, so a
     * second bottom scroll before a new value arrives finds nothing to load; null or empty means
     * no further page.
     */
    private String nextPageURL = "";
    private boolean nodata = false;
    private LinearLayout headview;
    private HorizontalListView hor_listview;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    private boolean first = true;
    /**
     * Backing list of horizontalListViewAdapter, filled in place and never reassigned. After a
     * successful load, index 0 is the fixed entry added in requstData, followed by every section
     * except the staff-showcase one.
     */
    private List<JSONObject> hor_list = new ArrayList<>();
    private List<JSONObject> postList = new ArrayList<>();
    private LinearLayout line_ball;
    private TextView yg_more;
    private ListView ygfc_listview;
    private CommonAdapter<JSONObject> ygListviewAdapter;
    /**
     * Shared with ygListviewAdapter; list click positions index straight into it, so it must stay
     * in step with what the adapter shows.
     */
    private List<JSONObject> ygfcListData = new ArrayList<>();
    /**
     * Stays empty until a response names the staff-showcase section; the more-link ignores clicks
     * while it is empty.
     */
    private String ygMoreUrl = "";
    private RelativeLayout rlPePostHeader;
    //海报
    private ViewPager post_viewpage;
    private NewsBannerAdapter postAdapter;
    private LinearLayout mIndicator;
    private int mScreenWidth = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // With no argument bundle the url is empty, and a bundle without the key gives null;
        // requstData treats both as nothing to load.
        url = args != null ? args.getString("url") : "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.life_pe_layout;
    }

    @Override
    protected void initViews() {
        initLayout();
    }

    @Override
    protected void loadData() {
        // Starts the refresh view's refresh; the listener installed in initRefreshView performs
        // the request, so initViews must have run first.
        mRefreshView.startRefresh();
    }

    private void initLayout() {
        headview = (LinearLayout) findView(R.id.headview);
        rlPePostHeader=(RelativeLayout) findView(R.id.rl_pe_post_header);
        hor_listview = (HorizontalListView) findView(R.id.hor_listview);
        mRefreshView = (XRefreshView) findView(R.id.xrefreshview);
        mRcyclerView = (RecyclerView) findView(R.id.rv_video_list);
        mRcyclerView.setHasFixedSize(false);
        mRcyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcyclerView.addItemDecoration(new LineItemDecoration(getActivity(), 1, R.drawable.list_divider));
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        CustomGifHeader header = new CustomGifHeader(getContext());
        mRefreshView.setCustomHeaderView(header);
        //海报
        post_viewpage=(ViewPager) findView(R.id.post_viewpage);
        mIndicator = (LinearLayout) findView(R.id.banner_indicator);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        // Poster header height is the width divided by 1.78, truncated: a 1080-pixel-wide screen
        // gives 1080/1.78 ≈ 606.7, so 606 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth,(int)(mScreenWidth/1.78));
        rlPePostHeader.setLayoutParams(lp);
        // These run before initRefreshView because its adapter takes headview, and the request
        // callbacks later use the strip adapter, the staff list adapter and line_ball.
        initHorizontalListview();
        initYgListview();
        line_ball=(LinearLayout) findView(R.id.line_ball);
        initRefreshView();
    }

    /**
     *  流程横向的ListView
     */
    private void initHorizontalListview(){
        horizontalListViewAdapter = new HorizontalListViewAdapter(activity,hor_list);
        hor_listview.setAdapter(horizontalListViewAdapter);
        // The strip starts empty; entries appear only after the first successful response refills
        // hor_list.
        horizontalListViewAdapter.notifyDataSetChanged();
    }


    /**
     * Sends the given step count to the step endpoint as a decimal string parameter; its result
     * does not feed back into the page.
     */
    private void toStep(Integer step) {
        RestClient.builder()
                .url("/portal/step/toStep")
                .params("stepNum", step+"")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {


                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();

    }

    /**
     * 员工风采的ListView
     */
    private void initYgListview(){
        ygfc_listview = (ListView) findView(R.id.ygfc_listview);
        ygListviewAdapter = new CommonAdapter<JSONObject>(activity,ygfcListData,R.layout.life_news_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject o) {
                holder.setText(R.id.title,o.optString("name"));
                holder.setText(R.id.outher,o.optString("cpName"));
                holder.setText(R.id.time,o.optString("distribute_time"));
                ImageView view = (ImageView)holder.getView(R.id.iamge);
                GlideUtils.loadBitmap(mContext,view,o.optString("imageURL_small"),R.mipmap.placeholder_small_bg,R.mipmap.placeholder_small_bg);
            }
        };
        ygfc_listview.setAdapter(ygListviewAdapter);
        ygfc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps directly into ygfcListData because the list view has no header
                // rows.
                goNewsDetail(ygfcListData.get(i));
            }
        });
        yg_more = (TextView) findView(R.id.yg_more);
        yg_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ygMoreUrl.length() == 0)
                    return;
                Intent intent = new Intent(getContext(), NewsListMoreAtivity.class);
                intent.putExtra("requestURL",ygMoreUrl);
                intent.putExtra("name","员工风采");
                startActivity(intent);

            }
        });
    }

    /**
     * Hands mList and headview to ServerAdapter, so the header blocks scroll as part of the
     * RecyclerView; the scroll listener supplies paging when the bottom is reached.
     */
    private void initRefreshView() {
        mAdapter = new ServerAdapter(getContext(), mList);
        mAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(activity));
        mAdapter.setHeaderView(headview, mRcyclerView);
        mRcyclerView.setAdapter(mAdapter);
        mRcyclerView.addOnScrollListener(new MyScrollChange());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //检查网络
                if (!NetUtils.isNetAvailable(activity)) {
                    // Without a network the refresh ends at once as failed, and neither the page
                    // request nor the step upload happens.
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requstData(true);
                // Reads the row stored under today's date string and uploads its step count. An
                // empty result (get(0) throws), a non-numeric step or a database error is caught
                // here, so the page request already under way is unaffected.
                try {
                    List<StepData> stepData = DbUtils.getQueryByWhere(StepData.class,"today",new String[]{getTodayDate()});
                    toStep(Integer.parseInt(stepData.get(0).getStep()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
    }

    /**
     * isFirst true reloads from the fragment's url, false loads nextPageURL. The request is
     * asynchronous, and all view updates happen in its callbacks.
     */
    private void requstData(final boolean isFirst) {
        String requestURL;
        if(isFirst)
            requestURL = url;
        else{
            requestURL = nextPageURL;
            // Cleared before the request is sent so that the same page is not requested twice.
            nextPageURL = null;
        }
        if(requestURL == null || requestURL.length() == 0){
            // With nothing to load, the load-more state is closed after 500 ms through a Handler
            // bound to the calling thread.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
        }else {
            RestClient.builder()
                    .url(requestURL)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Only a first-page load clears mList.
                                if (isFirst)
                                    mList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                // Any resultCode other than "0000" ends the refresh as failed and
                                // leaves the header sections as they were.
                                if(jsonObject.optString("resultCode").equals("0000")){
                                    // Each successful load replaces the posters.
                                    postList.clear();
                                    Utility.addJSONArray2List(jsonObject.optJSONArray("posterList"),postList);
                                    //设置海报
                                    if(postList != null & postList.size() >0) {
                                        // A new banner adapter is built each time posters arrive;
                                        // with an empty poster list the pager keeps its previous
                                        // adapter.
                                        postAdapter = new NewsBannerAdapter(activity, postList);
                                        postAdapter.setViewPageAndIndicator(post_viewpage,mIndicator,null);
                                        post_viewpage.setAdapter(postAdapter);

                                    }
                                    JSONArray nodeList = jsonObject.optJSONArray("nodeList");
                                    // The grid blocks and the strip are rebuilt from scratch on
                                    // each success, so repeated refreshes do not duplicate
                                    // sections.
                                    line_ball.removeAllViews();
                                    hor_list.clear();
                                    // This local shadows the field of the same name; the field is
                                    // not touched here.
                                    JSONObject first = new JSONObject();
                                    first.put("name","计步");
                                    hor_list.add(first);
                                    // A missing nodeList leaves only the fixed strip entry.
                                    for(int i=0;nodeList != null && i<nodeList.length();i++){
                                        final JSONObject section = nodeList.getJSONObject(i);
                                        // Sections are split by name. The one matching the
                                        // staff-showcase title fills the separate list and
                                        // supplies its more-link, and every other one becomes a
                                        // strip entry plus an inflated block. For example, three
                                        // sections where the second is the staff one give a strip
                                        // of three entries (the fixed one plus two) and two blocks
                                        // in line_ball.
                                        if(section.optString("name").equals("员工风采")){
                                            ygfcListData.clear();
                                            Utility.addJSONArray2List(section.optJSONArray("articleList"),ygfcListData);
                                            ygListviewAdapter.notifyDataSetChanged();
                                            ygMoreUrl = section.optString("requestURL");

                                        }else {
                                            hor_list.add(section);
                                            View view = LayoutInflater.from(activity).inflate(R.layout.life_pe_ball_mode_view,line_ball,false);
                                            TextView title = (TextView)view.findViewById(R.id.title);
                                            title.setText(section.optString("name"));
                                            TextView ballMore = (TextView) view.findViewById(R.id.ball_more);
                                            ballMore.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(getContext(), NewsListMoreAtivity.class);
                                                    intent.putExtra("requestURL",section.optString("requestURL"));
                                                    intent.putExtra("name",section.optString("name"));
                                                    startActivity(intent);

                                                }
                                            });
                                            GridView gridView = (GridView)view.findViewById(R.id.gridview);
                                            // Each block owns its own article list, captured by
                                            // that block's click listener, so a grid position maps
                                            // into that section's articles only.
                                            final List<JSONObject> Gridview_Data = new ArrayList<>();
                                            Utility.addJSONArray2List(section.optJSONArray("articleList"),Gridview_Data);
                                            CommonAdapter<JSONObject> Gridview_Adapter = new CommonAdapter<JSONObject>(getContext(),Gridview_Data,R.layout.pe_gridview_item) {
                                                @Override
                                                public void convert(ViewHolder holder, JSONObject o) {
                                                    holder.setText(R.id.title,o.optString("name"));
                                                    ImageView view = (ImageView)holder.getView(R.id.image);
                                                    GlideUtils.loadBitmap(mContext,view,o.optString("imageURL_small"),R.mipmap.placeholder_small_bg,R.mipmap.placeholder_small_bg);
                                                }
                                            };
                                            gridView.setAdapter(Gridview_Adapter);
                                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                    goNewsDetail(Gridview_Data.get(i));
                                                }
                                            });
                                            line_ball.addView(view);
                                        }
                                    }


                                    horizontalListViewAdapter.notifyDataSetChanged();
                                    // Returns the list to the top so the rebuilt header is in
                                    // view.
                                    mRcyclerView.scrollTo(0, 0);
                                    // Ends whichever animation matches the request kind recorded
                                    // in refreshType.
                                    if (refreshType == REFRESH) {
                                        mRefreshView.stopRefresh();
                                    } else {
                                        mRefreshView.stopLoadMore();
                                    }
                                    //判断是否已经加载完全
                                    if(nextPageURL == null || nextPageURL.length() == 0)
                                        mRefreshView.stopLoadMore(false);
                                } else {
                                    mRefreshView.stopRefresh(false);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON ends the refresh as failed; anything changed
                                // before the parse error, such as the cleared mList, stays
                                // changed.
                                e.printStackTrace();
                                mRefreshView.stopRefresh(false);
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // Failure and error both only end the pull-to-refresh state as failed.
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
     * Formats the current time as zero-padded year-month-day in the default time zone. The string
     * must match how the "today" column is stored, or the step lookup finds no row.
     */
    private String getTodayDate(){
        Date todate = new Date(System.currentTimeMillis());
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
        return DateFor.format(todate);
    }

    /**
     * Opens the article detail screen with the item's content id, request URL and big image URL;
     * optString yields an empty string for any missing key.
     */
    private void goNewsDetail(JSONObject data){
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("contId",data.optString("prdContId"));
        intent.putExtra("url",data.optString("requestURL"));
        intent.putExtra("image",data.optString("imageURL_big"));
        startActivity(intent);
    }

    /**
     * Requests the next page when scrolling comes to rest with the last item fully visible and the
     * most recent movement was downward, so resting at the bottom after scrolling up does not
     * load.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        /**
         * Set by onScrolled from the sign of the last vertical delta and read when scrolling
         * stops.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滑动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的item位置
                int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                int itemCount = manager.getItemCount();

                // 判断是否滚动到底部
                if (lastCompletelyVisibleItemPosition == itemCount - 1) {
                    if (isSlidingToLast) {
                        //检查网络
                        if (!NetUtils.isNetAvailable(getContext())) {
                            // Without a network the load-more state is marked complete and no
                            // request is sent.
                            mRefreshView.setLoadComplete(true);
                            Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mRefreshView.setLoadComplete(false);
                        requstData(false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any positive dy means the content moved toward the end of the list.
            if (dy > 0) {
                // 大于0表示，正在向下滚动
                isSlidingToLast = true;
            } else {
                // 小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    }
    /**
     * Adds nothing beyond LazyFragment's handling of visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
