/*
 * Lists media entries fetched from the address in the "bundle" argument. loadData posts to that
 * address through RestClient, parses the JSON reply and appends the mediaList items to mList, the
 * list the WeMediaAdapter was built over. Errors, failures and empty results show an empty panel,
 * and tapping it calls loadData again. Tapping a row opens WebBrowserActivity with the entry's
 * requestURL, given an http scheme when it has none, and the entry's name as the title.
 */
package com.calnolor.framework.core.business.main.referral.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.listener.OnItemClickListener;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.referral.adapter.WeMediaAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeMediaFragment extends LazyFragment implements View.OnClickListener,OnItemClickListener{

    private static final String TAG = "WeMediaFragment";
    private RecyclerView mRecyclerView;
    private WeMediaAdapter mAdapter;
    private LinearLayout layEmpty,layClick;
    private AppCompatImageView imgHint;
    private AppCompatTextView txtHint,txtClick;
    private List<JSONObject> mList;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_we;
    }

    @Override
    protected void initViews() {
        // initData must run before initFindView, because it creates mList and the adapter is built
        // over that list inside initFindView.
        initData();
        initFindView();
        initListener();
    }

    private void initData(){
        mList = new ArrayList<>();
        Bundle bundle = getArguments();
        url = bundle != null ? bundle.getString("bundle") : "";
    }

    private void initFindView(){
        mRecyclerView = findView(R.id.recycler_view);
        layEmpty = findView(R.id.lay_empty);
        imgHint = findView(R.id.img_hint);
        txtHint = findView(R.id.txt_hint);
        layClick = findView(R.id.lay_click);
        txtClick = findView(R.id.txt_click);

        initRecyclerView();
    }

    private void initRecyclerView(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new WeMediaAdapter(activity,mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initListener(){
        layClick.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Hiding the panel before the request means a retry tap clears the previous message while
        // the new request runs.
        layEmpty.setVisibility(View.GONE);
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the resultCode "0000" is handled as success. Any other code
                            // shows resultMsg in the error panel.
                            String resultCode = json.optString("resultCode");
                            String resultMsg = json.optString("resultMsg");
                            List<JSONObject> mediaList = Utils.getJsonArrayList(json.optJSONArray("mediaList"));

                            if ("0000".equals(resultCode)) {
                                // New entries are appended to what mList already holds rather than
                                // replacing it, and the adapter is refreshed after either branch.
                                if (!Utils.collectionIsEmpty(mediaList)){
                                    mList.addAll(mediaList);
                                }
                                // An empty result shows the panel with a no-data hint and retry
                                // text. A non-empty one hides the panel and clears both texts.
                                layEmpty.setVisibility(ListUtils.isEmpty(mediaList) ? View.VISIBLE : View.GONE);
                                txtHint.setText(ListUtils.isEmpty(mediaList) ? "暂无数据" : null);
                                layClick.setVisibility(View.VISIBLE);
                                txtClick.setText(ListUtils.isEmpty(mediaList) ? "点击重新加载" : null);
                            }else{
                                onFailureTipMessage(resultMsg);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the app's json_error string in
                            // the panel instead.
                            onFailureTipMessage(activity.getResources().getString(R.string.json_error));
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Network failures and server errors show the empty panel with a retry prompt.
                    @Override
                    public void onFailure() {
                        onFailureTipMessage("网络请求失败");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server errors show the message they carry, and the code is not used.
                        onFailureTipMessage(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 错误提示
     */
    private void onFailureTipMessage(String message){
        // Shows the panel with the given message and the retry text, but does not change the
        // visibility of layClick itself.
        layEmpty.setVisibility(View.VISIBLE);
        txtHint.setText(message);
        txtClick.setText("点击重新加载");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_click){
            loadData();
        }
    }

    @Override
    public void onClick(@NonNull BaseRecyclerViewAdapter adapter, @NonNull View view, int position) {
        // Only positions below the list size open a page, so a tap on a row no longer backed by
        // mList does nothing.
        if (ListUtils.getSize(mList) > position){
            JSONObject object = mList.get(position);
            FrameWorkLogger.d(TAG,"url--------->"+getUrl(object.optString("requestURL")));
            Intent intent = new Intent(activity,WebBrowserActivity.class);
            intent.putExtra("url",getUrl(object.optString("requestURL")));
            intent.putExtra("title",object.optString("name"));
            activity.startActivity(intent);
        }
    }

    private String getUrl(String url){
        if (url.contains("http://")){
            return url;
        }else if (url.contains("https://")){
            return url;
        }else {
            return "http://"+url;
        }
    }
}
