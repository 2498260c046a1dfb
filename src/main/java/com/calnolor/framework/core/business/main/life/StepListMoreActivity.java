/*
 * Shows a step-count ranking list in a pull-to-refresh RecyclerView. onCreate builds the list,
 * views, adapter and refresh listener, then starts a refresh whose listener calls requestNewsList.
 * That method first tries to report today's step count from the local database, then posts one
 * request for up to 100 ranking rows. The reply puts the user's own entry, when present, at the
 * top, followed by the other entries. refreshType picks which indicator the success callback
 * closes, and layEmpty shows either a network message or an empty-data message.
 */
package com.calnolor.framework.core.business.main.life;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.life.adapter.StepAdapter;
import com.calnolor.framework.core.business.main.life.step.bean.StepData;
import com.calnolor.framework.core.business.main.life.step.utils.DbUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述 步数--排名列表界面
 */
public class StepListMoreActivity extends BaseActivity {

	private static final String TAG = "StepListMoreActivity";

	private TextView tvTitle;//标题
	private ImageView arrowBack;//返回上一个界面

    private XRefreshView mRefreshView;
	private RecyclerView recyclerView;
    private StepAdapter stepAdapter;
    /**
     * Rows for StepAdapter; the list must be created in initData before initRecyclerView builds
     * the adapter with it.
     */
    private List<JSONObject> stepListData;
    private LinearLayout layEmpty;
	private AppCompatTextView txtTip;//提示
	private LinearLayout layClick;//点击重新加载
	
	/**
	 * 1 for a pull-down refresh and 2 for load-more; the success callback reads it to choose
	 * stopRefresh or stopLoadMore.
	 */
	private int refreshType = 1;
    /**
     * Checked after each successful reply; when it is null or empty the load-more footer is closed
     * with false.
     */
    private String nextPageURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_listview_main);
		
        // Order matters: the list must exist before the adapter is built in initView, and loadData
        // needs mRefreshView, which is found there.
        initData();
		initView();
		loadData();
	}
	
	private void initData() {
		stepListData = new ArrayList<JSONObject>();
	}
	
	private void initView() {
		initFindView();
		initRecyclerView();
		initRefresh();

		tvTitle.setText(getResources().getString(R.string.step_ranking_list));
		arrowBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initFindView() {
		TextView follow = (TextView) findViewById(R.id.follow);
		follow.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		arrowBack = (ImageView) findViewById(R.id.arrow_back);
        mRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        recyclerView = (RecyclerView) findViewById(R.id.rv_news_list);
		layEmpty = (LinearLayout)findViewById(R.id.lay_empty);
		txtTip = (AppCompatTextView) findViewById(R.id.txt_hint);
		layClick = (LinearLayout) findViewById(R.id.lay_click);
	}

	private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this,
                1, R.drawable.list_divider));

        stepAdapter = new StepAdapter(this, stepListData);
        recyclerView.setAdapter(stepAdapter);

        stepAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(mActivity));
    }

    private void initRefresh() {
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);

        CustomGifHeader header = new CustomGifHeader(mActivity);
        mRefreshView.setCustomHeaderView(header);

        mRefreshView.enableReleaseToLoadMore(false);
        mRefreshView.enableRecyclerViewPullUp(true);
        mRefreshView.enablePullUpWhenLoadCompleted(true);

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty panel is hidden before each refresh. It is shown again only by the
                // offline check or by an empty reply.
                layEmpty.setVisibility(View.GONE);
                if (!NetUtils.isNetAvailable(StepListMoreActivity.this)) {
                    mRefreshView.stopRefresh(false);
                    onLoadTipMessage("请检查网络是否可用");
                    return;
                }
                refreshType = 1;
                requestNewsList();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // No request is made here; the mode is recorded and loading is marked complete
                // when offline. The whole list comes from one request of up to 100 rows.
                refreshType = 2;
                if (!NetUtils.isNetAvailable(StepListMoreActivity.this)) {
                    mRefreshView.setLoadComplete(true);
                }
            }
        });
    }

	/**
	 * Method Description: 显示提示文案
	 */
	private void onLoadTipMessage(String message) {

		// The reload click area is hidden, so the message is only displayed.
		layEmpty.setVisibility(View.VISIBLE);
		txtTip.setText(message);
		layClick.setVisibility(View.GONE);
	}
	
	private void loadData() {
		layEmpty.setVisibility(View.GONE);
        mRefreshView.startRefresh();
	}
	
	private void requestNewsList() {

		try {
			// Reads today's stored row by matching the today column against getTodayDate, then
			// reports its step count. An empty result at get(0), a non-numeric step or a database
			// error lands in the catch, so the ranking request below still runs.
			StepData stepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[] { getTodayDate() }).get(0);
			toStep(Integer.parseInt(stepData.getStep()));//服务端修改数据步骤
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fetches the first 100 ranking rows for this device in one request; start stays at 0.
		RestClient.builder()
				.url("/portal/step/getStepList")
				.params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
				.params("start", "0")
				.params("limit","100")
				.success(new ISuccess() {
					@Override
					public void onSuccess(String response) {
						// Cleared before parsing, so a response that cannot be parsed or has
						// another code leaves the list empty. The adapter is notified at once.
						stepListData.clear();
						stepAdapter.notifyDataSetChanged();
						
						try {
							JSONObject json = new JSONObject(response);
							// Only res "9007" fills the list. Any other code leaves the list empty
							// from the clear above but still closes the indicator.
							if(json.optString("res").equals("9007")) {
                                String stepId = json.optJSONObject("obj").optJSONObject("my").optString("stepId");
								// The user's own entry is added only when its stepId is present,
								// is not the text "null" and is longer than 4 characters; for
								// example, "12345" passes and "1234" does not. The list was just
								// cleared, so the entry lands at index 0, where its "my" flag is
								// set to "1".
								if(stepId != null && !stepId.equals("null") && stepId.length() > 4) {
                                    stepListData.add(json.optJSONObject("obj").optJSONObject("my"));
                                    stepListData.get(0).put("my","1");
                                }

								// The other entries follow the user's own entry.
								Utility.addJSONArray2List(json.optJSONObject("obj").optJSONArray("stepVOs"),stepListData);

                                stepAdapter.notifyDataSetChanged();
								// An empty result shows the empty-data text in layEmpty and hides
								// the reload area.
								if(stepListData.size() == 0) {
									layEmpty.setVisibility(View.VISIBLE);
									txtTip.setText(mActivity.getResources().getString(R.string.empty_data));
									layClick.setVisibility(View.GONE);
								}else{
									layEmpty.setVisibility(View.GONE);
								}
							}

							if(refreshType == 1) {
                                mRefreshView.stopRefresh();
                            } else {
                                mRefreshView.stopLoadMore();
                            }


							// With no next page stored, stopLoadMore(false) is called after the
							// indicator above is closed.
							if(nextPageURL==null || nextPageURL.length()==0) {
                                mRefreshView.stopLoadMore(false);
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.failure(new IFailure() {
					@Override
					public void onFailure() {
                        // Failure and error replies close the refresh header without arguments and
                        // leave the list as it was before the request.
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
	 * Posts the step count as the text stepNum. Every callback is empty, so the reply is ignored
	 * and this never affects the list.
	 */
	private void toStep(Integer step) {
		RestClient.builder()
				.url("/portal/step/toStep")
				.params("stepNum",""+step)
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
	 * 获取当前日期
	 */
	private String getTodayDate() {
		// Formats the current time in the default time zone as yyyy-MM-dd, the form compared
		// against the today column in requestNewsList.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
}
