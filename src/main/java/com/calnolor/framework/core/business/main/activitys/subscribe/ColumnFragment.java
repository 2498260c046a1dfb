/*
 * Shows the child nodes of one node as a grid of cells. onCreate reads nodeId from the fragment
 * arguments and creates a request dialog, and initViews binds a ColumnGridviewAdapter to the
 * shared mList. loadData posts the node id to /portal/node/list. On the expected result code it
 * refills mList in place, appends a marker object when setSubscribe(true) was called, and notifies
 * the adapter. rest() runs the same request again on demand.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.subscribe.adapter.ColumnGridviewAdapter;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnFragment extends LazyFragment {
    private GridView column_gridview;
    private ColumnGridviewAdapter columnGridviewAdapter;
    /**
     * 当前选中页的下标
     */
    private int autoCurrIndex = 0;
    /**
     * Used as both key and value of the marker object appended after the server items when
     * isSubscribe is set.
     */
    public static final String SUBSCRIBE_TAG_KEY = "subscribe_tag";
    /**
     * The adapter holds this same list instance, so it is always cleared and refilled rather than
     * replaced.
     */
    private List<JSONObject> mList = new ArrayList<JSONObject>();
    private String nodeId;

    private boolean isSubscribe;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the id falls back to an empty string, so the request still carries
        // parentNodeId, just empty.
        nodeId = bundle != null ? bundle.getString("nodeId") : "";
        // Created once per fragment; the success callback dismisses it only if it is showing.
        dialog = DialogUtils.creatRequestDialog(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.column_fragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initViews() {
        column_gridview = (GridView) findView(R.id.column_gridview);
        // The adapter receives mList itself, so later changes need only notifyDataSetChanged.
        columnGridviewAdapter = new ColumnGridviewAdapter(activity, mList);
        column_gridview.setAdapter(columnGridviewAdapter);
    }

    /**
     * Multiplies the value by the screen density and adds 0.5 before the int cast truncates, which
     * rounds to nearest: 3 at density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
     */
    public static int dip2px(Context context, float pxValue) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * density + 0.5f);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void loadData() {
        // The failure and error handlers are empty, so on those paths the grid keeps its previous
        // contents.
        RestClient.builder()
                .url("/portal/node/list")
                .params("parentNodeId", nodeId)
                .loader(activity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only this result code changes the list; any other code leaves the
                            // list and grid as they were.
                            if (jsonObject.optString("res").equals("9007")) {
                                // Clearing first keeps repeated loads from duplicating items.
                                mList.clear();
                                Utility.addJSONArray2List(jsonObject.optJSONArray("obj"), mList);
                                // The marker goes in after all server items, so when present it is
                                // the last cell.
                                if (isSubscribe) {
                                    JSONObject object = new JSONObject();
                                    object.putOpt(SUBSCRIBE_TAG_KEY, SUBSCRIBE_TAG_KEY);
                                    mList.add(object);
                                }
                                columnGridviewAdapter.notifyDataSetChanged();
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        }).build().post();
    }
    /**
     * Reissues the node-list request; each successful response replaces the grid contents.
     */
    public void rest(){
        loadData();
    }

    /**
     * 每个页面的GuidePageChangeListener
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            autoCurrIndex = position;
        }
    }

    /**
     * Read only while a success response is handled, so it must be set before that response
     * arrives to take effect.
     */
    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }
}
