/*
 * Fetches a list of JSON records from "/portal/cp/list" for the id passed in as "bundleId" and
 * shows them in a vertical RecyclerView inside a lazily loaded fragment. initViews reads the id,
 * binds the views, builds the adapter over the shared mList and wires up the retry panel. loadData
 * then posts the request. A result code of 9007 appends the returned records to mList and toggles
 * the empty panel, while any other outcome shows a message in that panel. A click on the panel
 * calls loadData again.
 */
package com.calnolor.framework.core.business.main.mine.attention;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionListFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "AttentionListFragment";

    private RecyclerView mRecyclerView;
    private AttentionListAdapter mAdapter;

    private List<JSONObject> mList;

    private LinearLayout layEmpty;
    private AppCompatTextView txtHint;
    private LinearLayout layClick;
    private AppCompatTextView txtClick;

    private String bundleId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_focus_on;
    }

    @Override
    protected void initViews() {
        // initData must run first, because initRecyclerView hands mList to the adapter and would
        // pass null if the list were not created yet.
        initData();
        initFindView();
        initListener();
    }

    private void initData() {
        // The id is sent URL-encoded as the cpTypeId parameter in loadData.
        bundleId = getPassValueByKey("bundleId");
        FrameWorkLogger.d(TAG,"--------------->id " + bundleId);

        mList = new ArrayList<>();

    }

    private void initFindView() {
        mRecyclerView = findView(R.id.recycler_view);
        layEmpty = findView(R.id.lay_empty);
        txtHint = findView(R.id.txt_hint);
        layClick = findView(R.id.lay_click);
        txtClick = findView(R.id.txt_click);

        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // The adapter holds this same mList instance, so rows appear only through addAll on it
        // followed by notifyDataSetChanged; reassigning mList would detach it from the adapter.
        mAdapter = new AttentionListAdapter(activity, mList);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListener() {
        layClick.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        RestClient.builder()
                .url("/portal/cp/list")
                .params("cpTypeId", URLEncoder.encode(bundleId))
                .loader(getContext(), null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int res = object.optInt("res");
                            String resMsg = object.optString("resMsg");
                            List<JSONObject> jsonArrayList = Utils.getJsonArrayList(object.optJSONArray("obj"));
                            // optInt gives 0 when "res" is missing or not numeric, so such a
                            // response takes the else branch and shows resMsg.
                            if (res == 9007) {
                                if (! Utils.collectionIsEmpty(jsonArrayList)) {
                                    mList.addAll(jsonArrayList);
                                }
                                // A non-empty result hides the panel and sets both texts to null,
                                // which clears any message left by an earlier failure; an empty
                                // result shows the panel with a reload prompt.
                                layEmpty.setVisibility(ListUtils.isEmpty(jsonArrayList) ? View.VISIBLE : View.GONE);
                                txtHint.setText(ListUtils.isEmpty(jsonArrayList) ? "\u6682\u65e0\u6570\u636e" : null);
                                txtClick.setText(ListUtils.isEmpty(jsonArrayList) ? "\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d" : null);
                            } else {
                                onFailureMessage(resMsg);
                            }

                            // This runs for both the 9007 branch and the message branch, but not
                            // after a JSONException, which jumps straight to the catch.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            onFailureMessage(activity.getResources().getString(R.string.json_error));
                            e.printStackTrace();
                        }
                    }
                        })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onFailureMessage("\u52a0\u8f7d\u5931\u8d25");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onFailureMessage(msg);
                    }
                })
                .build()
                .post();

    }

    /**
     * Shared by a non-9007 result, a parse error, a network failure and a server error. It shows
     * the panel with the given text and the same reload prompt used for an empty result, and
     * leaves mList and any rows already shown as they are.
     */
    private void onFailureMessage (String msg) {
        layEmpty.setVisibility(View.VISIBLE);
        txtHint.setText(msg);
        txtClick.setText("\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the retry panel is registered with this listener, and its click re-posts the same
        // request.
        if (id == R.id.lay_click) {
            loadData();
        }
    }
}
