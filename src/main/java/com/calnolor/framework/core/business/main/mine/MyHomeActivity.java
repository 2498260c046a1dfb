/*
 * Shows one user's home page: a header with avatar, name, follow and fan counts and a follow
 * toggle, above a paged list of that user's comments. initView reads toType and toUserId from the
 * launching intent, wires the views, the refresh widget and the listeners, then starts a refresh.
 * A refresh goes through onRefresh and loadData to getUserInfo, which fills the header and
 * isFollowed, and to loadUserCommentData, which loads page one. Load-more calls loadMoreData,
 * which advances currentPage and appends. mList is the list the adapter shows, and both loaders
 * change it in place; gotoAttention reads isFollowed and flips it after a successful call.
 */
package com.calnolor.framework.core.business.main.mine;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomFooter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.personal.MyCommontAdapter;
import com.calnolor.framework.core.business.main.mine.personal.SendMessageActivity;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick tells the back, follow, chat and back-to-top
 * views apart by id.
 */
public class MyHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyHomeActivity.class.getSimpleName();
    /**
     * Overwritten in initData by the intent extra, so it is null when the extra is absent. "1"
     * selects adapter mode 0 and any other value selects mode 3; only "2" makes loadData fetch
     * anything.
     */
    private String toType = "-1";
    private String toUserId;
    /**
     * Holds the profile's isFollowed string; "0" and "1" pick the follow action, and getUserInfo
     * hides the button for any other value.
     */
    private String isFollowed;

    private AppCompatImageView imgRunTop;
    private View viewStatus;
    private XRefreshView mRefreshView;
    private AppCompatTextView txtTitle;
    private LinearLayout layBack;
    private RoundTextView rtvBtn;
    private RecyclerView mRecyclerView;

    private View mHeadView;
    private LinearLayout layHead;
    private RelativeLayout rlHead;
    private CircleImageView imgHead;
    private AppCompatTextView txtName, txtAttention, txtFans, txtChat, txtTab;
    private MyCommontAdapter mAdapter;


    /**
     * The one-based page index. A refresh resets it to 1 and load-more increments it before its
     * request, so page n asks for rows 10(n-1)+1 through 10n.
     */
    private int currentPage = 1;          // 当前页
    /**
     * This same instance is handed to the adapter and only ever cleared or appended to, so
     * notifyDataSetChanged sees the new rows; replacing the reference would detach it from the
     * adapter.
     */
    private List<JSONObject> mList;


    @Override
    protected int getContentView() {
        return R.layout.activity_home_my;
    }

    @Override
    protected void initView() {
        // initData must run first: initRecyclerView reads toType to choose the adapter mode, and
        // it passes mList, which must already exist.
        initData();
        initFindView();
    }

    @Override
    public void post(Runnable runnable) {

    }

    private void initData() {
        toType = getIntent().getStringExtra("toType");
        toUserId = getIntent().getStringExtra("toUserId");
        mList = new ArrayList<>();
        FrameWorkLogger.d(TAG, "-----------> toType " + toType);
        FrameWorkLogger.d(TAG, "-----------> toUserId " + toUserId);
    }

    /**
     * The order matters. initRecyclerView creates the header that holds txtChat before
     * initListener attaches to it, and startRefresh comes last so that the refresh listener is
     * already registered when it fires.
     */
    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        rtvBtn = (RoundTextView) findViewById(R.id.rtv_btn);
        mRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        imgRunTop = (AppCompatImageView) findViewById(R.id.img_run_top);
        initStatusView();
        initRecyclerView();
        initRefresh();
        initListener();
        mRefreshView.startRefresh();
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRefreshView.setCustomHeaderView(new CustomGifHeader(mActivity));
        // Using "1".equals keeps a null toType from throwing, and null falls into mode 3.
        mAdapter = new MyCommontAdapter(mActivity, mList, "1".equals(toType) ? 0 : 3);
        // setHeaderView inflates my_home_page as the list header and returns it, so the profile
        // views below are looked up in the header, not in the activity layout.
        mHeadView = mAdapter.setHeaderView(R.layout.my_home_page, mRecyclerView);
        mAdapter.setCustomLoadMoreView(new CustomFooter(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        layHead = (LinearLayout) mHeadView.findViewById(R.id.lay_head);
        rlHead = (RelativeLayout) mHeadView.findViewById(R.id.rl_head);
        imgHead = (CircleImageView) mHeadView.findViewById(R.id.img_head);
        txtName = (AppCompatTextView) mHeadView.findViewById(R.id.txt_name);
        txtAttention = (AppCompatTextView) mHeadView.findViewById(R.id.txt_attention);
        txtFans = (AppCompatTextView) mHeadView.findViewById(R.id.txt_fans);
        txtChat = (AppCompatTextView) mHeadView.findViewById(R.id.txt_chat);
        txtTab = (AppCompatTextView) mHeadView.findViewById(R.id.txt_tab);
        // This listener decides when the back-to-top image appears.
        mRecyclerView.addOnScrollListener(new MyScrollChange());
    }


    private void initRefresh() {
        // Pull and auto load-more are enabled, so reaching the bottom calls onLoadMore; the header
        // stays pinned for 1000 ms after a refresh ends.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, stopRefresh(false) ends the pull as unsuccessful and nothing is
                // requested.
                if (!NetUtils.isNetAvailable(mActivity)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(mActivity, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    loadData();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // isSilence is ignored, and loadMoreData runs whatever toType is.
                loadMoreData();
            }
        });
    }

    private void loadData() {
        // Only toType "2" loads anything; for any other value the refresh is just stopped.
        if ("2".equals(toType)) {
            getUserInfo();
            loadUserCommentData();
        } else {
            mRefreshView.stopRefresh();
        }

    }


    private void initStatusView() {
        // Colours the status bar, makes it translucent and sets light mode, then sizes the
        // placeholder viewStatus to the status bar height so the content starts below the bar.
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }


    private void initListener() {
        layBack.setOnClickListener(this);
        rtvBtn.setOnClickListener(this);
        txtChat.setOnClickListener(this);
        imgRunTop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.rtv_btn) {
            gotoAttention(); //去关注
        } else if (id == R.id.txt_chat) {
            // Chat needs a signed-in account; otherwise a toast is shown, LoginActivity is opened
            // and no message screen starts.
            if (!AccountManager.getLoginStatus()) {
                ToastUtils.showShort("请登录后操作");
                startActivity(new Intent(MyHomeActivity.this, LoginActivity.class));
                return;
            }
            Intent intent = new Intent(MyHomeActivity.this, SendMessageActivity.class);
            intent.putExtra("toUserId", toUserId);
            startActivity(intent);
        } else if (id == R.id.img_run_top) {
            if (null == mRecyclerView) {
                return;
            }
            // scrollToPositionWithOffset(0, 0) aligns the first item exactly with the top after
            // the jump, and the button is hidden at once instead of waiting for the idle-state
            // check in MyScrollChange.
            mRecyclerView.scrollToPosition(0); // 滚动立即到顶部
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(0, 0);
            imgRunTop.setVisibility(View.GONE);
        }


    }

    private void gotoAttention() {
        // The follow toggle has the same login guard as chat.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(MyHomeActivity.this, LoginActivity.class));
            return;
        }
        // Copying isFollowed into a local means the success callback acts on the state as it was
        // when the request was sent, even if the field changes before the reply arrives. "0" maps
        // to the add path and "1" to the cancel path.
        String isFocusOn = isFollowed; // 用户是否已关注，0：没关注，1：已关注
        String url = null;
        if (isFocusOn.equals("0")) {
            url = "/portal/relation/add";
        } else if (isFocusOn.equals("1")) {
            url = "/portal/relation/cancel";
        }
        // toType is sent as the literal "2" here, whatever this activity's toType field holds.
        RestClient.builder()
                .url(url)
                .params("toType", "2")
                .params("toUserId", toUserId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject mJSONObject = new JSONObject(response);
                            String res = mJSONObject.optString("res");// 返回接口成功的标识符  9009成功
                            // On "9009", isFollowed and the button text switch to the opposite
                            // state: following shows "取消关注", and unfollowing shows "关注". Any other
                            // res shows the server's resMsg instead.
                            if (res.equals("9009")) {
                                if (isFocusOn.equals("0")) {
                                    ToastUtils.showShort("关注成功");
                                    isFollowed = "1";
                                    rtvBtn.setVisibility(View.VISIBLE);
                                    rtvBtn.setText("取消关注");
                                } else {
                                    ToastUtils.showShort("取消关注成功");
                                    isFollowed = "0";
                                    rtvBtn.setVisibility(View.VISIBLE);
                                    rtvBtn.setText("关注");
                                }
                            } else {
                                String resMsg = mJSONObject.optString("resMsg");
                                ToastUtils.showShort(resMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // The only parameter is the URL-encoded userId. Md5Util.getRequestSignUrl turns the map
        // into a signed query string, which is appended to the path, so this request sends no body
        // params.
        Map<String, Object> map = new HashMap<>(16);
        map.put("userId", URLEncoder.encode(toUserId));
        // 获取签名
        String requestSignUrl = Md5Util.getRequestSignUrl(map);
        RestClient.builder()
                .url("/portal/account/userDetail?" + requestSignUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "-----------> response " + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String res = jsonObj.optString("res");
                            // The header changes only when res is "9007" and obj is present; any
                            // other reply leaves it as it was.
                            if (res.equals("9007")) {
                                JSONObject data = jsonObj.optJSONObject("obj");
                                if (data != null) {
                                    GlideUtils.loadCropCircleTransformBitmap(mActivity, imgHead, data.optString("uploadfile"), R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
                                    String mobile = data.optString("mobile");
                                    // The title reads "我的主页" only when the profile's mobile equals
                                    // AccountManager.getSignUserId(); otherwise it is blank.
                                    if (mobile.equals(AccountManager.getSignUserId()))
                                        txtTitle.setText("我的主页");
                                    else
                                        txtTitle.setText("");
                                    txtTab.setText("他的评论");
                                    txtName.setText(data.optString("sname"));
                                    txtAttention.setText(TextUtils.isEmpty(data.optString("followers")) ? "" : "关注　　" + data.optString("followers"));
                                    txtFans.setText(TextUtils.isEmpty(data.optString("fans")) ? "" : "粉丝　　" + data.optString("fans"));
                                    // Stored for gotoAttention; the button is shown only for "0"
                                    // or "1".
                                    isFollowed = data.optString("isFollowed");
                                    if ("0".equals(data.optString("isFollowed"))) {
                                        rtvBtn.setVisibility(View.VISIBLE);
                                        rtvBtn.setText("关注");
                                    } else if ("1".equals(data.optString("isFollowed"))) {
                                        rtvBtn.setVisibility(View.VISIBLE);
                                        rtvBtn.setText("取消关注");
                                    } else {
                                        rtvBtn.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or view exception is printed and swallowed, so the header
                            // keeps its earlier content.
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * 下拉刷新
     */
    private void loadUserCommentData() {
        // The list is cleared and the page reset before the network check, so an offline refresh
        // also leaves mList empty.
        mList.clear();
        currentPage = 1;
        if (!NetUtils.isNetAvailable(mActivity)) {
            mRefreshView.stopRefresh(false);
            ToastUtils.showShort("请检查网络是否可用");
            return;
        }
        RestClient.builder()
                .url("/portal/comment/user")
                .params("userId", toUserId)
                .params("start", currentPage)
                .params("end", 10 * currentPage)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "-----------> response " + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing res defaults to "9008", which never equals "9007", so such
                            // a reply adds no rows.
                            String res = jsonObj.optString("res", "9008");
                            if ("9007".equals(res)) {
                                JSONObject data = (JSONObject) jsonObj.opt("obj");
                                // Cleared again here, so only this reply's rows remain even if a
                                // load-more appended to the list while this request was in flight.
                                mList.clear();
                                mRefreshView.stopRefresh();
                                // Utility.addJSONArray2List appends the entries of the comments
                                // array to mList.
                                Utility.addJSONArray2List(data.optJSONArray("comments"), mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block also stops the refresh when res is not "9007" or
                            // parsing throws, so the header never stays spinning.
                            mRefreshView.stopRefresh();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error both end the pull-to-refresh; the list keeps whatever
                        // it held.
                        mRefreshView.stopRefresh();


                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshView.stopRefresh();
                    }
                })
                .build()
                .post();

    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // The page is advanced before the request. After a refresh the first load-more uses page
        // 2, giving start 11 and end 20; the next uses page 3, giving 21 to 30.
        currentPage = currentPage + 1;
        // Offline, the page counter has already advanced, and only stopRefresh(false) is called
        // here.
        if (!NetUtils.isNetAvailable(mActivity)) {
            mRefreshView.stopRefresh(false);
            ToastUtils.showShort("请检查网络是否可用");
            return;
        }
        RestClient.builder()
                .url("/portal/comment/user")
                .params("userId", toUserId)
                .params("start", 10 * (currentPage - 1) + 1)
                .params("end", 10 * currentPage)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // setLoadComplete(true) is called at the start, in finally, on failure and
                        // on error, so every outcome ends the load-more through the same call.
                        mRefreshView.setLoadComplete(true);
                        FrameWorkLogger.d(TAG, "-----------> response " + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String res = jsonObj.optString("res", "9008");
                            if ("9007".equals(res)) {
                                JSONObject data = (JSONObject) jsonObj.opt("obj");
                                // Appends without clearing; each page asks for the next ten rows.
                                Utility.addJSONArray2List(data.optJSONArray("comments"), mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mRefreshView.setLoadComplete(true);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mRefreshView.setLoadComplete(true);

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshView.setLoadComplete(true);
                    }
                })
                .build()
                .post();

    }

    /**
     * Estimates the vertical scroll offset by assuming every row above the first visible one has
     * that row's height. For example, first visible position 3, height 200 and top -50 give
     * 3*200+50 = 650. The header counts as position 0.
     */
    private int getScrollYDistance(RecyclerView mRecyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView
                .getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    public class MyScrollChange extends RecyclerView.OnScrollListener {
        boolean isSlidingToLast = false;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Subtracts the screen height from DisplayUtils, so the button appears once the
            // estimate reaches one screen. With a height of 1920, a distance of 2000 gives 80 and
            // shows the button, while 1500 gives -420 and hides it.
            int scrollDistance = getScrollYDistance(mRecyclerView) - DisplayUtils.getHeight(mActivity);
            // The check runs only when scrolling settles, since newState 0 is RecyclerView's idle
            // state.
            if (newState == 0) { // 空闲状态

                if (scrollDistance >= 0) {
                    imgRunTop.setVisibility(View.VISIBLE);
                } else {
                    imgRunTop.setVisibility(View.GONE);
                }
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                // 大于0表示，正在向下滚动
                isSlidingToLast = true;
            } else {
                // 小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }


        }
    }


}
