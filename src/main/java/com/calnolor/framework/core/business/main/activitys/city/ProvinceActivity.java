/*
 * Lets the user pick a province from a list fetched from the server, then records the choice in
 * preferences and closes. onCreate runs a fixed setup chain: it reads the incoming city name,
 * binds views and an adapter over a shared list, styles the status bar, attaches click listeners,
 * and then posts the area-list request. The response callbacks either fill that shared list or
 * show an empty/error panel whose click retries the request. Tapping a row stores the province
 * name and its requestURL through FrameWorkPreference and finishes the activity.
 */
package com.calnolor.framework.core.business.main.activitys.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.listener.OnItemClickListener;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener {

    private static final String TAG = "ProvinceActivity";
    /**
     * Shared with mAdapter by reference: the success callback appends to it, and the item-click
     * handler reads from it by adapter position.
     */
    private List<JSONObject> mList;
    private CityListAdapter mAdapter;
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatButton btnCurrentCity;
    private RecyclerView mRecyclerView;

    private LinearLayout layEmpty;
    private AppCompatImageView imgHint;
    private AppCompatTextView txtHint;
    private LinearLayout layClick;
    private AppCompatTextView txtClick;
    /**
     * City name passed in under the "bundle" extra; when it is null or empty, the button shows a
     * fixed default name instead.
     */
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_main);
        initView();
    }

    /**
     * initData must run first because setTitle reads cityName and initRecyclerView hands mList to
     * the adapter; loadData runs last so its callbacks find the views and adapter already set.
     */
    private void initView() {
        initData();
        initFindView();
        initStatusView();
        initListener();
        loadData();
    }

    private void initData() {
        this.mList=new ArrayList<>();
        Intent intent=getIntent();
        cityName=intent.getStringExtra("bundle");
    }

    private void initFindView() {
        viewStatus=findViewById(R.id.view_status);
        layBack=findViewById(R.id.lay_back);
        txtTitle=findViewById(R.id.txt_title);
        btnCurrentCity=findViewById(R.id.btn_current_city);
        mRecyclerView=findViewById(R.id.recycler_view);
        layEmpty= (LinearLayout) findView(R.id.lay_empty);
        imgHint= (AppCompatImageView) findView(R.id.img_hint);
        txtHint= (AppCompatTextView) findView(R.id.txt_hint);
        layClick= (LinearLayout) findView(R.id.lay_click);
        txtClick= (AppCompatTextView) findView(R.id.txt_click);

        setTitle();
        initRecyclerView();
    }

    private void setTitle() {
        txtTitle.setText(mActivity.getResources().getString(R.string.chose_city));
        btnCurrentCity.setText(!TextUtils.isEmpty(cityName)?cityName:"沈阳");
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter=new CityListAdapter(mActivity, mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null,true);
        StatusBarUtil.setLightMode(mActivity);
        // The placeholder view is stretched to the status-bar height so that, under the
        // translucent status bar set above, the title row is not drawn beneath it.
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layClick.setOnClickListener(this);
    }

    /**
     * Posts to the area-list endpoint; the same method serves the first load and every retry from
     * the empty panel.
     */
    private void loadData() {
        RestClient.builder()
                .url("/portal/resources/v1/areaList.jsp")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG,response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // optString returns "" for a missing key, so an absent resultCode
                            // fails the "0000" check and takes the error branch, with resultMsg as
                            // the hint.
                            String resultCode=jsonObject.optString("resultCode");
                            String resultMsg=jsonObject.optString("resultMsg");
                            // optJSONArray gives null when "areaList" is missing or is not an
                            // array.
                            JSONArray jsonArray=jsonObject.optJSONArray("areaList");
                            List<JSONObject> mListData=Utils.getJsonArrayList(jsonArray);
                            if("0000".equals(resultCode)){
                                if(!Utils.collectionIsEmpty(mListData)){
                                    // Rows are appended to the list's existing contents; the
                                    // adapter shows them only after notifyDataSetChanged below.
                                    mList.addAll(mListData);
                                }
                                // On "0000", an empty result shows the panel with a no-data hint
                                // and retry text; a non-empty result hides the panel and clears
                                // both texts by setting null.
                                layEmpty.setVisibility(ListUtils.isEmpty(mListData)?View.VISIBLE:View.GONE);
                                txtHint.setText(ListUtils.isEmpty(mListData)?"暂无数据":null);
                                txtClick.setText(ListUtils.isEmpty(mListData)?"点击重新加载":null);
                            }else{
                                layEmpty.setVisibility(View.VISIBLE);
                                txtHint.setText(resultMsg);
                                txtClick.setText("点击重新加载");
                            }
                            // Reached on both branches; malformed JSON jumps to the catch instead,
                            // leaving the list and the panel as they were.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // On a transport failure the panel shows a load-failed hint, and the list
                        // and adapter stay unchanged.
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText("加载失败");
                        txtClick.setText("点击重新加载");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // The message passed to the callback becomes the hint; the code argument
                        // is not used.
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText(msg);
                        txtClick.setText("点击重新加载");
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onClick(View v) {
        // Only the back row and the retry row are wired to this listener, in initListener.
        int vId=v.getId();
        if(vId==R.id.lay_back){ //返回
            finish();
        }else if(vId==R.id.lay_click){ //重新加载
            loadData();
        }
    }

    @Override
    public void onClick(@NonNull BaseRecyclerViewAdapter adapter, @NonNull View view, int position) {
        // A position equal to or beyond the list size is ignored; for example, with 3 rows,
        // position 3 does nothing.
        if(ListUtils.getSize(mList)>position){
            JSONObject jsonObject=mList.get(position);
            // Writes a flag marking the choice as made here, then the province name and its
            // requestURL; optString stores "" for a missing key.
            FrameWorkPreference.setAppFlag("fromProvince",true);
            FrameWorkPreference.addCustomAppProfile("province",jsonObject.optString("name"));
            FrameWorkPreference.addCustomAppProfile("province_requestURL",jsonObject.optString("requestURL"));
            finish();
        }
    }
}
