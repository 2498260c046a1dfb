/*
 * A Robolectric test drives search from the home tab against the stub server. It checks the
 * refusal of empty input, paged results with the search word coloured in each title, the empty
 * hint for a word with no match, and opening a result into the news detail screen. The result
 * count is read from the RecyclerView adapter throughout.
 */
package com.calnolor.framework.core.business.main.activitys.search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;

/** Search from the home tab: results page by page with the word marked, and a result opened. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void searchMarksTheWordInEachTitleAndOpensAResult() {
        TopNewsActivity top = app.launchToTabs();
        // The search entry sits in the view of the first tab's delegate, and tapping it starts
        // SearchActivity.
        app.tabs(top).getItemDelegates().get(0).getView().findViewById(R.id.lay_search).performClick();
        SearchActivity search = AppDriver.next(top, SearchActivity.class);
        EditText word = search.findViewById(R.id.edt_search);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);

        // nothing typed: nothing is asked
        search.findViewById(R.id.txt_search).performClick();
        // With empty input only a toast appears and no results are loaded.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getItemCount());

        // seven articles name 电网: five, then the rest as the list is scrolled to its end
        word.setText("电网");
        search.findViewById(R.id.txt_search).performClick();
        // The first page holds five of the seven matches.
        AppDriver.waitFor(() -> results.getAdapter().getItemCount() == 5);
        TextView first = AppDriver.row(results, 0).findViewById(R.id.txt_content_small);
        assertEquals("国家电网召开年中工作会议", first.getText().toString());
        // Exactly one ForegroundColorSpan marks the word: it starts at index 2 and ends at 4
        // (exclusive), covering the two characters of 电网 after the leading 国家.
        ForegroundColorSpan[] marks = ((Spanned) first.getText()).getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(2, ((Spanned) first.getText()).getSpanStart(marks[0]));
        assertEquals(4, ((Spanned) first.getText()).getSpanEnd(marks[0]));
        // Scrolling to the end loads the second page, 5 + 2 = 7 rows.
        AppDriver.scrollToEnd(results);
        AppDriver.waitFor(() -> results.getAdapter().getItemCount() == 7);

        // a word no article has: the empty hint
        word.setText("水电站");
        search.findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> results.getAdapter().getItemCount() == 0);
        // Zero results show the empty hint.
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_search_empty).getVisibility());

        word.setText("特高压");
        search.findViewById(R.id.txt_search).performClick();
        AppDriver.waitFor(() -> results.getAdapter().getItemCount() == 4);
        // Results hide the hint again.
        assertEquals(View.GONE, search.findViewById(R.id.txt_search_empty).getVisibility());
        // The fourth result opens NewsDetailActivity. Its title arrives later, so the test waits
        // for it to be non-empty before comparing.
        AppDriver.row(results, 3).performClick();
        NewsDetailActivity detail = AppDriver.next(search, NewsDetailActivity.class);
        TextView title = detail.findViewById(R.id.txt_content_title);
        AppDriver.waitFor(() -> title.length() > 0);
        assertEquals("科普｜什么是特高压", title.getText().toString());
    }
}
