/*
 * Search screen where the word from the field starts a fresh query, from either the keyboard's
 * search key or the search button. Every reply is merged into one list shown by a NewsAdapter
 * subclass that colours the word in both title views. keyword and nextPageURL are shared by the
 * query and paging paths: paging posts the stored keyword again to the address the last reply
 * gave, and each reply stores the next address.
 */
package com.calnolor.framework.core.business.main.activitys.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * News search: the typed word is sent to "/portal/resources/v1/search.jsp" and the matching
 * articles are listed with the word highlighted in their titles. Scrolling to the end loads the
 * next page from the reply's "nextPageURL".
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtSearch;
    private TextView txtEmpty;
    private NewsAdapter mAdapter;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged.
     */
    private final List<JSONObject> mList = new ArrayList<>();
    /**
     * Last searched word; it is the request parameter and is also read on every bind, so rows
     * rebound after a new search colour the new word.
     */
    private String keyword = "";
    /**
     * Empty while no further page is known or while a page request is on its way.
     */
    private String nextPageURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        txtEmpty = (TextView) findViewById(R.id.txt_search_empty);
        findViewById(R.id.lay_back).setOnClickListener(this);
        findViewById(R.id.txt_search).setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                // Other editor actions return false so the field's default handling still runs.
                return false;
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NewsAdapter(this, mList) {
            @Override
            public void onBindViewHolder(NewsViewHolder holder, int position, boolean isItem) {
                // highlight colours whatever text the views hold at that moment, so it has to
                // follow the base binding.
                super.onBindViewHolder(holder, position, isItem);
                holder.txtContentSmall.highlight(keyword);
                holder.txtContentBig.highlight(keyword);
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                // For example, with 20 rows and row 19 the last one visible once scrolling stops,
                // 19 == 20 - 1 and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1
                        && !TextUtils.isEmpty(nextPageURL)) {
                    String url = nextPageURL;
                    // Cleared while the page is on its way, so the same page is not asked twice.
                    nextPageURL = "";
                    request(url, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.txt_search) {
            search();
        }
    }

    private void search() {
        String word = edtSearch.getText().toString().trim();
        // The word is trimmed, so a field holding only spaces shows the hint and the current
        // results stay.
        if (word.length() == 0) {
            Toast.makeText(this, R.string.search_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the request, so later pages and the highlighting use the new word.
        keyword = word;
        request("/portal/resources/v1/search.jsp", true);
    }

    private void request(String url, final boolean isFirst) {
        RestClient.builder()
                .url(url)
                .params("keyword", keyword)
                .loader(this, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // With any other code the server's message is shown, and the list and
                            // nextPageURL stay as they were.
                            if (!"0000".equals(object.optString("resultCode"))) {
                                Toast.makeText(SearchActivity.this, object.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (isFirst) {
                                // The first page of a search replaces the list; later pages append
                                // to it.
                                mList.clear();
                            }
                            Utility.addJSONArray2List(object.optJSONArray("articleList"), mList);
                            mAdapter.notifyDataSetChanged();
                            // optString gives an empty string when the field is missing, which
                            // ends paging.
                            nextPageURL = object.optString("nextPageURL");
                            // The empty-state text appears only after a successful reply leaves
                            // the list empty.
                            txtEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();
    }
}
