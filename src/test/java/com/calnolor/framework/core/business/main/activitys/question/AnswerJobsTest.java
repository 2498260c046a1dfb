/*
 * A Robolectric test drives the answers screen for one question against the stub server that the
 * AppDriver rule holds. The screen is opened by hand, with the question serialized under "bundle".
 * The test then checks paging, liking the question, refusing an empty answer, posting an answer
 * and a reply, and liking an answer. The UI is checked through the lists' adapters and rows. The
 * server's side is checked by counting entries in app.server.data's JSON through the private
 * helpers at the bottom.
 */
package com.calnolor.framework.core.business.main.activitys.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.QuestionItemBean;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.AppDriver;

/**
 * A question's answers. Nothing the app starts opens this screen (MyCommontAdapter's question rows
 * are never shown), so it is opened as MyCommontAdapter would open it: the question in "bundle".
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerJobsTest {
    /**
     * The rule supplies the app launch, login and the stub server whose data the helpers below
     * inspect.
     */
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void answersPageAndTakeAnAnswerAReplyAndLikes() {
        // The top activity serves only as the context for the intent that opens the answers
        // screen.
        TopNewsActivity top = app.launchToTabs();
        app.login("13800000001");
        // The question is parsed from JSON into a QuestionItemBean. Its admireNum of 5 is the
        // baseline that the like further down turns into 6.
        QuestionItemBean question = (QuestionItemBean) FrameWorkCore.getJsonObject("{\"questionId\":\"Q1001\",\"userId\":\"10002\","
                + "\"userName\":\"光明使者\",\"desc\":\"家里跳闸后合不上闸，应该怎么排查？\",\"createTime\":\"2024-06-20 20:15:00\","
                + "\"admireNum\":\"5\",\"shareURL\":\"https://www.example.com/qa/Q1001\"}", QuestionItemBean.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", question);
        // setup() takes the activity through create, start and resume, so it sends its first page
        // request by itself.
        AnswerDetailListActivity detail = Robolectric.buildActivity(AnswerDetailListActivity.class,
                new Intent(top, AnswerDetailListActivity.class).putExtras(bundle)).setup().get();
        final RecyclerView answers = detail.findViewById(R.id.recycler_view);
        // The first page shows ten answers. Loading more adds one, so the stub holds eleven
        // answers for Q1001 before this test writes any.
        AppDriver.waitFor(() -> rows(answers) == 10);
        ((XRefreshView) detail.findViewById(R.id.refresh_view)).invokeLoadMore();
        AppDriver.waitFor(() -> rows(answers) == 11);

        final TextView admire = detail.findViewById(R.id.txt_admire);
        // Tapping like on the question raises 5 to 6, and the server records exactly one admire of
        // type "4" for Q1001.
        detail.findViewById(R.id.lay_admire).performClick();
        AppDriver.waitFor(() -> "6".equals(admire.getText().toString()));
        assertEquals(1, likes("4", "Q1001"));

        // an empty answer is refused, then a real one heads the reloaded first page
        send(detail.findViewById(R.id.edt_content), "");
        AppDriver.waitFor(() -> "回答内容不能为空".equals(AppDriver.toast()));
        send(detail.findViewById(R.id.edt_content), "先检查漏电保护器");
        // The server now counts 12 answers for Q1001: the eleven it had plus the new one. The list
        // is reloaded to its first page, so rows fall back from 11 to 10, with the new answer at
        // position 0.
        AppDriver.waitFor(() -> count("answers", "questionId", "Q1001") == 12 && rows(answers) == 10
                && "先检查漏电保护器".equals(text(answers, 0, R.id.txt_content)));

        // Row 0 is the answer just posted, so the reply is attached to it.
        send(AppDriver.row(answers, 0).findViewById(R.id.txt_reply), "谢谢提醒");
        // newest reads the last entry of the answers array, so this only names the new answer if
        // the stub appends to that array.
        String answerId = newest("answers", "answerId");
        AppDriver.waitFor(() -> count("replies", "answerId", answerId) == 1);
        // The reply shows at position 0 of the nested list inside answer row 0.
        AppDriver.waitFor(() -> rows(answers) == 10 && "谢谢提醒".equals(text(replies(answers, 0), 0, R.id.txt_content)));
        // a reply to a reply names the reply it answers
        assertEquals("那建议找专业人员检修热水器。//@光明使者 : 试过了，是热水器的问题！", text(replies(answers, 3), 1, R.id.txt_content));

        // Row 1 is the answer the server stores as A2003. Its like is recorded with type "5",
        // where the question's used "4".
        View liked = AppDriver.row(answers, 1);
        String before = ((TextView) liked.findViewById(R.id.txt_num)).getText().toString();
        liked.findViewById(R.id.lay_like).performClick();
        AppDriver.waitFor(() -> likes("5", "A2003") == 1);
        // Delayed main-looper work runs for a second before the counter is read. It must show one
        // more than before, for example "3" becoming "4".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), text(answers, 1, R.id.txt_num));
    }

    /** Taps the view that opens the compose dialog, types the text and sends it. */
    private static void send(View opener, String content) {
        // The click shows the compose dialog, which getLatestDialog picks up as the newest one
        // shown.
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_content)).setText(content);
        dialog.findViewById(R.id.img_sure).performClick();
        AppDriver.waitFor(() -> true);
    }

    private static RecyclerView replies(RecyclerView answers, int position) {
        return AppDriver.row(answers, position).findViewById(R.id.list);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) AppDriver.row(list, position).findViewById(id)).getText().toString();
    }

    private static int rows(RecyclerView list) {
        // This count comes from the adapter's own tally of data items, not from getItemCount.
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }

    /**
     * Counts the entries of life.<list> whose field equals value. The scan is synchronized on the
     * data object so that it does not overlap other code locking the same object.
     */
    private int count(String list, String field, String value) {
        int n = 0;
        synchronized (app.server.data) {
            for (Object o : app.server.data.getJSONObject("life").getJSONArray(list)) {
                if (value.equals(((JSONObject) o).getString(field))) {
                    n++;
                }
            }
        }
        return n;
    }

    private String newest(String list, String field) {
        com.alibaba.fastjson.JSONArray all = app.server.data.getJSONObject("life").getJSONArray(list);
        // Takes the last entry of life.<list>; an empty array makes the get fail.
        return ((JSONObject) all.get(all.size() - 1)).getString(field);
    }

    /**
     * Counts the index.admires entries that match both the type and the typeId.
     */
    private int likes(String type, String typeId) {
        int n = 0;
        synchronized (app.server.data) {
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("admires")) {
                JSONObject a = (JSONObject) o;
                if (type.equals(a.getString("type")) && typeId.equals(a.getString("typeId"))) {
                    n++;
                }
            }
        }
        return n;
    }
}
