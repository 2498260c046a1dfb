/*
 * Fetches the user's favorites of type "2" with a POST to "/portal/favorite/my" via RestClient and
 * shows them through QuestionCollectAdapter, falling back to an empty panel with a hint and a
 * reload prompt. initView creates the list first, then looks up the views; that lookup configures
 * the RecyclerView and fires the first request before the click listener on lay_click is
 * registered. Tapping lay_click sends the request again. Only a "res" of "9007" is treated as
 * success; other codes, JSON parse errors, failures and error callbacks are shown through
 * onCollectFailed.
 */
package com.calnolor.framework.core.business.main.mine.collection.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.mine.collection.adapter.QuestionCollectAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCollectFragment extends FrameWorkDelegate implements View.OnClickListener{

    private static final String TAG = "QuestionCollectFragment";

    /**
     * The same list object is given to the adapter, so it has to exist, via initData, before
     * initRecyclerView runs.
     */
    private List<JSONObject> mList;

    private QuestionCollectAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private LinearLayout layEmpty,layClick;

    private TextView txtHint,txtClick;

    @Override
    public Object setLayout() {
        return R.layout.fragment_collect_question;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView(){
        initData();

        initFindView();

        initEvent();

        initListener();
    }


    private void initData(){
        mList = new ArrayList<>();
    }

    private void initFindView(){
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        layEmpty = mRootView.findViewById(R.id.lay_empty);
        txtHint = mRootView.findViewById(R.id.txt_hint);
        layClick = mRootView.findViewById(R.id.lay_click);
        txtClick = mRootView.findViewById(R.id.txt_click);

        // Placed after the lookups because loadData and its callbacks use layEmpty, txtHint and
        // txtClick.
        initRecyclerView();
    }

    private void initRecyclerView(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new QuestionCollectAdapter(mActivity,mList);
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }

    private void initListener(){
        layClick.setOnClickListener(this);
    }

    private void loadData(){
        // The panel is hidden before each request. Results are added with addAll without clearing,
        // so a repeated successful load extends the existing list.
        layEmpty.setVisibility(View.GONE);

        RestClient.builder()
                .url("/portal/favorite/my")
                .params("type", "2")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if ("9007".equals(object.optString("res"))){
                                // Entries are appended only when obj is present and non-empty.
                                // Afterwards an empty list shows "暂无数据" and the reload prompt,
                                // while a non-empty one hides the panel and sets both texts to
                                // null.
                                if (object.optJSONArray("obj") != null && object.optJSONArray("obj").length() > 0){
                                    mList.addAll(Utils.getJsonArrayList(object.optJSONArray("obj")));
                                }
                                layEmpty.setVisibility(ListUtils.isEmpty(mList)?View.VISIBLE:View.GONE);
                                txtHint.setText(ListUtils.isEmpty(mList)?"暂无数据":null);
                                txtClick.setText(ListUtils.isEmpty(mList)?"点击重新加载":null);
                            }else {
                                // A code other than "9007" shows the server's resMsg as the hint.
                                onCollectFailed(object.optString("resMsg"));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Unparseable JSON shows the json_error string resource, and the
                            // adapter is not notified on this path.
                            onCollectFailed(mActivity.getResources().getString(R.string.json_error));
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onCollectFailed("加载失败");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onCollectFailed(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Shared by all error paths: the panel becomes visible with the given message and the reload
     * text, leaving lay_click available to retry.
     */
    private void onCollectFailed(String message){
        layEmpty.setVisibility(View.VISIBLE);
        txtHint.setText(message);
        txtClick.setText("点击重新加载");
    }

    @Override
    public void onClick(View v) {
        // Only lay_click registers this listener, so its id is the only one handled.
        int i = v.getId();
        if (i == R.id.lay_click) {
            loadData();
        }
    }

    private void initEvent(){
    }

    @Override
    public void post(Runnable runnable) {

    }
}
